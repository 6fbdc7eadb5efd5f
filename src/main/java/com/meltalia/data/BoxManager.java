/*
 * Keeps one in-memory list of box entries and moves it to and from private app files. The file
 * layout is a little-endian int count, then for each entry an int id, two length-prefixed strings
 * (key, name) and an int version; icon and extra are not stored. Every load replaces the shared
 * list and every restore writes it as it stands, so the named load and restore pairs act on
 * whichever file was loaded last. loadConfig falls back to System.ini, trims the list to a
 * configured size and seeds Config.ini and ConfigHistory.ini from it.
 */
package com.meltalia.data;

import android.content.Context;

import com.meltalia.zgbx.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 手机管理箱
 * 
 */
public class BoxManager {
	private Context context;

	public BoxManager(Context context) {
		this.context = context;
		// Created here so getBoxlist never returns null, even before any load.
		boxlist = new ArrayList<BoxInfo>();
	}

	private ArrayList<BoxInfo> boxlist;

	/**
	 * 获得钱箱列表
	 * 
	 * @return
	 */
	public ArrayList<BoxInfo> getBoxlist() {
		// Returns the live list itself, so a caller's edits change what the next restore writes.
		return boxlist;
	}

	/**
	 * 加载钱箱
	 * 
	 * @param filename
	 * @return
	 */
	public boolean load(String filename) {
		// Cleared first, so after a failed read the list holds only the entries read before the
		// failure, not the old contents.
		boxlist.clear();
		try {
			FileInputStream fis = context.openFileInput(filename);
			DataInputStream dis = new DataInputStream(fis);

			// A negative count reads no entries; a count larger than the stored entries runs into
			// EOFException and the load returns false.
			int count = FileUtil.readInt(dis);
			for (int i = 0; i < count; i++) {
				BoxInfo bi = new BoxInfo();
				bi.id = FileUtil.readInt(dis);
				bi.key = FileUtil.readString(dis);
				bi.name = FileUtil.readString(dis);
				bi.version = FileUtil.readInt(dis);
				boxlist.add(bi);
			}

			dis.close();
			fis.close();
		} catch (IOException e) {
			// A missing, short or corrupt file all end here.
			return false;
		}
		return true;
	}

	/**
	 * 将钱箱保存
	 * 
	 * @param filename
	 * @return
	 */
	public boolean restore(String filename) {
		try {
			// MODE_PRIVATE replaces any existing file of that name.
			FileOutputStream fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);

			// Field order must match load exactly, or the file reads back shifted.
			FileUtil.writeInt(dos, boxlist.size());
			for (int i = 0; i < boxlist.size(); i++) {
				BoxInfo bi = boxlist.get(i);
				FileUtil.writeInt(dos, bi.id);
				FileUtil.writeString(dos, bi.key);
				FileUtil.writeString(dos, bi.name);
				FileUtil.writeInt(dos, bi.version);
			}

			dos.close();
			fos.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 加载系统钱箱
	 * 
	 * @return
	 */
	public boolean loadSystem() {
		return load("System.ini");
	}

	/**
	 * 保存系统钱箱
	 * 
	 * @return
	 */
	public boolean restoreSystem() {
		return restore("System.ini");
	}

	/**
	 * 加载常用箱钱箱 1 如果本地有，则加载本地 2 如果本地没有，则加载系统
	 * 
	 * @return
	 */
	public boolean loadConfig() {
		boolean b = false;
		b = load("Config.ini");

		// Falls back when Config.ini is missing, unreadable or holds no entries.
		if (!b || boxlist.size() == 0) {
			b = loadSystem();
			if (!b || boxlist.size() == 0)
				return false;

			// The config_count resource must parse as an int; a NumberFormatException is not
			// caught here.
			int config_count = Integer.parseInt(context
					.getString(R.string.config_count));
			if (boxlist.size() > config_count) {
				// Removes from the end down to index config_count; for example 10 entries with
				// config_count 6 removes indexes 9 to 6, leaving 6.
				for (int i = boxlist.size() - 1; i > config_count - 1; --i) {
					boxlist.remove(i);
				}
			}

			// 保存config箱
			restore("Config.ini");

			// 保存confighistory箱子
			restore("ConfigHistory.ini");

			// Reading Config.ini back ties the result to what was actually saved, not to the
			// in-memory list.
			b = load("Config.ini");
			if (!b || boxlist.size() == 0)
				return false;
			return true;
		}

		return b;
	}

	public boolean restoreConfig() {
		return restore("Config.ini");
	}

	/**
	 * 查询钱箱是否已经配置
	 * 
	 * @param bi
	 * @return
	 */
	public boolean isBoxConfiged(BoxInfo bi) {
		// Matches on id alone; key, name and version are ignored.
		int size = boxlist.size();
		for (int i = 0; i < size; i++) {
			BoxInfo curbi = boxlist.get(i);
			if (curbi.id == bi.id)
				return true;
		}
		return false;
	}

	/**
	 * 获得钱箱
	 * 
	 * @param boxID
	 * @return
	 */
	public BoxInfo getBoxInfo(int boxID) {
		// Returns the first entry with the id, or null if none has it.
		int size = boxlist.size();
		for (int i = 0; i < size; i++) {
			BoxInfo curbi = boxlist.get(i);
			if (curbi.id == boxID)
				return curbi;
		}
		return null;
	}

	/**
	 * Shares the same list as the other loaders, so this replaces any Config or System entries
	 * held.
	 */
	public boolean loadHasDown() {
		return load("Hasdown.ini");
	}

	public boolean restoreHasDown() {
		return restore("Hasdown.ini");
	}

	public boolean loadConfigHistory() {
		return load("ConfigHistory.ini");
	}

	public boolean restoreConfigHistory() {
		return restore("ConfigHistory.ini");
	}
}
