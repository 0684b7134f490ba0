/*
 * Maps between JSON text and plain Java objects by reflection. bindModel creates an instance
 * through the no-arg constructor and hands each top-level key and its string form to
 * ModelReflector.setProperty; bindModelList does this per array element. bindJson goes the other
 * way, writing each non-null declared field as a string. bindDataToMap reads a
 * resultFlag/resultMsg/resultData envelope into a map keyed status, msg and data, which
 * RequestRunnable consumes.
 */
package com.sh.masterstation.ticket.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectMapper {

	public ObjectMapper() {
	}

	public static <T> T bindModel(String jsonString, Class<T> clazz) {
		try {
			T entity = null;

			JSONObject json = new JSONObject(jsonString);
			try {
				entity = clazz.newInstance();
				Iterator<String> it = json.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					// Every value, numbers and nested objects included, is passed on in its string
					// form.
					String value = json.get(key).toString();
					
					ModelReflector.setProperty(entity, key, value);
				}
			} catch (IllegalAccessException e) {
				entity = null;
				LogDebugger.exception(e.getMessage());
			} catch (InstantiationException e) {
				entity = null;
				LogDebugger.exception(e.getMessage());
			}
			return entity;
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}

	public static <T> List<T> bindModelList(String jsonString, Class<T> clazz) {
		List<T> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			list = new ArrayList<T>();
			for (int i = 0; i < jsonArray.length(); i++) {
				String item = jsonArray.get(i).toString();
				T obj = bindModel(item, clazz);
				// Elements that fail to bind are dropped, so the list can be shorter than the
				// array. Invalid array text gives null, not an empty list.
				if (obj != null)
					list.add(obj);
			}
		} catch (Exception e) {
			list = null;
			LogDebugger.exception(e.getMessage());
		}
		return list;
	}

	public static Map bindDataToMap(String content) {	
		String status = "";
		String msg = "";
		String data = "";
	
		try {
			
			JSONObject jsonObj = new JSONObject(content);
			// A missing resultFlag or resultMsg stops reading at that point and leaves the later
			// fields empty. A missing resultData is ignored on its own.
			status = jsonObj.getString("resultFlag");
			msg = jsonObj.getString("resultMsg");
			try {
				data = jsonObj.getString("resultData");
			} catch (Exception e) {
				
			}
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		try {
			Map<Object, Object> res = new HashMap<Object, Object>();
			res.put("status", status);
			res.put("msg", msg);
			// The map always holds all three keys, and data is never null.
			res.put("data", StringUtils.isNull(data)?"":data);
			return res;
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}

	public static <T> String bindJson(T obj) {
		JSONObject json = new JSONObject();
		try {
			Class cls = obj.getClass();
			String key, value;
			// 获取对象类中所有成员对象
			Field[] fields = cls.getDeclaredFields();
			if (fields != null) {
				for (int i = 0; i < fields.length; i++) {
					Field f = cls.getDeclaredField(fields[i].getName());
					f.setAccessible(true);
					Object fieldValue = f.get(obj);
					if (fieldValue != null) {
						key = "" + fields[i].getName();
						value = "" + fieldValue.toString();
						json.put(key, value);
					}
				}
			}
			return json.toString();
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}

		return null;
	}
}
