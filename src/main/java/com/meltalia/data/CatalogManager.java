/*
 * Holds one catalog's header fields and entry list, read and written in FileUtil's little-endian,
 * length-prefixed layout. load prefers a copy in app private storage and falls back to the bundled
 * asset of the same name, so a file written by restore takes the place of the shipped one. restore
 * writes the public header fields as they stand, whether set by load or by callers.
 */
package com.meltalia.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 钱箱目录信息
 * 
 * 
 */
public class CatalogManager {
	/**
	 * Stays in version until a load reads a header.
	 */
	public static final int ERROR_VERSION = -1;

	public String ad;
	public int catalogTotal;
	public int freeTotal;
	public int id;

	public String key;
	public String name;
	public int price;
	public int total;
	public int version;
	private ArrayList<CatalogInfo> catalogList;
	private Context context;

	public CatalogManager(Context context) {
		// Marks that no catalog has been read yet.
		version = ERROR_VERSION;

		this.context = context;
		catalogList = new ArrayList<CatalogInfo>();
	}

	public ArrayList<CatalogInfo> getCatalogList() {
		return catalogList;
	}

	/**
	 * 读取目录文件
	 * 
	 * @param filename
	 * @return
	 */
	public boolean load(String filename) {
		// Only the list is cleared; header fields are overwritten one by one, so after a failed
		// read they may mix old and new values.
		catalogList.clear();

		try {
			InputStream is = null;
			// An empty key prefix means the file name is checked exactly as given.
			if (!FileManager.isFileExisted(context, "", filename)) {
				is = context.getAssets().open(filename);
			} else {
				is = context.openFileInput(filename);
			}
			DataInputStream dis = new DataInputStream(is);

			// Header order is id, key, name, version, total, price, freeTotal, ad, catalogTotal;
			// restore must write the same order.
			id = FileUtil.readInt(dis);
			key = FileUtil.readString(dis);
			name = FileUtil.readString(dis);
			version = FileUtil.readInt(dis);
			total = FileUtil.readInt(dis);
			price = FileUtil.readInt(dis);
			freeTotal = FileUtil.readInt(dis);
			ad = FileUtil.readString(dis);
			catalogTotal = FileUtil.readInt(dis);

			// catalogTotal gives the number of entries; each holds an id, key and name, and extra
			// is not stored.
			for (int i = 0; i < catalogTotal; i++) {
				CatalogInfo ci = new CatalogInfo();
				ci.id = FileUtil.readInt(dis);
				ci.key = FileUtil.readString(dis);
				ci.name = FileUtil.readString(dis);
				catalogList.add(ci);
			}

			dis.close();
			is.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 保存目录文件
	 * 
	 * @param filename
	 * @return
	 */
	public boolean restore(String filename) {
		try {
			FileOutputStream fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);

			FileUtil.writeInt(dos, id);
			FileUtil.writeString(dos, key);
			FileUtil.writeString(dos, name);
			FileUtil.writeInt(dos, version);
			FileUtil.writeInt(dos, total);
			FileUtil.writeInt(dos, price);
			FileUtil.writeInt(dos, freeTotal);
			FileUtil.writeString(dos, ad);
			FileUtil.writeInt(dos, catalogTotal);
			// catalogTotal must not exceed the list size, since get would throw
			// IndexOutOfBoundsException, which is not caught here.
			for (int i = 0; i < catalogTotal; i++) {
				CatalogInfo ci = catalogList.get(i);
				FileUtil.writeInt(dos, ci.id);
				FileUtil.writeString(dos, ci.key);
				FileUtil.writeString(dos, ci.name);
			}

			dos.close();
			fos.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
}
