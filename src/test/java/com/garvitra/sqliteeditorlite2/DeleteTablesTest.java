/*
 * Checks deleting tables. Two of three tables are checked in the delete-table dialog and the
 * confirmation text is verified. After confirming, the file keeps only the unchecked table and the
 * summary reports two successes. Closing the summary leaves the remaining table selected and
 * actionId at -1.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteTablesTest extends UiDriver {
	@Test
	public void deleteTableDropsEachCheckedTableFromTheFile() {
		File file = database("farm.db", "create table cows(name text)", "create table hens(name text)",
				"create table pigs(name text)");
		start(file);

		menu(R.id.menuDelete, R.id.menuDeleteTable);
		AlertDialog tablesDialog = latestDialog();
		// Item positions are looked up by name in G.tables, so the taps do not depend on the order
		// in which the tables are listed.
		shadowOf(tablesDialog).clickOnItem(Arrays.asList(G.tables).indexOf("cows"));
		shadowOf(tablesDialog).clickOnItem(Arrays.asList(G.tables).indexOf("pigs"));
		click(tablesDialog, AlertDialog.BUTTON_POSITIVE);
		// The expected text is written with bold tags, and the regex <.?b> strips both the opening
		// and closing tags. This gives "Delete tables cows and pigs?", which must equal the
		// dialog's message with its markup removed.
		assertEquals("Delete tables <b>cows</b> and <b>pigs</b>?".replaceAll("<.?b>", ""),
				shadowOf(G.confirmationDialog).getMessage().toString());
		confirm();

		assertEquals(Arrays.asList("hens"), tables(file));
		String summary = shadowOf(G.messageDialog).getMessage().toString();
		assertTrue(summary, summary.startsWith("success=2;"));
		click(G.messageDialog, AlertDialog.BUTTON_NEUTRAL);
		// With cows and pigs gone, the spinner falls back to hens, the only table left.
		assertEquals("hens", text(G.spinnerTables.getSelectedView()));
		assertEquals(-1, G.actionId);
	}
}
