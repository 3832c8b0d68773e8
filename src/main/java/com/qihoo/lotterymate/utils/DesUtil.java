package com.qihoo.lotterymate.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5 padding) with the first 8 bytes of the key as key and IV; the cipher text
 * travels as Base64 without line breaks.
 */
public class DesUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static Cipher getCipher(int mode, String key) throws Exception {
		byte[] keyBytes = Arrays.copyOf(key.getBytes(UTF8), 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes));
		return cipher;
	}

	/**
	 * Returns "" when the text cannot be encrypted.
	 */
	public static String encryptDES(String plain, String key) {
		try {
			byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(UTF8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns "" when the text is not a cipher text of this key.
	 */
	public static String decryptDES(String cipherText, String key) {
		try {
			byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
			return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(data), UTF8);
		} catch (Exception e) {
			return "";
		}
	}
}
