/*
 * Decides whether a box must be downloaded or updated before use, asks the user, queues its files
 * and finally opens the box through an EntryActivityListener. The version checks compare the
 * version in the box's local config.ini with the one in the system list. downBox queues icon.png
 * and smsbox.rar on a LoadQueue. When the queue finishes, QueueLoadListener unpacks the archive,
 * reports device info with the new version, records the box and enters it. The bi and newVersion
 * fields carry the chosen box from the prompt methods to that listener.
 */
package com.meltalia.zgbx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.meltalia.data.BoxInfo;
import com.meltalia.data.BoxManager;
import com.meltalia.data.CatalogManager;
import com.meltalia.data.RARManager;
import com.meltalia.statistics.StatisticsUtils;

public class LoadBox 
{
	private Context context;
	private LoadQueue loadqueue;
	private EntryActivityListener listener = null;
	private BoxInfo bi;
	/**
	 * The version sent in the report after download. It starts as the box's own version and is
	 * replaced by the system list's version when needUpdate finds a different one.
	 */
	private int newVersion = 0;
	
	class QueueLoadListener implements LoadListener
	{
		public void begin(Object obj) 
		{
			
		}

		public void failed(Object obj) 
		{
			if(obj instanceof Boolean)
			{
			}
		}

		public void finish(Object obj) 
		{
			RARManager rar = new RARManager(context);
			// The follow-up steps run only if the archive unpacks. Otherwise the box is neither
			// recorded nor entered.
			if(rar.uncompressRAR(bi.key, "smsbox.rar"))
			{
				LoadThread thread = new LoadThread
			    (
			    		new LoadListener()
			    		{
							public void begin(Object obj) 
							{
									
							}

							public void failed(Object obj) 
							{
									
							}

							public void finish(Object obj) 
							{
									
							}

							public void load(Object obj, int current, int total) 
							{
									
							}
			    		}, 
			    		new CacheDataHandler(), 
			    		UrlManager.getInstance().
			    		getTelephonyInfoUrl(Integer.toString(bi.id), Integer.toString(newVersion), OperationUtil.getTelephonyInfo(context))
			    );
				
		    	// The report runs on its own thread, with a listener that ignores every callback.
		    	new Thread(thread).start();

		    	BoxManager bm = new BoxManager(context);
		    	
		    	// Each list is reloaded before the isBoxConfiged check and written back after the
		    	// add. The box is added only when it is absent, so repeated downloads create no
		    	// duplicates.
		    	bm.loadHasDown();
		    	if(!bm.isBoxConfiged(bi))
		    	{
		    		bm.getBoxlist().add(bi);
		    		bm.restoreHasDown();
		    	}

		    	bm.loadConfigHistory();
		    	if(!bm.isBoxConfiged(bi))
		    	{
			    	bm.loadConfigHistory();
		    		bm.getBoxlist().add(bi);
		    		bm.restoreConfigHistory();
		    	}
		    	
		    	entry(bi);
			}
		}

		public void load(Object obj, int current, int total) 
		{
		}
	}
	
	public LoadBox(Context context, EntryActivityListener listener)
	{
		this.context = context;
		this.listener = listener;
		loadqueue = new LoadQueue(this.context, new QueueLoadListener());
	}
	
