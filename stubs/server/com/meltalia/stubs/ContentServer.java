package com.meltalia.stubs;

import com.meltalia.zgbx.UrlManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * 替身：程序的内容服务器，在本机 UrlManager.SERVER_URL 所指的地址上监听。
 * download/ 下的网址返回内容目录中的同名文件，没有的文件返回404；
 * 手机信息上报（telephony）和统计上传（statistics）把收到的内容打印出来并追加到日志文件，回答200。
 */
public class ContentServer 
{
	private File folder;
	private File log;
	private HttpServer server;

	public ContentServer(File folder, File log)
	{
		this.folder = folder;
		this.log = log;
	}

	public void start() throws IOException
	{
		URL url = new URL(UrlManager.SERVER_URL);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
		server.createContext(url.getPath() + "download/", new DownloadHandler(url.getPath() + "download/"));
		server.createContext(url.getPath() + "telephony", new ReportHandler());
		server.createContext(url.getPath() + "statistics", new ReportHandler());
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	class DownloadHandler implements HttpHandler
	{
		private String prefix;

		DownloadHandler(String prefix)
		{
			this.prefix = prefix;
		}

		public void handle(HttpExchange exchange) throws IOException
		{
			String name = exchange.getRequestURI().getPath().substring(prefix.length());
			File file = new File(folder, name);
			boolean found = !name.contains("..") && file.isFile();
			System.out.println("[content server] GET " + name + (found ? " 200" : " 404"));
			if (!found)
			{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] data = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, data.length);
			OutputStream os = exchange.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	class ReportHandler implements HttpHandler
	{
		public void handle(HttpExchange exchange) throws IOException
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream is = exchange.getRequestBody();
			byte[] data = new byte[1024];
			int readlength;
			while ((readlength = is.read(data)) > 0)
			{
				body.write(data, 0, readlength);
			}
			String query = exchange.getRequestURI().getRawQuery();
			String record = exchange.getRequestURI().getPath()
					+ (query == null ? "" : " " + URLDecoder.decode(query, "UTF-8")) + "\n"
					+ body.toString("UTF-8");
			synchronized (ContentServer.this)
			{
				System.out.println("[content server] " + record);
				FileOutputStream fos = new FileOutputStream(log, true);
				fos.write((record + "\n").getBytes("UTF-8"));
				fos.close();
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		}
	}
}
