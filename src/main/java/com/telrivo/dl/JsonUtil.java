/*
 * Converts lists to JSON text and JSON text back into beans with json-lib, for the SMS platform's
 * data classes.
 */
package com.telrivo.dl;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * JSON conversion for the SMS platform's data classes.
 */
public class JsonUtil {

	/**
	 * Writes the list as a JSON array string.
	 */
	public static String getJsonArray(List list) {
		return JSONArray.fromObject(list).toString();
	}

	/**
	 * Reads the JSON object into a clazz bean; map names the element class of each list field.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T Json2ObjMap(String json, Class<T> clazz, Map<String, Class> map) {
		// Keys in map are bean property names and values are element classes; a list property with
		// no entry is not turned into that class.
		return (T) JSONObject.toBean(JSONObject.fromObject(json), clazz, map);
	}

}
