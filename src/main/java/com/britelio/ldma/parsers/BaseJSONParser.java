/*
 * Base for server replies that carry Status and ResponseStatusCode, with static helpers that
 * convert objects to and from JSON through one shared Gson instance.
 */
package com.britelio.ldma.parsers;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class BaseJSONParser {

    @SerializedName("Status")
    public String Status;
    @SerializedName("ResponseStatusCode")
    public String ResponseStatusCode;

    private static Gson gson = new Gson();

    public static <T> String fromObjectToJson(T object){
        return gson.toJson(object);
    }

    public static <T> T fromJsonToObject(String jsonStr, Class<T> classType){
        return gson.fromJson(jsonStr, classType);
    }
}
