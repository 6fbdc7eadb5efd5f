/*
 * Robolectric tests of LoadBox. They cover downloading, unpacking and opening a new box, and
 * rolling back a box missing on the server. They also cover FileDataHandler's rollback and
 * full-disk result, and the choice between download, update and opening the installed box.
 * System.ini written by systemList supplies the version an entry is compared with; answer checks
 * the latest dialog and can press one of its buttons.
 */
package com.meltalia.zgbx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.meltalia.data.BoxInfo;
import com.meltalia.data.BoxManager;
import com.meltalia.data.CatalogManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LoadBoxTest extends AppBase {
	private static BoxInfo box(int id, String key, int version) {
		BoxInfo bi = new BoxInfo();
		bi.id = id;
		bi.key = key;
		bi.name = key;
		bi.version = version;
		return bi;
	}

	private void systemList(BoxInfo... boxes) {
		BoxManager bm = new BoxManager(app);
		for (BoxInfo bi : boxes)
			bm.getBoxlist().add(bi);
		bm.restoreSystem();
	}

	private static void answer(int messageId, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dialog.getContext().getString(messageId), shadowOf(dialog).getMessage());
		// Button 0 means only check the message. After a click the main looper is idled so the
		// work the click posted runs.
		if (button != 0) {
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadsUnpacksReportsAndOpensANewBox() throws Exception {
		startServer();
		final BoxActivity activity = boxActivity();
		BoxManager bm = new BoxManager(app);
		bm.getBoxlist().add(box(2, "youmo", 1));
		// The box is already in the config history, so after the download the history must still
		// hold it only once.
		bm.restoreConfigHistory();

		new LoadBox(activity, activity).entryMayUpdate(box(2, "youmo", 1));
		// A box not yet downloaded asks with load_message1, and the positive button starts the
		// download.
		answer(R.string.load_message1, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(BoxActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("youmo", opened.getStringExtra("key"));
		assertEquals(2, opened.getIntExtra("id", 0));
		// Downloaded files are stored as key + file name, such as youmo + icon.png.
		assertArrayEquals(served("youmo/icon.png"), privateFile("youmoicon.png"));
		CatalogManager cm = new CatalogManager(app);
		assertTrue(cm.load("youmoconfig.ini"));
		assertEquals(2, cm.getCatalogList().size());
		assertTrue(app.getFileStreamPath("youmolengxiaohua.txt").exists());
		assertTrue(app.getFileStreamPath("youmoxiaoyuan.txt").exists());
		bm.loadHasDown();
		assertEquals(1, bm.getBoxlist().size());
		bm.loadConfigHistory();
		assertEquals(1, bm.getBoxlist().size());
		// The log is polled for the telephony report with id 2, version 1 and the null device
		// fields.
		waitFor(() -> read(log).contains("/zgbx/telephony id=2&version=1&info=null|null|null|"));
	}

	@Test
	public void aBoxMissingOnTheServerIsRolledBackAndNotOpened() throws Exception {
		startServer();
		final BoxActivity activity = boxActivity();
		new LoadBox(activity, activity).downBox(box(3, "nothere", 1));
		// The box is absent on the server, so the download fails and the progress dialog closes.
		waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());

		// Neither the icon nor the archive is left, and no box screen is opened.
		assertFalse(app.getFileStreamPath("nothereicon.png").exists());
		assertFalse(app.getFileStreamPath("notheresmsbox.rar").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aFileDataHandlerReportsAFullDiskAndRollsBackAfterClose() throws Exception {
		FileOutputStream out = app.openFileOutput("box.ini", 0);
		out.write(1);
		out.close();
		FileDataHandler handler = new FileDataHandler(app, "box.ini");
		assertEquals(0, handler.dealData(new byte[] {2, 3}, 0, 2));
		handler.close();
		// Rollback after close restores the byte the file held before, dropping the 2 and 3
		// written.
		handler.rollback();
		assertArrayEquals(new byte[] {1}, privateFile("box.ini"));

		// A file on a full disk.
		Files.createSymbolicLink(app.getFileStreamPath("full.png").toPath(), Paths.get("/dev/full"));
		// The file is a link to /dev/full, where every write fails for lack of space, so dealData
		// must report non-zero.
		assertNotEquals(0, new FileDataHandler(app, "full.png").dealData(new byte[1], 0, 1));
	}

	@Test
	public void offersAnUpdateAndDecliningOpensTheInstalledBox() {
		BoxActivity activity = boxActivity();
		systemList(box(1, "zhufu", 2));

		new LoadBox(activity, activity).entryMayUpdate(box(1, "zhufu", 1));
		// System.ini has version 2 against the entry's 1, so an update is offered, and declining
		// opens the installed zhufu box.
		answer(R.string.load_message2, DialogInterface.BUTTON_NEGATIVE);

		assertEquals("zhufu", shadowOf(activity).getNextStartedActivity().getStringExtra("key"));
	}

	@Test
	public void updateSaysACurrentBoxIsCurrent() {
		BoxActivity activity = boxActivity();
		systemList(box(1, "zhufu", 1));

		// With equal versions, update returns false and shows load_message3; no button is pressed.
		assertFalse(new LoadBox(activity, activity).update(box(1, "zhufu", 1)));
		answer(R.string.load_message3, 0);
	}

	@Test
	public void needDownAndNeedUpdate() {
		LoadBox loadbox = new LoadBox(boxActivity(), null);
		// youmo is not installed and needs a download; the shipped zhufu does not.
		assertTrue(loadbox.needDown(box(2, "youmo", 1)));
		assertFalse(loadbox.needDown(box(1, "zhufu", 1)));

		assertFalse("no System.ini", loadbox.needUpdate(box(1, "zhufu", 1)));
		systemList(box(1, "zhufu", 1));
		// needUpdate is true only when System.ini lists a higher version than the entry.
		assertFalse(loadbox.needUpdate(box(1, "zhufu", 1)));
		systemList(box(1, "zhufu", 2));
		assertTrue(loadbox.needUpdate(box(1, "zhufu", 1)));
	}
}
