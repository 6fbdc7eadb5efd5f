/*
 * Builds request URLs by appending paths and query strings to the fixed SERVER_URL, through one
 * instance created on first use.
 */
package com.meltalia.zgbx;

import java.net.URLEncoder;

/**
 * 内容服务器的网址
 */
public class UrlManager 
{
	/** 内容服务器地址（本机） */
	public static final String SERVER_URL = "http://localhost:18088/zgbx/";

	private static UrlManager instance = null;

	public static UrlManager getInstance()
	{
		if (instance == null)
		{
			instance = new UrlManager();
		}
		return instance;
	}

	/**
	 * 下载文件的网址；boxkey为空时是盒子之外的文件
	 */
	public String getDownloadFileString(String boxkey, String filename)
	{
		// A null or empty key drops the folder. ("youmo", "icon.png") gives
		// download/youmo/icon.png, while ("", "parentbox.apk") gives download/parentbox.apk.
		if (boxkey == null || boxkey.length() == 0)
		{
			return SERVER_URL + "download/" + filename;
		}
		return SERVER_URL + "download/" + boxkey + "/" + filename;
	}

	/**
	 * 上报下载的盒子和手机信息的网址
	 */
	public String getTelephonyInfoUrl(String id, String version, String info)
	{
		// Only info is URL-encoded, so its | separators pass through the query string; id and
		// version are appended as given.
		return SERVER_URL + "telephony?id=" + id + "&version=" + version 
				+ "&info=" + URLEncoder.encode(info);
	}

	/**
	 * 上传统计记录的网址
	 */
	public String getStatisticsUrl()
	{
		return SERVER_URL + "statistics";
	}
}
