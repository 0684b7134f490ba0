package com.sh.masterstation.ticket.util;

import java.lang.reflect.Method;

public class ModelReflector {

	/**
	 * Calls the bean's set<Key>(String) setter with the value; keys with no such setter are
	 * ignored. The setter runs, so setters that parse nested JSON do so.
	 */
	public static void setProperty(Object bean, String key, String value) throws Exception {
		String name = "set" + key;
		for (Method m : bean.getClass().getMethods()) {
			if (m.getName().equalsIgnoreCase(name) && m.getParameterTypes().length == 1
					&& m.getParameterTypes()[0] == String.class) {
				m.invoke(bean, value);
				return;
			}
		}
	}
}
