package com.meltalia.data;

import android.graphics.Bitmap;

/**
 * 钱箱信息
 * @see {@link Constants}
 */
public class BoxInfo {
	/** 钱箱id */
	public int id;
	/** 钱箱key */
	public String key;
	/** 钱箱名字 */
	public String name;
	/** 钱箱版本号 */
	public int version;
	/** 钱箱图标 */
	public Bitmap icon;
	/** 是否是附加箱 */
	public boolean extra;
}
