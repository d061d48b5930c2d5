/*
 * Wraps DES encryption of strings, with Base64 text as the stored form. encrypt and decrypt
 * rebuild the same key on each call, so text from one can be reversed by the other; FileUtil and
 * SPUtil pair them with the Constants.SUFFIX marker.
 */
package com.mirito.deviceid2.lib.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加解密
 */
public class Crypto {

    private static final String CHARSET_NAME = "UTF-8";
    private static final String DES_KEY = "";
    private static final String SECRET_KEY = "DES";

    /**
     * 加密
     * @param text 需要加密的内容
     * @return 加密后内容
     * @throws Exception 基础数据类型的加密发生异常
     */
    public static String encrypt(String text) throws Exception {
        SecretKey secretKey = SecretKeyFactory.getInstance(SECRET_KEY).
                generateSecret(new DESKeySpec(DES_KEY.getBytes()));
        // A bare algorithm name leaves mode and padding to the provider's default for DES; both
        // methods ask for the same name, so they match.
        Cipher cipher = Cipher.getInstance(SECRET_KEY);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] data = cipher.doFinal(text.getBytes(CHARSET_NAME));
        // Base64.DEFAULT wraps long output with line breaks, so the stored text can span several
        // lines.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * 解密
     * @param text 需要解密的内容
     * @return 解密后内容
     * @throws Exception 基础数据类型的加密发生异常
     */
    public static String decrypt(String text) throws Exception {
        SecretKey secretKey = SecretKeyFactory.getInstance(SECRET_KEY).
                generateSecret(new DESKeySpec(DES_KEY.getBytes()));
        Cipher cipher = Cipher.getInstance(SECRET_KEY);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // Input that encrypt did not produce fails here, as bad Base64 or bad padding, and the
        // exception goes to the caller.
        byte[] bytes = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(bytes);
    }
}
