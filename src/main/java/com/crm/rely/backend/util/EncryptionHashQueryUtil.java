/*
 * Fetches a transaction receipt by hash over JSON-RPC, then its block for the time, and scans the
 * receipt's logs for token transfers. It picks the transfer to the given address and scales the
 * raw amount by a number read from the token contract. The node URL comes from the Spring
 * Environment, which setEnvironment stores in a static field, so query works only once this
 * component exists. Every node call goes through rpc.
 */
package com.crm.rely.backend.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.dto.ucard.TxResult;
import org.bitcoinj.base.Base58;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Reads a token transfer from its chain through an Ethereum-style JSON-RPC node, whose URL is the
 * setting hash-query.&lt;blockchain&gt;.url (for tron a TRON node's /jsonrpc).
 */
@Component
public class EncryptionHashQueryUtil implements EnvironmentAware {
    private static Environment environment;
    private static final String TRANSFER = "0xddf252ad1be2c89b69c2b068fc378daa952ba7f163c4a11628f55a4df523b3ef";

    /**
     * The transaction's ERC-20/TRC-20 transfer to address (else its first transfer): receiver,
     * amount in token units, status success/failed, block time in seconds and the receipt JSON.
     * Null when the node knows no such transaction.
     */
    public static TxResult query(String hash, String blockchain, String currency, String address) throws IOException {
        String url = environment == null ? null : environment.getProperty("hash-query." + blockchain + ".url");
        if (url == null) {
            throw new IOException("hash-query." + blockchain + ".url is not set");
        }
        // The hash gets a 0x prefix if it lacks one, so bare hex works too.
        JSONObject receipt = (JSONObject) rpc(url, "eth_getTransactionReceipt", hash.startsWith("0x") ? hash : "0x" + hash);
        if (receipt == null) {
            return null;
        }
        TxResult result = new TxResult();
        result.setContent(receipt.toJSONString());
        result.setStatus("0x1".equals(receipt.getString("status")) ? "success" : "failed");
        JSONObject block = (JSONObject) rpc(url, "eth_getBlockByNumber", receipt.getString("blockNumber"), false);
        // Block timestamps are hex; Long.decode reads the 0x prefix, so "0x10" gives 16 seconds.
        result.setTimestamp(Long.decode(block.getString("timestamp")));
        for (Object item : receipt.getJSONArray("logs")) {
            JSONObject log = (JSONObject) item;
            JSONArray topics = log.getJSONArray("topics");
            if (topics.size() < 3 || !TRANSFER.equals(topics.getString(0))) {
                continue;
            }
            // A topic is 0x plus 64 hex digits; dropping 26 characters removes the prefix and 24
            // padding digits, leaving the 40-digit address.
            String to = topics.getString(2).substring(26);
            to = blockchain.startsWith("tron") ? Base58.encodeChecked(0x41, HexUtil.decode(to)) : "0x" + to;
            // The first transfer is always taken; a later one replaces it only if it goes to
            // address and the kept one does not, so a match to address wins and stays.
            if (result.getTo() != null && (!to.equalsIgnoreCase(address) || result.getTo().equalsIgnoreCase(address))) {
                continue;
            }
            String decimals = (String) rpc(url, "eth_call", new JSONObject().fluentPut("to", log.getString("address"))
                    .fluentPut("data", "0x313ce567"), "latest");
            result.setTo(to.equalsIgnoreCase(address) ? address : to);
            // The log data is the raw amount as hex; for example 0x16e360 is 1500000, and a scale
            // of 6 makes 1.500000.
            result.setAmount(new BigDecimal(new BigInteger(log.getString("data").substring(2), 16), Integer.decode(decimals)));
        }
        return result;
    }

    @Override
    public void setEnvironment(Environment environment) {
        EncryptionHashQueryUtil.environment = environment;
    }

    /**
     * Sends a JSON-RPC 2.0 request, turns an error member into an IOException, and returns the
     * result member, which may be null.
     */
    private static Object rpc(String url, String method, Object... params) throws IOException {
        JSONObject request = new JSONObject().fluentPut("jsonrpc", "2.0").fluentPut("id", 1)
                .fluentPut("method", method).fluentPut("params", params);
        JSONObject reply = JSON.parseObject(HttpUtil.post(url, request.toJSONString()).body());
        if (reply.get("error") != null) {
            throw new IOException(method + ": " + reply.get("error"));
        }
        return reply.get("result");
    }
}
