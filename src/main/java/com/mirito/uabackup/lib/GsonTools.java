/*
 * Wraps one shared Gson instance, built once at class load with HTML escaping turned off, to
 * convert between JSON text and objects. The typed and list conversions pass parse errors up to
 * the caller. The map and object helpers catch those errors and return an empty collection or null
 * instead.
 */
package com.mirito.uabackup.lib;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson组件.
 */
public class GsonTools {

	private static final Gson gsonInstance;

	static {
		gsonInstance = new GsonBuilder().disableHtmlEscaping().create();
	}

	public static <T> T jsonToBean(String json, Type type) throws Exception {
		return gsonInstance.fromJson(json, type);
	}

	public static <T> T jsonToBean(String json, Class<T> cls) throws Exception {
		return gsonInstance.fromJson(json, cls);
	}

	/**
	 * The result type is whatever the given Type describes. Callers here pass a TypeToken of
	 * List<String>, for which Gson builds an ArrayList, so the returned value fits the declared
	 * type.
	 */
	public static <T> ArrayList<T> jsonToList(String json, Type type)
			throws Exception {
		return gsonInstance.fromJson(json, type);
	}

	public static Map<String, String> jsonToMap(String json) {
		Map<String, String> retMap = new HashMap<String, String>();
		try {
			// On a parse error the stack trace is printed and the empty map created above is
			// returned.
			retMap = gsonInstance.fromJson(json,
					new TypeToken<Map<String, String>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retMap;
	}

	public static List<Map<String, String>> jsonToMapList(String json) {
		List<Map<String, String>> retMap = new ArrayList<Map<String, String>>();
		try {
			// Parse errors are swallowed silently, which leaves the empty list.
			retMap = gsonInstance.fromJson(json,
					new TypeToken<List<Map<String, String>>>() {
					}.getType());
		} catch (Exception e) {
		}
		return retMap;
	}

	/**
	 * 封装对象
	 */
	public static String objectToJson(Object obj) {
		// Stays null when serialization throws.
		String json = null;
		try {
			json = gsonInstance.toJson(obj);
		} catch (Exception e) {
		}
		return json;

	}

}
