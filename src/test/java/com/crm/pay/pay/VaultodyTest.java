/*
 * Runs a Vaultody deposit and payout end to end against the app. The deposit answer is an
 * encrypted page URL, which decrypt opens the same way the deposit page would. Incoming notices
 * are credited only when correctly signed and when the gateway's record for that transaction hash
 * matches the address and amount. A failed notice can be retried through the VAULTODY.RECALLBACK
 * queue, and the test polls until the deposit leaves status 0. The payout is submitted as a token
 * transaction request, and its mined notice must be signed with the remit channel's own
 * passphrase.
 */
package com.crm.pay.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.service.MqSendService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.HmacUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Vaultody: a deposit gets an address from the gateway stand-in; notices are HMAC-SHA256 (x-signature) of the body and
 * are checked against the chain (the setting hash-query.ethereum.url: the stand-in's node); payouts are transaction requests.
 */
public class VaultodyTest extends ChannelCase {
    /**
     * Used to put a retry message straight onto the recallback queue.
     */
    @Autowired
    private MqSendService mq;

    /**
     * Base credentials shared by both pay types. The caller's pairs are added afterwards with
     * putAll, so they override any default with the same key.
     */
    private Object api(Object... more) {
        Map<String, Object> m = map("apiKey", "vk13", "apiSecret", "dmV8lTIFKGNzGEGbSn==", "passphrase", "vp13", "method", "POST",
                "vaultId", "V13", "baseUrl", GW + "vaultody", "network", "mainnet");
        m.putAll(map(more));
        return m;
    }

    /**
     * Signs the exact content string with HMAC-SHA256 (hex) under the given key and sends it as
     * x-signature. A different key or altered content therefore fails the check. Returns the
     * response body text.
     */
    private String notify(String url, String content, String key) throws Exception {
        return send(post(url).content(content).contentType("application/json").header("x-signature", HmacUtils.hmacSha256Hex(key, content)))
                .getContentAsString();
    }

    /**
     * A confirmed incoming token notice for one hash; the block hash is "0xb" + hash, e.g. "0xd2"
     * gives "0xb0xd2". The amount is sent as a string.
     */
    private static String incoming(String hash, String address, String amount) {
        return JSON.toJSONString(map("data", map("event", "INCOMING_CONFIRMED_TOKEN_TX", "item", map("transactionId", hash, "address", address,
                "blockchain", "ethereum", "direction", "incoming", "status", "success", "token", map("tokensAmount", amount),
                "minedInBlock", map("hash", "0xb" + hash, "timestamp", 1700000000L)))));
    }

    /** CryptoJS.AES.decrypt(text, key): what the deposit page does with the answer */
    private static String decrypt(String text, String key) throws Exception {
        // Salted passphrase format: the first 8 bytes are a header and are skipped, the next 8 are
        // the salt, and the ciphertext starts at byte 16.
        byte[] all = Base64.getDecoder().decode(text), salt = Arrays.copyOfRange(all, 8, 16), keyIv = new byte[48], block = new byte[0];
        // Key and IV come from chained MD5 rounds over (previous block, passphrase, salt). Three
        // rounds of 16 bytes give 48 bytes.
        for (int n = 0; n < 48; n += 16) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(block);
            md5.update(key.getBytes(StandardCharsets.UTF_8));
            block = md5.digest(salt);
            System.arraycopy(block, 0, keyIv, n, 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 32 derived bytes are the AES-256 key and the last 16 are the IV.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyIv, 0, 32, "AES"), new IvParameterSpec(keyIv, 32, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    @Test
    public void depositAddressIsCreditedByChainCheckedNoticeOrItsQueuedRetry() throws Exception {
        open("VAULTODY_PAY_KEY", "ethereum_USDT", "USDT", api("addressPathTemplate", "/vaults/%s/%s/%s/addresses", "webhooksPassphrase", "wh13",
                "addressUrl", GW + "vaultody/page?address=%s&success=%s&amount=%s&currency=%s&name=%s&enName=%s",
                "successUrl", "http://pay/vaultody/pickup", "decryptKey", "page13"));
        String token = customer(2340, 23040, 23041);
        JSONObject pay = call("/vaultody/pay/23040/100/ethereum_USDT", "{}", token).getJSONObject("data");
        // The test expects the deposit address to be "0x" + sha1 hex of the deposit serial.
        String serial = (String) deposit(23040).get("serial"), address = "0x" + org.apache.commons.codec.digest.DigestUtils.sha1Hex(serial);
        String page = decrypt(pay.getString("result"), "page13");
        assertEquals(10, pay.getIntValue("type"));
        // Only the prefix is checked: the address, success and amount placeholders are filled in
        // that order, and the later ones are left unchecked.
        assertTrue(page, page.startsWith(GW + "vaultody/page?address=" + address + "&success=http://pay/vaultody/pickup&amount=100"));
        assertEquals(page, served(serial, token));

        String queued = incoming("0xd2", address, "100");
        // Sent before the gateway knows transaction 0xd2, so the chain check fails with 500 and
        // the notice is the one retried later.
        assertEquals(500, JSON.parseObject(notify("/vaultody/callback", queued, "wh13")).getIntValue("code"));
        gateway("vaultody/_tx/0xd1", map("to", address, "amount", "90", "status", "success", "timestamp", 1700000000L));
        gateway("vaultody/_tx/0xd2", map("to", address, "amount", "100", "status", "success", "timestamp", 1700000000L));
        // The gateway's 0xd1 record says 90 while the notice claims 100, so the amounts differ and
        // it is refused.
        assertEquals(500, JSON.parseObject(notify("/vaultody/callback", incoming("0xd1", address, "100"), "wh13")).getIntValue("code"));
        // Now the transaction is known, but the signature uses the wrong key, so it still fails
        // and the deposit stays at 0.
        assertEquals(500, JSON.parseObject(notify("/vaultody/callback", queued, "other")).getIntValue("code"));
        assertEquals(0, status(serial));
        // The retry carries the original content, its signature under wh13 and an attempt number
        // of 1. It is consumed asynchronously, hence the polling below.
        mq.send("VAULTODY.RECALLBACK", map("content", queued, "signature", HmacUtils.hmacSha256Hex("wh13", queued), "number", 1));
        // Polls at most 100 times, 100 ms apart (about 10 s), and stops as soon as the status
        // changes.
        for (int i = 0; i < 100 && status(serial) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, status(serial));
        // The transaction hash becomes the deposit's channel serial.
        assertEquals("0xd2", deposit(23040).get("channel_serial"));

        call("/vaultody/pay/23041/50/ethereum_USDT", "{}", token);
        String other = (String) deposit(23041).get("serial"), otherAddress = "0x" + org.apache.commons.codec.digest.DigestUtils.sha1Hex(other);
        gateway("vaultody/_tx/0xd3", map("to", otherAddress, "amount", "50", "status", "success", "timestamp", 1700000000L));
        // the address was handed out before: the newest row names the deposit
        jdbc.update("INSERT INTO finance_deposit_address (serial, address, is_used, add_time) VALUES ('OLD13_23041', ?, 0, NOW() - INTERVAL 1 DAY)", otherAddress);
        // The accepted notice settles deposit 23041, not the day-old OLD13_23041 row holding the
        // same address.
        assertEquals(200, JSON.parseObject(notify("/vaultody/callback", incoming("0xd3", otherAddress, "50"), "wh13")).getIntValue("code"));
        assertEquals(1, status(other));
        redirects("/vaultody/pickup", "/vaultody/error");
    }

    @Test
    public void payoutRequestIsSettledByChainCheckedNotice() throws Exception {
        customer(2342, 23042);
        String to = "0x00000000000000000000000000000000000a2342";
        // The remit channel has its own webhooksPassphrase, distinct from the deposit's wh13.
        // withdrawAddress maps a bank code to its source and contract addresses.
        remit("VAULTODY_PAY_REMIT", api("webhooksPassphrase", "whRemit13", "createTokenTransactionPathTemplate",
                "/vaults/%s/%s/%s/transaction-requests/token", "withdrawAddress",
                Collections.singletonList(map("bankCode", "ethereum_USDT", "fromAddress", "0xf13", "contractAddress", "0xc13"))));
        // Registers ethereum_USDT as a bank of the remit channel; the info's bankCodeSelect maps
        // this row's name to its code.
        jdbc.update("INSERT INTO sys_channel_bank (code, channel_code, name, en_name, currency, valid, sub_index, add_time)"
                + " VALUES ('ethereum_USDT', 'VAULTODY_PAY_REMIT', 'USDT-ERC20', 'USDT-ERC20', 'USDT', 1, 1, NOW())");
        long id = withdrawal("WD13VAULT1", 2342, 23042, "ethereum_USDT", to, 50);

        // Without a payType the info request fails with 500.
        assertEquals(500, back("/vaultody/withdraw/info", map("id", id)).getIntValue("code"));
        JSONObject info = back("/vaultody/withdraw/info", map("id", id, "payType", "VAULTODY_PAY_REMIT")).getJSONObject("data");
        assertEquals(to, info.getString("address"));
        assertEquals("ethereum_USDT", info.getJSONObject("bankCodeSelect").getString("USDT-ERC20"));
        assertEquals(200, back("/vaultody/withdraw", info).getIntValue("code"));
        // The request id stored on submission is what the mined notice names in requestId.
        String request = jdbc.queryForObject("SELECT request_id FROM finance_withdraw_request WHERE serial = 'WD13VAULT1'", String.class);
        assertEquals(1, withdraw("finance_withdraw", "WD13VAULT1").get("submit_status"));

        gateway("vaultody/_tx/0xw1", map("to", to, "amount", "50", "status", "success", "timestamp", 1700000100L));
        String mined = JSON.toJSONString(map("data", map("event", "OUTGOING_MINED", "item",
                map("requestId", request, "transactionId", "0xw1", "blockchain", "ethereum"))));
        // Signed with the deposit passphrase, so it is refused and callback_status stays 0.
        assertEquals(500, JSON.parseObject(notify("/vaultody/withdraw/callback", mined, "wh13")).getIntValue("code"));
        assertEquals(0, withdraw("finance_withdraw", "WD13VAULT1").get("callback_status"));
        assertEquals(200, JSON.parseObject(notify("/vaultody/withdraw/callback", mined, "whRemit13")).getIntValue("code"));
        assertEquals(1, withdraw("finance_withdraw", "WD13VAULT1").get("callback_status"));
        assertEquals("0xw1", withdraw("finance_withdraw", "WD13VAULT1").get("channel_serial"));
    }
}
