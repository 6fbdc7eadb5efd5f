/*
 * A lazily created shared helper that opens and connects an HTTP connection for a URL. It returns
 * null instead of throwing when anything fails.
 */
package com.meltalia.zgbx;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionAgent 
{
	private static HttpConnectionAgent instance = null;

	public static HttpConnectionAgent getInstance()
	{
		if (instance == null)
		{
			instance = new HttpConnectionAgent();
		}
		return instance;
	}

	public HttpURLConnection createConnection(String url, String method)
	{
		HttpURLConnection conn = null;
		
		try 
		{
			URL u = new URL(url);
			conn = (HttpURLConnection)u.openConnection();
			if (conn != null)
			{
				// Set name value pairs
				conn.setRequestProperty("Accept", "*/*");
				
				// Any method other than "post", in any letter case, becomes GET. A null method
				// throws inside the try and so yields null.
				if (method.equalsIgnoreCase("post")) 
				{
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				else
				{
					conn.setRequestMethod("GET");
				}
				conn.connect();
			}
		}
		catch (NullPointerException e)
		{
			return null;
		}
		catch (SecurityException e)
		{
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
		
		return conn;
	}
}
