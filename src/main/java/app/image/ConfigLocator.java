/*
 * Describes an animation bundled in the app assets under anim/<id>/. load parses
 * anim/<id>/data.json with CompositionSize.fromStream. If the result is valid, it returns a
 * locator with folder anim/<id>/, image folder anim/<id>/images/ and all-zero bounds. Any
 * exception, including an asset that cannot be opened, yields null.
 */
package app.image;

import android.content.res.AssetManager;

import com.pelnoren.audiobook.app.base.BaseApplication;

import app.animation.CompositionSize;

import java.util.Locale;

/**
 * 配置文件封装
 *
 */
public class ConfigLocator {

	public final CompositionSize composition;
	public final Bounds bounds;
	public final int animationId;
	public final String folder;
	public final String imageFolder;

	public ConfigLocator(int animationId, String folder, String imageFolder, Bounds bounds,
						  CompositionSize composition) {
		this.animationId = animationId;
		this.folder = folder;
		this.imageFolder = imageFolder;
		this.composition = composition;
		this.bounds = bounds;
	}

	public static ConfigLocator loadAnimation(int animationId) {
		return load(animationId);
	}

	public static ConfigLocator load(int animationId) {
		try {
			AssetManager assets = BaseApplication.getAppContext().getAssets();
			// %1$d with Locale.ENGLISH keeps ASCII digits, so id 5 opens anim/5/data.json whatever
			// the device locale.
			CompositionSize composition = CompositionSize.fromStream(assets.open(String.format(Locale.ENGLISH, "anim/%1$d/data.json", animationId)));
			if (composition == null || !composition.isValid()) {
				return null;
			}
			return new ConfigLocator(animationId, String.format(Locale.ENGLISH, "anim/%1$d/",
					animationId), String.format(Locale.ENGLISH, "anim/%1$d/images/", animationId), new Bounds(0, 0,
					0, 0), composition);
		} catch (Exception e) {
			return null;
		}
	}

	public CompositionSize getComposition() {
		return this.composition;
	}

	public String getFolder() {
		return this.folder;
	}

	public String getImageFolder() {
		return this.imageFolder;
	}
}
