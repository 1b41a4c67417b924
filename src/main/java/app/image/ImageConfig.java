/*
 * Holds a parsed animation config in one of two forms. The folder-named form comes from the second
 * constructor, with named true and cacheFile null. The file-backed form comes from the first
 * constructor, with imageFolder null. The composition getters return 0 when there is no
 * composition.
 */
package app.image;

import app.animation.CompositionSize;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 配置文件封装
 *
 */
public class ImageConfig {
	public final int animationId;
	/**
	 * Unlike the other fields it is not final, so it can be replaced after construction.
	 */
	public CompositionSize composition;
	public final Bounds bounds;
	public final File cacheFile;
	public final List images;
	public final String imageFolder;
	/**
	 * The map and list passed to either constructor are stored as references, not copied, so the
	 * caller's later changes show through.
	 */
	public final HashMap bitmaps;
	public final boolean named;

	public ImageConfig(int animationId, HashMap bitmaps, List images, File cacheFile,
					   CompositionSize composition, Bounds bounds) {
		this.animationId = animationId;
		this.bitmaps = bitmaps;
		this.images = images;
		this.cacheFile = cacheFile;
		this.composition = composition;
		this.bounds = bounds;
		this.imageFolder = null;
		this.named = false;
	}

	public ImageConfig(int animationId, HashMap bitmaps, List images, String imageFolder,
					   CompositionSize composition, Bounds bounds) {
		this.animationId = animationId;
		this.bitmaps = bitmaps;
		this.images = images;
		this.composition = composition;
		this.bounds = bounds;
		this.imageFolder = imageFolder;
		this.cacheFile = null;
		this.named = true;
	}

	public CompositionSize getComposition() {
		return this.composition;
	}

	public int getAnimationId() {
		return this.animationId;
	}

	public String getImageFolder() {
		return this.imageFolder;
	}

	public int getCompositionHeight() {
		// 0 when there is no composition.
		return this.composition == null ? 0 : this.composition.scaledHeight;
	}

	public int getCompositionWidth() {
		// 0 when there is no composition.
		return this.composition == null ? 0 : this.composition.scaledWidth;
	}

	public Bounds getBounds() {
		return this.bounds;
	}

	public int getCompositionFrameRate() {
		// 0 when there is no composition.
		return this.composition == null ? 0 : (int) this.composition.composition.getFrameRate();
	}

	public File getCacheFile() {
		return this.cacheFile;
	}

	public List getImages() {
		return this.images;
	}

	public boolean isNamed() {
		return this.named;
	}

	public boolean isValid() {
		// The source check passes for a named config with a non-null folder, or for a cacheFile
		// that exists on disk. A file-backed config whose file was deleted fails even with a valid
		// composition. Only after that check is the composition itself tested.
		if ((!this.named || this.imageFolder == null) && (this.cacheFile == null || !this.cacheFile.exists())) {
			return false;
		}
		return this.composition != null && this.composition.isValid();
	}
}
