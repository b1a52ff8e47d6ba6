/*
 * Checks that the Table sql menu item shows the open table's CREATE statement in the message
 * dialog.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableSqlTest extends UiDriver {
	@Test
	public void tableSqlShowsTheCreateStatement() {
		File file = database("plain.db", "create table plain(a integer, b text)");
		start(file);

		menu(R.id.menuTableSql);

		assertTrue(G.messageDialog.isShowing());
		assertEquals("Table sql", shadowOf(G.messageDialog).getTitle().toString());
		// The CREATE TABLE keywords come back upper case, while the names and types keep the case
		// they were written in.
		assertEquals("CREATE TABLE plain(a integer, b text)", shadowOf(G.messageDialog).getMessage().toString());
	}
}
