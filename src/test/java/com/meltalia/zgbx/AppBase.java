package com.meltalia.zgbx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.meltalia.data.SDCardUtil;
import com.meltalia.statistics.StatisticsUtils;
import com.meltalia.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * What the tests share: the content server's stand-in on this machine, and the main looper turned
 * until a download has ended.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {
	protected Application app;
	protected File log;
	private ContentServer server;

	@Before
	public void resetApp() throws Exception {
		// Robolectric gives each test a fresh application.
		app = RuntimeEnvironment.getApplication();
		// The statistics manager is static and would keep an earlier test's context.
		Field sm = StatisticsUtils.class.getDeclaredField("sm");
		sm.setAccessible(true);
		sm.set(null, null);
		// SDCardUtil keeps the external storage folder of the test that loaded it.
		SDCardUtil.sdcardPath = Environment.getExternalStorageDirectory().getPath();
	}

	/** The box screen as LoadActivity opens it for the shipped box. */
	protected BoxActivity boxActivity() {
		Intent intent = new Intent(app, BoxActivity.class);
		intent.putExtra("id", 1);
		intent.putExtra("key", "zhufu");
		intent.putExtra("name", "祝福短信");
		intent.putExtra("version", 1);
		return Robolectric.buildActivity(BoxActivity.class, intent).setup().get();
	}

	protected void startServer() throws Exception {
		// The server writes what it receives to this log, and tests search it for sent records.
		log = File.createTempFile("content-server", ".log");
		server = new ContentServer(new File("stubs/content"), log);
		server.start();
	}

	@After
	public void stopServer() {
		// Only tests that called startServer have a server to stop.
		if (server != null)
			server.stop();
	}

	/**
	 * Polls for up to 10 seconds and throws AssertionError on timeout.
	 */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Runs the tasks download threads posted to the main looper, such as dialog updates
			// and listener calls.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static String read(File file) throws Exception {
		// Decoded as UTF-8, as Chinese records and text need.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	protected byte[] privateFile(String name) throws Exception {
		return Files.readAllBytes(app.getFileStreamPath(name).toPath());
	}

	/**
	 * The bytes the server sends, to compare with what was downloaded.
	 */
	protected static byte[] served(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/content", name).toPath());
	}
}
