/*
 * Unpacks an archive file from app private storage into separate private files whose names begin
 * with the key. The layout is a little-endian entry count, a table of name, size and offset per
 * entry, then the entries' bytes one after another in table order. The whole table is read and
 * checked before anything is written, and each entry is then copied from the current stream
 * position. Any failed check or IO error returns false.
 */
package com.meltalia.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * RAR文件管理器
 * 
 * 
 */
public class RARManager {
	private Context context;

	public RARManager(Context context) {
		this.context = context;
	}

	/**
	 * 解压RAR文件
	 * 
	 * @param key
	 * @return
	 */
	public boolean uncompressRAR(String key, String filename) {
		try {
			FileInputStream fis = context.openFileInput(key + filename);
			DataInputStream dis = new DataInputStream(fis);

			int count = FileUtil.readInt(dis);
			// Each table entry takes at least 12 bytes (string length, size, offset), so a larger
			// count cannot fit; for example 120 bytes left allow at most 10 entries.
			if (count < 0 || count > dis.available() / 12) {
				dis.close();
				fis.close();
				return false;
			}
			RARItem[] items = new RARItem[count];
			int i = 0;
			for (i = 0; i < count; i++) {
				items[i] = new RARItem();
				items[i].name = FileUtil.readString(dis);
				items[i].size = FileUtil.readInt(dis);
				items[i].offset = FileUtil.readInt(dis);
				// openFileOutput does not accept names containing a path separator, so such names
				// are rejected before anything is written.
				if (items[i].size < 0 || items[i].name.indexOf('/') >= 0) {
					dis.close();
					fis.close();
					return false;
				}
			}

			// Extraction stops at the first failed entry; files already written stay in place.
			for (i = 0; i < count; i++) {
				if (!unCompressRARItem(dis, items[i], key)) {
					dis.close();
					fis.close();
					return false;
				}
			}

			dis.close();
			fis.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 解压缩RAR文件项
	 * 
	 * @param is
	 * @param item
	 * @param pathname
	 * @return
	 */
	private boolean unCompressRARItem(DataInputStream is, RARItem item,
			String pathname) {

		try {
			// The size must fit in the bytes left, and the key prefix is checked too, because the
			// joined name is what gets opened.
			if (item.size < 0 || item.size > is.available()
					|| item.name.indexOf('/') >= 0
					|| (pathname + item.name).indexOf('/') >= 0) {
				return false;
			}
			// MODE_PRIVATE replaces an existing file of the same name.
			FileOutputStream fos = context.openFileOutput(pathname + item.name,
					Context.MODE_PRIVATE);

			int readsize = 0;
			boolean canread = true;
			byte[] data = new byte[256];
			while (canread) {
				// Copies at most 256 bytes per pass; size 600 gives 256, 256 and 88. Size 0 makes
				// one pass of zero bytes and leaves an empty file.
				int readlength = Math.min(256, item.size - readsize);
				readsize += readlength;
				if (readsize >= item.size)
					canread = false;

				// readFully throws EOFException if the stream ends early, which makes the item
				// fail.
				is.readFully(data, 0, readlength);
				fos.write(data, 0, readlength);
			}
			data = null;

			fos.flush();
			fos.close();

		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * RAR项
	 * 
	 * 
	 */
	class RARItem {
		public String name;
		public int offset;
		public int size;
	}
}
