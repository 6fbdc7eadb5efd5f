/*
 * Robolectric tests of the box screen. They cover its catalog list, the menu item that downloads
 * the parent box and hands it to the installer, and the cases with no server or no network. They
 * also check the statistics record written when the screen is left, which StatisticsService then
 * uploads. Tests that need the server call startServer first; the others run without one, so their
 * connections fail.
 */
package com.meltalia.zgbx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.data.SDCardUtil;
import com.meltalia.statistics.StatisticsService;
import com.meltalia.statistics.StatisticsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class BoxTest extends AppBase {
	/**
	 * Item id of the menu entry that downloads the parent box.
	 */
	private static final int MENU_ITEM_DOWNPARENTBOX = 2;

	private BoxActivity box;
	private File statistics;

	@Test
	public void listsTheCatalogsWithTheBoxIcon() {
		BoxActivity box = boxActivity();

		assertEquals(box.getString(R.string.app_name), ((TextView)box.findViewById(R.id.boxname)).getText());
		ListView catalogs = (ListView)box.findViewById(R.id.catalog);
		shadowOf(catalogs).populateItems();
		String[] names = {"春节祝福", "中秋祝福", "生日祝福"};
		// The shipped zhufu box has three catalogs, each shown with a name and an icon.
		assertEquals(names.length, catalogs.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView)catalogs.getChildAt(i).findViewById(R.id.boxitem_name)).getText());
			assertNotNull(((ImageView)catalogs.getChildAt(i).findViewById(R.id.boxitem_img)).getDrawable());
		}
	}

	@Test
	public void downloadsTheParentBoxAndOffersToInstallIt() throws Exception {
		startServer();
		final BoxActivity box = boxActivity();
		shadowOf(box).clickMenuItem(MENU_ITEM_DOWNPARENTBOX);
		final ProgressDialog progress = (ProgressDialog)ShadowDialog.getLatestDialog();
		// Waits first for the dialog's last message, then for the installer intent. The download
		// runs on another thread, and its results reach the UI only through the main looper that
		// waitFor turns.
		waitFor(() -> box.getString(R.string.load_message8).equals(shadowOf(progress).getMessage()));
		waitFor(() -> shadowOf(box).peekNextStartedActivity() != null);

		// LoadQueue dismisses the dialog before it calls finish, so the dialog is closed by the
		// time the installer starts.
		assertFalse(progress.isShowing());
		assertArrayEquals(served("parentbox.apk"), privateFile("parentbox.apk"));
		Intent installer = shadowOf(box).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The APK is stored as the private file parentbox.apk and offered to the installer from
		// there.
		assertTrue(installer.getData().getPath().endsWith("/files/parentbox.apk"));

		NotificationManager nm = (NotificationManager)box.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(box.getString(R.string.parentbox_title), shadowOf(notification).getContentTitle());
		assertEquals(box.getString(R.string.parentbox_content), shadowOf(notification).getContentText());
		// Tapping the notification opens InstallActivity, which must pass on the same data and
		// type and then finish.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		InstallActivity install = Robolectric.buildActivity(InstallActivity.class, tap).setup().get();
		Intent handed = shadowOf(install).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, handed.getAction());
		assertEquals(installer.getData(), handed.getData());
		assertEquals(installer.getType(), handed.getType());
		assertTrue(install.isFinishing());
	}

	@Test
	public void failedParentBoxDownloadInstallsNothing() throws Exception {
		// No server is started here, so the download fails and LoadQueue rolls the file back.
		final BoxActivity box = boxActivity();
		shadowOf(box).clickMenuItem(MENU_ITEM_DOWNPARENTBOX);
		final ProgressDialog progress = (ProgressDialog)ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());

		// The rollback leaves no parentbox.apk, and neither an installer nor a notification
		// follows.
		assertFalse(app.getFileStreamPath("parentbox.apk").exists());
		assertNull(shadowOf(box).getNextStartedActivity());
		NotificationManager nm = (NotificationManager)box.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void parentBoxWithoutNetworkOnlySaysSo() {
		BoxActivity box = boxActivity();
		// A null active network makes NetworkUtil.isNetworkAvailable false, so only a toast
		// appears and no progress dialog.
		shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(box).clickMenuItem(MENU_ITEM_DOWNPARENTBOX);

		assertEquals(box.getString(R.string.net_message), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Presses Back on the box screen; the session's record is then in the statistics file. */
	private String leaveBox() throws Exception {
		box = boxActivity();
		// The record is written by the time Back returns, so the file is read at once.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		statistics = new File(SDCardUtil.sdcardPath, StatisticsUtils.FILE_ABS_PATH);
		return read(statistics);
	}

	/** Runs the StatisticsService that leaving the box started, until it stops itself. */
	private void runStatisticsService() throws Exception {
		// Leaving the box starts StatisticsService, and the service under test is built from that
		// same intent.
		Intent started = shadowOf(box).getNextStartedService();
		assertEquals(StatisticsService.class.getName(), started.getComponent().getClassName());
		final StatisticsService service =
				Robolectric.buildService(StatisticsService.class, started).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void leavingTheBoxRecordsTheSessionAndSendsIt() throws Exception {
		startServer();
		String record = leaveBox();
		// origin|version|date|device id|sim serial|line number|time & uses: box 1 used once & no operations
		assertTrue(record, record.matches("1\\|1\\.0\\|\\d{4}-\\d\\d-\\d\\d\\|null\\|null\\|null\\|0&1\\|1\\|0\\|1&0\n"));
		runStatisticsService();

		// The server log shows the uploaded record, and the file is gone because the service
		// deleted it before sending.
		assertTrue(read(log).contains(record));
		assertFalse(statistics.exists());
	}

	@Test
	public void recordsStayWhenTheServerIsDown() throws Exception {
		// Without a server the POST fails, so the service appends the records back after deleting
		// the file, leaving the content unchanged.
		String record = leaveBox();
		runStatisticsService();

		assertEquals(record, read(statistics));
	}
}
