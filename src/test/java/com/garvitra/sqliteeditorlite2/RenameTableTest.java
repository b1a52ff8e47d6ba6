/*
 * Checks table renaming. The second table is selected, a popup on the table spinner starts the
 * rename, and Save with a confirmation renames it in the file with its rows kept. The test then
 * checks the toast, the spinner's selection, the removed edit box and actionId back at -1.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RenameTableTest extends UiDriver {
	@Test
	public void longPressOnTablesRenamesTheShownTableInTheFile() {
		File file = database("zoo.db", "create table animals(name text)", "create table keepers(name text)",
				"insert into keepers values('Kim')");
		start(file);
		// Index 1 is keepers, the table that holds the row Kim.
		G.spinnerTables.setSelection(1);
		idle();

		// The rename popup on the spinner sets actionId to 2 and targets the table shown.
		popup(G.spinnerTables, R.id.menuRenameTable);
		assertEquals(2, G.actionId);
		G.g3EditText.setText("staff");
		menu(R.id.menuSave);
		confirm();

		assertEquals(Arrays.asList("animals", "staff"), tables(file));
		assertEquals(Arrays.asList("Kim"), query(file, "select name from staff"));
		assertTrue(ShadowToast.showedToast("successfully renamed table"));
		// The spinner reselects the table under its new name.
		assertEquals("staff", text(G.spinnerTables.getSelectedView()));
		assertNull(G.g3EditText.getParent());
		assertEquals(-1, G.actionId);
	}
}
