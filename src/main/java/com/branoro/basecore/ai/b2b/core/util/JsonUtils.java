package com.branoro.basecore.ai.b2b.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * json工具
 * 
 */
public class JsonUtils {
	/**
	 * json to ListMap
	 * 
	 * @param json
	 * @return
	 */
	public static final ArrayList<HashMap<String, Object>> fromJson2ListMap(String json) {
		// The anonymous TypeReference subclass keeps the generic type at runtime, so fastjson
		// builds a list of HashMap instances.
		return JSON.parseObject(json, new TypeReference<ArrayList<HashMap<String, Object>>>() {
		});
	}

	/**
	 * json to object
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static final <T> T fromJson(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	/**
	 * json to map
	 * 
	 * @param json
	 * @return
	 */
	public static final HashMap<String, Object> fromJson2Map(String json) {
		return JSON.parseObject(json, new TypeReference<HashMap<String, Object>>() {
		});
	}

	/**
	 * json to objectList
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static final <T> List<T> fromJson2ListObject(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}
	
	/**
	 * Use this overload for nested generic targets that a plain Class cannot express.
	 */
	public static final <T> T fromJson(String json, TypeReference<T> clazz) {
	    return JSON.parseObject(json, clazz);
	}

	/**
	 * object to json
	 * 
	 * @param object
	 * @return
	 */
	public static final String toJsonString(Object object) {

		return JSON.toJSONString(object);
	}

}
