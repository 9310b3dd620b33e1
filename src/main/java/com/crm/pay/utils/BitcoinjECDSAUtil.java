package com.crm.pay.utils;

import com.crm.rely.backend.util.HexUtil;

import org.bitcoinj.base.Sha256Hash;
import org.bitcoinj.crypto.ECKey.ECDSASignature;
import org.bitcoinj.crypto.ECKey;
import org.bitcoinj.crypto.SignatureDecodeException;

/**
 * secp256k1 签名,验签,生成公私钥
 */

public class BitcoinjECDSAUtil {

    // 签名，content为待签名内容，直接传入待签名内容，不要提前做Hash,这个Hash是双256 Hash

    /**
     * secp256k1 签名
     * @param priKey 16进制私钥字符串
     * @param content 原始字符串内容
     * @return 签名结果
     */
    public static String sign(String priKey, String content) {
        return sign(HexUtil.decode(priKey), content);
    }

    public static String sign(byte[] priKey, String content){
        ECKey eckey = ECKey.fromPrivate(priKey);
        ECDSASignature signature = eckey.sign(Sha256Hash.wrap(doubleSha256(content)));//做双重hash
        byte[] der = signature.encodeToDER();  //encodeToDER方法将r,s签名数据封装到一个der序列中
        return HexUtil.bytes2Hex(der);
    }

    /**
     * secp256k1 验签，验签时也是直接传内容,这个Hash是双256 Hash
     * @param pubKey 16进制公钥字符串
     * @param content 原始字符串内容
     * @param sign 签名
     * @return 验签结果
     * @throws SignatureDecodeException 签名解码异常
     */
    public static boolean verify(String pubKey, String content, String sign) throws SignatureDecodeException {
        ECKey eckey = ECKey.fromPublicOnly(HexUtil.decode(pubKey));
        return eckey.verify(doubleSha256(content), HexUtil.decode(sign));//对签名数据进行解码
    }

    // 需要做双 SHA256 Hash
    private static byte[] doubleSha256(String content){
        return Sha256Hash.hashTwice(content.getBytes());
    }

    /**
     * 生成私钥和公钥
     */
    public static void getECKey() {
        ECKey key = new ECKey();
        System.out.println(
                "private key: " + HexUtil.bytes2Hex(key.getPrivKeyBytes())
                        + "; public key: " + HexUtil.bytes2Hex(key.getPubKey()));
    }

    public static void main(String[] args) throws SignatureDecodeException{
        getECKey();
    }




}
