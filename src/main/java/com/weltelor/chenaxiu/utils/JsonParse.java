/*
 * Reads the server's JSON envelope, pulling out the status and message strings or converting
 * content into a typed object, a list or raw text. Every method parses the whole response again,
 * so callers that need several parts parse it several times.
 */
package com.weltelor.chenaxiu.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回数据解析，格式：{"status":"1","message":"...","content":...}
 */
public class JsonParse {

	/**
	 * @return [status, message]
	 */
	public static List<String> getStatus(String json) {
		JSONObject object = JSON.parseObject(json);
		List<String> status = new ArrayList<String>();
		// Values are read as strings, so a numeric status 1 also comes back as the text 1; missing
		// keys give null entries in the list.
		status.add(object.getString("status"));
		status.add(object.getString("message"));
		return status;
	}

	/**
	 * content 解析为对象，没有 content 时返回 null
	 */
	public static <T> T getObject(String json, Class<T> cls) {
		JSONObject object = JSON.parseObject(json);
		// get is checked first so an absent or JSON null content returns null before any
		// conversion is tried.
		if (object.get("content") == null) {
			return null;
		}
		return object.getObject("content", cls);
	}

	/**
	 * content 数组解析为列表，没有 content 时返回 null，空数组返回空列表
	 */
	public static <T> List<T> getObjects(String json, Class<T> cls) {
		JSONArray array = JSON.parseObject(json).getJSONArray("content");
		if (array == null) {
			return null;
		}
		// fastjson converts each array element into cls.
		return array.toJavaList(cls);
	}

	/**
	 * content 的原始文本，没有 content 时返回 ""
	 */
	public static String getContent(String json) {
		// getString returns object or array content as its JSON text, and a number such as 42 as
		// the text 42.
		String content = JSON.parseObject(json).getString("content");
		return content == null ? "" : content;
	}
}
