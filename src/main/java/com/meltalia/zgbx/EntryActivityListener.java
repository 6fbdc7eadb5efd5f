/*
 * Callback through which LoadBox hands over the BoxInfo of the box to enter.
 */
package com.meltalia.zgbx;

public interface EntryActivityListener 
{
	public void doEntry(Object obj);
}
