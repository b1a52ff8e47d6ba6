package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhereClauseTest extends UiDriver {
	@Test
	public void whereClauseMatchesTheRowByRowidOrByItsKeys() {
		File file = database("keys.db", "create table plain(v text)", "insert into plain values('a'), ('b')",
				"create table keyed(name text, n integer, primary key(name, n)) without rowid",
				"insert into keyed values('O''Brien', 3), ('O''Brien', 4)");
		start(file);
		click(G.imageViewNext);
		assertEquals("rowid=2", G.getWhereClause());

		G.spinnerTables.setSelection(1);
		idle();
		assertEquals("name='O''Brien' AND n=3", G.getWhereClause());
		menu(R.id.menuDelete, R.id.menuDeleteRow);
		G.checkBoxSelect.setChecked(true);
		menu(R.id.menuSave);
		confirm();
		assertEquals(Arrays.asList("O'Brien|4"), query(file, "select * from keyed"));

		G.cursorContainsRowId = false;
		G.columnNames.clear();
		G.columnNames.addAll(Arrays.asList("code", "label", "size"));
		G.columnTypes.clear();
		G.columnTypes.addAll(Arrays.asList("varchar(5)", "STRING", "REAL"));
		G.pKeyColumns.clear();
		G.pKeyColumns.addAll(Arrays.asList(0, 1, 2));
		MatrixCursor cursor = new MatrixCursor(new String[] {"code", "label", "size"});
		cursor.addRow(new Object[] {null, "it's", 1.5});
		cursor.moveToFirst();
		G.cursor = cursor;
		assertEquals("code is null AND label='it''s' AND size=1.5", G.getWhereClause());
	}
}
