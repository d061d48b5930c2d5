package com.selrara.yutil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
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
        String jsonStr = gson.toJson(bean);
        return jsonStr;
    }

    public static<T> T object(String jsonStr,Class<T> clazz){
        return gson.fromJson(jsonStr,clazz);
    }

    public static<T> T object(String jsonStr,Type clazz){
        return gson.fromJson(jsonStr,clazz);
    }

    public static <T> List<T> jsonToList(String jsonStr) {
        Type type = new TypeToken<List<T>>() {
        }.getType();
        return new Gson().fromJson(jsonStr, type);
    }

    public static Gson getGson(){
        //解决HashMap数值变化的问题

        Gson gson = new GsonBuilder().registerTypeAdapter(HashMap.class, new JsonDeserializer<HashMap>() {
            @Override
            public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                HashMap<String, Object> map = new HashMap<>();
                JsonObject jsonObject = json.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    map.put(entry.getKey(), entry.getValue());
                }
                return map;
            }
        }).create();
        return gson;
    }

}
