/*
 * Shows one box's catalogs in a horizontal gallery and the news entries of the selected catalog in
 * a list, driven by the "key" and "position" extras of the launching intent. The shared cm is
 * loaded by GalleryAdapter's constructor, and CatalogAdapter then reads the catalog at position
 * from it, so the gallery adapter must be built first. Each CatalogInfo's extra flag marks the
 * highlighted catalog, and a gallery click moves that flag and reloads the news list.
 * Long-pressing a news row offers forwarding by SMS, sharing by e-mail or copying, and each choice
 * is logged through StatisticsUtils.
 */
package com.meltalia.zgbx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.data.CatalogInfo;
import com.meltalia.data.CatalogManager;
import com.meltalia.data.NewsInfo;
import com.meltalia.data.NewsManager;
import com.meltalia.statistics.StatisticsUtils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class CatalogActivity extends Activity {
		/**
		 * Index of the selected catalog. Both adapters read it, and only the gallery click
		 * listener changes it.
		 */
		private int position = 0;
		private Intent intent;
		private CatalogManager cm = new CatalogManager(this); 
		private NewsManager nm = new NewsManager(this);
	    private ListView lv;
	    private Gallery gallery;
	 
	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.catalog);
	     
	    	// Stored before the adapters are created, because both read its "key" extra while
	    	// loading.
	    	intent = this.getIntent();
	    	position = intent.getIntExtra("position", 0);
	    	TextView tv = (TextView)findViewById(R.id.catalogname);
	        tv.setText(this.getString(R.string.app_name));
	    	
	    	gallery = (Gallery)findViewById(R.id.gallery);
	    	gallery.setAdapter(new GalleryAdapter(this));
	    	// Starts on the catalog index passed in, or on the first one (0) when the extra is
	    	// absent.
	    	gallery.setSelection(position);
	    	gallery.setOnItemClickListener(new GalleryOnItemClickListener(CatalogActivity.this));
	    	
	        lv = (ListView) findViewById(R.id.news);
	        // Built after the gallery adapter so that cm already holds the catalog list that
	        // loadNews indexes with position.
	        lv.setAdapter(new CatalogAdapter(CatalogActivity.this));
	        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
	        	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {    
	        		// The listener's position parameter shadows the activity field, so this is the
	        		// row index in the news list.
	        		final NewsInfo ni = (NewsInfo)((CatalogAdapter)lv.getAdapter()).getItem(position);
	        		// Logs the long press in the first flag slot. Each operation below logs its
	        		// own slot: forward the fifth, e-mail the second, copy the fourth.
	        		StatisticsUtils.writeOperate(ni.id, 1, 0, 0, 0, 0);
	        		new AlertDialog.Builder(CatalogActivity.this)
					.setIcon(R.drawable.danqootip)
					.setTitle(R.string.operation_title)
					.setItems(R.array.operation_list2, new DialogInterface.OnClickListener() {           
						public void onClick(DialogInterface dialog, int which) {                
							switch (which) {                    
								case 0:       
								{
									//转发
			            			StatisticsUtils.writeOperate(ni.id, 0, 0, 0, 0, 1);
			            			OperationUtil.sendSMS(CatalogActivity.this, ni.content);
								}
								break; 
								case 1:    
								{
									//E邮分享
			            			StatisticsUtils.writeOperate(ni.id, 0, 1, 0, 0, 0);
			                		OperationUtil.sendEMail(CatalogActivity.this, ni.content); 
								}
								break;     
								case 2:   
								{ 
			            			StatisticsUtils.writeOperate(ni.id, 0, 0, 0, 1, 0);
			            			OperationUtil.copyContent(CatalogActivity.this, ni.content);  
								}   
								break;   
							}        
						} 
					}).show();
	        		// Returning false leaves the long click unconsumed by this listener.
	        		return false;
	           	}
	        });  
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
	    
	    class GalleryAdapter extends BaseAdapter 
	    {      
	        private LayoutInflater inflater = null;     
	        private TextView tv = null;

	        /**
	         * The same CatalogInfo objects are handed to the click listener through
	         * getCatalogList, so flag changes made there are seen by getView.
	         */
	        private ArrayList<CatalogInfo> catalogList = new ArrayList<CatalogInfo>();    
	        
	        public ArrayList<CatalogInfo> getCatalogList()    
	        {        
	        	return this.catalogList;    
	        }

	        
	        private void loadCatalog()    
	        {       
	        	// The file name is the intent's "key" extra with "config.ini" appended. This load
	        	// also fills cm for CatalogAdapter.
	        	cm.load(intent.getStringExtra("key") + "config.ini");

	        	catalogList.addAll(cm.getCatalogList());    
	        }

	        
	        public GalleryAdapter(Context c)    
	        {        
	        	inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        	
	        	loadCatalog();
	        	
	        	// Resets every flag so that only the catalog matched in getView starts
	        	// highlighted.
	        	for(int i = 0; i < catalogList.size(); i ++)
	        	{
	        		CatalogInfo ci = catalogList.get(i);
	        		ci.extra = false;
	        	}
	        }

	        
	        public int getCount()    
	        {        
	        	return catalogList.size();    
	        }

	        
	        public Object getItem(int position)    
	        {        
	        	return catalogList.get(position);
	        }


	        public long getItemId(int position)    
	        {        
	        	return position;    
	        }

	        
	        public View getView(int position, View convertView, ViewGroup parent)    
	        {      
	        	CatalogInfo ci = catalogList.get(position);     
	        	
	        	if (convertView == null) 
	        	{
	        		tv = (TextView)inflater.inflate(R.layout.catalogitem, parent, false);
	        	} 
	        	else 
	        	{ 
	        		tv = (TextView) convertView; 
	        	}
	        	
	        	tv.setTag(ci);
	        	// Only ever sets the flag. A catalog loses its highlight only in the click
	        	// listener, which resets every flag before marking the new one.
	        	if(CatalogActivity.this.position == position)
	        	{
	        		ci.extra = true;
	        	}
	        	// A recycled view may carry another catalog's background, so it is set either way.
	        	if(((CatalogInfo)tv.getTag()).extra)
	        	{
	        		tv.setBackgroundResource(R.drawable.enable);
	        	}
	        	else
	        	{
	        		tv.setBackgroundResource(0);
	        	}
	        	
	        	 
	            tv.setText(ci.name);
	            
	            return tv;    
	        }

	    }
	    
	    
	    /**
	     * Lists the news entries of the catalog at the activity's position.
	     */
	    class CatalogAdapter extends BaseAdapter 
	    {      
	        private LayoutInflater inflater = null;     
	        private ArrayList<NewsInfo> newslist = new ArrayList<NewsInfo>();    
	        private TextView tv = null;

	        
	        
	        public void loadNews()    
	        {        
	        	// Cleared first because loadNews runs again on each catalog change and would
	        	// otherwise append to the old entries.
	        	newslist.clear();
	        	// Loads the news for the box key and the key of the selected catalog. position
	        	// must be a valid index into cm's catalog list.
	        	nm.load(intent.getStringExtra("key"), cm.getCatalogList().get(position).key);
	        	newslist.addAll(nm.getNewslist());    
	        }

	        
	        public CatalogAdapter(Context c)    
	        {        
	        	inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        	loadNews();
	        }

	        
	        public int getCount()    
	        {        
	        	return newslist.size();    
	        }

	        
	        public Object getItem(int position)    
	        {        
	        	return newslist.get(position);
	        }


	        public long getItemId(int position)    
	        {        
	        	return position;    
	        }

	        
	        public View getView(int position, View convertView, ViewGroup parent)    
	        {      
	        	NewsInfo ni = newslist.get(position);     
	        	
	        	if (convertView == null) 
	        	{
	        		tv = (TextView)inflater.inflate(R.layout.newsitem, parent, false);
	        	} 
	        	else 
	        	{ 
	        		tv = (TextView) convertView; 
	        	}
	        	
		        tv.setTextColor(0xFF01333F);
	            tv.setText(ni.content);
	            
	            return tv;    
	        }

	    }
	    
	    
	    class GalleryOnItemClickListener implements AdapterView.OnItemClickListener    
	    {             
	    	public GalleryOnItemClickListener(Context context)        
	    	{
	    	}            
	    	
	    	/**
	    	 * For example, tapping index 2 while position is 0 moves the highlight, sets position
	    	 * to 2 and reloads the news for catalog 2. Tapping index 0 again only redraws the
	    	 * highlight.
	    	 */
	    	public void onItemClick(AdapterView<?> parent, final View view, int position, long id)            
	    	{   
	    		ArrayList<CatalogInfo> list = ((GalleryAdapter)gallery.getAdapter()).getCatalogList();
	    		for(int i = 0; i < list.size(); i ++)
	        	{
	        		CatalogInfo ci = list.get(i);
	        		ci.extra = false;
	        	}
	    		
	    		// Only the views currently attached to the gallery are reset here. Views that
	    		// scroll back in later get their background from getView's flag check.
	    		int count = gallery.getChildCount();
	    		for(int i = 0; i < count; i ++)
	    		{
	    			View v = gallery.getChildAt(i);
	    			v.setBackgroundColor(0x00000000);
	    		}
                
	    		// The tag is the CatalogInfo that getView stored, so the flag is set on the same
	    		// object the adapter reads.
	    		CatalogInfo ci = (CatalogInfo)view.getTag();
	    		ci.extra = true;
	    		view.setBackgroundResource(R.drawable.enable);

	    		if(CatalogActivity.this.position != position)
	            {
	                    // Updated before loadNews, which reads it to pick the catalog.
	                    // notifyDataSetChanged then makes the list redraw with the new entries.
	                    CatalogActivity.this.position = position;
	                    ((CatalogAdapter)lv.getAdapter()).loadNews();
	                    ((CatalogAdapter)lv.getAdapter()).notifyDataSetChanged();
	            }
	    	}    
	    }
	}
