/*
 * Immutable rectangle given as left, top, width and height. The JSON constructor reads all four as
 * required integer keys and throws JSONException if any key is absent or not convertible to int.
 */
package app.image;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置文件封装
 */
public class Bounds {

	public final int height;
	public final int left;
	public final int top;
	public final int width;

	public Bounds(JSONObject json) throws JSONException {
		this.left = json.getInt("left");
		this.top = json.getInt("top");
		this.width = json.getInt("width");
		this.height = json.getInt("height");
	}

	public Bounds(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}
