/*
 * Loads animation configs from disk caches and bundled assets, builds AnimationComposition objects
 * from them and hands results back through DelayedTask messages. A request is posted to the shared
 * handler with a type code. The handler does the loading for that code, then uses postResult with
 * code 6, whose branch calls the LoadCallback. Parsed configs are kept in two HashMaps keyed by
 * CacheLocation.formatName, and failed NORMAL or PANEL loads set loadFailed. Callers get the
 * instance from getInstance.
 */
package app.image;

import android.graphics.Bitmap;


import task.DelayedTask;
import task.TaskCallback;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * 动画素材管理者
 *
 */
public class AnimationManager {
	public final int typeNormal = 1;
	public final int typePrivateChat = 2;
	public final int typeFashions = 3;
	public final int typePanel = 4;
	public final int typeCar = 5;
	public final int typeOnMicQueue = 6;
	public final int typeGlobalSingle = 8;
	public static volatile AnimationManager instance;
	public final String configFileName = "config.json";
	public final String dataFileName = "data.json";
	public final String imagesFolderName = "images";
	/**
	 * Branches on the what code: 1 and 8 try the NORMAL or GlobalSingle cache and fall back to the
	 * bundled animation. Code 2 builds the bundled animation, 3 loads a PANEL pair, 4 attaches a
	 * bitmap and 6 delivers a result. Every branch checks the argument count, so a task with other
	 * arguments does nothing.
	 */
	public final TaskCallback handler = new TaskCallback() {
		@Override
		public void onExecute(final DelayedTask message, int what, Object... agr1) {
			AnimationComposition defaultAnimation = null;
			if (1 == what && agr1 != null && agr1.length == 2) {
				final int audioId = (int) agr1[0];
				final LoadCallback callback = (LoadCallback) agr1[1];
				ImageConfig config = AnimationManager.this.loadFileFor(audioId, CacheLocation.NORMAL);
				if (config != null) {
					defaultAnimation = ResourceLoader.buildImageSet(config);
				}
				if (defaultAnimation == null) {
					defaultAnimation = AnimationManager.this.buildAnimation(audioId);
					AnimationManager.this.markFailed(CacheLocation.NORMAL);
				}
				// Arguments go callback first and animation second, the order the code-6 branch
				// reads them. The animation is null when both the cache and the bundled fallback
				// fail.
				new DelayedTask(typeOnMicQueue, AnimationManager.this.handler, callback, defaultAnimation).postResult();
			} else if (8 == what && agr1 != null && agr1.length == 2) {
				final int audioId = (int) agr1[0];
				final LoadCallback callback = (LoadCallback) agr1[1];
				ImageConfig config = loadGlobalFor(audioId, CacheLocation.GlobalSingle);
				if (config != null) {
					defaultAnimation = ResourceLoader.buildImageSet(config);
				}
				if (defaultAnimation == null) {
					defaultAnimation = AnimationManager.this.buildAnimation(audioId);
					AnimationManager.this.markFailed(CacheLocation.GlobalSingle);
				}
				new DelayedTask(typeOnMicQueue, AnimationManager.this.handler, callback, defaultAnimation).postResult();
			} else if (what == typePrivateChat && agr1 != null && agr1.length == 2) {
				final int audioId = (int) agr1[0];
				final LoadCallback callback = (LoadCallback) agr1[1];
				AnimationComposition animationComposite = AnimationManager.this.buildAnimation(audioId);
				new DelayedTask(typeOnMicQueue, AnimationManager.this.handler, callback, animationComposite).postResult();
			} else if (what == typeFashions && agr1 != null && agr1.length == 2) {
				final int audioId = (int) agr1[0];
				ConfigPair pair = AnimationManager.this.loadLottieFor(audioId, CacheLocation.PANEL);
				ConfigPairResult first = null;
				if (pair != null) {
					first = ResourceLoader.buildImagePair(pair);
				}
				if (first == null || !first.isValid()) {
					AnimationManager.this.markFailed(CacheLocation.PANEL);
				}
				new DelayedTask(typeCar, AnimationManager.this.handler, null, first).postResult();
			} else if (what == typePanel && agr1 != null && agr1.length == 3) {
				final int id = (int) agr1[0];
				final Bitmap icon = (Bitmap) agr1[1];
				final LoadCallback callback = (LoadCallback) agr1[2];
				AnimationComposition defaultAnimation2 = AnimationManager.this.attachImage(id, icon);
				if (defaultAnimation2 == null) {
					AnimationManager.this.markFailed(CacheLocation.FASHIONS);
				}
				new DelayedTask(typeOnMicQueue, AnimationManager.this.handler, callback, defaultAnimation2).postResult();
			} else if (what == typeCar && agr1 != null && agr1.length == 2) {
				// 该类型的结果不分发，直接抛出异常
				throw new NullPointerException();
			} else if (what == typeOnMicQueue && agr1 != null && agr1.length == 2) {
				final LoadCallback callback = (LoadCallback) agr1[0];
				// The delivered animation may be null; a null callback throws NullPointerException
				// here.
				callback.onLoaded((AnimationComposition) agr1[1]);
			}
		}
	};

	/**
	 * Set only by markFailed; this class never sets it back to false.
	 */
	public volatile boolean loadFailed = false;
	public final Charset charset = Charset.forName("UTF-8");
	/**
	 * Shared by loadNormalAnimation, loadFileFor and loadGlobalFor. For example,
	 * loadNormalAnimation(12) and loadFileFor(12, NORMAL) both use key "a_12", so whichever caches
	 * first serves both.
	 */
	public final HashMap animationCache = new HashMap<>();
	/**
	 * Holds only the ConfigPair entries stored by loadLottieFor.
	 */
	public final HashMap lottieCache = new HashMap<>();

