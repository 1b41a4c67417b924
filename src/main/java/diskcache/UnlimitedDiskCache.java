/*
 * Uses BaseDiskCache unchanged, with no size limit or eviction; reserveCacheDir takes over when
 * cacheDir cannot be created.
 */
package diskcache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * 不对硬盘缓存大小做限制
 *
 */
public class UnlimitedDiskCache extends BaseDiskCache {

	/**
	 * @param cacheDir 缓存目录
	 * @param reserveCacheDir 备用缓存目录
	 */
	public UnlimitedDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
		super(cacheDir, reserveCacheDir, fileNameGenerator);
	}

}
