/*
 * Converts objects to and from JSON through one shared Gson instance and never lets a conversion
 * exception escape. Failures are logged and reported as an empty string when writing or as null
 * when reading.
 */
package com.telletro.biometric.r2fas.uap.util;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import logging.Logger2;

import java.util.Date;

/**
 * JSON変換ユーティリティです。
 */
@Keep
public final class JsonUtil {
    private static final Gson gson;

    static {
        // Built once when the class loads. Lenient mode makes parsing accept some malformed JSON,
        // and DateAdapter handles every Date value in both directions.
        gson = new GsonBuilder()
                .setLenient()   // 致命的でない場合の寛容モードを有効化
                .registerTypeAdapter(Date.class, new DateAdapter())
                .create();
    }


    /**
     * JSON文字列に変換します。
     *
     * @param object JSONに変換するターゲット {@link Object} です。
     * @return 変換後の JSON文字列 です。
     */
    public static String convertFromObject(final Object object) {
        if (object == null) {
            return "";
        }
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            Logger2.w(e, "convertFromObject failed");
            return "";
        }
    }

    /**
     * JSON文字列からオブジェクトに変換します。
     *
     * @param classOfT 変換先クラスです。
     * @param json 変換するJSON文字列です。
     * @param <T> 変換先クラスです。
     * @return 変換後の T型です。
     */
    public static <T> T convertToObject(final String json, final Class<T> classOfT) {
        // Blank input returns null before Gson is called, so callers such as
        // SharedPreferencesHelper treat an absent stored value the same as a parse failure.
        if (CommonUtil.isBlank(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            Logger2.w(e, "convertToObject failed");
            return null;
        }
    }
}
