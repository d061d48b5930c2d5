/*
 * Wraps Gson for converting objects to and from JSON. string and both object overloads share one
 * static Gson instance, while jsonToList and getGson create a fresh one on each call.
 */
package com.selrara.yutil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 描述：Gson解析
 */
public class JsonUtils {
    private static Gson gson = new Gson();

    public static String string(Object bean) {
        return gson.toJson(bean);
    }

    public static<T> T object(String jsonStr,Class<T> clazz){
        return gson.fromJson(jsonStr,clazz);
    }

    public static<T> T object(String jsonStr,Type clazz){
        return gson.fromJson(jsonStr,clazz);
    }

    /**
     * Builds the runtime type List of clazz, so elements come back as clazz instead of the generic
     * maps Gson produces for a raw List.
     */
    public static <T> List<T> jsonToList(String jsonStr, Class<T> clazz) {
        Type type = TypeToken.getParameterized(List.class, clazz).getType();
        return new Gson().fromJson(jsonStr, type);
    }

    /**
     * A plain Gson reads every number in a HashMap as a Double, so 5 is written back as 5.0; this
     * adapter keeps the parsed Number, so 5 stays 5.
     */
    public static Gson getGson(){
        //解决HashMap数值变化的问题

        return new GsonBuilder().registerTypeAdapter(HashMap.class, new JsonDeserializer<HashMap>() {
            @Override
            public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                HashMap<String, Object> map = new HashMap<>();
                // Throws IllegalStateException when the JSON is not an object, for example an
                // array.
                JsonObject jsonObject = json.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    //字符串、数字、布尔取其值，数字保持原样；对象、数组与null保持JsonElement
                    JsonElement value = entry.getValue();
                    JsonPrimitive primitive = value.isJsonPrimitive() ? value.getAsJsonPrimitive() : null;
                    map.put(entry.getKey(), primitive == null ? value : primitive.isString() ? primitive.getAsString()
                            : primitive.isNumber() ? primitive.getAsNumber() : (Object) primitive.getAsBoolean());
                }
                return map;
            }
        }).create();
    }

}
