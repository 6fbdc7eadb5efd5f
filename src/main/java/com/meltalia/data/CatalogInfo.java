package com.meltalia.data;

/**
 * One catalog entry: an id, a key, a name and an extra flag starting false.
 */
public class CatalogInfo {
	public boolean extra;
	public int id;
	public String key;
	public String name;

	public CatalogInfo() {
		extra = false;
	}
}
