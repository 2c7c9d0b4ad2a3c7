/*
 * Thin Gson wrappers that turn JSON into one object of a given class, or into a List of that
 * class.
 */
package com.zalrino.sunnytask.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON 解析成实体类
 */
public class KingSoftParasJson {

    public static Object getObjectByJson(String json, Class<?> cls) {
        return new Gson().fromJson(json, cls);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getListByJson(String json, Class<T> cls) {
        // getParameterized builds the List<cls> type at runtime, because a Class object cannot
        // carry a generic element type; Gson then creates elements of cls.
        return (List<T>) new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
