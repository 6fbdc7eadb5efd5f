/*
 * Runs LoadActivity under Robolectric in three situations (content server running, no server, no
 * connectivity) and checks what ends up in System.ini and which activity starts next. Each case
 * ends in assertOpensShippedBox, so the same shipped box is expected whether the download worked,
 * failed or was skipped.
 */
package com.meltalia.zgbx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.FileOutputStream;

public class StartTest extends AppBase {
	/**
	 * Builds the activity through create, start and resume, then waits until it is finishing, so
	 * the asserts run only after loading has ended.
	 */
	private LoadActivity startAndWait() throws Exception {
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor(() -> load.isFinishing());
		return load;
	}

	/**
	 * getNextStartedActivity gives null if nothing was started, so a missing launch fails here;
	 * getIntExtra's default of 0 makes a missing id or version fail too.
	 */
	private static void assertOpensShippedBox(LoadActivity load) {
		Intent box = shadowOf(load).getNextStartedActivity();
		assertEquals(BoxActivity.class.getName(), box.getComponent().getClassName());
		assertEquals("zhufu", box.getStringExtra("key"));
		assertEquals(1, box.getIntExtra("id", 0));
		assertEquals("祝福短信", box.getStringExtra("name"));
		assertEquals(1, box.getIntExtra("version", 0));
	}

	@Test
	public void downloadsSystemIniThenOpensTheShippedBox() throws Exception {
		startServer();
		LoadActivity load = startAndWait();

		assertArrayEquals(served("System.ini"), privateFile("System.ini"));
		assertEquals(100, ((CustomProgressBar)load.findViewById(R.id.progress_02)).getProgress());
		assertOpensShippedBox(load);
	}

	@Test
	public void failedDownloadRollsBackSystemIniAndOpensTheBox() throws Exception {
		// Seeds System.ini with known bytes and starts no server, so finding the same bytes
		// afterwards shows the failed download put the old file back.
		FileOutputStream os = app.openFileOutput("System.ini", Context.MODE_PRIVATE);
		os.write(new byte[] {1, 2, 3});
		os.close();

		LoadActivity load = startAndWait();

		assertArrayEquals(new byte[] {1, 2, 3}, privateFile("System.ini"));
		assertOpensShippedBox(load);
	}

	@Test
	public void withoutNetworkAsksToGoOnOrExit() throws Exception {
		ConnectivityManager cm = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how this case takes connectivity away before the activity
		// starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(load.getString(R.string.net_tip), shadowOf(dialog).getTitle());
		assertEquals(load.getString(R.string.net_message), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click posts its work to the main looper; idling runs it before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensShippedBox(load);
		// Going on without network writes no System.ini.
		assertFalse(app.getFileStreamPath("System.ini").exists());

		// The negative button of the same dialog must end the app; ShadowProcess records the kill
		// instead of ending the test run.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
