package com.meltalia.data;

/**
 * One news item: an id, its text content and an extra flag starting false.
 */
public class NewsInfo {
	public boolean extra;
	public int id;
	
	public String content;

	public NewsInfo()
	{
		extra=false;
	}
}
