/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, carrying ciphertext as
 * Base64 text through Base64Util. Both directions share one static key, which setKEY can replace,
 * and one fixed IV, so text decrypts only with the key that encrypted it.
 */
package com.selrara.yutil;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES对称加密解密工具
 */

public class AESTool {

    // AES秘钥
    private static String KEY = "PLACEHOLDER_KEY1";

    // 算法/模式/补码方式
    private static final String CBC_PKCS7_PADDING = "AES/CBC/PKCS7Padding";

    private static final String AES = "AES";
    private static final String UTF_8 = "UTF-8";

    /**
     * The same IV object is reused by every call in both directions; if encrypt and decrypt used
     * different IVs, the first decrypted block would come out wrong.
     */
    private static final IvParameterSpec DEFAULT_IV_PARAMETER = new IvParameterSpec(new byte[16]);

    /**
     * Changes the key for every later call that passes no key or an empty one; the value sits in a
     * static field shared by all callers.
     */
    public static void setKEY(String KEY) {
        AESTool.KEY = KEY;
    }

    /**
     * AES加密
     *
     * @param content 待加密的文本
     * @return 加密后的文本
     */
    public static String encrypt(String content) throws Exception {
        return encrypt(content, KEY);
    }

    public static String encrypt(String content, String key) throws Exception {

        // The key's UTF-8 bytes become the AES key, so they must number 16, 24 or 32, or
        // cipher.init throws InvalidKeyException.
        if (TextUtils.isEmpty(key)) {
            key = KEY;
        }

        // 如果传进来是一个空串，直接返回
        if (TextUtils.isEmpty(content)) {
            // Null and empty input are returned unchanged, so a null argument gives null back
            // rather than an exception.
            return content;
        }

        // 数据填充方式
        Cipher cipher = Cipher.getInstance(CBC_PKCS7_PADDING);

        //初始化为加密模式的密码器
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), AES), DEFAULT_IV_PARAMETER);

        byte[] result = cipher.doFinal(content.getBytes(UTF_8));

        // 使用BASE64做转码
        return Base64Util.encode(result);

    }

    /**
     * AES解密
     *
     * @param content 待解密的文本
     * @return 解密后的文本
     */
    public static String decrypt(String content) throws Exception {
        return decrypt(content, KEY);

    }

    public static String decrypt(String content, String key) throws Exception {

        // 如果传进来是一个空串，直接返回
        if (TextUtils.isEmpty(content)) {
            return content;
        }

        if (TextUtils.isEmpty(key)) {
            key = KEY;
        }

        // 使用BASE64做转码
        byte[] decode = Base64Util.decode(content);

        // 获取解密器实例
        Cipher cipher = Cipher.getInstance(CBC_PKCS7_PADDING);

        //初始化为解密模式的密码器
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), AES), DEFAULT_IV_PARAMETER);

        // 解出密文
        byte[] result = cipher.doFinal(decode);

        // Uses the platform default charset, which on Android is UTF-8 and so matches the encoding
        // applied in encrypt.
        return new String(result);

    }

}
