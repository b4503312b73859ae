/*
 * Parses and writes JSON through one shared Gson instance that is reused for every call.
 */
package com.veldalin.android.fw.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Json 帮助类（Gson）
 */
public class JsonHelper {

    private static final Gson gson = new Gson();

    /** 解析Json，格式错误时返回null */
    public static <T> T fromJson(String json, Type type) {
        try {
            // Malformed JSON yields null instead of an exception, so callers must check the
            // result.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
