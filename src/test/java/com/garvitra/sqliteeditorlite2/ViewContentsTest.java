/*
 * Checks that moving through rows shows each row's values, using the next and previous buttons, a
 * row number typed with the Go action or the Enter key, and the tables spinner. The buttons are
 * disabled at the first and last rows. A row number past the count shows a toast and leaves the
 * row as it was.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewContentsTest extends UiDriver {
	@Test
	public void spinnersButtonsAndRowNumberShowEachRow() {
		File file = database("cities.db", "create table cities(name text, people integer)",
				"insert into cities values('Oslo', 700), ('Rome', 2800), ('Nice', 340)",
				"create table rivers(name text)", "insert into rivers values('Po')");
		UI ui = start(file);
		// The first row is shown at start, so Previous is off.
		assertFalse(G.imageViewPrevious.isEnabled());

		click(G.imageViewNext);
		assertEquals("Rome", text(field(0)));
		assertEquals("2800", text(field(1)));
		assertEquals("2", text(G.editTextCurrentRow));
		assertEquals("3", text(G.textViewRowCount));
		click(G.imageViewPrevious);
		assertEquals("Oslo", text(field(0)));

		G.editTextCurrentRow.setText("3");
		G.editTextCurrentRow.onEditorAction(EditorInfo.IME_ACTION_GO);
		// The Go action moves the row through the main looper, so the looper is idled before the
		// fields are read.
		idle();
		assertEquals("Nice", text(field(0)));
		assertFalse(G.imageViewNext.isEnabled());

		G.editTextCurrentRow.setText("4");
		// Row 4 of 3 is refused: the toast shows and Nice stays.
		G.editTextCurrentRow.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertTrue(ShadowToast.showedToast("invalid position"));
		assertEquals("Nice", text(field(0)));

		// Enter on a keyboard in the row box goes there as well.
		G.editTextCurrentRow.setText("2");
		// Both key-down and key-up are sent, as a real key press sends them.
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("Rome", text(field(0)));

		// The tables spinner lists cities first, so position 1 is rivers.
		G.spinnerTables.setSelection(1);
		idle();
		assertEquals("rivers", text(G.spinnerTables.getSelectedView()));
		assertEquals("name", text(G.linearLayoutRowParent.getChildAt(0).findViewById(R.id.columnFieldTextViewColumn)));
		assertEquals(1, G.linearLayoutRowParent.getChildCount());
		assertEquals("Po", text(field(0)));
		assertEquals("1", text(G.textViewRowCount));
	}
}
