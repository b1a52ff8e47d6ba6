/*
 * Checks the saved-action limit. Eight saves go through without a restart. The ninth shows the
 * restart toast, schedules an alarm that relaunches UI, and closes the activity only after more
 * than 3000 ms.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestartLimitTest extends UiDriver {
	/**
	 * The exact toast text the test expects at the limit.
	 */
	static final String RESTART = "Action limit for lite version has been reached. App is restarting...";

	@Test
	public void theNinthSavedActionRestartsTheApp() {
		File file = database("busy.db", "create table busy(n integer)", "insert into busy values(0)");
		UI ui = start(file);

		// Saves 1 to 8 stay within the limit, so no restart toast appears.
		for (int i = 1; i <= 8; i++) {
			FilesUpdaterTest.save(String.valueOf(i));
		}
		assertFalse(ShadowToast.showedToast(RESTART));
		FilesUpdaterTest.save("9");

		assertTrue(ShadowToast.showedToast(RESTART));
		// The scheduled intent targets the UI activity.
		assertEquals(UI.class.getName(), nextAlarmIntent().getComponent().getClassName());
		// The activity is still open at 3000 ms and has finished by 4000 ms.
		idleFor(3000);
		assertFalse(ui.isFinishing());
		idleFor(1000);
		assertTrue(ui.isFinishing());
	}
}
