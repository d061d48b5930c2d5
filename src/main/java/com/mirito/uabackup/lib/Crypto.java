/*
 * Turns a string into Base64 text of its DES ciphertext and back, building a fresh key and cipher
 * from the fixed key string on every call. SPUtil uses it for stored preference values. Any
 * failure is thrown to the caller, and SPUtil answers it by storing plain text or by returning
 * null.
 */
package com.mirito.uabackup.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Crypto加密解析.
 */
class Crypto {
	/**加密秘钥*/
	private static final String DES_KEY = "";

	/**加密规则*/
	private static final String SECRET_KEY = "DES";
	/** 密码的字符编码 */
	private static final String CHARSET_NAME = "UTF-8";


	/**
	 * 加密
	 */
	public static String encrypt(String content) throws Exception {
		SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance(SECRET_KEY);
		SecretKey secretKey = keyFactory
				.generateSecret(new DESKeySpec(DES_KEY.getBytes()));
		// The bare "DES" name leaves the cipher mode and padding to the provider's default, and
		// the plaintext bytes are UTF-8.
		Cipher cipher = Cipher.getInstance(SECRET_KEY);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] byteResult = cipher.doFinal(content.getBytes(CHARSET_NAME));
		// Base64.DEFAULT may insert line breaks, including a trailing one. Base64.decode in
		// decrypt accepts them, and SPUtil appends its suffix after this text.
		return Base64.encodeToString(byteResult, Base64.DEFAULT);
	}

	/**
	 * 解密
	 */
	public static String decrypt(String content) throws Exception {
		SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance(SECRET_KEY);
		SecretKey secretKey = keyFactory
				.generateSecret(new DESKeySpec(DES_KEY.getBytes()));
		Cipher cipher = Cipher.getInstance(SECRET_KEY);
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		byte[] decodeBase64 = Base64.decode(content, Base64.DEFAULT);
		byte[] byteResult = cipher.doFinal(decodeBase64);
		return new String(byteResult);
	}
}
