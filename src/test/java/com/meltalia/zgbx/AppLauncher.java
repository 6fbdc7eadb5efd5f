package com.meltalia.zgbx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its host would, against the content server's stand-in: launches LoadActivity,
 * lets the download end, follows the activity it started and prints what the box screen shows.
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppLauncher extends AppBase {
	@Test
	public void start() throws Exception {
		startServer();
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// LoadActivity finishes once its download is done and it has started the next screen.
		waitFor(() -> load.isFinishing());
		// The intent LoadActivity started is built into a real BoxActivity, as the system would
		// do.
		Activity box = Robolectric.buildActivity(BoxActivity.class, shadowOf(load).getNextStartedActivity()).setup().get();

		System.out.println("== " + ((TextView)box.findViewById(R.id.boxname)).getText());
		ListView catalogs = (ListView)box.findViewById(R.id.catalog);
		// Lays out the rows so getChildAt returns them.
		shadowOf(catalogs).populateItems();
		for (int i = 0; i < catalogs.getChildCount(); i++)
			System.out.println("- " + ((TextView)catalogs.getChildAt(i).findViewById(R.id.boxitem_name)).getText());
	}
}
