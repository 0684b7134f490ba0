/*
 * Builds random 16-character keys from a 62-symbol alphanumeric alphabet, drawing each character
 * on its own from one shared SecureRandom, which gives about 16 × 5.95 ≈ 95 bits of randomness per
 * key.
 */
package com.sh.masterstation.ticket.util;

import java.security.SecureRandom;

public class RandomUtil {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A fresh 16-character key (16 bytes: an AES-128 key). */
	public static String getRandomKey() {
		StringBuilder sb = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
