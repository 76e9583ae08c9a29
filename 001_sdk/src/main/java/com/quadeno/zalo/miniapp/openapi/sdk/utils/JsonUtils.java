/*
 * Keeps one static Gson so every parse and every map conversion uses the same rules: the bank
 * channel adapter, File written as a path, and whole numbers kept as Long. fromJson and
 * fromJSONArray build model objects. toMap goes object to JSON tree to Map, so those same rules
 * shape its values.
 */
package com.quadeno.zalo.miniapp.openapi.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.quadeno.zalo.miniapp.openapi.sdk.models.payment.responses.BankPaymentChannelResp;
import com.quadeno.zalo.miniapp.openapi.sdk.utils.gsonadapter.BankPaymentChannelDeserializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The one Gson the SDK reads replies and builds form maps with.
 */
public class JsonUtils {
    /**
     * A File is written as its path. Numbers read into Object values stay Long when whole, so toMap
     * gives 5 rather than 5.0.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(BankPaymentChannelResp.class, new BankPaymentChannelDeserializer())
            .registerTypeHierarchyAdapter(File.class, (JsonSerializer<File>) (file, type, context) -> new JsonPrimitive(file.getPath()))
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Gson throws JsonSyntaxException on malformed JSON instead of returning a partial object.
        return GSON.fromJson(json, clazz);
    }

    /**
     * A null array gives an empty list.
     */
    public static <T> List<T> fromJSONArray(JsonArray array, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                // Elements are read one at a time, so a single bad element throws and the list
                // built so far is lost.
                list.add(GSON.fromJson(element, clazz));
            }
        }
        return list;
    }

    /**
     * The object's non-null fields by name, in a map the caller may change.
     */
    public static Map<String, Object> toMap(Object object) {
        // Nested objects come back as nested maps and arrays as lists.
        return GSON.fromJson(GSON.toJsonTree(object), new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
