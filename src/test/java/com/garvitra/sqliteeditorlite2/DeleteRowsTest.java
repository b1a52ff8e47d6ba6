/*
 * Checks row deletion on a three-row table. Choosing delete-row puts the selector bar into the
 * table layout, and rows are checked while the test steps through them. Saving asks for
 * confirmation and then deletes the checked rows from the file. Dismissing the summary removes the
 * selector and updates the row count.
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
public class DeleteRowsTest extends UiDriver {
	@Test
	public void checkedRowsAreDeletedFromTheFile() {
		File file = database("fruit.db", "create table fruit(name text)",
				"insert into fruit values('apple'), ('fig'), ('kiwi')");
		start(file);

		menu(R.id.menuDelete, R.id.menuDeleteRow);
		// Delete-row mode attaches the selector bar inside the table layout, and the final
		// assertion checks it is detached again.
		assertEquals(G.linearLayoutTable, G.linearLayoutSelector.getParent());
		G.checkBoxSelect.setChecked(true);
		// Two Next taps move from row 1 (apple) to row 3 (kiwi), so apple and kiwi are checked and
		// fig is kept, which the "(2)" count confirms.
		click(G.imageViewNext);
		click(G.imageViewNext);
		G.checkBoxSelect.setChecked(true);
		assertEquals("(2)", text(G.textViewRowSelectionCount));
		menu(R.id.menuSave);
		assertEquals("Delete 2 rows?", shadowOf(G.confirmationDialog).getMessage().toString());
		confirm();

		assertEquals(Arrays.asList("fig"), query(file, "select name from fruit"));
		String summary = shadowOf(G.messageDialog).getMessage().toString();
		// The summary starts with the count of rows deleted without error.
		assertTrue(summary, summary.startsWith("success=2;"));
		click(G.messageDialog, AlertDialog.BUTTON_NEUTRAL);
		// After the summary closes, the selector is detached and the row count reads 1, the single
		// row left.
		assertEquals(null, G.linearLayoutSelector.getParent());
		assertEquals("1", text(G.textViewRowCount));
	}
}
