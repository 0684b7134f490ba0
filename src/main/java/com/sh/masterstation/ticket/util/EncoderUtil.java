/*
 * URL-encodes and decodes strings as UTF-8 form data, where a space becomes +. Input that
 * StringUtils.isNull rejects returns an empty string.
 */
package com.sh.masterstation.ticket.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class EncoderUtil {
	public static String encode(String value) {
		String encodeValue = "";
		if (StringUtils.isNull(value))
			return encodeValue;

		try {
			encodeValue = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodeValue = value;
			LogDebugger.exception(e.getMessage());
		}
		return encodeValue;
	}

	public static String decode(String value) {
		String decodeValue = "";
		if (StringUtils.isNull(value))
			return decodeValue;

		try {
			decodeValue = URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			decodeValue = value;
			LogDebugger.exception(e.getMessage());
		}
		return decodeValue;
	}
}
