/*
 * Drives the copy-columns dialog by picking a source and a destination table in its spinners and
 * tapping columns in a chosen order. It then checks the confirmation text, the rows written to the
 * destination table, the success toast and that actionId returns to -1. A second pass opens the
 * dialog on a table whose column type holds a comma and whose key is composite, and counts the
 * entries in the source column list. pickTable and pickColumn wrap the spinner selection and list
 * tapping the test repeats.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CopyColumnsTest extends UiDriver {
	@Test
	public void copyColumnsInsertsThePickedColumnsPairedInPickOrder() {
		File file = database("school.db", "create table pupils(first text, last text, age integer)",
				"insert into pupils values('Ada', 'King', 9), ('Tom', 'Low', 8)",
				"create table alumni(surname text, name text)",
				"create table prices(item text, cost decimal(10,2), primary key(item, cost))");
		start(file);

		menu(R.id.menuCopyColumns);
		AlertDialog dialog = latestDialog();
		pickTable(dialog, R.id.copyColumnsSpinnerSourceTables, "pupils");
		pickTable(dialog, R.id.copyColumnsSpinnerDestTables, "alumni");
		// Source columns are tapped last then first, and destination columns surname then name, so
		// pairing follows tap order and not list order: last goes to surname and first goes to
		// name, giving rows King|Ada and Low|Tom.
		pickColumn(dialog, R.id.copyColumnsListViewSource, 1);
		pickColumn(dialog, R.id.copyColumnsListViewSource, 0);
		pickColumn(dialog, R.id.copyColumnsListViewDest, 0);
		pickColumn(dialog, R.id.copyColumnsListViewDest, 1);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Copy main.'pupils'(last, first) to main.'alumni'(surname, name)?",
				shadowOf(G.confirmationDialog).getMessage().toString());
		// The message checked above must match before confirming, because it shows the schema
		// name, the quoted tables and both column lists in their paired order.
		confirm();

		assertEquals(Arrays.asList("King|Ada", "Low|Tom"), query(file, "select surname, name from alumni"));
		assertTrue(ShadowToast.showedToast("successfully copied columns"));
		assertEquals(-1, G.actionId);

		// A type with a comma and a composite key constraint add no column to the list.
		menu(R.id.menuCopyColumns);
		pickTable(dialog, R.id.copyColumnsSpinnerSourceTables, "prices");
		ListView source = (ListView) dialog.findViewById(R.id.copyColumnsListViewSource);
		// The prices table has two columns, so exactly two entries prove that neither the comma in
		// decimal(10,2) nor the primary key clause became an extra entry.
		assertEquals(2, source.getAdapter().getCount());
		// Row 1 shows the whole type with its parentheses and comma, so the type was kept in one
		// piece.
		assertEquals("cost (decimal(10,2))", text(source.getAdapter().getView(1, null, source).findViewById(R.id.selectableColumnName)));
	}

	/**
	 * Compares every spinner item with the name and selects each match, so with duplicate names
	 * the last match wins and with no match the selection stays as it was. idle() then lets the
	 * selection handling finish before the caller reads the column lists.
	 */
	static void pickTable(AlertDialog dialog, int spinnerId, String table) {
		Spinner spinner = (Spinner) dialog.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(table)) {
				spinner.setSelection(i);
			}
		}
		idle();
	}

	/**
	 * Taps the row at the given list position, which adds that column to the picks in tap order.
	 */
	static void pickColumn(AlertDialog dialog, int listId, int position) {
		tapRow((ListView) dialog.findViewById(listId), position);
	}
}
