/*
 * Checks the exit dialog, opened by the back key or the Exit menu. Its button row offers Cancel, a
 * bug report, and Exit. The bug report starts a chooser around an email intent. Exit opens a
 * second dialog that can be cancelled and shown again, and confirming it shows a toast and
 * finishes the activity after a delay.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitTest extends UiDriver {
	@Test
	public void backKeyOffersCancelBugReportAndExit() {
		UI ui = start(null);

		// Releasing the back key opens the same exit dialog as the menu.
		ui.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exitDialog = latestDialog();
		LinearLayout buttons = (LinearLayout) shadowOf(exitDialog).getView();
		assertEquals("Cancel", text(buttons.getChildAt(0)));
		click(buttons.getChildAt(0));
		assertFalse(exitDialog.isShowing());

		menu(R.id.menuExit);
		// Child 1 starts a chooser whose wrapped intent is an ACTION_SEND email to a single
		// recipient.
		click(buttons.getChildAt(1));
		Intent chooser = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] {"bugreports@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Backing out of the second dialog and choosing Exit again shows it again.
		menu(R.id.menuExit);
		// Child 3 is Exit, which opens a second dialog. Cancelling it must leave the app running,
		// so a repeat Exit shows that dialog again.
		click(buttons.getChildAt(3));
		latestDialog().cancel();
		idle();
		menu(R.id.menuExit);
		click(buttons.getChildAt(3));
		assertFalse(ui.isFinishing());
		// The neutral button of the second dialog confirms the exit. The toast appears at once,
		// but the activity finishes only after 1000 ms.
		click(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(ShadowToast.showedToast("exiting"));
		idleFor(1000);
		assertTrue(ui.isFinishing());
	}
}
