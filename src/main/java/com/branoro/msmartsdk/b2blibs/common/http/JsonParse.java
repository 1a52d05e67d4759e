/*
 * Maps org.json data onto Java objects by reflection, and copies an object's fields into an
 * Android Bundle. parse(JSONObject) builds the target instance, then for each declared field whose
 * name is a JSON key converts the value by field type: objects and arrays recurse through the two
 * parse overloads, scalars are parsed from their string form. getBundleFromObj puts each field
 * under its name by runtime type.
 */
package com.branoro.msmartsdk.b2blibs.common.http;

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

public class JsonParse {

    public static final String TAG = "JsonParse";

    public static <T> T parse(JSONObject json, Class<T> tClass, T parent) throws Exception {
        //Field is inner field
        boolean isInnerField = true;
        // A '$' in the binary name marks a nested class; the text before the last '$' names its
        // enclosing class.
        int index = tClass.getName().lastIndexOf("$");
        if(index == -1){
            isInnerField = false;
        }

        T t;
        if (isInnerField) {
            // Assumes the first declared constructor takes just the enclosing instance, as a
            // non-static inner class constructor does.
            Constructor<?>[] cstrs = tClass.getDeclaredConstructors();
            Constructor<?> ct = cstrs[0];
            ct.setAccessible(true);
            String name = tClass.getName().substring(0,index);
            Object parentObj;
            // Reuses parent as the enclosing instance when it is of the enclosing class, e.g. an
            // Outer$Inner field parsed inside an Outer; otherwise a fresh one is built with its
            // no-arg constructor.
            if(parent ==null || !parent.getClass().getName().equals(name)){
                Class<?> parentClass = Class.forName(name);
                parentObj = parentClass.newInstance();
            }else{
                parentObj = parent;
            }
            t = (T)ct.newInstance(parentObj);
        }else{
            t = tClass.newInstance();
        }

        // getDeclaredFields omits inherited fields, so superclass fields are never filled.
        Field[] fields = tClass.getDeclaredFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            Class fieldClass = field.getType();
            //Get parameter class when field is list.
            Type fieldType = field.getGenericType();
            Class objType = null;
            // For a field typed List<Foo>, objType becomes Foo and is used as the element class
            // when the JSON value is an array.
            if(fieldType instanceof ParameterizedType){
                Type[] types = ((ParameterizedType) fieldType).getActualTypeArguments();
                if(types!=null && types.length==1){
                    objType = (Class) types[0];
                }
            }

            Object value = null;
            if (json.has(fieldName)) {
                // The value's string form decides the route: "{" means nested object, "[" means
                // array, anything else a scalar; JSON null reads as "null", so a String field gets
                // that text and numeric parsers throw.
                String returnValue = json.get(fieldName).toString();
                if (returnValue.startsWith("{")) {
                    value = parse(json.getJSONObject(fieldName), fieldClass, t);
                } else if (returnValue.startsWith("[")) {
                    // Yields a List, so the field must be List-typed; an empty array gives null
                    // and leaves the field unset.
                    value = parse(json.getJSONArray(fieldName), objType, t);
                } else {
                    if (fieldClass == String.class) {
                        value = returnValue;
                    } else if (fieldClass == int.class || fieldClass == Integer.class) {
                        value = Integer.parseInt(returnValue);
                    } else if (fieldClass == float.class || fieldClass == Float.class) {
                        value = Float.parseFloat(returnValue);
                    } else if (fieldClass == double.class || fieldClass == Double.class) {
                        value = Double.parseDouble(returnValue);
                    } else if (fieldClass == boolean.class || fieldClass == Boolean.class) {
                        value = Boolean.parseBoolean(returnValue);
                    } else if (fieldClass == long.class || fieldClass == Long.class) {
                        value = Long.parseLong(returnValue);
                    } else if (fieldClass == BigDecimal.class) {
                        value = new BigDecimal(returnValue);
                    } else if (fieldClass == BigInteger.class) {
                        value = new BigInteger(returnValue);
                    } else {
                        LogUtils.e(TAG, "no support classType : " + fieldClass);
                    }
                }
                // Null results, from empty arrays or unsupported types, never overwrite the values
                // the constructor left.
                if (value != null) {
                    field.setAccessible(true);
                    field.set(t, value);
                }
            }
        }
        return t;
    }

    /**
     * Each element must be a JSON object; t is passed along as the enclosing-instance candidate.
     * Null or empty arrays give null, not an empty list.
     */
    public static <T> List<T> parse(JSONArray jsonArray, Class<T> tClass, T t) throws Exception {
        List<T> retList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            retList = new ArrayList<T>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                T value = parse(json, tClass, t);
                if (value != null) {
                    retList.add(value);
                }
            }
        }
        return retList;
    }

    /**
     * from object to Bundle
     */
    public static <T> Bundle getBundleFromObj(T object) {
        Bundle bundle = null;
        if (object != null) {
            try {
                bundle = new Bundle();
                Class<?> zhuangbeiClass = object.getClass();
                Field[] fields = zhuangbeiClass.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    String name = field.getName();
                    Object value = field.get(object);
                    // Order matters: String and the boxed types are Serializable, so they must be
                    // tested first, and an object both Serializable and Parcelable goes in as
                    // Serializable; null values fall through to the log.
                    if (value instanceof String) {
                        bundle.putString(name, value.toString());
                    } else if (value instanceof Integer) {
                        bundle.putInt(name, Integer.parseInt(value.toString()));
                    } else if (value instanceof Float) {
                        bundle.putFloat(name, Float.parseFloat(value.toString()));
                    } else if (value instanceof Double) {
                        bundle.putDouble(name, Double.parseDouble(value.toString()));
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(name, Boolean.parseBoolean(value.toString()));
                    } else if (value instanceof Long) {
                        bundle.putLong(name, Long.parseLong(value.toString()));
                    } else if (value instanceof Serializable) {
                        bundle.putSerializable(name, (Serializable) value);
                    } else if (value instanceof Parcelable) {
                        bundle.putParcelable(name, (Parcelable) value);
                    } else {
                        LogUtils.e(TAG, "no support classType : " + value);
                    }
                }
            } catch (IllegalAccessException e) {
                // Stops at the first inaccessible field and returns the bundle filled so far.
                e.printStackTrace();
            }
        }
        return bundle;
    }


}