    /**
     * Returns true when the versions differ and a download prompt is shown. Otherwise it shows a
     * message and returns false.
     */
    public boolean update(BoxInfo bi)
    {
		boolean rt = false;
		this.bi = bi;
		newVersion = bi.version;
    	if(needUpdate(bi))
    	{
    		rt = true;
			new AlertDialog.Builder(context)
			.setIcon(R.drawable.danqootip)
			.setTitle(R.string.load_title)
			.setMessage(R.string.load_message2)
			.setPositiveButton(R.string.load_btn_name, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					downBox(LoadBox.this.bi);
			    	return;  
				}
			})
			.setNegativeButton(R.string.unload_btn_name, null)
			.show();
    	}
    	else
    	{
    		rt = false;
    		
			new AlertDialog.Builder(context)
			.setIcon(R.drawable.danqootip)
			.setTitle(R.string.load_title)
			.setMessage(R.string.load_message3)
			.setPositiveButton(R.string.unload_btn_name, null).show();
    	}

    	return rt;
    }   
    
    /**
     * For example, local config version 3 and system list version 4 for the same id give true and
     * set newVersion to 4. A box missing from the system list gives false.
     */
    public boolean needUpdate(BoxInfo bi)
    {
    	boolean rt = false;

    	CatalogManager cm = new CatalogManager(context);
		cm.load(bi.key + "config.ini");

		BoxManager bm = new BoxManager(context);
		bm.loadSystem();
		
		BoxInfo newbi = bm.getBoxInfo(cm.id);
		if(newbi != null)
		{
			if(newbi.version != cm.version)
			{
				rt = true;
				newVersion = newbi.version;
			}
		}
    	
    	return rt;
    }
    
    public boolean needDown(BoxInfo bi)
    {
    	boolean rt = false;

    	CatalogManager cm = new CatalogManager(context);
		cm.load(bi.key + "config.ini");
		
		// ERROR_VERSION is taken to mean the box has no local config yet.
		if(cm.version == CatalogManager.ERROR_VERSION)
		{
			rt = true;
		}
		
		return rt;
    }
    
    public boolean entryMayUpdate(BoxInfo bi)
    {
    	this.bi = bi;
		newVersion = bi.version;
    	// There are three cases. A missing local config prompts a download, and a version change
    	// prompts an update with entering the old version as the alternative. Otherwise the box is
    	// entered directly. Without a network, the first two cases only show a toast. Returns true
    	// in every case.
    	if(needDown(bi))
    	{
		    if(!NetworkUtil.isNetworkAvailable(context))
		    {
		    	Toast.makeText(context, context.getString(R.string.net_message), Toast.LENGTH_SHORT).show();
		    }
		    else
		    {
	    		new AlertDialog.Builder(context)
				.setIcon(R.drawable.danqootip)
				.setTitle(R.string.load_title)
				.setMessage(R.string.load_message1)
				.setPositiveButton(R.string.load_btn_name, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						downBox(LoadBox.this.bi);
				    	return;  
					}
				})
				.setNegativeButton(R.string.unload_btn_name, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				}).show();
		    }
    	}
    	else if(needUpdate(bi))
    	{
		    if(!NetworkUtil.isNetworkAvailable(context))
		    {
		    	Toast.makeText(context, context.getString(R.string.net_message), Toast.LENGTH_SHORT).show();
		    }
		    else
		    {
				new AlertDialog.Builder(context)
				.setIcon(R.drawable.danqootip)
				.setTitle(R.string.load_title)
				.setMessage(R.string.load_message2)
				.setPositiveButton(R.string.load_btn_name, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						downBox(LoadBox.this.bi);
				    	return;  
					}
				})
				.setNegativeButton(R.string.unload_btn_name, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						entry(LoadBox.this.bi);
					}
				}).show();
		    }
    	}
    	else
    	{
    		entry(this.bi);
    	}
    	
    	return true;
    }
    
    public void entry(BoxInfo bi)
    {
    	// Logs entering in the last flag, while downBox logs a download in the middle one.
    	StatisticsUtils.writeUse(bi.id, 0, 1);
    	if(listener != null)
    	{
    		listener.doEntry(bi);
    	}
    }
    
    public void downBox(BoxInfo bi)
    {
    	StatisticsUtils.writeUse(bi.id, 1, 0);
		// The labels are numbered 1 and 2 in queue order. The finish handler later unpacks
		// smsbox.rar under the same key.
		loadqueue.addLoadItem
		(
				bi.key,
				"icon.png",
				"1." + bi.key + context.getString(R.string.load_message5)
		);
		loadqueue.addLoadItem
		(
				bi.key,
				"smsbox.rar",
				"2." + bi.key + context.getString(R.string.load_message6)
		);
    	loadqueue.start();
    }
}
