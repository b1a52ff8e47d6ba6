/*
 * Checks the Exit and Rate button of the exit dialog. The test expects the tap to schedule an
 * intent for the app's store page and to close the activity only after a delay.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitAndRateTest extends UiDriver {
	@Test
	public void exitAndRateOpensTheStorePageAfterClosing() {
		UI ui = start(null);

		menu(R.id.menuExit);
		// The exit dialog's view is a LinearLayout of buttons, and child 2 is Exit and Rate.
		LinearLayout buttons = (LinearLayout) shadowOf(latestDialog()).getView();
		assertEquals("Exit and Rate", text(buttons.getChildAt(2)));
		click(buttons.getChildAt(2));

		// The intent read back from the next scheduled alarm must carry the store details URI with
		// this app's package id.
		assertEquals("market://details?id=com.garvitra.sqliteeditorlite2", nextAlarmIntent().getDataString());
		assertFalse(ui.isFinishing());
		// Right after the tap the activity is still open, and it finishes only after 1000 ms of
		// simulated time.
		idleFor(1000);
		assertTrue(ui.isFinishing());
	}
}
