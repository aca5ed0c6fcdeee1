/*
 * Read-only view over a HashMap parsed from a JSON reply, with typed getters that fall back to
 * defaults instead of failing on an empty map or a missing key. Numbers are read through Number so
 * any numeric JSON type works; nested objects are re-serialized and parsed again through JsonUtils
 * into a new JsonMap; arrays are parsed with fastjson into maps or beans.
 */
package com.ixvebex.fyt.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixvebex.fyt.util.JsonUtils;
import com.ixvebex.fyt.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * jsonMap
 */
public class JsonMap {

	private HashMap<String, Object> map;

	public JsonMap(HashMap<String, Object> map) {
		this.map = map;
	}

	/**
	 * 判断是否退出
	 */
	public boolean isLogin() {
		// Returns false when ret or errno reads as -100, which getInt also returns for an empty
		// map, or when ret is 0 with errno 98; e.g. ret 0 and errno 98 gives false, while ret 1
		// gives true.
		return getInt("ret") != -100 && getInt("errno") != -100 && (getInt("ret") != 0 || getInt("errno") != 98);
	}

	/**
	 * 获取String
	 */
	public String getString(String key) {
		return StringUtils.isEmpty(map) ? null : (String) map.get(key);
	}

	/**
	 * 获取Int
	 */
	public int getInt(String key) {
		// An empty map yields -100 and a missing key yields 0, so a missing key cannot be told
		// apart from a real 0.
		return StringUtils.isEmpty(map) ? -100 : map.get(key) == null ? 0 : ((Number) map.get(key)).intValue();
	}

	/**
	 * 获取Float
	 */
	public float getFloat(String key) {
		return StringUtils.isEmpty(map) || map.get(key) == null ? 0f : ((Number) map.get(key)).floatValue();
	}

	/**
	 * 获取Double
	 */
	public double getDouble(String key) {
		return StringUtils.isEmpty(map) || map.get(key) == null ? 0d : ((Number) map.get(key)).doubleValue();
	}

	/**
	 * 获取boolean
	 */
	public Boolean getBoolean(String key) {
		return StringUtils.isEmpty(map) || map.get(key) == null ? Boolean.FALSE : (Boolean) map.get(key);
	}

	/**
	 * 获取json
	 */
	public JsonMap getMap(String key) {
		// The nested value is cast to JSONObject and turned back into a JSON string so
		// JsonUtils.getJson can build a new JsonMap from it.
		return StringUtils.isEmpty(map) ? null : JsonUtils.getJson(((JSONObject) map
				.get(key)).toJSONString());
	}

	/**
	 * 获取json列表
	 */
	public List<Map<String, Object>> getList(String key) {
		return StringUtils.isEmpty(map) ? null : JSON.parseObject(map.get(key).toString(),
				new TypeReference<List<Map<String, Object>>>() {
				});
	}

	/**
	 * 获取json列表
	 */
	public <T> List<T> getList(Class<T> bean) {
		// Always reads the fixed key "list"; use the keyed overload below for any other array.
		return StringUtils.isEmpty(map) ? null : JSON.parseArray(map.get("list")
				.toString(), bean);
	}

	/**
	 * 获取json列表
	 */
	public <T> List<T> getList(String key, Class<T> bean) {
		return StringUtils.isEmpty(map) ? null : JSON.parseArray(map.get(key)
				.toString(), bean);
	}

}
