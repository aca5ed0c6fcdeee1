/*
 * Parses JSON text with fastjson into a JsonMap; getJsonMap first passes the text through
 * DesUtils.decrypt. Both methods return null instead of throwing when any step fails, so callers
 * must check for null.
 */
package com.ixvebex.fyt.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixvebex.fyt.core.JsonMap;

import java.util.HashMap;

public class JsonUtils {

    /**
     * json字符串转JsonMap类
     *
     * @param json
     * @return JsonMap
     */
    public static JsonMap getJson(String json) {
        JsonMap jsonMap = null;
        try {
            // The anonymous TypeReference subclass keeps the generic type, so fastjson builds a
            // HashMap with String keys.
            HashMap<String, Object> map = JSON.parseObject(json,
                    new TypeReference<HashMap<String, Object>>() {
                    });
            jsonMap = new JsonMap(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonMap;
    }

    /**
     * 加密json串转JsonMap类
     *
     * @param json
     * @return
     */
    public static JsonMap getJsonMap(String json) {
        JsonMap jsonMap = null;
        String result;
        try {
            result = DesUtils.decrypt(json);
            jsonMap = getJson(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonMap;
    }
}
