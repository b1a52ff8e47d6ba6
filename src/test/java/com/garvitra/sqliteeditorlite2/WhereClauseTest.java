/*
 * Checks G.getWhereClause, which picks out the shown row: by rowid when the table has one, and by
 * every primary key column otherwise. Text is quoted with any apostrophe doubled, numbers are left
 * bare, a blob is written as X'..', and a null becomes "is null". Deleting the row through the
 * menu proves the clause matches exactly one row.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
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
				"insert into keyed values('O''Brien', 3), ('O''Brien', 4)",
				"create table odd(\"the code\" char(3), v, b blob, primary key(\"the code\", v, b)) without rowid",
				"insert into odd values('ab', 'x', x'01'), ('ab', 'x', x'02')");
		start(file);
		click(G.imageViewNext);
		// After one Next the second row of plain is shown, so its rowid is 2.
		assertEquals("rowid=2", G.getWhereClause());

		G.spinnerTables.setSelection(1);
		idle();
		// Key names are double-quoted, the apostrophe in O'Brien is doubled, and the integer 3 is
		// left unquoted.
		assertEquals("\"name\"='O''Brien' AND \"n\"=3", G.getWhereClause());
		menu(R.id.menuDelete, R.id.menuDeleteRow);
		G.checkBoxSelect.setChecked(true);
		menu(R.id.menuSave);
		confirm();
		// Only the row the clause named is gone; O'Brien with 4 stays.
		assertEquals(Arrays.asList("O'Brien|4"), query(file, "select * from keyed"));
		// Closes the message dialog the delete shows.
		click(G.messageDialog, AlertDialog.BUTTON_NEUTRAL);

		// Text in a char and an untyped key column is quoted, a name with a space too, and a blob
		// key is matched by its bytes.
		G.spinnerTables.setSelection(Arrays.asList(G.tables).indexOf("odd"));
		idle();
		assertEquals("\"the code\"='ab' AND \"v\"='x' AND \"b\"=X'01'", G.getWhereClause());
		menu(R.id.menuDelete, R.id.menuDeleteRow);
		G.checkBoxSelect.setChecked(true);
		menu(R.id.menuSave);
		confirm();
		assertEquals(Arrays.asList("ab|x|02"), query(file, "select \"the code\", v, hex(b) from odd"));

		// Without a rowid the clause falls back to the keys. These are set by hand with a one-row
		// cursor, to cover a null key, a STRING type and a REAL value.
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
		// The null code gives "is null", the STRING label is quoted as it's becomes it''s, and the
		// REAL 1.5 is left bare.
		assertEquals("\"code\" is null AND \"label\"='it''s' AND \"size\"=1.5", G.getWhereClause());
	}
}
