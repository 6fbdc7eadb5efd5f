/*
 * Both session hooks are empty, while the real agent records sessions.
 */
package com.mobclick.android;

import android.content.Context;

/**
 * 替身：友盟统计 SDK 的 MobclickAgent，没有哪个仓库提供这个包。
 * 只留程序调用的两个方法，不做任何统计，也不联网。
 */
public class MobclickAgent 
{
	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}
}
