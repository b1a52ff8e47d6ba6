/*
 * Checks what a launch with a file shows. The current path is displayed, the single main alias is
 * set, and the first table and row are loaded with the row count. The file is recorded as history
 * entry 1. Once the layout has run, the test checks that the table and a field lie on screen and
 * sit above the banner at the bottom of the parent.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenIntentTest extends UiDriver {
	@Test
	public void viewIntentOpensItsFileAtTheFirstTableAndRow() {
		File file = database("shop.db",
				"create table items(id integer primary key, name text)",
				"create table orders(item integer)",
				"insert into items(name) values('pen'), ('ink')");

		start(file);

		assertEquals(file.getAbsolutePath(), text(G.textViewCurrentPath));
		// Only the opened file is attached, under the alias main.
		assertEquals(Arrays.asList("main"), G.databaseAliases);
		assertEquals("items", text(G.spinnerTables.getSelectedView()));
		// Child 0 of the row shows the id column, and child 1 holds pen. The counters read 1 of 2
		// because there are two items.
		assertEquals("id", text(G.linearLayoutRowParent.getChildAt(0).findViewById(R.id.columnFieldTextViewColumn)));
		assertEquals("pen", text(G.linearLayoutRowParent.getChildAt(1).findViewById(R.id.columnFieldEditTextField)));
		assertEquals("1", text(G.editTextCurrentRow));
		assertEquals("2", text(G.textViewRowCount));
		assertTrue(G.menu.findItem(R.id.menuAdd).isVisible());
		// The opened file is stored as history entry 1.
		assertEquals(file.getAbsolutePath(), query(G.g3InfoDbFile, "select path from history where id=1").get(0));

		// once the window lays out, the table and the row's name field are on screen above the banner
		idleFor(50);
		assertTrue(G.linearLayoutTable.getHeight() > 0);
		View name = field(1);
		int[] location = new int[2];
		name.getLocationOnScreen(location);
		// The name field has a height and lies wholly between the top and the bottom of the
		// display.
		assertTrue(name.getHeight() > 0 && location[1] >= 0 && location[1] + name.getHeight()
				<= G.mainActivity.getResources().getDisplayMetrics().heightPixels);
		View banner = G.uiRelativeLayoutParent.findViewById(R.id.uiAdViewParent);
		// The banner's bottom is the parent's bottom, and the table ends at or above the banner's
		// top.
		assertEquals(G.uiRelativeLayoutParent.getHeight(), banner.getBottom());
		assertTrue(G.linearLayoutTable.getBottom() <= banner.getTop());
	}
}
