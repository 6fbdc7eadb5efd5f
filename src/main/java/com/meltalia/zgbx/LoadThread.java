/*
 * Streams one URL into its DataHandler in chunks of up to 1024 bytes. It calls begin once after an
 * HTTP 200, then load after each chunk with the running byte count, then failed or finish. A null
 * connection, any other status, an exception, or a non-zero result from dealData all end in
 * failed. The handler is closed only on success.
 */
package com.meltalia.zgbx;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 下载一个网址，把数据交给DataHandler，并把进度报告给LoadListener。
 * 失败时不回滚，由监听者处理DataHandler。
 */
public class LoadThread implements Runnable
{
	private LoadListener listener;
	private DataHandler datahandler;
	private String url;

	public LoadThread(LoadListener listener, DataHandler datahandler, String url)
	{
		this.listener = listener;
		this.datahandler = datahandler;
		this.url = url;
	}

	public DataHandler getDataHandler()
	{
		return datahandler;
	}

	public void run()
	{
		boolean succeed = false;
		HttpURLConnection conn = HttpConnectionAgent.getInstance().createConnection(url, "get");
		try
		{
			if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// getContentLength gives -1 when the server sends no length, and that value is
				// passed to load unchanged.
				int total = conn.getContentLength();
				listener.begin(this);

				InputStream is = conn.getInputStream();
				byte[] data = new byte[1024];
				int current = 0;
				int readlength = 0;
				succeed = true;
				while (succeed && (readlength = is.read(data)) > 0)
				{
					succeed = datahandler.dealData(data, 0, readlength) == 0;
					current += readlength;
					listener.load(this, current, total);
				}
				is.close();
			}
		}
		catch (Exception e)
		{
			succeed = false;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		if (!succeed)
		{
			listener.failed(this);
			return;
		}
		datahandler.close();
		listener.finish(this);
	}
}
