/*
 * Builds one statistics record in memory and serializes it as one delimited text line. writeBase
 * fills the header from resources, the current date and TelephonyManager. writeUse and
 * writeOperate merge counts into the record's two lists by id. appendRecordToFile flattens the
 * whole record and writes it. currentItem is shared by all these calls and nothing here resets it,
 * so every line written carries the totals gathered since this manager was created.
 * appendRecordListToFile writes already-formatted lines instead.
 */
package com.meltalia.statistics;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.meltalia.data.FileManager;
import com.meltalia.data.SDCardUtil;
import com.meltalia.zgbx.R;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class StatisticsManager{
    private Context context;
    /**
     * Header strings stay null and ints 0 until writeBase runs; null strings are written as the
     * text null.
     */
    private StatisticsItem currentItem = new StatisticsItem();

    public StatisticsManager(Context context){
        this.context = context;
    }
    
    /**
     * Layout: header fields joined by splite2 and ended by splite1, then the use count and entries
     * ended by splite1, then the operate count and entries ended by a newline. With '&' and '|',
     * one use entry (box 5, 0 loads, 1 use) and no operations, the tail reads time&1|5|0|1&0 then
     * a newline. Returns false only when no output stream is obtained or writing throws.
     */
    public boolean appendRecordToFile(char splite1, char splite2){
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append(currentItem.origin);
    	sb.append(splite2);
    	
    	sb.append(currentItem.versionID);
    	sb.append(splite2);
    	
    	sb.append(currentItem.date);
    	sb.append(splite2);
    	
    	sb.append(currentItem.deviceID);
    	sb.append(splite2);
    	
    	sb.append(currentItem.simSerialNumber);
    	sb.append(splite2);
    	
    	sb.append(currentItem.phoneNumber);
    	sb.append(splite2);
    	
    	sb.append(currentItem.time);
    	sb.append(splite1);
    	
    	sb.append(currentItem.useSet.size());
    	sb.append(splite2);
    	   	
    	for(int i=0; i<currentItem.useSet.size(); i++){
    		UseItem ui = currentItem.useSet.get(i);
    		sb.append(ui.boxID);
    		sb.append(splite2);
    		sb.append(ui.loadTimes);
    		sb.append(splite2);
    		sb.append(ui.useTimes);
    		sb.append(splite2);
    	}
    	
    	// Overwrites the last splite2 with splite1; for an empty useSet that is the separator
    	// after the count, so 0| becomes 0&.
    	sb.setCharAt(sb.length()-1, splite1);
    	
    	sb.append(currentItem.operateSet.size());
    	sb.append(splite2);
    
    	for(int i=0; i<currentItem.operateSet.size(); i++){
    		OperateItem oi = currentItem.operateSet.get(i);
    		sb.append(oi.smsID);
    		sb.append(splite2);    		
    		sb.append(oi.jumpTimes);
    		sb.append(splite2);    		
    		sb.append(oi.emailTimes);
    		sb.append(splite2);    		
    		sb.append(oi.collectionTimes);
    		sb.append(splite2);    		
    		sb.append(oi.copyTimes);
    		sb.append(splite2);    		
    		sb.append(oi.smsTimes);
    		sb.append(splite2);    		
    	}
    	
    	// Same step for the line end: the final splite2, or the one after a zero operate count,
    	// becomes the newline.
    	sb.setCharAt(sb.length()-1, '\n');
    	
    	// Size check before writing: if openFile yields a stream reporting at least
    	// FILE_SIZE_LIMIT (10240) bytes available, deleteDirecoty is called on that path. An
    	// IOException here is ignored and the write still runs.
    	InputStream in = SDCardUtil.openFile(StatisticsUtils.FILE_ABS_PATH);
    	if(in!=null){
    		try {
				boolean full = in.available() >= StatisticsUtils.FILE_SIZE_LIMIT;
				in.close();
				if(full){
					SDCardUtil.deleteDirecoty(StatisticsUtils.FILE_ABS_PATH);
				}
			} catch (IOException e) {
			}
    	}   	
    	
    	OutputStream out = SDCardUtil.createFile(StatisticsUtils.FILE_DIR, StatisticsUtils.FILE_NAME);
    	if(out!=null){
    		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
    		try {
				writer.write(sb.toString());
				writer.close();
	    		out.close();
			} catch (IOException e) {
				return false;
			}
    	}
    	else{
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Writes each string unchanged followed by a platform line separator, to the same
     * FILE_DIR/FILE_NAME target. A null list writes nothing and returns true; an empty list still
     * opens the stream.
     */
    public boolean appendRecordListToFile(Vector<String> recordList){
    	if(recordList!=null){
    		OutputStream out = SDCardUtil.createFile(StatisticsUtils.FILE_DIR, StatisticsUtils.FILE_NAME);
            if(out!=null){
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
                try {
                    for(int i=0; i<recordList.size(); i++){
                        String record = recordList.elementAt(i);
                        writer.write(record);
                        writer.newLine();
                    }                                    
                    writer.close();
                    out.close();                    
    			} catch (IOException e) {
    			    return false;
    			}
            }
            else{
                return false;
            }
    	}

        return true;
    }
    
    /**
     * Fills the header of currentItem. time is 1 if FILE_NAME already exists in app-private
     * storage; otherwise it is 0 and that empty file is created, so later calls give 1. Returns
     * false if creating or closing the file fails, with the header already set and time at 0.
     */
    public boolean writeBase(){
        TelephonyManager mt=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);        
        
    	currentItem.origin = 1;
        currentItem.versionID = context.getResources().getString(R.string.version_number);
        
    	Date now = new Date();
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	currentItem.date = dateFormat.format(now);
        
    	currentItem.deviceID = mt.getDeviceId();
    
    	currentItem.simSerialNumber = mt.getSimSerialNumber();
    	currentItem.phoneNumber = mt.getLine1Number();
    	boolean isExisted = FileManager.isFileExisted(
    			context, "", StatisticsUtils.FILE_NAME);
    	
    	if(isExisted){
    		currentItem.time = 1;
    	}
    	else{
    		currentItem.time = 0;
    		FileOutputStream fos = null;
    		try {
    			fos = context.openFileOutput(StatisticsUtils.FILE_NAME, Context.MODE_PRIVATE);
    		} catch (IOException e) {
    			return false;
    		}
    			
    		try {
    			fos.close();
    		} catch (IOException e) {
    			return false;
    		}     		
    	}
    		
    	return true;
    }

    /**
     * A known boxID gets both counts added; an unknown one becomes a new entry. The lookup is
     * linear, and the result is always true.
     */
    public boolean writeUse(int id, int loadTimes, int useTimes){
    	int size = currentItem.useSet.size();
    	for(int i=0; i<size; i++){
    		UseItem ui = currentItem.useSet.get(i);
    		if(ui.boxID == id){
    			ui.loadTimes += loadTimes;
    			ui.useTimes += useTimes;
    			return true;
    		}
    	}
    	
    	UseItem itemTemp = new UseItem();
    	itemTemp.boxID = id;
    	itemTemp.loadTimes = loadTimes;
    	itemTemp.useTimes = useTimes;
    	currentItem.useSet.add(itemTemp);
    	
    	return true;
    }

    /**
     * Same merge as writeUse, keyed by smsID over all five counters.
     */
    public boolean writeOperate(int id, int jump, int email, int collection, int copy, int sms){
    	int size = currentItem.operateSet.size();
    	for(int i=0; i<size; i++){
    		OperateItem oi = currentItem.operateSet.get(i);
    		if(oi.smsID == id){
    			oi.jumpTimes += jump;
    			oi.emailTimes += email;
    			oi.collectionTimes += collection;
    			oi.copyTimes += copy;
    			oi.smsTimes += sms;
    			return true;
    		}
    	}
    	
    	OperateItem itemTemp = new OperateItem();
    	itemTemp.smsID = id;
    	itemTemp.jumpTimes = jump;
    	itemTemp.emailTimes = email;
    	itemTemp.collectionTimes = collection;
    	itemTemp.copyTimes = copy;
    	itemTemp.smsTimes = sms;
    	currentItem.operateSet.add(itemTemp);
    	
    	return true;
    }
}
