/*
 * Snapshot of an ImageConfig used for playback. The constructor reads id, composition, bounds,
 * size and frame rate from the config once, and keeps the image folder only when the config is
 * named. Bitmaps are then added by id through putBitmap and looked up by a Lottie image asset's
 * id.
 */
package app.image;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieImageAsset;

import app.animation.CompositionSize;

import java.util.HashMap;

/**
 * 配置文件封装
 *
 */
public class AnimationComposition {

	public final CompositionSize composition;
	public final Bounds bounds;
	public final int width;
	public final int height;
	/**
	 * The composition's frame rate, as returned by ImageConfig.getCompositionFrameRate.
	 */
	public final int frameRate;
	public final String imageFolder;
	public final int sourceId;
	/**
	 * Keyed by image id; putting a bitmap under an id that is already present replaces the earlier
	 * bitmap.
	 */
	public final HashMap bitmaps;

	public AnimationComposition(ImageConfig config) {
		this.sourceId = config.getAnimationId();
		this.bitmaps = new HashMap();
		this.composition = config.getComposition();
		this.bounds = config.getBounds();
		this.width = config.getCompositionWidth();
		this.height = config.getCompositionHeight();
		this.frameRate = config.getCompositionFrameRate();
		if (config.isNamed()) {
			this.imageFolder = config.getImageFolder();
		} else {
			this.imageFolder = null;
		}
	}

	public void putBitmap(String id, Bitmap bitmap) {
		this.bitmaps.put(id, bitmap);
	}

	/**
	 * Returns null for a null asset, and also for an asset whose id was never put.
	 */
	public Bitmap getBitmap(LottieImageAsset info) {
		if (info == null) {
			return null;
		}
		return (Bitmap) this.bitmaps.get(info.getId());
	}

	public CompositionSize getComposition() {
		return this.composition;
	}

	public Bounds getBounds() {
		return this.bounds;
	}

	public int getHeight() {
		return this.height;
	}

	public int getSourceId() {
		return this.sourceId;
	}



	public String getImageFolder() {
		return this.imageFolder;
	}

	public int getWidth() {
		return this.width;
	}

	/**
	 * True only for compositions built from a named config, since the constructor leaves the
	 * folder null in every other case.
	 */
	public boolean hasImageFolder() {
		return this.imageFolder != null;
	}
}
