/*
 * Queues two rows in the add-rows dialog of a birds table, pages between them, and confirms. It
 * then checks the stored rows, the summary and the row count. Next it switches to a table with a
 * date column, a char(10) column and a column name containing a space, and checks how the values
 * are stored there.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddRowsTest extends UiDriver {
	@Test
	public void addRowsInsertsEachQueuedRow() {
		File file = database("birds.db", "create table birds(name text, wings integer)", "insert into birds values('Emu', 2)",
				"create table sightings(\"seen on\" date, spot char(10))");
		start(file);

		menu(R.id.menuAdd, R.id.menuAddRows);
		AlertDialog dialog = latestDialog();
		LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.uiAddrowLinearLayoutRowParent);
		((EditText) rows.getChildAt(0).findViewById(R.id.columnFieldEditTextField)).setText("Kiwi");
		((EditText) rows.getChildAt(1).findViewById(R.id.columnFieldEditTextField)).setText("2");
		click(dialog.findViewById(R.id.uiAddRowTextViewAddMore));
		// After "add more" the queue holds two rows: the confirmed Kiwi row and a fresh one.
		assertEquals("2", text(dialog.findViewById(R.id.uiAddRowTextViewRowQueueCount)));
		((EditText) rows.getChildAt(0).findViewById(R.id.columnFieldEditTextField)).setText("Owl");
		// Paging back and then forward must restore each row's own fields: Kiwi on the first row
		// and Owl on the second.
		click(dialog.findViewById(R.id.uiAddRowImageViewPrevious));
		assertEquals("Kiwi", text(rows.getChildAt(0).findViewById(R.id.columnFieldEditTextField)));
		click(dialog.findViewById(R.id.uiAddRowImageViewNext));
		assertEquals("Owl", text(rows.getChildAt(0).findViewById(R.id.columnFieldEditTextField)));
		click(dialog.findViewById(R.id.uiAddRowTextViewSave));
		confirm();

		// Owl's wings field was never filled, so the expected value is null rather than an empty
		// string.
		assertEquals(Arrays.asList("Emu|2", "Kiwi|2", "Owl|null"), query(file, "select name, wings from birds order by rowid"));
		String summary = shadowOf(G.messageDialog).getMessage().toString();
		assertTrue(summary, summary.startsWith("success=2;"));
		click(G.messageDialog, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Kiwi", text(field(0)));
		// One row was already there and two were added, so the count reads 3.
		assertEquals("3", text(G.textViewRowCount));

		// A date and a char(n) value are text, and a column name with a space is quoted.
		G.spinnerTables.setSelection(Arrays.asList(G.tables).indexOf("sightings"));
		// Lets queued work from the spinner selection run before the menu is opened on the new
		// table.
		idle();
		// The same dialog and rows references are used again, so this reopening is expected to
		// reuse the earlier dialog.
		menu(R.id.menuAdd, R.id.menuAddRows);
		((EditText) rows.getChildAt(0).findViewById(R.id.columnFieldEditTextField)).setText("2024-01-02");
		((EditText) rows.getChildAt(1).findViewById(R.id.columnFieldEditTextField)).setText("Loch Ness");
		click(dialog.findViewById(R.id.uiAddRowTextViewSave));
		confirm();
		// typeof must give text for the date value, and the column named with a space must be
		// written, which needs it quoted.
		assertEquals(Arrays.asList("2024-01-02|text|Loch Ness"), query(file, "select \"seen on\", typeof(\"seen on\"), spot from sightings"));
	}
}
