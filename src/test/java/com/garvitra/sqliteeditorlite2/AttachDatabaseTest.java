/*
 * Attaches a second database file and checks that its table is browsed and edited in place. It
 * then copies a column from the main database into it. Last, it makes a backup fail during a save
 * and checks that neither file's data changes after the save is cancelled.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Spinner;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttachDatabaseTest extends UiDriver {
	@Test
	public void attachedDatabaseIsBrowsedEditedAndCopiedInto() {
		File main = database("main.db", "create table towns(name text)", "insert into towns values('Ely'), ('Rye')");
		File other = database("other.db", "create table places(name text)", "insert into places values('Bath')");
		start(main);

		menu(R.id.menuAttachDatabase);
		browserPick("other.db");
		browserButton(R.id.fileBrowserTextViewDone);
		AlertDialog aliasDialog = latestDialog();
		// The alias box is expected to show the picked file's name without its ".db" ending.
		assertEquals("other", text(aliasDialog.findViewById(R.id.edittextAlertDialogEditText)));
		click(aliasDialog.findViewById(R.id.edittextAlertDialogTextView2));

		assertTrue(ShadowToast.showedToast("database attached as other"));
		// The attached alias follows "main" in the alias list, and the view switches to it.
		assertEquals(Arrays.asList("main", "other"), G.databaseAliases);
		assertEquals("other", text(G.spinnerDatabases.getSelectedView()));
		assertEquals("places", text(G.spinnerTables.getSelectedView()));
		assertEquals("Bath", text(field(0)));

		field(0).setText("Bury");
		menu(R.id.menuSave);
		confirm();
		// The edit is saved into the attached file, not into the main one.
		assertEquals(Arrays.asList("Bury"), query(other, "select name from places"));

		menu(R.id.menuCopyColumns);
		AlertDialog copyDialog = latestDialog();
		((Spinner) copyDialog.findViewById(R.id.copyColumnsSpinnerDestDatabase)).setSelection(1);
		idle();
		CopyColumnsTest.pickTable(copyDialog, R.id.copyColumnsSpinnerSourceTables, "towns");
		CopyColumnsTest.pickColumn(copyDialog, R.id.copyColumnsListViewSource, 0);
		CopyColumnsTest.pickColumn(copyDialog, R.id.copyColumnsListViewDest, 0);
		click(copyDialog, AlertDialog.BUTTON_POSITIVE);
		// The confirmation names each side as alias.'table'(column).
		assertEquals("Copy main.'towns'(name) to other.'places'(name)?",
				shadowOf(G.confirmationDialog).getMessage().toString());
		confirm();

		assertEquals(Arrays.asList("Bury", "Ely", "Rye"), query(other, "select name from places"));
		// Copying leaves the source table as it was.
		assertEquals(Arrays.asList("Ely", "Rye"), query(main, "select name from towns"));

		// The attached file's backup fails and the save is cancelled: the main copy stays the main.
		G.backupsDatabase.execSQL("delete from backupsInfo");
		field(0).setText("Wells");
		// The returned names are needed afterwards to undo the block.
		File[] names = blockBackups();
		menu(R.id.menuSave);
		confirm();
		unblockBackups(names);
		assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("Failed to backup"));
		click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		// The main copy still holds its old rows after the cancelled save.
		assertEquals(Arrays.asList("Ely", "Rye"), query(G.tempDatabases.get(0), "select name from towns"));
		// The attached file keeps Bury, so "Wells" was never written.
		assertEquals(Arrays.asList("Bury", "Ely", "Rye"), query(other, "select name from places"));
	}
}
