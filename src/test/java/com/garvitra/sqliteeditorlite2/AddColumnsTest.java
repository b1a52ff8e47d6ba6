/*
 * Runs the add-columns dialog against a one-row pets table under Robolectric. It queues two
 * columns, pages back to check that the first kept its name, and confirms. It then checks the new
 * schema, the summary message and the rebuilt row view.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddColumnsTest extends UiDriver {
	@Test
	public void addColumnsAltersTheTableForEachQueuedColumn() {
		File file = database("pets.db", "create table pets(name text)", "insert into pets values('Rex')");
		start(file);

		menu(R.id.menuAdd, R.id.menuAddColumns);
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.addColumnEditTextName)).setText("age");
		((Spinner) dialog.findViewById(R.id.addColumnSpinnerTypes)).setSelection(Arrays.asList(G.dataTypes).indexOf("INTEGER"));
		click(dialog.findViewById(R.id.addColumnTextViewAddMore));
		((EditText) dialog.findViewById(R.id.addColumnEditTextName)).setText("note");
		// Going back must show "age" again, so the first column's edits survive the switch to the
		// second column.
		click(dialog.findViewById(R.id.addColumnImageViewPrevious));
		assertEquals("age", text(dialog.findViewById(R.id.addColumnEditTextName)));
		click(dialog.findViewById(R.id.addColumnTextViewSave));
		// The count in the confirmation text is the queue size: two columns were queued.
		assertEquals("Add 2 columns?", shadowOf(G.confirmationDialog).getMessage().toString());
		confirm();

		// "note" was given no type, and its expected row reads TEXT.
		assertEquals(Arrays.asList("name|TEXT", "age|INTEGER", "note|TEXT"),
				query(file, "select name, type from pragma_table_info('pets')"));
		String summary = shadowOf(G.messageDialog).getMessage().toString();
		// The summary is expected to count two successes, one for each added column.
		assertTrue(summary, summary.startsWith("success=2;"));
		click(G.messageDialog, AlertDialog.BUTTON_NEUTRAL);
		// The row view has three children, the same as the table's column count after the two
		// additions.
		assertEquals(3, G.linearLayoutRowParent.getChildCount());
		assertEquals("Rex", text(field(0)));
	}
}
