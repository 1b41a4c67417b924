/*
 * Example: buildLanguageSettings(3) returns a new object {"languageSettings":3} on each call.
 */
package app.webrefresh;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {

	/**
	 * 构建语言设置的JSON对象
	 */
	public static JSONObject buildLanguageSettings(int selectedLanguage) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("languageSettings", selectedLanguage);
		return data;
	}
}
