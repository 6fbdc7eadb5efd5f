/*
 * A startup screen that downloads System.ini in the background while showing progress, then opens
 * BoxActivity. SingleLoadListenr turns the loader's callbacks into messages 1 to 4 for the
 * handler, which runs on the main thread and so can update the progress bar. Whether the download
 * finishes or fails, entryBox launches BoxActivity with the box described by the boxkey config and
 * closes this screen. When there is no network, a dialog lets the user continue offline or end the
 * process.
 */
package com.meltalia.zgbx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.meltalia.data.CatalogManager;
import com.meltalia.data.Constants;
import com.meltalia.data.SDCardUtil;
import com.mobclick.android.MobclickAgent;

public class LoadActivity extends Activity {
	private CustomProgressBar customprogress;

	/**
	 * Created as a field during construction on the main thread, so it is bound to the main
	 * looper. Messages sent from the download thread are handled there.
	 */
	private Handler handler = new Handler()
	{
		@Override 
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			//begin
			case 1:
			{
				customprogress.setMax(100);
				customprogress.setProgress(0);
			}
			break;
			//load
			case 2:
			{
				int current = msg.arg1;
				int total = msg.arg2;
				// Scales the loader's counts to the bar's range. For example, current 300 of total
				// 1200 with max 100 gives 25.
				int curProgress = (current * customprogress.getMax() / total);
				customprogress.setProgress(curProgress);
			}
			break;
			//finish
			case 3:
			//failed
			case 4:
			{
				entryBox();
			}
			break;
			}
		}
	};
	
	class SingleLoadListenr implements LoadListener
	{
		private Handler handler;

		public SingleLoadListenr(Handler handler)
		{
			this.handler = handler;
		}
		
		public void begin(Object obj) 
		{
			
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}

		/**
		 * Casts obj to LoadThread, so the loader must pass itself here. The thread's data handler
		 * is rolled back before the UI is told.
		 */
		public void failed(Object obj) 
		{
			((LoadThread)obj).getDataHandler().rollback();

			Message msg = handler.obtainMessage();
			msg.what = 4;
			handler.sendMessage(msg);
		}

		public void finish(Object obj) 
		{
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.obj = obj;
			handler.sendMessage(msg);
		}

		public void load(Object obj, int current, int total) 
		{					
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.arg1 = current;
			msg.arg2 = total;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Reads id, key, name and version from the boxkey resource's config.ini and passes them to
	 * BoxActivity as extras. Finishing this activity means Back does not return to the loading
	 * screen.
	 */
	private void entryBox()
	{
		String boxkey = getString(R.string.boxkey);
		CatalogManager cm = new CatalogManager(this);
		cm.load(boxkey + "config.ini");
		Intent intent = new Intent();
		intent.setComponent(ComponentName.unflattenFromString("com.meltalia.zgbx/.BoxActivity"));
		intent.putExtra("id", cm.id);
		intent.putExtra("key", cm.key);
		intent.putExtra("name", cm.name);
		intent.putExtra("version", cm.version);
		startActivity(intent);
		
		this.finish();
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Creates the app's root directory on the SD card before anything is downloaded.
        SDCardUtil.createDirectory(Constants.MELTALIA_APP_ROOT_DIRECTORY);
        
        if(NetworkUtil.isNetworkAvailable(this))
        {
            customprogress = (CustomProgressBar)findViewById(R.id.progress_02);
            
            // FileDataHandler keeps the earlier System.ini, so a failed download can be rolled
            // back to it.
            LoadThread loadthread = new LoadThread
            (
            		new SingleLoadListenr(handler),new FileDataHandler(this, "System.ini"),  
            		UrlManager.getInstance().getDownloadFileString(null, "System.ini")
            );
    	    	
            new Thread(loadthread).start();
        }
        else
        {
    			new AlertDialog.Builder(this)
				.setIcon(R.drawable.danqootip)
    			.setTitle(R.string.net_tip)
    			.setMessage(R.string.net_message)
    			.setPositiveButton(R.string.goon, new DialogInterface.OnClickListener() 
    			{  
    				public void onClick(DialogInterface dialog, int which) 
    				{
    					entryBox();
    					return;  
    				}
    			})
    			.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() 
    			{  
    				public void onClick(DialogInterface dialog, int which) 
    				{
    					// Kills the whole process instead of only finishing this activity.
    					android.os.Process.killProcess(android.os.Process.myPid());
    					return;  
    				}
    			}).show();
        }
       
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
