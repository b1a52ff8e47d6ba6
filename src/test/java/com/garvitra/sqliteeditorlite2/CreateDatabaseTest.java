/*
 * Walks the create-database flow from a launch with no file. Choosing create opens the file
 * browser, and a typed name followed by Done writes a valid database at the external storage root
 * and opens it. The test then expects the path label, a visible Add menu and actionId back at -1.
 * An empty name must then raise an error dialog while the first database stays open, and Add Table
 * still sets actionId to 8.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateDatabaseTest extends UiDriver {
	@Test
	public void createMakesTheNamedDatabaseAndOpensIt() {
		start(null);

		menu(R.id.menuCreate);
		((EditText) G.fileBrowser.getView().findViewById(R.id.fileBrowserEditTextName)).setText("fresh.db");
		browserButton(R.id.fileBrowserTextViewDone);

		File file = new File(Environment.getExternalStorageDirectory(), "fresh.db");
		// The file must pass the same header check used for opening, so this checks its content
		// and not only that it exists.
		assertTrue(RuntimeExecutor.isValidDatabase(file.getPath()));
		assertEquals(file.getAbsolutePath(), text(G.textViewCurrentPath));
		assertTrue(G.menu.findItem(R.id.menuAdd).isVisible());
		assertEquals(-1, G.actionId);

		// Create with no name is refused with an error, and the database stays open.
		menu(R.id.menuCreate);
		((EditText) G.fileBrowser.getView().findViewById(R.id.fileBrowserEditTextName)).setText("");
		browserButton(R.id.fileBrowserTextViewDone);
		// The refusal is shown under the "Encountered error" title, and the path label still names
		// fresh.db.
		assertEquals("Encountered error", shadowOf(latestDialog()).getTitle().toString());
		assertEquals(file.getAbsolutePath(), text(G.textViewCurrentPath));
		assertEquals(-1, G.actionId);

		menu(R.id.menuAdd, R.id.menuAddTable);
		// Add Table sets actionId to 8, which shows that the add actions still work after the
		// failed create.
		assertEquals(8, G.actionId);
	}
}
