package com.meltalia.zgbx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppBase {
	@Test
	public void downloadsSystemIniThenOpensTheShippedBox() throws Exception {
		startServer();
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor(() -> load.isFinishing());

		assertArrayEquals(served("System.ini"), privateFile("System.ini"));
		CustomProgressBar bar = (CustomProgressBar)load.findViewById(R.id.progress_02);
		assertEquals(100, bar.getProgress());
		Intent box = shadowOf(load).getNextStartedActivity();
		assertEquals(BoxActivity.class.getName(), box.getComponent().getClassName());
		assertEquals("zhufu", box.getStringExtra("key"));
		assertEquals(1, box.getIntExtra("id", 0));
		assertEquals("祝福短信", box.getStringExtra("name"));
		assertEquals(1, box.getIntExtra("version", 0));
	}
}
