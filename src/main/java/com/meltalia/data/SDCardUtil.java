/*
 * Static helpers for files under the external storage root, whose path is read once when the class
 * loads. Paths join that root, a relative directory and a file name with "/". The write and create
 * helpers make the directory first through createDirectory. The space checks hold back four blocks
 * as a margin, and deleteDirecoty removes a whole tree depth first.
 */
package com.meltalia.data;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SDCard操作工具类
 * 
 * 
 */
public class SDCardUtil {
	/**
	 * A private constructor, so the class is used only through its static members.
	 */
	private SDCardUtil() {
	}

	/**
	 * Public and assignable, so changing it moves every helper to a different root.
	 */
	public static String sdcardPath = null;

	static {
		sdcardPath = Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 查询SDCard是否存在
	 * 
	 * @return
	 */
	public static boolean isSDCardExisted() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断SDCard是否还有多余的空间
	 * 
	 * @param needSize
	 * @return
	 */
	public static boolean isSDCardHasMoreSpace(int needSize) {
		StatFs statFs = new StatFs(sdcardPath);
		int blocSize = statFs.getBlockSize();
		int blockCount = statFs.getAvailableBlocks();
		// Holds back four blocks; 4096-byte blocks with 100 free give 4096 * 96 = 393216 bytes.
		// With fewer than four free blocks the result is negative. The long cast keeps the product
		// from overflowing int.
		long availableSpace = (long) blocSize * (blockCount - 4L);
		if (availableSpace >= needSize) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得SDCard的可用空间
	 * 
	 * @return
	 */
	public static long SDCardAvailableSpace() {
		StatFs statFs = new StatFs(sdcardPath);
		int blocSize = statFs.getBlockSize();
		int blockCount = statFs.getAvailableBlocks();
		// blockCount - 4L is long, so the product is computed in long here too.
		long availableSize = blocSize * (blockCount - 4L);
		return availableSize;
	}

	/**
	 * 向SDCard中写一个文件
	 * 
	 * @param directory
	 *            写文件的目录
	 * @param filename
	 *            写文件的名称
	 * @param is
	 *            写文件的输入流
	 * @return 是否成功
	 */
	public static boolean writeFileToSDCard(String directory, String filename,
			InputStream is) {
		// A null directory is not rejected here; it falls through to the final false.
		if (filename == null || is == null) {
			return false;
		}

		try {
			// An empty stream counts as nothing to write; an IOException from this check is
			// ignored and writing goes on.
			if (is.available() == 0) {
				return false;
			}
		} catch (IOException ioe1) {
		}

		try {
			if (directory != null) {
				if (createDirectory(directory)) {

					String path = sdcardPath + "/" + directory + "/" + filename;

					File file = new File(path);
					boolean isFileExisted = file.exists();
					if (!isFileExisted) {
						try {
							// If creation fails, isFileExisted stays false and nothing is written.
							isFileExisted = file.createNewFile();
						} catch (IOException ioe) {
						}
					}

					if (isFileExisted) {
						// This constructor truncates an existing file, so old content is replaced.
						FileOutputStream fos = new FileOutputStream(file);

						// The byte count is taken from available() once, and the loop stops after
						// reading that many bytes. This fits streams whose available() reports all
						// remaining content; for example 600 bytes take three reads of up to 256.
						int length = is.available();
						byte[] buf = new byte[256];
						int totalReadSize = 0;

						while (totalReadSize < length) {
							int onceReadSize = is.read(buf);
							totalReadSize += onceReadSize;
							fos.write(buf, 0, onceReadSize);
						}
						fos.flush();
						fos.close();
						return true;
					}
				}
			}
		} catch (FileNotFoundException feo) {
			return false;
		} catch (IOException ioe) {
			return false;
		}
		// A null directory, or a directory or file that could not be created, writes nothing.
		return false;
	}

	/**
	 * 在SDCard上创建文件目录
	 * 
	 * @param directory
	 *            目录，采用相对目录
	 * @return
	 */
	public static boolean createDirectory(String directory) {
		// mkdirs also creates missing parents; a path that already exists counts as success.
		String path = sdcardPath + "/" + directory;
		File file = new File(path);
		boolean b = false;

		if (!file.exists()) {
			b = file.mkdirs();
		} else {
			b = true;
		}

		return b;
	}

	/**
	 * 打开SDCard上的一个文件
	 * 
	 * @param directory
	 *            文件目录
	 * @param filename
	 *            文件名
	 * @return
	 */
	public static OutputStream createFile(String directory, String filename) {
		String path = sdcardPath + "/" + directory;
		String filepath = path + "/" + filename;
		if (createDirectory(directory)) {
			File file = new File(filepath);
			try {
				if (file.exists()) {
					// Opens in append mode, so existing content is kept. The caller must close the
					// stream. Null is returned when the directory or file cannot be made.
					return new FileOutputStream(file, true);
				} else if (file.createNewFile()) {
					return new FileOutputStream(file, true);
				}
			} catch (IOException ioe) {
			}
		}
		return null;
	}

	/**
	 * 提供一个文件的相对路径，返回该文件的输入流
	 * 
	 * @param filename
	 * @return
	 */
	public static InputStream openFile(String filename) {
		// The name is relative to the storage root and may include subdirectories; null is
		// returned when the file is missing or cannot be opened.
		String path = sdcardPath + "/" + filename;
		File file = new File(path);
		if (file.exists()) {
			try {
				return new FileInputStream(file);
			} catch (IOException ioe) {
			}
		}
		return null;
	}

	/**
	 * 删除SDCard下的一个目录，可能是空目录，文件或非空目录
	 * 
	 * @param directory
	 *            要删除的目录
	 * @return
	 */
	public static boolean deleteDirecoty(String directory) {
		String path = sdcardPath + "/" + directory;
		File file = new File(path);
		boolean deleted = false;
		if (file.exists()) {
			// list() gives null for a plain file, which is then deleted directly.
			String[] filenamelist = file.list();
			if (filenamelist != null) {
				for (int i = 0; i < filenamelist.length; ++i) {
					String childPath = path + "/" + filenamelist[i];
					File childFile = new File(childPath);
					if (childFile.exists()) {
						// Children are removed first because File.delete only removes empty
						// directories; only the top-level delete decides the result.
						deleteDirecoty(directory + "/" + filenamelist[i]);
					}
				}
			}
			deleted = file.delete();
		}
		return deleted;
	}
}
