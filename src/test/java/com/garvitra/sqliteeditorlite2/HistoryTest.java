/*
 * Checks the history list. Three databases are opened through the browser after a launch with one
 * of them. The dialog must list each path once, most recent first, and tapping an entry opens that
 * file and moves it to the front of the stored history.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends UiDriver {
	@Test
	public void historyListsRecentFilesFirstOnceEachAndOpensThePickedOne() {
		File a = database("a.db", "create table a(x)");
		File b = database("b.db", "create table b(x)");
		File c = database("c.db", "create table c(x)");
		start(a);
		// The launch opened a.db, so the order of opens is a, b, a, c.
		for (String name : new String[] {"b.db", "a.db", "c.db"}) {
			menu(R.id.menuSearchDatabase, R.id.menuSearchByBrowsing);
			browserPick(name);
			browserButton(R.id.fileBrowserTextViewDone);
		}

		menu(R.id.menuHistory);
		ListView list = (ListView) shadowOf(latestDialog()).getView();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			paths.add(text(list.getAdapter().getView(i, null, list)));
		}
		// Most recent first with a.db listed once gives c, a, b. Row 3 is blank because the
		// adapter always holds 10 rows, and any unused row is empty.
		assertEquals(Arrays.asList(c.getPath(), a.getPath(), b.getPath(), ""), paths);
		assertEquals(10, list.getAdapter().getCount());

		// Tapping row 2 opens b.db and moves it to the front, so ids 1 to 3 become b, c, a.
		tapRow(list, 2);
		assertEquals(b.getAbsolutePath(), text(G.textViewCurrentPath));
		assertEquals(Arrays.asList(b.getPath(), c.getPath(), a.getPath()),
				query(G.g3InfoDbFile, "select path from history where id <= 3 order by id"));
	}
}
