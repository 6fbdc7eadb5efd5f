/*
 * Loads one catalog's news from a file named box key, catalog key and ".txt", preferring app
 * private storage over assets. Favourites are kept separately in preference.txt, with no asset
 * fallback. Both kinds go into the same newslist: after loadPreferenceNews, contain checks against
 * favourites, and restorePreferenceNews writes whatever the list holds. Integers and strings use
 * FileUtil's little-endian, length-prefixed layout.
 */
package com.meltalia.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 新闻管理器，每个新闻管理器管理一个目录新闻
 * 
 * 
 */
public class NewsManager {
	/** 目录 */
	private CatalogInfo ci;
	/** 钱箱key */
	private String boxkey;
	/** 新闻列表 */
	private ArrayList<NewsInfo> newslist;

	/** 上下文 */
	private Context context;

	/** 构造函数 */
	public NewsManager(Context context) {
		this.context = context;
		// The same catalog object is reused by every load and overwritten in place, so a reference
		// from getCi sees later loads.
		ci = new CatalogInfo();
		newslist = new ArrayList<NewsInfo>();
	}

	/**
	 * 获得目录
	 * 
	 * @return
	 */
	public CatalogInfo getCi() {
		return ci;
	}

	/**
	 * 获得boxkey
	 * 
	 * @return
	 */
	public String getBoxkey() {
		return boxkey;
	}

	/**
	 * 获得新闻列表
	 * 
	 * @return
	 */
	public ArrayList<NewsInfo> getNewslist() {
		return newslist;
	}

	/**
	 * 加载新闻
	 * 
	 * @param boxkey
	 * @param catalogkey
	 * @return
	 */
	public boolean load(String boxkey, String catalogkey) {
		// For example box key "b1" and catalog key "news" give "b1news.txt".
		String filename = boxkey + catalogkey + ".txt";

		// Cleared before reading, so a failed read leaves a partial list.
		newslist.clear();

		try {
			InputStream is = null;
			if (!FileManager.isFileExisted(context, "", filename)) {
				is = context.getAssets().open(filename);
			} else {
				is = context.openFileInput(filename);
			}
			DataInputStream dis = new DataInputStream(is);

			ci.id = FileUtil.readInt(dis);
			ci.key = FileUtil.readString(dis);
			ci.name = FileUtil.readString(dis);
			// Read only to move past it in the stream; the value is not kept.
			String ad = FileUtil.readString(dis);
			// A negative count reads no items; a count past the stored items ends in EOFException
			// and false.
			int count = FileUtil.readInt(dis);

			for (int i = 0; i < count; i++) {
				NewsInfo ni = new NewsInfo();
				ni.id = FileUtil.readInt(dis);
				ni.content = FileUtil.readString(dis);
				newslist.add(ni);
			}
			dis.close();
			is.close();

		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 加载收藏
	 * 
	 * @return
	 */
	public boolean loadPreferenceNews() {
		newslist.clear();

		try {
			// A missing favourites file returns false and leaves the list empty.
			FileInputStream fis = context.openFileInput("preference" + ".txt");
			DataInputStream dis = new DataInputStream(fis);

			int count = FileUtil.readInt(dis);
			for (int i = 0; i < count; i++) {
				NewsInfo ni = new NewsInfo();
				ni.id = FileUtil.readInt(dis);
				ni.content = FileUtil.readString(dis);
				newslist.add(ni);
			}
			dis.close();
			fis.close();

		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 保存收藏
	 * 
	 * @return
	 */
	public boolean restorePreferenceNews() {
		try {
			FileOutputStream fos = context.openFileOutput("preference" + ".txt",
					Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);

			// Writes the count, then the id and content of each item, in the order
			// loadPreferenceNews reads them.
			FileUtil.writeInt(dos, newslist.size());
			for (int i = 0; i < newslist.size(); i++) {
				NewsInfo ni = newslist.get(i);
				FileUtil.writeInt(dos, ni.id);
				FileUtil.writeString(dos, ni.content);
			}
			dos.close();
			fos.close();

		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 查询新闻是否在收藏中
	 * 
	 * @param ni
	 * @return
	 */
	public boolean contain(NewsInfo ni) {
		// Matches by id alone, so two items with the same id count as the same news.
		int size = newslist.size();
		for (int i = 0; i < size; i++) {
			NewsInfo curni = newslist.get(i);
			if (curni.id == ni.id)
				return true;
		}
		return false;
	}
}
