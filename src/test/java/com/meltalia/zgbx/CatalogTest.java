/*
 * Robolectric tests of the catalog screen opened from the box screen. They check which catalog the
 * gallery highlights, the news listed for it, and switching catalogs from the gallery. They also
 * check the long-press menu that forwards, shares or copies a news. The last test leaves the box
 * screen and checks the counts that reached the statistics record.
 */
package com.meltalia.zgbx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.data.SDCardUtil;
import com.meltalia.statistics.StatisticsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

public class CatalogTest extends AppBase {
	private BoxActivity box;

	/** Taps row N of the box screen and opens the catalog screen it started. */
	private CatalogActivity openCatalog(int position) {
		// box is kept so a test can later press Back on the box screen.
		box = boxActivity();
		ListView catalogs = (ListView)box.findViewById(R.id.catalog);
		shadowOf(catalogs).populateItems();
		// A tap on row N must start CatalogActivity, which the helper then builds from that
		// intent.
		catalogs.performItemClick(catalogs.getChildAt(position), position, position);
		Intent intent = shadowOf(box).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
	}

	private static void assertHighlighted(Gallery gallery, int position) {
		for (int i = 0; i < gallery.getChildCount(); i++) {
			View item = gallery.getChildAt(i);
			// An item counts as highlighted when its background was made from R.drawable.enable.
			boolean enabled = item.getBackground() != null
					&& shadowOf(item.getBackground()).getCreatedFromResId() == R.drawable.enable;
			// Child i is at adapter position getFirstVisiblePosition() + i, and only the given
			// position may be highlighted.
			assertEquals(gallery.getFirstVisiblePosition() + i == position, enabled);
		}
	}

	private static String[] rows(ListView news) {
		shadowOf(news).populateItems();
		String[] rows = new String[news.getChildCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = ((TextView)news.getChildAt(i)).getText().toString();
		return rows;
	}

	@Test
	public void opensTheTappedCatalog() {
		CatalogActivity catalog = openCatalog(1);

		Gallery gallery = (Gallery)catalog.findViewById(R.id.gallery);
		// Tapping row 1 opens the gallery on 中秋祝福, the second of three catalogs.
		assertEquals(3, gallery.getChildCount());
		assertEquals("中秋祝福", ((TextView)gallery.getChildAt(1)).getText());
		assertHighlighted(gallery, 1);
		assertArrayEquals(new String[] {"月圆人团圆，中秋节快乐！", "但愿人长久，千里共婵娟。中秋快乐！"},
				rows((ListView)catalog.findViewById(R.id.news)));
	}

	@Test
	public void switchesCatalogFromTheGallery() {
		CatalogActivity catalog = openCatalog(1);
		Gallery gallery = (Gallery)catalog.findViewById(R.id.gallery);
		// Tapping gallery item 2 highlights it and reloads the list with the birthday catalog's
		// news.
		gallery.performItemClick(gallery.getChildAt(2), 2, 2);

		assertHighlighted(gallery, 2);
		assertArrayEquals(new String[] {"祝你生日快乐，天天开心！", "又长一岁，愿你心想事成！"},
				rows((ListView)catalog.findViewById(R.id.news)));
	}

	private static void chooseOperation(ListView news, int which) {
		// Long-pressing the first news opens the operation dialog. which is an index into
		// operation_list2, used below as 0 for SMS, 1 for e-mail and 2 for copy.
		news.getOnItemLongClickListener().onItemLongClick(news, news.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(news.getContext().getString(R.string.operation_title), shadowOf(dialog).getTitle());
		assertEquals(Arrays.asList(news.getResources().getStringArray(R.array.operation_list2)),
				Arrays.asList(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(which);
	}

	@Test
	public void forwardsSharesAndCopiesANewsAndCountsIt() throws Exception {
		CatalogActivity catalog = openCatalog(0);
		ListView news = (ListView)catalog.findViewById(R.id.news);
		shadowOf(news).populateItems();
		String text = "新年到，祝你身体健康，万事如意！";

		chooseOperation(news, 0);
		Intent sms = shadowOf(catalog).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertEquals(text, sms.getStringExtra("sms_body"));

		chooseOperation(news, 1);
		Intent email = shadowOf(catalog).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));

		chooseOperation(news, 2);
		ClipboardManager clipboard = (ClipboardManager)catalog.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is read back as the first item of the primary clip.
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The record is written when the box screen is left, so Back goes to box rather than to
		// the catalog screen.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// news 101: menu opened 3 times, 1 e-mail, 0 favourites, 1 copy, 1 SMS
		String record = read(new File(SDCardUtil.sdcardPath, StatisticsUtils.FILE_ABS_PATH));
		assertTrue(record, record.endsWith("&1|101|3|1|0|1|1\n"));
	}
}
