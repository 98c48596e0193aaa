/*
 * Static helpers that turn Java objects into JSON text and back with Gson, and parse a quoted,
 * escaped JSON payload into an org.json JSONObject. Each Gson method builds a new Gson, so no
 * state is shared between calls.
 */
package com.jaltania.jcsaler.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GSON-Java对象工具类
 * 
 */
public class Util4Gson {

    /**
     * JavaBean转成json
     * 
     * @param obj 待转换为JSON字串的 java 对象
     * @return 转换结果字串
     */
    public static <T> String objectToJson(T obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * 将json字符串转变为具体的JavaBean对象
     * 
     * @param bean 目标java对象类型
     * @param json 待转换的JSON字串
     * @return 转换结果
     */
    public static <T> T jsonToObject(Class<T> bean, String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, bean);
    }

    /**
     * 将json字符串转变为JavaBean对象链表
     * 
     * @param type 目标链表的type形式
     * @param json 待转换的JSON字串
     * @return 转换结果
     */
    public static <T, U> List<T> jsonToList(Type type, String json) {
        // The Type must describe the whole list, element type included, for Gson to build elements
        // of T; with a bare List type Gson cannot know T.
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    /**
     * The argument must be a String (other types throw ClassCastException) of at least two
     * characters. validateJsonStr drops its first and last characters and turns \" back into ", so
     * the remainder must be a JSON object or JSONException is thrown.
     */
    public static JSONObject getJsonString(Object data) throws JSONException {
        String resposeData = (String) data;
        // 去掉首尾的引号，并还原转义的双引号
        resposeData = Util4String.validateJsonStr(resposeData);
        JSONObject json = new JSONObject(resposeData);
        return json;
    }

}
