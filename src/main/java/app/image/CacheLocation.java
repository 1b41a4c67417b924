/*
 * Names each kind of cached animation and maps an id to both a cache key and a file on disk.
 * formatName fills the id into the pattern; for example, PANEL with id 42 gives "d_42". fileForKey
 * resolves the key under cacheDir and adds the subfolder for CAR, PANEL, OnMicQueue, InMicQueue
 * and GlobalSingle.
 */
package app.image;

import java.io.File;
import java.util.Locale;

/**
 * 动画素材的缓存位置
 *
 */
public enum CacheLocation {
	/**
	 * 普通动画
	 */
	NORMAL("a_%1$s", ""),
	/**
	 * 私聊动画
	 */
	PRIVATE_CHAT("b_%1$s", ""),
	FASHIONS("c_%1$s", ""),
	PANEL("d_%s", "panel"),
	CAR("e_%s", "car"),
	OnMicQueue("f_%s", "onMicQueueEffects"),
	InMicQueue("g_%s", "inMicQueueEffects"),
	GlobalSingle("m_%s", "Single");

	public final String subfolder;
	/**
	 * Mutable and held per constant. It must be assigned before any lookup, because this enum
	 * never sets it.
	 */
	public File cacheDir;
	public final String pathFormat;

	CacheLocation(String pathFormat, String subfolder) {
		this.pathFormat = pathFormat;
		this.subfolder = subfolder;
	}

	public static CacheLocation[] allTypes() {
		return new CacheLocation[]{NORMAL, PRIVATE_CHAT, FASHIONS, PANEL, CAR, OnMicQueue, InMicQueue, GlobalSingle};
	}

	public String formatName(int id) {
		return String.format(Locale.ENGLISH, this.pathFormat, String.valueOf(id));
	}

	public File fileFor(int id) {
		return fileForKey(String.valueOf(id));
	}

	public File fileForKey(String key) {
		try {
			String subPath;
			switch (this) {
				case CAR:
					subPath = File.separator + this.subfolder;
					break;
				case PANEL:
					subPath = File.separator + this.subfolder;
					break;
				case OnMicQueue:
					subPath = File.separator + this.subfolder;
					break;
				case InMicQueue:
					subPath = File.separator + this.subfolder;
					break;
				case GlobalSingle:
					subPath = File.separator + this.subfolder;
					break;
				default:
					subPath = "";
					break;
			}
			// PANEL with key "42" resolves to cacheDir/panel/42, while NORMAL with its empty
			// subfolder gives cacheDir/42. A file that does not exist, or an exception while
			// building the path, yields null.
			File file = new File(this.cacheDir + subPath, String.valueOf(key));
			if (file.exists()) {
				return file;
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
