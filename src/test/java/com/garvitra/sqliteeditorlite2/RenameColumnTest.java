/*
 * Checks column renaming. A popup on a column label starts the rename with the name in an edit
 * box, and Save with a confirmation writes the new name to the file with the rows kept. The edit
 * box is then removed and the label updated. A second pass renames one column of a table whose
 * other column's name contains it.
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
public class RenameColumnTest extends UiDriver {
	@Test
	public void longPressOnAColumnRenamesItInTheFile() {
		File file = database("songs.db", "create table songs(title text, secs integer)", "insert into songs values('Jig', 95)",
				"create table parts(id integer, pid integer)", "insert into parts values(1, 7)");
		start(file);

		// The popup on the label of child 1 (secs) chooses rename, which sets actionId to 1 and
		// fills the edit box with secs.
		popup(G.linearLayoutRowParent.getChildAt(1).findViewById(R.id.columnFieldTextViewColumn), R.id.menuRenameColumn);
		assertEquals(1, G.actionId);
		assertEquals("secs", text(G.g3EditText));
		G.g3EditText.setText("seconds");
		menu(R.id.menuSave);
		confirm();

		assertEquals(Arrays.asList("title", "seconds"), query(file, "select name from pragma_table_info('songs')"));
		assertEquals(Arrays.asList("Jig|95"), query(file, "select title, seconds from songs"));
		assertTrue(ShadowToast.showedToast("successfully renamed column"));
		// After saving, the edit box is detached from the layout.
		assertNull(G.g3EditText.getParent());
		assertEquals("seconds", text(G.linearLayoutRowParent.getChildAt(1).findViewById(R.id.columnFieldTextViewColumn)));

		// Another column whose name holds the renamed one keeps its name.
		G.spinnerTables.setSelection(Arrays.asList(G.tables).indexOf("parts"));
		idle();
		// Renaming id to code must leave pid as pid, and the row must read back as 1|7 under the
		// new names.
		popup(G.linearLayoutRowParent.getChildAt(0).findViewById(R.id.columnFieldTextViewColumn), R.id.menuRenameColumn);
		G.g3EditText.setText("code");
		menu(R.id.menuSave);
		confirm();
		assertEquals(Arrays.asList("code", "pid"), query(file, "select name from pragma_table_info('parts')"));
		assertEquals(Arrays.asList("1|7"), query(file, "select code, pid from parts"));
	}
}
