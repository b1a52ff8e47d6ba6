/*
 * Checks that a long press on the databases spinner sets the file's user_version. A text field
 * holding the current version takes the spinner row's place. Save asks for confirmation and writes
 * the new value, and afterwards the tables spinner is back. An empty value is refused with an
 * error dialog.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetVersionTest extends UiDriver {
	@Test
	public void longPressOnDatabasesSetsTheFilesVersion() {
		File file = database("versioned.db", "create table t(a)", "pragma user_version=3");
		start(file);

		popup(G.spinnerDatabases, R.id.menuSetVersion);
		// The version field is shown in the same parent as the databases spinner.
		assertSame(G.spinnerDatabases.getParent(), G.g3EditText.getParent());
		assertEquals("3", text(G.g3EditText));
		G.g3EditText.setText("7");
		menu(R.id.menuSave);
		assertEquals("Set database version from 3 to 7?", shadowOf(G.confirmationDialog).getMessage().toString());
		confirm();

		assertEquals(Arrays.asList("7"), query(file, "pragma user_version"));
		assertTrue(ShadowToast.showedToast("successfully changed database version"));
		// After the save the field is removed and the tables spinner shares the row again.
		assertNull(G.g3EditText.getParent());
		assertSame(G.spinnerDatabases.getParent(), G.spinnerTables.getParent());

		// An empty field is refused with an error, and the version stays.
		popup(G.spinnerDatabases, R.id.menuSetVersion);
		G.g3EditText.setText("");
		menu(R.id.menuSave);
		confirm();
		assertEquals("Encountered error", shadowOf(G.messageDialog).getTitle().toString());
		assertEquals(Arrays.asList("7"), query(file, "pragma user_version"));
		// The failed save still ends the action.
		assertEquals(-1, G.actionId);
	}
}
