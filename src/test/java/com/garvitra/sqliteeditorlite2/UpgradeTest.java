/*
 * Checks that the Upgrade item shows a dialog listing the limits of this edition, each limit
 * matched as text.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends UiDriver {
	@Test
	public void upgradeShowsTheLiteLimits() {
		start(null);

		menu(R.id.menuUpgrade);

		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Upgrade", Shadows.shadowOf(dialog).getTitle().toString());
		String message = Shadows.shadowOf(dialog).getMessage().toString();
		// The message is passed as the failure text, so a failed check shows the whole message.
		assertTrue(message, message.contains("adding more than 8 rows a launch"));
		assertTrue(message, message.contains("deleting more than 8 rows a launch"));
		assertTrue(message, message.contains("restart after 8 saved actions"));
		assertTrue(message, message.contains("ads"));
	}
}
