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
        JsonMap JsonMap = null;
        try {
            HashMap<String, Object> jsonMap = JSON.parseObject(json,
                    new TypeReference<HashMap<String, Object>>() {
                    });
            JsonMap = new JsonMap(jsonMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JsonMap;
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
