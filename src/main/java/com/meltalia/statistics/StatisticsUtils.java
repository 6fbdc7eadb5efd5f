/*
 * Static entry point that keeps one shared StatisticsManager and forwards calls to it, dropping
 * their boolean results. Until instantiate runs, each forwarding method does nothing.
 */
package com.meltalia.statistics;

import android.content.Context;

import java.util.Vector;

public class StatisticsUtils {
	public static final String FILE_NAME = "statistics.txt";
	public static final String FILE_DIR = "Meltalia/SubBox";
	public static final String FILE_ABS_PATH = FILE_DIR + "/" + FILE_NAME;
	/**
	 * 10*1024 = 10240 bytes, checked by StatisticsManager.appendRecordToFile before each write.
	 */
	public static final int FILE_SIZE_LIMIT = 10*1024;
	
	private static StatisticsManager sm = null;
	
	private StatisticsUtils(){
	}
	
	/**
	 * Only the first call creates the manager; later contexts are ignored, so it keeps the context
	 * it was given first.
	 */
	public static void instantiate(Context context){
		if(sm == null)
			sm = new StatisticsManager(context);
	}
	
	public static void writeBase(){
		if(sm != null)
			sm.writeBase();
	}

	public static void writeUse(int id, int loadTimes, int useTimes){
		if(sm != null)
			sm.writeUse(id, loadTimes, useTimes);
	}
	
	public static void writeOperate(int id, int jump, int email, int collection, int copy, int sms){
		if(sm != null)
			sm.writeOperate(id, jump, email, collection, copy, sms);
	}

	public static void appendRecordToFile(char splite1, char splite2){
		if(sm != null)
			sm.appendRecordToFile(splite1, splite2);
	}
	
	public static void appendRecordListToFile(Vector<String> recordList){
		if(sm != null)
			sm.appendRecordListToFile(recordList);
	}
}
