/*
 * Checks editing a field and saving it back to the file. A row of staff is edited with a value
 * that contains an apostrophe, saved and confirmed, and the file, the toast, the field and
 * actionId are then checked. A second pass edits a date in a table whose other column name holds a
 * space.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditRowTest extends UiDriver {
	@Test
	public void typingInAFieldAndSavingUpdatesTheRowInTheFile() {
		File file = database("staff.db", "create table staff(name text, grade integer)",
				"insert into staff values('Ann', 1), ('Bob', 2)",
				"create table visits(\"full name\" text, seen date)", "insert into visits values('Cy', '2020-01-01')");
		start(file);
		// Moves to row 2 (Bob), so the edit targets the second row and row 1 stays Ann|1.
		click(G.imageViewNext);

		// The apostrophe checks that the value reaches the file as typed. Typing alone sets
		// actionId to 0 and shows Save.
		field(0).setText("Bo'b");
		assertEquals(0, G.actionId);
		assertTrue(G.menu.findItem(R.id.menuSave).isVisible());
		menu(R.id.menuSave);
		confirm();

		// Ordering by rowid pins the rows to insert order, so the test proves that only Bob's row
		// changed and his grade stayed 2.
		assertEquals(Arrays.asList("Ann|1", "Bo'b|2"), query(file, "select name, grade from staff order by rowid"));
		assertTrue(ShadowToast.showedToast("successfully updated row"));
		assertEquals("Bo'b", text(field(0)));
		assertEquals(-1, G.actionId);

		// A date typed in is text, and a column name with a space is quoted.
		G.spinnerTables.setSelection(Arrays.asList(G.tables).indexOf("visits"));
		idle();
		field(1).setText("2024-02-03");
		menu(R.id.menuSave);
		confirm();
		// Reading "full name" back beside seen proves the update addressed the right row even
		// though the first column's name needs quoting.
		assertEquals(Arrays.asList("Cy|2024-02-03"), query(file, "select \"full name\", seen from visits"));
	}
}
