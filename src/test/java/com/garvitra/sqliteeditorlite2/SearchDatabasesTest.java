/*
 * Checks each way of searching for databases: internal storage, external storage, the last result,
 * an application's data folder, and the browsed folder. It also checks that picking a result opens
 * that database. Files are placed by database and moveTo. The results helper polls until the
 * result dialog lists them, and pick taps one row. The last part makes searches run at once to
 * test Cancel during a search for a database to attach.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchDatabasesTest extends UiDriver {
	@Test
	public void searchesListTheDatabasesFoundAndPickingOneOpensIt() throws Exception {
		File internal = new File(System.getenv("EXTERNAL_STORAGE"));
		File secondary = new File(System.getenv("SECONDARY_STORAGE"));
		// a.db is made two folders down and b.db at the root, so the order of the results can be
		// checked.
		File deep = moveTo(database("a.db", "create table a(x)"), new File(internal, "deep/er"));
		File top = moveTo(database("b.db", "create table b(x)"), internal);
		File external = moveTo(database("c.db", "create table c(x)"), secondary);
		// The empty file has a .db name but is not in the expected results, which hold only files
		// with tables.
		new File(internal, "empty.db").createNewFile();
		File appData = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
		File app = moveTo(database("d.db", "create table d(x)"), new File(appData, "databases"));
		start(null);

		menu(R.id.menuSearchDatabase, R.id.menuSearchInternalStorage);
		// The file at the root comes before the deeper one.
		assertEquals(Arrays.asList(top.getPath(), deep.getPath()), results());
		results();
		pick(1);
		assertEquals(deep.getPath(), text(G.textViewCurrentPath));

		menu(R.id.menuSearchDatabase, R.id.menuSearchExternalStorage);
		assertEquals(Arrays.asList(external.getPath()), results());
		latestDialog().dismiss();
		// The last search result is the external search just shown, not the earlier internal one.
		menu(R.id.menuSearchDatabase, R.id.menuLastSearchResult);
		assertEquals(Arrays.asList(external.getPath()), results());
		latestDialog().dismiss();

		menu(R.id.menuSearchDatabase, R.id.menuSearchByApplication);
		ListView apps = (ListView) shadowOf(latestDialog()).getView();
		// Finds the row whose package-name hint is this app's package and taps it, so the search
		// covers this app's data folder.
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			View row = apps.getAdapter().getView(i, null, apps);
			if (((android.widget.TextView) row.findViewById(R.id.appDetailsTextViewPackageName)).getHint()
					.equals(RuntimeEnvironment.getApplication().getPackageName())) {
				tapRow(apps, i);
			}
		}
		assertEquals(Arrays.asList(app.getPath()), results());
		results();
		pick(0);
		assertEquals(app.getPath(), text(G.textViewCurrentPath));

		File here = database("e.db", "create table e(x)");
		menu(R.id.menuSearchDatabase, R.id.menuSearchByBrowsing);
		browserButton(R.id.fileBrowserTextViewSearch);
		List<String> found = results();
		assertEquals(here.getPath(), found.get(0));
		// The browsed folder is the storage root, so the file just made comes first; the app's own
		// info database is listed as well.
		assertTrue(found.contains(G.g3InfoDbFile.getPath()));

		// A search for a database to attach, cancelled, still asks for the alias of the one picked.
		// The search runs at once, so Cancel comes after it, as it does after a long one.
		latestDialog().dismiss();
		idle();
		// Background tasks now run on the calling thread, so the search below has ended before its
		// dialog's Cancel is tapped.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Prepares the options menu again, as Android does before showing it, before one of its
		// items is tapped.
		G.mainActivity.onPrepareOptionsMenu(G.menu);
		menu(R.id.menuAttachDatabase);
		G.fileBrowser.getView().findViewById(R.id.fileBrowserTextViewSearch).performClick();
		click(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
		results();
		pick(0);
		// The dialog with the text field is the prompt for the alias of the picked database.
		assertNotNull(latestDialog().findViewById(R.id.edittextAlertDialogEditText));
	}

	/**
	 * Makes the folder first, then returns the new path, which is what the search results are
	 * compared with.
	 */
	static File moveTo(File file, File directory) {
		directory.mkdirs();
		File moved = new File(directory, file.getName());
		file.renameTo(moved);
		return moved;
	}

	/** The paths that the search result dialog lists, once the search has ended. */
	static List<String> results() throws Exception {
		// The latest dialog may still be one without the result list, so the check waits for both
		// the dialog and its list.
		waitFor(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.searchResulListViewDatabases) != null);
		ListView list = (ListView) latestDialog().findViewById(R.id.searchResulListViewDatabases);
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			paths.add((String) list.getAdapter().getItem(i));
		}
		return paths;
	}

	/**
	 * Position counts rows in the result list as results() returned them.
	 */
	static void pick(int position) {
		tapRow((ListView) latestDialog().findViewById(R.id.searchResulListViewDatabases), position);
	}
}
