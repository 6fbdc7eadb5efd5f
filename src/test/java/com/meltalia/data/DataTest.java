/*
 * Robolectric tests of the data layer. They cover FileUtil's little-endian ints and
 * length-prefixed strings, the box lists BoxManager writes and reads, private copies that replace
 * shipped assets, and the archives RARManager refuses. They also cover stored favourites, the SD
 * card helpers and the statistics file. Each test writes its data through box, boxes or
 * writePrivate and reads it back through a fresh manager, so what is checked is what went through
 * the files.
 */
package com.meltalia.data;

import static org.junit.Assert.*;

import android.content.Context;

import com.meltalia.statistics.StatisticsUtils;
import com.meltalia.zgbx.AppBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public class DataTest extends AppBase {
	/**
	 * Every field comes from id: box(2) has key box2, name 盒子2 and version 2.
	 */
	private static BoxInfo box(int id) {
		BoxInfo bi = new BoxInfo();
		bi.id = id;
		bi.key = "box" + id;
		bi.name = "盒子" + id;
		bi.version = id;
		return bi;
	}

	/**
	 * Boxes get ids 1 to count in order, so boxes(8) holds ids 1 through 8.
	 */
	private BoxManager boxes(int count) {
		BoxManager bm = new BoxManager(app);
		for (int i = 1; i <= count; i++)
			bm.getBoxlist().add(box(i));
		return bm;
	}

	@Test
	public void fileUtilIsLittleEndianBothWays() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		FileUtil.writeInt(out, 0x01020304);
		FileUtil.writeString(out, "中秋");
		byte[] b = bos.toByteArray();
		// The int's bytes come lowest first. The string's length prefix 6 is the UTF-8 byte count
		// of 中秋: two characters of three bytes each.
		assertArrayEquals(new byte[] {4, 3, 2, 1, 6, 0, 0, 0}, Arrays.copyOf(b, 8));

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
		assertEquals(0x01020304, FileUtil.readInt(in));
		assertEquals("中秋", FileUtil.readString(in));
		// A length past the end of the data fails the read.
		final DataInputStream cut = new DataInputStream(new ByteArrayInputStream(new byte[] {9, 0, 0, 0, 'a'}));
		// The prefix claims 9 bytes but only one follows, so the read must fail rather than return
		// a short string.
		assertThrows(EOFException.class, () -> FileUtil.readString(cut));
	}

	@Test
	public void boxListsLoadAndStore() {
		BoxManager bm = boxes(2);
		// The && chain stops at the first step that returns false, and the assert then fails.
		assertTrue(bm.restoreSystem() && bm.restoreConfig() && bm.restoreHasDown() && bm.restoreConfigHistory());
		BoxManager read = new BoxManager(app);
		assertTrue(read.loadSystem() && read.loadConfig() && read.loadHasDown() && read.loadConfigHistory());
		BoxInfo bi = read.getBoxInfo(2);
		assertEquals("box2", bi.key);
		assertEquals("盒子2", bi.name);
		assertEquals(2, bi.version);
		// Box 1 was stored and box 3 never was.
		assertTrue(read.isBoxConfiged(box(1)));
		assertFalse(read.isBoxConfiged(box(3)));
		assertFalse(new BoxManager(app).load("Missing.ini"));
	}

	@Test
	public void configIsSeededFromSystemUpToConfigCount() {
		boxes(8).restoreSystem();
		// An empty Config.ini counts as none.
		new BoxManager(app).restoreConfig();

		BoxManager bm = new BoxManager(app);
		assertTrue(bm.loadConfig());
		// Config.ini is seeded from the front of System.ini: eight boxes there give six here,
		// ending at id 6.
		assertEquals(6, bm.getBoxlist().size());
		assertEquals(6, bm.getBoxlist().get(5).id);
		bm.loadConfigHistory();
		assertEquals(6, bm.getBoxlist().size());

		// A Config.ini with boxes is kept as it is.
		boxes(2).restoreConfig();
		// Two boxes written to Config.ini are read back as two, not reseeded.
		assertTrue(bm.loadConfig());
		assertEquals(2, bm.getBoxlist().size());

		app.deleteFile("Config.ini");
		app.deleteFile("System.ini");
		// With neither file present, nothing can be loaded or seeded.
		assertFalse(bm.loadConfig());
	}

	@Test
	public void aPrivateCopyWinsOverTheAsset() {
		CatalogManager cm = new CatalogManager(app);
		assertTrue(cm.load("zhufuconfig.ini"));
		// Version 1 comes from the shipped copy, since no private one exists yet.
		assertEquals(1, cm.version);
		cm.version = 2;
		cm.getCatalogList().remove(2);
		// catalogTotal is lowered with the list, so the stored count matches the two entries
		// written.
		cm.catalogTotal = 2;
		cm.restore("zhufuconfig.ini");
		assertTrue(cm.load("zhufuconfig.ini"));
		// The private copy written by restore is read instead of the asset.
		assertEquals(2, cm.version);
		assertEquals(2, cm.getCatalogList().size());
		assertFalse(new CatalogManager(app).load("nonexconfig.ini"));

		NewsManager nm = new NewsManager(app);
		assertTrue(nm.load("zhufu", "zhongqiu"));
		assertEquals(2, nm.getNewslist().size());
		assertEquals("中秋祝福", nm.getCi().name);
		// The private file is named box key + catalog key + .txt.
		writePrivate("zhufuzhongqiu.txt", 2, "zhongqiu", "私有", "", 1, 9, "只有一条");
		assertTrue(nm.load("zhufu", "zhongqiu"));
		// The private file with one news replaces the asset's two.
		assertEquals(1, nm.getNewslist().size());
		assertEquals("只有一条", nm.getNewslist().get(0).content);
	}

	/** Writes ints and strings in FileUtil's format. */
	private void writePrivate(String name, Object... fields) {
		try {
			DataOutputStream out = new DataOutputStream(app.openFileOutput(name, Context.MODE_PRIVATE));
			// Integers go through writeInt and anything else is cast to String. Another type
			// throws and ends as an AssertionError.
			for (Object f : fields) {
				if (f instanceof Integer)
					FileUtil.writeInt(out, (Integer)f);
				else
					FileUtil.writeString(out, (String)f);
			}
			out.close();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void rarManagerUnpacksAndRefusesBadArchives() throws Exception {
		RARManager rar = new RARManager(app);
		writePrivate("okrar", 1, "a.txt", 3, 0, 1, 2);
		// Entries are written as key + entry name, so a.txt from okrar becomes oka.txt with its
		// three bytes.
		assertTrue(rar.uncompressRAR("ok", "rar"));
		assertEquals(3, app.getFileStreamPath("oka.txt").length());

		writePrivate("badrar", 1000, "a.txt", 3, 0);
		assertFalse("count past the data", rar.uncompressRAR("bad", "rar"));
		writePrivate("badrar", -1, "a.txt", 3, 0);
		assertFalse("negative count", rar.uncompressRAR("bad", "rar"));
		writePrivate("badrar", 1, "a.txt", -3, 0, 1, 2, 3);
		assertFalse("negative size", rar.uncompressRAR("bad", "rar"));
		writePrivate("badrar", 1, "../a.txt", 3, 0, 1, 2, 3);
		assertFalse("slash in name", rar.uncompressRAR("bad", "rar"));
		writePrivate("badrar", 1, "a.txt", 300, 0, 1, 2, 3);
		assertFalse("size past the data", rar.uncompressRAR("bad", "rar"));
		// None of the refused archives left its entry behind.
		assertFalse(app.getFileStreamPath("bada.txt").exists());
	}

	@Test
	public void favouritesStoreLoadAndMatchById() {
		NewsManager nm = new NewsManager(app);
		// Nothing is stored yet, so loading favourites fails.
		assertFalse(nm.loadPreferenceNews());
		NewsInfo ni = new NewsInfo();
		ni.id = 7;
		ni.content = "收藏的短信";
		nm.getNewslist().add(ni);
		assertTrue(nm.restorePreferenceNews());

		NewsManager read = new NewsManager(app);
		assertTrue(read.loadPreferenceNews());
		assertEquals("收藏的短信", read.getNewslist().get(0).content);
		NewsInfo same = new NewsInfo();
		same.id = 7;
		// contain matches by id alone: same has no content, yet id 7 is found and id 8 is not.
		assertTrue(read.contain(same));
		same.id = 8;
		assertFalse(read.contain(same));
	}

	@Test
	public void externalStorageFiles() throws Exception {
		assertTrue(SDCardUtil.writeFileToSDCard("Meltalia/a", "x.txt", new ByteArrayInputStream("abc".getBytes())));
		// An empty stream writes nothing and returns false.
		assertFalse(SDCardUtil.writeFileToSDCard("Meltalia/a", "y.txt", new ByteArrayInputStream(new byte[0])));
		InputStream in = SDCardUtil.openFile("Meltalia/a/x.txt");
		assertEquals(3, in.available());
		in.close();
		// createFile on an existing file appends, so def follows abc.
		SDCardUtil.createFile("Meltalia/a", "x.txt").write("def".getBytes());
		assertEquals("abcdef", read(new File(SDCardUtil.sdcardPath, "Meltalia/a/x.txt")));
		// A missing file gives null rather than an exception.
		assertNull(SDCardUtil.openFile("Meltalia/a/none.txt"));
		assertTrue(SDCardUtil.deleteDirecoty("Meltalia/a"));
		assertFalse(new File(SDCardUtil.sdcardPath, "Meltalia/a").exists());
		// About 4 GB free, past what an int holds.
		ShadowStatFs.registerStats(SDCardUtil.sdcardPath, 2000000, 1000000, 1000000);
		// The expected value is a long product, so free space past 2^31 bytes is reported without
		// overflow.
		assertEquals(ShadowStatFs.BLOCK_SIZE * 999996L, SDCardUtil.SDCardAvailableSpace());

		StatisticsUtils.instantiate(app);
		Vector<String> records = new Vector<String>();
		records.add("r1");
		records.add("r2");
		StatisticsUtils.appendRecordListToFile(records);
		StatisticsUtils.appendRecordListToFile(records);
		// Each append adds every record with a trailing newline, so two appends repeat the list.
		assertEquals("r1\nr2\nr1\nr2\n", read(new File(SDCardUtil.sdcardPath, StatisticsUtils.FILE_ABS_PATH)));
	}
}
