/*
 * Checks the per-launch row limit of 8 for adding and deleting. Queueing rows in the add dialog
 * stops at 8, and reopening the dialog afterwards is refused. In delete mode, select-all on nine
 * rows is refused and unchecked, and checking a ninth row one by one is also refused. assertLimit
 * checks and dismisses each refusal.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RowLimitsTest extends UiDriver {
	@Test
	public void aLaunchAddsAndDeletesAtMostEightRows() {
		File file = database("many.db", "create table many(n integer)",
				"insert into many values(1), (2), (3), (4), (5), (6), (7), (8), (9)");
		start(file);

		menu(R.id.menuAdd, R.id.menuAddRows);
		AlertDialog addDialog = latestDialog();
		// Seven taps on add-more show no dialog. The eighth tap is refused with the queue left at
		// 8, so the dialog must start with one row queued.
		for (int i = 0; i < 7; i++) {
			click(addDialog.findViewById(R.id.uiAddRowTextViewAddMore));
		}
		assertFalse(G.errorDialog.isShowing() || G.messageDialog.isShowing());
		click(addDialog.findViewById(R.id.uiAddRowTextViewAddMore));
		assertLimit("add");
		assertEquals("8", text(addDialog.findViewById(R.id.uiAddRowTextViewRowQueueCount)));
		click(addDialog.findViewById(R.id.uiAddRowTextViewCancel));
		// Once 8 rows are queued, even opening the add dialog is refused, and actionId stays -1.
		menu(R.id.menuAdd, R.id.menuAddRows);
		assertLimit("add");
		assertEquals(-1, G.actionId);

		menu(R.id.menuDelete, R.id.menuDeleteRow);
		// Select-all would pick all 9 rows, so it is refused and the box is unchecked again.
		G.checkBoxSelectAll.setChecked(true);
		assertLimit("delete");
		assertFalse(G.checkBoxSelectAll.isChecked());
		for (int i = 0; i < 8; i++) {
			G.checkBoxSelect.setChecked(true);
			click(G.imageViewNext);
		}
		assertEquals("(8)", text(G.textViewRowSelectionCount));
		// Checking a ninth row is refused, the box is unchecked, and the count stays at "(8)".
		G.checkBoxSelect.setChecked(true);
		assertLimit("delete");
		assertFalse(G.checkBoxSelect.isChecked());
		assertEquals("(8)", text(G.textViewRowSelectionCount));
	}

	/**
	 * Expects the message dialog to show the limit text for the given action, then closes it.
	 */
	static void assertLimit(String action) {
		assertTrue(G.messageDialog.isShowing());
		assertEquals("Lite version can only " + action + " upto 8 rows per app launch",
				shadowOf(G.messageDialog).getMessage().toString());
		click(G.messageDialog, AlertDialog.BUTTON_NEUTRAL);
	}
}
