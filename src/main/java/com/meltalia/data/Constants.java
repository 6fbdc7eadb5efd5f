/*
 * Holds shared constants: a root directory name, one integer flag and four string keys, available
 * to any class naming the interface.
 */
package com.meltalia.data;

public interface Constants {
	/** 应用根目录名 */
	public static final String MELTALIA_APP_ROOT_DIRECTORY = "Meltalia";
	/** 标志值加载主页 */
	public static final int FLAG_LOADMAIN = 100;
	/** 标志更新网址 */
	public static final String UPGRADE_URL = "upgradeurl";
	/** 标志更新包长度 */
	public static final String UPGRADE_LENGTH = "length";
	/** 标志已更新包大小 */
	public static final String UPGRADE_READSIZE = "readsize";
	/** 标志这是个更新包的名字 */
	public static final String APK_NAME = "apkname";
}
