/*
 * Progress callbacks for a load: its start, its current and total counts, its completion and its
 * failure.
 */
package com.meltalia.zgbx;

public interface LoadListener 
{
	public void begin(Object obj);
	public void load(Object obj, int current, int total);
	public void finish(Object obj);
	public void failed(Object obj);
}
