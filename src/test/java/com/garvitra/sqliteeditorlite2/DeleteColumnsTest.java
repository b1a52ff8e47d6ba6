/*
 * Checks column deletion through the delete-column dialog and its confirmation. It drops two of
 * the three columns of cars, then drops the last column, which removes the table. It then drops
 * one column of a table named with the keyword order. After each step the file is queried to
 * confirm which columns, rows and tables remain.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteColumnsTest extends UiDriver {
	@Test
	public void checkedColumnsAreDroppedAndAllColumnsDropTheTable() {
		File file = database("cars.db", "create table cars(make text, model text, year integer)",
				"insert into cars values('Fiat', 'Uno', 1990)", "create table vans(make text)",
				"create table \"order\"(item text, qty integer)", "insert into \"order\" values('nut', 9)");
		start(file);

		menu(R.id.menuDelete, R.id.menuDeleteColumn);
		AlertDialog columnsDialog = latestDialog();
		// Items 0 and 2 are make and year. The confirmation joins the two names with "and", and
		// deleting them leaves only model, holding Uno.
		shadowOf(columnsDialog).clickOnItem(0);
		shadowOf(columnsDialog).clickOnItem(2);
		click(columnsDialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Delete columns make and year ?", shadowOf(G.confirmationDialog).getMessage().toString());
		confirm();
		click(G.messageDialog, AlertDialog.BUTTON_NEUTRAL);

		assertEquals(Arrays.asList("Uno"), query(file, "select * from cars"));
		assertEquals(Arrays.asList("model"), query(file, "select name from pragma_table_info('cars')"));

		// Reselecting cars reloads it from the changed file, so the next dialog lists model alone.
		G.spinnerTables.setSelection(Arrays.asList(G.tables).indexOf("cars"));
		idle();
		menu(R.id.menuDelete, R.id.menuDeleteColumn);
		columnsDialog = latestDialog();
		// Checking the one remaining column removes every column, so the table itself is dropped
		// and only order and vans remain.
		shadowOf(columnsDialog).clickOnItem(0);
		click(columnsDialog, AlertDialog.BUTTON_POSITIVE);
		confirm();

		assertEquals(Arrays.asList("order", "vans"), tables(file));

		// A table named with a keyword is rebuilt under its own name, rows and all.
		G.spinnerTables.setSelection(Arrays.asList(G.tables).indexOf("order"));
		idle();
		menu(R.id.menuDelete, R.id.menuDeleteColumn);
		columnsDialog = latestDialog();
		// Item 1 is qty. The table must be rebuilt under the keyword name order, which SQL accepts
		// only when quoted, and the row nut must still be in it afterwards.
		shadowOf(columnsDialog).clickOnItem(1);
		click(columnsDialog, AlertDialog.BUTTON_POSITIVE);
		confirm();
		assertEquals(Arrays.asList("order", "vans"), tables(file));
		assertEquals(Arrays.asList("nut"), query(file, "select * from \"order\""));
	}
}
