/*
 * Screen for one sub-box. It reads the box's id, key, name and version from the launching intent,
 * lists the box's catalog entries, and opens CatalogActivity for the tapped entry. Statistics go
 * through StatisticsUtils: onCreate records the header and one use of this box. Leaving by the
 * back key or jumping to another box through doEntry writes the record and starts
 * StatisticsService. The options menu can queue a download of the parent box package; once it
 * finishes, a notification is posted and the package is opened for viewing.
 */
package com.meltalia.zgbx;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.data.BoxInfo;
import com.meltalia.data.CatalogInfo;
import com.meltalia.data.CatalogManager;
import com.meltalia.data.FileManager;
import com.meltalia.statistics.StatisticsService;
import com.meltalia.statistics.StatisticsUtils;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class BoxActivity extends Activity implements EntryActivityListener{
    private static final int MENU_ITEM_UPDATE = Menu.FIRST;    
    private static final int MENU_ITEM_DOWNPARENTBOX = Menu.FIRST + 1;
	
	private Intent intent;	
	NotificationManager nm = null;
	/**
	 * Box shown here; it is filled in onCreate before the adapter and click listener read it.
	 */
	private BoxInfo bi = new BoxInfo();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Must precede setContentView, since window features cannot be requested once content is
    	// set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.box);
        
        intent = getIntent();
        // Missing int extras default to 0; missing strings stay null.
        bi.id = intent.getIntExtra("id", 0);
        bi.key = intent.getStringExtra("key");
        bi.name = intent.getStringExtra("name");
        bi.version = intent.getIntExtra("version", 0);
        
        TextView tv = (TextView)findViewById(R.id.boxname);
        tv.setText(getString(R.string.app_name));
        
        ListView lv = (ListView)findViewById(R.id.catalog);
        
        // The adapter and the listener both copy values from bi when built, so they must be
        // created after bi is filled.
        lv.setAdapter(new BoxAdapter(this));
        lv.setOnItemClickListener(new BoxOnItemClickListener());
        
        nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        //统计：记录基础信息，并记录本子盒的一次使用
    	StatisticsUtils.instantiate(this);
        StatisticsUtils.writeBase();
        // Counts one use of this box for each onCreate, with no loads.
        StatisticsUtils.writeUse(bi.id, 0, 1);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add(0, MENU_ITEM_DOWNPARENTBOX, 0, getString(R.string.box_menu_downparentbox));
	    
	    return super.onCreateOptionsMenu(menu);    
	}
	
	// Called when our options menu is opened.（每次打开选项菜单的时候都会调用）
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	    case MENU_ITEM_UPDATE://暂时没用（菜单中未添加此项）
	    	if(NetworkUtil.isNetworkAvailable(this)){
	        	LoadBox loadbox = new LoadBox(this, this);
	        	loadbox.update(bi);
	        } else{
	        	Toast.makeText(this, getString(R.string.net_message), Toast.LENGTH_SHORT).show();
	        }

	        return true;	    	
	    case MENU_ITEM_DOWNPARENTBOX:	    
	    	// Without a network nothing is queued and only a toast is shown.
	    	if(NetworkUtil.isNetworkAvailable(this)){
	            // APKLoadListener leaves begin, progress and failure empty, so only a finished
	            // load has a visible effect.
	            LoadQueue loadqueue = new LoadQueue(this, new APKLoadListener());
				loadqueue.addLoadItem("", getString(R.string.parentboxname), getString(R.string.load_message8));			
				loadqueue.start();
	        } else{
	        	Toast.makeText(this, getString(R.string.net_message), Toast.LENGTH_SHORT).show();
	        }
	        
			return true;	    	
	    }
	
	    return super.onOptionsItemSelected(item);
	}

    /**
     * The target intent is built once from the box fields; each click only overwrites the position
     * extra before starting CatalogActivity.
     */
    class BoxOnItemClickListener implements AdapterView.OnItemClickListener{
    	private Intent cintent = new Intent();

    	public BoxOnItemClickListener(){
    		cintent.setComponent(ComponentName.unflattenFromString(
			"com.meltalia.zgbx/.CatalogActivity"));	    	
	    	cintent.putExtra("id", bi.id);
	    	cintent.putExtra("key", bi.key);
	    	cintent.putExtra("name", bi.name);
	    	cintent.putExtra("version", bi.version);       	
    	}
    	
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
	    	cintent.putExtra("position", position);
	    	startActivity(cintent);			
		}
    	
    }
	
	/**
	 * Writes the current record and starts StatisticsService, then launches a new BoxActivity for
	 * the given box and finishes this one. The local bi here is the target box and shadows the
	 * field.
	 */
	@Override
	public void doEntry(Object obj) {
		//记录跳出该子盒时的数据
    	StatisticsUtils.appendRecordToFile('&', '|');
		//启动统计服务
		Intent intent = new Intent(BoxActivity.this, StatisticsService.class);
		startService(intent);
		//跳入另一个子盒需要的数据
		BoxInfo bi = (BoxInfo)obj;
	    Intent intent2 = new Intent();	    
	    intent2.setComponent(ComponentName.unflattenFromString(
				"com.meltalia.zgbx/.BoxActivity"));
	    intent2.putExtra("id", bi.id);
	    intent2.putExtra("key", bi.key);
	    intent2.putExtra("name", bi.name);
	    intent2.putExtra("version", bi.version);
	    
	    startActivity(intent2);
	    finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		// Only the back key writes a record; the event is still passed to the superclass
		// afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			//记录跳出该子盒时的数据
	    	StatisticsUtils.appendRecordToFile('&', '|');
			//启动统计服务
			Intent intent = new Intent(BoxActivity.this, StatisticsService.class);
			startService(intent);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume(){
		super.onResume();
		
        // MobclickAgent.onResume and onPause are paired with this activity's own resume and pause.
        MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
        MobclickAgent.onPause(this);
	}

	/**
	 * Supplies the catalog list to the ListView. The list is loaded once in the constructor from
	 * key + config.ini, and every row shows the same box icon.
	 */
	class BoxAdapter extends BaseAdapter{
		private ArrayList<CatalogInfo> catalogList = new ArrayList<CatalogInfo>();
		private Context context = null;
		private LayoutInflater inflater = null;
		private Bitmap boxicon = null;
		
		public BoxAdapter(Context context){
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);	
			loadCatalog();
			boxicon = FileManager.loadBitmap(context, bi.key, "icon.png");
		} 	
    	private void loadCatalog(){
    		CatalogManager cm = new CatalogManager(context);
    		// Reads the key straight from the intent, which holds the same value as bi.key.
    		cm.load(intent.getStringExtra("key") + "config.ini");  
    		catalogList.addAll(cm.getCatalogList());
    	}

		public int getCount() {
			return catalogList.size();
		}

		public Object getItem(int position) {
			return catalogList.get(position);
		}

		/**
		 * Ids are plain positions, matching the position extra sent on click.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CatalogInfo ci = catalogList.get(position);
			View view = null;
			// A new row inflates boxitem and keeps its views in a BoxItem tag. A recycled row
			// reuses that tag and must reset both the icon and the name, because it last showed
			// another position.
			if(convertView == null){
	    	    BoxItem item = new BoxItem();
				view = inflater.inflate(R.layout.boxitem, parent, false);
				item.iv = (ImageView)view.findViewById(R.id.boxitem_img);
				item.iv.setImageBitmap(boxicon);
	    	    item.tv1 = (TextView)view.findViewById(R.id.boxitem_name);
	    	    item.tv1.setText(ci.name);
	    	    				    	    
	    	    view.setTag(item);
			}
			else{
				view = convertView;
				BoxItem item = (BoxItem) view.getTag();
				item.iv.setImageBitmap(boxicon);
	    	    item.tv1.setText(ci.name);
			}
			
			return view;
		}		
	}
		
	/**
	 * Row view holder, kept on each row through setTag.
	 */
	class BoxItem{
		public TextView tv1;
		public ImageView iv;
	}

	class APKLoadListener implements LoadListener{

		@Override
		public void begin(Object obj) {
		}

		@Override
		public void load(Object obj, int totalSize, int loadedSize) {
		}

		@Override
		public void failed(Object obj) {
		}

		@Override
		public void finish(Object obj) {
			// Package file path: <data dir>/data/<package>/files/<parentboxname>.
			String uri = Environment.getDataDirectory()+ "/data/" 
					+ getPackageName() + "/files/" + getString(R.string.parentboxname);			


			Notification notification = new Notification(
					R.drawable.danqootip,
					getString(R.string.parentbox_title), 
					System.currentTimeMillis());

			Intent notifyintent = new Intent(BoxActivity.this, InstallActivity.class);
			notifyintent.setDataAndType(
					Uri.fromFile(new File(uri)), "application/vnd.android.package-archive");
			notifyintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent pendingIntent = PendingIntent.getActivity(
					BoxActivity.this, 0, notifyintent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(BoxActivity.this,
					getString(R.string.parentbox_title),
					getString(R.string.parentbox_content),
					pendingIntent);			

			// The notification id is R.layout.box, so a later finish replaces this notification
			// rather than adding another. Tapping it opens InstallActivity with the package URI.
			nm.notify(R.layout.box, notification);


			// Besides the notification, the package is opened at once with ACTION_VIEW and the
			// package archive MIME type.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(uri)), "application/vnd.android.package-archive");
			startActivity(intent);

		}
	}
}//BoxActivity
