/*
 * Checks how SqlTrimmer removes a selected column from a CREATE TABLE statement, both from the
 * column list and from every UNIQUE or FOREIGN KEY constraint that names it. A constraint left
 * with no columns is dropped whole.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqlTrimmerTest extends UiDriver {
	@Test
	public void trimmingDropsTheSelectedColumnsFromColumnsAndConstraints() {
		start(null);

		assertEquals("CREATE TABLE t(a INTEGER, c TEXT, UNIQUE(a, c))",
				trim("CREATE TABLE t(a INTEGER, b TEXT, c TEXT, UNIQUE(a, b, c))", "a b c", "b"));
		assertEquals("CREATE TABLE t(a INTEGER, c TEXT)",
				trim("CREATE TABLE t(a INTEGER, b TEXT, c TEXT, UNIQUE(b))", "a b c", "b"));
		assertEquals("CREATE TABLE t(a INTEGER)",
				trim("CREATE TABLE t(a INTEGER, b INTEGER, FOREIGN KEY(b) REFERENCES p(id))", "a b", "b"));
		assertEquals("CREATE TABLE t(b INTEGER, FOREIGN KEY(b) REFERENCES p(id))",
				trim("CREATE TABLE t(a INTEGER, b INTEGER, FOREIGN KEY(b) REFERENCES p(id))", "a b", "a"));
		// A dropped key column takes its referenced column with it, and a name that holds it stays.
		assertEquals("CREATE TABLE t(b INTEGER, ab INTEGER, FOREIGN KEY(ab) REFERENCES p(y))",
				trim("CREATE TABLE t(a INTEGER, b INTEGER, ab INTEGER, FOREIGN KEY(a, ab) REFERENCES p(x, y))", "a b ab", "a"));
	}

	/**
	 * Columns is a space-separated list, and selected must be one of them; otherwise indexOf gives
	 * -1 and the set fails. The selections are reset to the column count first, so only the named
	 * column is marked.
	 */
	static String trim(String tableSql, String columns, String selected) {
		G.tableSql = tableSql;
		G.columnNames.clear();
		G.columnNames.addAll(Arrays.asList(columns.split(" ")));
		G.resetSelections(G.columnNames.size());
		G.selections.set(G.columnNames.indexOf(selected), true);
		return SqlTrimmer.trimSelectedColumnsFromTableSql();
	}
}
