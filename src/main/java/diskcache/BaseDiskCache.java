/*
 * Stores images as files in a directory, naming each file by the FileNameGenerator applied to its
 * key. Writes go to "<name>.tmp" first and are renamed into place only after a complete copy or
 * compress. A failed write therefore leaves nothing under the final name. get only resolves the
 * path and does not check that the file exists.
 */
package diskcache;

import android.graphics.Bitmap;

import app.filecache.FileCache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseDiskCache implements FileCache {

	public static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb
	/**
	 * PNG is lossless, so the quality value has no effect unless compressFormat is changed.
	 */
	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	public static final int DEFAULT_COMPRESS_QUALITY = 100;

	public final File cacheDir;
	public final File backupDir;
	public final FileNameGenerator fileNameGenerator;

	public int bufferSize = DEFAULT_BUFFER_SIZE;

	public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
	public int quality = DEFAULT_COMPRESS_QUALITY;

	public BaseDiskCache(File cacheDir, File backupDir, FileNameGenerator fileNameGenerator) {
		if (cacheDir == null) {
			throw new IllegalArgumentException("cacheDir argument must be not null");
		}
		if (fileNameGenerator == null) {
			throw new IllegalArgumentException("fileNameGenerator argument must be not null");
		}

		this.cacheDir = cacheDir;
		this.backupDir = backupDir;
		this.fileNameGenerator = fileNameGenerator;
	}

	@Override
	public boolean saveStream(String key, InputStream imageStream, IoUtils.CopyListener callback) throws IOException {
		File imageFile =fileFor (key);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");

		boolean savedSuccessfully = false;
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
			try {
				savedSuccessfully = IoUtils.copyStream(imageStream, os, callback, bufferSize);
			} finally {
				IoUtils.closeSilently(os);
			}
		} finally {
			if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
				savedSuccessfully = false;
			}
			if (!savedSuccessfully) {
				tmpFile.delete();
			}
		}
		return savedSuccessfully;
	}

	/**
	 * 预缓存文件
	 */
	@Override
	public boolean saveBitmap(String key, Bitmap bitmap) throws FileNotFoundException {
		File imageFile = fileFor(key);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");

		boolean savedSuccessfully = false;
		// The stream is opened before the try, so a FileNotFoundException leaves no temp file to
		// clean up.
		OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
		try {
			savedSuccessfully = bitmap.compress(compressFormat, quality, os);
		} finally {
			IoUtils.closeSilently(os);
			if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
				savedSuccessfully = false;
			}
			if (!savedSuccessfully) {
				tmpFile.delete();
			}
		}

		// Runs only when compress returns normally, and it recycles even after a failed save; the
		// caller's bitmap is unusable afterwards.
		bitmap.recycle();
		return savedSuccessfully;
	}
	/**
	 * 获取保存文件，缓存目录不可用时使用备用目录
	 *
	 * @param imageUri 图片链接
	 * @return 保存这个文件
	 */
	public File fileFor(String imageUri) {
		String fileName =fileNameGenerator .generate(imageUri);
		File dir = cacheDir;
		// backupDir is used only when cacheDir is absent and mkdirs fails. If the backup cannot be
		// made either, the path still points into cacheDir.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			if (backupDir != null && (backupDir.exists() || backupDir.mkdirs())) {
				dir = backupDir;
			}
		}
		return new File(dir, fileName);
	}



	@Override
	/**
	 * 清空缓存文件夹
	 */
	public void clear() {
		// Deletes only direct children of cacheDir. backupDir is untouched, and File.delete leaves
		// non-empty subdirectories in place.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if(f!=null){
					f.delete();
				}

			}
		}
	}

	@Override
	public File get(String imageUri) {
		return fileFor(imageUri);
	}

}
