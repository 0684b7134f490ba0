/*
 * String-level AES helpers. encrypt turns the key and text into UTF-8 bytes, encrypts them with
 * the "BC" provider's AES cipher, and Base64-encodes the result; decrypt reverses these steps. The
 * key bytes are used directly as the AES key, so their length must be a valid AES key size (16, 24
 * or 32 bytes) or cipher init throws. The private helpers derive a key from a seed and convert
 * between hex strings and bytes.
 */
package com.sh.masterstation.ticket.util;

import android.os.Build;

import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AESUtil {

	public static String encrypt(String key, String text) throws Exception {
		return Base64Encoder.encode(encrypt(key.getBytes("Utf-8"), text.getBytes("Utf-8")));
	}

	public static String decrypt(String key, String text) throws Exception {
		return new String(decrypt(key.getBytes("Utf-8"), Base64Decoder.decodeToBytes(text)));
	}

	/**
	 * Derives a 128-bit key by seeding a SHA1PRNG and letting KeyGenerator draw from it. Above API
	 * M the generator comes from the CryptoProvider registration below. From JELLY_BEAN_MR1 it
	 * comes from the provider named "Crypto", and on earlier versions from the default provider.
	 */
	private static byte[] getRawKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		} else {
			sr = SecureRandom.getInstance("SHA1PRNG");
		}
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

	private static byte[] encrypt(byte[] key, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES", "BC");
		// The IV is a new array one block long, built the same way in decrypt; the two methods
		// rely on this to match.
		byte[] ivBytes = new byte[cipher.getBlockSize()];
		IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
		return cipher.doFinal(clear);
	}

	private static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES", "BC");
		byte[] ivBytes = new byte[cipher.getBlockSize()];
		IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
		return cipher.doFinal(encrypted);
	}

	private static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	private static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * Reads two hex digits per byte, so "0AFF" gives {10, -1}. An odd trailing character is
	 * ignored because len rounds down.
	 */
	private static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	private static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private final static String HEX = "0123456789ABCDEF";

	/**
	 * Writes the high nibble, then the low one, as uppercase hex. Byte -1 gives "FF", because the
	 * 0x0f mask drops the sign-extended bits from the shift.
	 */
	private static void appendHex(StringBuffer sb, byte b) {
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	/**
	 * Registers a provider named "Crypto" that maps SHA1PRNG to a Harmony implementation class, so
	 * getRawKey can request that algorithm by provider object.
	 */
	public static class CryptoProvider extends Provider {
		public CryptoProvider() {
			super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
			put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
			put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
		}
	}
}
