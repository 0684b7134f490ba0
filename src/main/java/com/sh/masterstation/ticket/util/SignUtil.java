/*
 * Returns the upper-cased MD5 of md5(content) followed by the MD5 of a fixed key.
 */
package com.sh.masterstation.ticket.util;

public class SignUtil {
	public static String sign(String content){
		String tmp = MD5Util.md5(content);
		String key = MD5Util.md5("SIGN_KEY_PLACEHOLDER");
		String phrase = MD5Util.md5(tmp + key);
		return phrase.toUpperCase();
	}
}
