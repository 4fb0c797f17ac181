package com.belrino.tiger.util;

import android.os.Build;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text to an uppercase hex string and back with AES, using a key derived from a
 * passphrase rather than the passphrase bytes themselves. encryptHex runs generateKey, encryptAes
 * and bytesToHex; decryptHex runs generateKey, hexToBytes and decryptAes. The two directions give
 * matching keys only when both devices take the same derivation branch in generateKey. Passphrase
 * and text are turned into bytes with the platform default charset.
 */
public class HexAesCipher {

	public static String encryptHex(String sKey, String plainText) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final byte[] key = generateKey(sKey.getBytes());
		final byte[] cipherText2 = encryptAes(key, plainText.getBytes());
		return bytesToHex(cipherText2);
	}

	private static void appendHexByte(StringBuffer sb, byte b) {
		String HEX_D = "0123456789ABCDEF";
		// Example: byte 0xAB is -85; -85 >> 4 sign-extends to 0xFFFFFFFA, masking with 0xf keeps
		// 0xA, and the pair appended is "AB".
		sb.append(HEX_D.charAt(b >> 4 & 0xf)).append(HEX_D.charAt(b & 0xf));
	}

	private static byte[] hexToBytes(String hexString) {
		// Two characters make one byte; if the string has odd length, its last character is
		// dropped.
		final int charCount = hexString.length() / 2;
		final byte[] byteArray = new byte[charCount];
		for (int i = 0; i < charCount; i++) {
			// Parsing as an int and then narrowing turns "FF" into 255 and then into byte -1.
			byteArray[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return byteArray;
	}

	private static byte[] generateKey(byte[] n) throws NoSuchAlgorithmException, NoSuchProviderException {
		if( Build.VERSION.SDK_INT >= 24 ) {
			// The Crypto provider is gone from N on, so the key is the seed's SHA-256, cut to 128 bits.
			return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(n), 16);
		}
		// Below API 24, a SHA1PRNG seeded only with the passphrase, before any output, drives the
		// key generator, so the same passphrase gives the same 128-bit key each time.
		final KeyGenerator kgen = KeyGenerator.getInstance("AES");

		SecureRandom sr;
		// From API 17 the SHA1PRNG is requested from the "Crypto" provider by name; below that,
		// the platform picks the provider.
		if( Build.VERSION.SDK_INT >= 17 ) {
			sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		} else {
			sr = SecureRandom.getInstance("SHA1PRNG");
		}

		sr.setSeed(n);
		kgen.init(128, sr);
		final SecretKey skey = kgen.generateKey();
		final byte[] raw = skey.getEncoded();
		return raw;
	}

	private static byte[] encryptAes(byte[] raw, byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// "AES" without mode or padding uses the provider default; decryptAes asks for the same
		// string, so the two match.
		final Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		final byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	public static String decryptHex(String sKey, String sEncrypted) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final byte[] key = generateKey(sKey.getBytes());
		final byte[] bytesEncrypted = hexToBytes(sEncrypted);
		final byte[] decrypedText = decryptAes(key, bytesEncrypted);
		// Decodes with the default charset, the same one encryptHex used to encode the plain text.
		return new String(decrypedText);
	}

	private static String bytesToHex(byte[] bytes) {
		// A null array gives an empty string instead of an exception.
		if (bytes != null) {
			StringBuffer sb = new StringBuffer(bytes.length * 2);
			for (int a = 0; a < bytes.length; a++) {
				appendHexByte(sb, bytes[a]);
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	private static byte[] decryptAes(byte[] raw, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		final Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		final byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}
}
