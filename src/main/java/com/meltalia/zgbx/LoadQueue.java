/*
 * Downloads queued files one after another on a single background thread. start shows a progress
 * dialog that cannot be cancelled and starts that thread. run calls each LoadThread's run in
 * place, so downloads never overlap, and LoadQueue itself is their listener. Dialog updates and
 * the final callback are posted to the handler, so they run on the UI thread in the order they
 * were posted.
 */
package com.meltalia.zgbx;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * 依次下载多个文件，每个文件存为私有文件 key + filename，并在进度对话框中显示。
 * 全部下载完成后在UI线程通知监听者finish；某个文件失败时回滚该文件，不再下载其余文件，通知failed。
 */
public class LoadQueue implements Runnable, LoadListener
{
	private Context context;
	private LoadListener listener;
	private ArrayList<String[]> itemlist = new ArrayList<String[]>();
	private ProgressDialog dialog;
	// 在UI线程创建，下载线程通过它回到UI线程
	private Handler handler = new Handler();
	private boolean succeed;

	public LoadQueue(Context context, LoadListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 加入一个下载项
	 * @param key――盒子key，filename――文件名，label――下载时显示的文字
	 */
	public void addLoadItem(String key, String filename, String label)
	{
		itemlist.add(new String[] {key, filename, label});
	}

	public void start()
	{
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setMax(100);
		dialog.show();

		new Thread(this).start();
	}

	public void run()
	{
		// The items are copied out and the list cleared, so one start downloads each queued item
		// once.
		String[][] items = itemlist.toArray(new String[0][]);
		itemlist.clear();

		succeed = true;
		// failed() clears succeed, so the loop stops after the first item that fails.
		for (int i = 0; i < items.length && succeed; i++)
		{
			final String label = items[i][2];
			handler.post(new Runnable()
			{
				public void run()
				{
					dialog.setMessage(label);
					dialog.setProgress(0);
				}
			});
			// run() is called directly rather than start(), so this thread waits until the file is
			// done. The private file name is key + filename: youmo + icon.png gives youmoicon.png.
			new LoadThread
			(
					this, new FileDataHandler(context, items[i][0] + items[i][1]),
					UrlManager.getInstance().getDownloadFileString(items[i][0], items[i][1])
			).run();
		}

		handler.post(new Runnable()
		{
			public void run()
			{
				dialog.dismiss();
				if (succeed)
				{
					listener.finish(LoadQueue.this);
				}
				else
				{
					listener.failed(LoadQueue.this);
				}
			}
		});
	}

	public void begin(Object obj)
	{
	}

	public void load(Object obj, final int current, final int total)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				// Scales the bytes read to the dialog's 0–100 range: 512 of 2048 bytes gives 512 *
				// 100 / 2048 = 25.
				dialog.setProgress(current * dialog.getMax() / total);
			}
		});
	}

	public void finish(Object obj)
	{
	}

	/**
	 * obj must be a LoadThread. Rolling back its FileDataHandler undoes the partly written file,
	 * and clearing succeed stops the queue and makes the final callback failed.
	 */
	public void failed(Object obj)
	{
		((LoadThread)obj).getDataHandler().rollback();
		succeed = false;
	}
}