	/**
	 * Double-checked locking; the volatile field makes the fully built instance visible to threads
	 * that skip the lock.
	 */
	public static AnimationManager getInstance() {
		if (instance == null) {
			synchronized (AnimationManager.class) {
				if (instance == null) {
					instance =new AnimationManager();
				}
			}
		}
		return instance;
	}


	public AnimationComposition attachImage(int id, Bitmap bitmap) {
		AnimationComposition animationComposite = null;
		try {
			animationComposite = AnimationManager.this.buildAnimation(id);
			if (animationComposite != null) {
				// Stored under the fixed id "img_1.png", replacing any bitmap fillImages put
				// there. Any exception is swallowed, and the method returns whatever was built,
				// possibly null.
				animationComposite.putBitmap("img_1.png", bitmap);
			}
		} catch (Exception e) {
		}
		return animationComposite;
	}

	public void requestAnimation(int id, LoadCallback callback) {
		if (callback != null) {
			// Posts code 2; its result reaches the callback through code 6. A null callback posts
			// nothing.
			new DelayedTask(2, this.handler, Integer.valueOf(id), callback).post();
		}
	}
	/**
	 * Returns null when no valid named bundled config exists. A failure while filling images still
	 * returns the composition, which may then lack some bitmaps.
	 */
	public final AnimationComposition buildAnimation(int id) {
		ImageConfig config;
		AnimationComposition animation = null;
		try {
			config = loadNormalAnimation(id);
			if (config == null) {
				return null;
			}
			animation = new AnimationComposition(config);
			try {
				ResourceLoader.fillImages(animation, config);
			} catch (Exception e) {
			}
			return animation;
		} catch (Exception e2) {
			return animation;
		}
	}

	public final ImageConfig loadNormalAnimation(int id) {
		String name = CacheLocation.NORMAL.formatName(id);
		ImageConfig animation = (ImageConfig) this.animationCache.get(name);
		if (animation != null) {
			return animation;
		}
		try {
			animation = ResourceLoader.loadDefaultConfig(this.charset, id);
			// Only configs that are both valid and named are cached or returned. Failures here
			// return null without calling markFailed.
			if (animation != null && animation.isValid() && animation.isNamed()) {
				this.animationCache.put(name, animation);
				return animation;
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

//	对原始资料进行数据封装
	public final ImageConfig loadFileFor(int id, CacheLocation location) {
		// A missing file, an invalid config, an exception or a null parse result all end in
		// markFailed and a null return. A null result throws at isValid inside the try.
		String name = location.formatName(id);
		ImageConfig animation = (ImageConfig) this.animationCache.get(name);
		if (animation != null) {
			return animation;
		}
		try {
			File file = location.fileFor(id);
			if (file != null && file.exists()) {
				animation = ResourceLoader.parseConfigDir(this.charset, id, file, this.imagesFolderName, this
						.dataFileName, this.configFileName );
				if (animation.isValid()) {
					this.animationCache.put(name, animation);
					return animation;
				}
			}
		} catch (Exception e) {
		}
		markFailed(location);
		return null;
	}

	/**
	 * 从缓存获取动画信息
	 */
 	public final ConfigPair loadLottieFor(int id, CacheLocation location) {
		String name = location.formatName(id);
		Object animation = this.lottieCache.get(name);
		// The instanceof test also covers a missing entry, which falls through to loading from
		// disk.
		if (animation instanceof ConfigPair) {
			return (ConfigPair)animation;
		}
		try {
			File file = location.fileFor(id);
			if (file != null && file.exists()) {
				ConfigPair imageSet = ResourceLoader.parseFrontAndAfter(this.charset, id, file, this
						.imagesFolderName, this.dataFileName, this
						.configFileName);
				if (imageSet.isValid()) {
					this.lottieCache.put(name, imageSet);
					return imageSet;
				}
			}
		} catch (Exception e) {
		}
		markFailed(location);
		return null;
	}

	/**
	 * 加载全局动画
	 */
	public final ImageConfig loadGlobalFor(int global, CacheLocation global1) {
		String globalKey = global1.formatName(global);
		ImageConfig animation = (ImageConfig) this.animationCache.get(globalKey);
		if (animation != null) {
			return animation;
		}
		try {
			// Looks for the file at <id>/<id> under the location folder; for example, id 7 under
			// GlobalSingle resolves to cacheDir/Single/7/7.
			File file = global1.fileForKey(global + File.separator + global);
			if (file != null && file.exists()) {
				animation = ResourceLoader.parseConfigIfValid(this.charset, global, file, this.imagesFolderName, this.dataFileName, this.configFileName, true);
				if (animation.isValid()) {
					this.animationCache.put(globalKey, animation);
					return animation;
				}
			}
		} catch (Exception e) {
		}
		markFailed(global1);
		return null;
	}

	public final void markFailed(CacheLocation location) {
		// Only NORMAL and PANEL set the flag; any other location returns without changing it.
		switch (location) {
			case NORMAL:
			case PANEL:
				this.loadFailed = true;
				return;
			default:
				return;
		}
	}

	/**
	 * Receives the built composition, or null if none could be built.
	 */
	public interface LoadCallback {
		void onLoaded(AnimationComposition animation);
	}
}
