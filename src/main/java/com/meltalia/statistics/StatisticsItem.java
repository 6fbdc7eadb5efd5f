/*
 * One statistics record: header fields (origin, version, date, device, SIM, phone, time) followed
 * by a list of use tallies and a list of operate tallies.
 */
package com.meltalia.statistics;

import java.util.ArrayList;

public class StatisticsItem{
	
	
	public int origin;
	public String versionID;
	public String date;
	public String deviceID;
	public String simSerialNumber;
	public String phoneNumber;
	public int time;
	public ArrayList<UseItem> useSet = new ArrayList<UseItem>();
	public ArrayList<OperateItem> operateSet = new ArrayList<OperateItem>();
}
