/*
 * Tries to add a table under a name the file already uses. It checks that the error dialog shows
 * SQLite's message, that the pending action is cleared and that the file's bytes are unchanged.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddTableErrorTest extends UiDriver {
	@Test
	public void addingATableUnderATakenNameShowsTheErrorAndKeepsTheFile() throws Exception {
		File file = database("taken.db", "create table books(title text)");
		// The bytes are taken before start so any later write to the file would show up in the
		// comparison.
		byte[] before = Files.readAllBytes(file.toPath());
		start(file);

		menu(R.id.menuAdd, R.id.menuAddTable);
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.addTableEditTextTableName)).setText("books");
		((EditText) dialog.findViewById(R.id.addTableEditTextName)).setText("isbn");
		click(dialog.findViewById(R.id.addTableTextViewSave));
		confirm();

		assertTrue(G.messageDialog.isShowing());
		assertEquals("Encountered error", shadowOf(G.messageDialog).getTitle().toString());
		String message = shadowOf(G.messageDialog).getMessage().toString();
		assertTrue(message, message.contains("already exists"));
		// proceed() sets the action id back to -1 when doAction() throws.
		assertEquals(-1, G.actionId);
		// updateDatabase is only reached after doAction() returns, so a failed CREATE TABLE leaves
		// the file untouched.
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));
	}
}
