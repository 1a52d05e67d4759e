/*
 * Uses reflection to copy an object's declared fields into an Android Bundle, and to build objects
 * from JSON by matching field names to keys. The object and array parsers call each other for
 * nested values, passing the object being filled as the parent for inner classes.
 */
package com.branoro.msmartsdk.access.common;

import android.os.Bundle;
import android.os.Parcelable;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json解析类
 */
public class JsonParse {
	public static final String TAG = "JsonParse";

	/**
	 * 获取指定对象的Bundle数据
	 * 
	 * @param <T>
	 * @param obj 指定对象
	 * @return 指定对象的Bundle数据
	 */
	public static <T> Bundle getBundleFromObj(T obj) {
		// Returns null for a null obj; otherwise each declared field, static ones included, is
		// stored under its own name.
		Bundle bundle = null;

		if (obj != null) {
			try {
				bundle = new Bundle();
				Field[] declaredFields = obj.getClass().getDeclaredFields();
				for (Field field : declaredFields) {
					field.setAccessible(true);
					String key = field.getName();
					Object value = field.get(obj);
					// The boxed types are Serializable too, so they must be tested first. A null
					// value matches no branch and is only logged.
					if (value instanceof String) {
						bundle.putString(key, value.toString());
					} else if (value instanceof Integer) {
						bundle.putInt(key, Integer.parseInt(value.toString()));
					} else if (value instanceof Float) {
						bundle.putFloat(key, Float.parseFloat(value.toString()));
					} else if (value instanceof Double) {
						bundle.putDouble(key, Double.parseDouble(value.toString()));
					} else if (value instanceof Boolean) {
						bundle.putBoolean(key, Boolean.parseBoolean(value.toString()));
					} else if (value instanceof Long) {
						bundle.putLong(key, Long.parseLong(value.toString()));
					} else if (value instanceof Serializable) {
						bundle.putSerializable(key, (Serializable) value);
					} else if (value instanceof Parcelable) {
						bundle.putParcelable(key, (Parcelable) value);
					} else{
						LogUtils.e(TAG, "no support classType : "+value);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return bundle;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> T parse(JSONObject json, Class<T> clazz, T parent) throws Exception {
		T t = null;

		Object newT = null;

		// 判断类型是否是内部类
		int index = clazz.getName().lastIndexOf("$");
		// A '$' in the name marks a nested class. Its first declared constructor gets parent when
		// parent's class is the enclosing one, and a fresh enclosing instance otherwise. For
		// example, an AllFamilyDevListResult$Device in a FamilyDevice's list gets a new
		// AllFamilyDevListResult.
		if (index != -1)
		{
			Constructor<?> con = clazz.getDeclaredConstructors()[0];

			con.setAccessible(true);

			String parentClass = clazz.getName().substring(0, index);

			boolean hasParent = parent != null && parent.getClass().getName().equals(parentClass);

			newT = con.newInstance(hasParent ? parent : Class.forName(parentClass).newInstance());
		}
		else
		{
			newT = clazz.newInstance();
		}

		t = (T) newT;

		Field[] declaredFields = clazz.getDeclaredFields();
		for (Field field : declaredFields) {

			String key = field.getName();
			Class class1 = field.getType();
			Type genericType = field.getGenericType();
			Class arrayType = null;
			// For a one-argument generic field such as List<Device>, that argument becomes the
			// element class for a JSON array.
			if ((genericType instanceof ParameterizedType)) {
				Type[] actualTypeArguments = ((ParameterizedType) genericType).getActualTypeArguments();
				if (actualTypeArguments != null && actualTypeArguments.length == 1){
					arrayType = (Class) actualTypeArguments[0];
				}
			}

			if (json.has(key)) {
				String value = json.get(key).toString();
				Object obj = null;

				// Objects recurse with the field type and arrays with the element type, passing t
				// as the parent for inner classes.
				if (value.startsWith("{")) {
					obj = parse(json.getJSONObject(key), class1, t);
				} else if (value.startsWith("[")) {
					obj = parse(json.getJSONArray(key), arrayType, t);
				} else {
					// Scalars are parsed from the value text. A JSON null arrives as "null", which
					// a numeric field fails to parse, and the exception escapes.
					if (class1 == String.class) {
						obj = value;
					} else if (class1 == int.class || class1 == Integer.class) {
						obj = Integer.parseInt(value);
					} else if (class1 == float.class || class1 == Float.class) {
						obj = Float.parseFloat(value);
					} else if (class1 == double.class || class1 == Double.class) {
						obj = Double.parseDouble(value);
					} else if (class1 == boolean.class || class1 == Boolean.class) {
						obj = Boolean.parseBoolean(value);
					} else if (class1 == long.class || class1 == Long.class) {
						obj = Long.parseLong(value);
					}else if (class1 == BigDecimal.class){
						obj = new BigDecimal(value);
					}else if (class1 == BigInteger.class){
						obj = new BigInteger(value);
					}else{
						LogUtils.e(TAG, "no support classType : "+class1);
					}
				}

				// obj stays null for unsupported types and for empty arrays, and a missing key
				// skips the field, so those fields keep their defaults.
				if (obj != null) {
					field.setAccessible(true);
					field.set(t, obj);
				}
			}
		}
		return t;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> parse(JSONArray array, Class<T> clazz, T parentClass) throws Exception {
		List<T> list = null;

		// A null or empty array gives null, not an empty list. Each element must be a JSON object
		// and gets the same parent.
		if (array != null && array.length() > 0) {
			list = new ArrayList<T>();
			for (int i = 0; i < array.length(); i++) {
				T t = parse(array.getJSONObject(i), clazz, parentClass);
				if (t != null) {
					list.add(t);
				}
			}
		}
		return list;
	}
}
