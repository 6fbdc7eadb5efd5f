/*
 * Uploads the statistics records kept in a file on external storage. onStart starts a worker
 * thread that reads the file's non-empty lines and removes the file. If there was anything to
 * read, the thread POSTs the lines to the statistics URL and keeps them when the upload fails. The
 * service then stops itself.
 */
package com.meltalia.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meltalia.data.SDCardUtil;
import com.meltalia.zgbx.UrlManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * 统计服务：把SD卡上统计文件中的记录发给服务器，发送成功就清空，失败就写回，然后停止。
 */
public class StatisticsService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Runs on the main thread before the worker thread calls
		// StatisticsUtils.appendRecordListToFile.
		StatisticsUtils.instantiate(this);

		new Thread(new Runnable(){
			public void run() {
				Vector<String> recordList = readRecordList();
				if(recordList.size() > 0){
					// The file is deleted before sending. If send fails, the same lines are
					// appended back, so the file holds them again; the server-down test expects
					// its content unchanged.
					SDCardUtil.deleteDirecoty(StatisticsUtils.FILE_ABS_PATH);
					if(!send(recordList)){
						StatisticsUtils.appendRecordListToFile(recordList);
					}
				}
				stopSelf();
			}
		}).start();
	}

	private Vector<String> readRecordList(){
		Vector<String> recordList = new Vector<String>();
		InputStream in = SDCardUtil.openFile(StatisticsUtils.FILE_ABS_PATH);
		if(in != null){
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String record = null;
				// An IOException ends reading and keeps the lines read so far.
				while((record = reader.readLine()) != null){
					// Blank lines are skipped, so a file of only newlines counts as empty and
					// sends nothing.
					if(record.length() > 0)
						recordList.add(record);
				}
				reader.close();
			} catch (IOException e) {
			}
		}
		return recordList;
	}

	private boolean send(Vector<String> recordList){
		// Each record becomes one line ending in a newline, so records r1 and r2 give the body
		// r1\nr2\n.
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<recordList.size(); i++){
			sb.append(recordList.elementAt(i));
			sb.append('\n');
		}

		try {
			HttpURLConnection conn = (HttpURLConnection)new URL(
					UrlManager.getInstance().getStatisticsUrl()).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();
			// getBytes() encodes the body with the platform default charset.
			out.write(sb.toString().getBytes());
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			// Only HTTP 200 counts as sent. Any other code, or an IOException, makes the caller
			// write the records back.
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}
}
