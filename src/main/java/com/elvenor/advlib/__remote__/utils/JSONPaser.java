package com.elvenor.advlib.__remote__.utils;

import com.google.gson.Gson;

public class JSONPaser {
    private static final Gson GSON = new Gson();

    /**
     * The object that the JSON text gives, or null for unparsable text.
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return GSON.fromJson(text, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }
}
