/*
 * Thin entry points over ObjectMapper that bind JSON text to a model, a list or a status map, plus
 * a lookup of one top-level value.
 */
package com.sh.masterstation.ticket.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * content is read through toString, so a String or a JSONObject both work; null content
	 * throws.
	 */
	public static <T> T bindData(Object content, Class<T> clazz) {
		return ObjectMapper.bindModel(content.toString(), clazz);
	}

	public static <T> List<T> bindDataList(Object content, Class<T> clazz) {
		return ObjectMapper.bindModelList(content.toString(), clazz);
	}

	public static Map bindDataToModel(String content) {
		return ObjectMapper.bindDataToMap(content);
	}

	/**
	 * Matches the key ignoring case and returns the first hit in key order as text, so "name"
	 * finds "Name". Nested objects come back as JSON text; non-object input, a parse error or no
	 * match gives null.
	 */
	public static String getValue(String content, String key) {
		if (content == null || key == null)
			return null;

		/** 判断首尾是否是json */
		if (!content.startsWith("{") || !content.endsWith("}"))
			return null;

		try {
			JSONObject json = new JSONObject(content);
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String keyStr = it.next().toString();

				if (keyStr.equalsIgnoreCase(key)) {
					return json.get(keyStr).toString();
				}

			}
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}
}
