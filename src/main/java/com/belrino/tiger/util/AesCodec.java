/*
 * Encrypts or decrypts text with AES under a key given as a 16-character string, and returns
 * Base64 text. encryptBase64 and decryptBase64 reverse each other when given the same key.
 * encryptGzipBase64 gzips the ciphertext before encoding it, and decryptBase64 does not undo that
 * step. Each method returns null, without throwing, when the key is null or is not exactly 16
 * characters long.
 */
package com.belrino.tiger.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCodec {

	public static String encryptGzipBase64(String plainText, String encryptKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String result = null;
		// The 16 characters become the raw key bytes through the platform default charset, which
		// gives a 128-bit key for single-byte text.
		if(encryptKey != null && encryptKey.length() == 16) {
			byte[] raw = encryptKey.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			// "AES" on its own leaves mode and padding to the provider default; all three methods
			// ask for the same string, so they agree on both.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(plainText.getBytes("utf-8"));

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Compression runs on the ciphertext, not on the plain text; close() writes the gzip
			// trailer, so it must come before toByteArray() is read.
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(encrypted);
			gzip.close();
			result = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
			out.close();
		}
		return result;
	}

	public static String encryptBase64(String plainText, String encryptKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String result = null;
		if(encryptKey != null && encryptKey.length() == 16) {
			byte[] raw = encryptKey.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(plainText.getBytes("utf-8"));
			result = Base64.encodeToString(encrypted, Base64.DEFAULT);
		}
		return result;
	}

	public static String decryptBase64(String cipherText, String decryptKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String result = null;
		if(decryptKey != null && decryptKey.length() == 16) {
			byte[] raw = decryptKey.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			// The input must be text from encryptBase64 under the same key; a wrong key or altered
			// text can fail here with BadPaddingException or IllegalBlockSizeException.
			byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
			result = new String(decrypted, "utf-8");
		}
		return result;
	}

}
