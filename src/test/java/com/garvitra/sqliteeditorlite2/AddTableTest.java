package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddTableTest extends UiDriver {
	@Test
	public void addTableCreatesItsColumnsWithKeyAndDefault() {
		File file = database("notes.db", "create table notes(body text)");
		start(file);

		menu(R.id.menuAdd, R.id.menuAddTable);
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.addTableEditTextTableName)).setText("tags");
		((EditText) dialog.findViewById(R.id.addTableEditTextName)).setText("id");
		((Spinner) dialog.findViewById(R.id.addTableSpinnerTypes)).setSelection(Arrays.asList(G.dataTypes).indexOf("INTEGER"));
		((CheckBox) dialog.findViewById(R.id.addTableCheckBoxPkey)).setChecked(true);
		// "Add more" stores the first column and moves to a new one, so the position label reads
		// 2.
		click(dialog.findViewById(R.id.addTableTextViewAddMore));
		assertEquals("2", text(dialog.findViewById(R.id.addTableTextViewCurrentColumn)));
		((EditText) dialog.findViewById(R.id.addTableEditTextName)).setText("label");
		((CheckBox) dialog.findViewById(R.id.addTableCheckBoxDefault)).setChecked(true);
		((EditText) dialog.findViewById(R.id.addTableEditTextDefaultValue)).setText("it's new");
		((CheckBox) dialog.findViewById(R.id.addTableCheckBoxCompositeUnique1)).setChecked(true);
		// Moving back stores label's fields and shows id, whose composite-unique box is then
		// checked too.
		click(dialog.findViewById(R.id.addTableImageViewPrevious));
		((CheckBox) dialog.findViewById(R.id.addTableCheckBoxCompositeUnique1)).setChecked(true);
		click(dialog.findViewById(R.id.addTableTextViewSave));
		confirm();

		assertEquals(Arrays.asList("notes", "tags"), tables(file));
		// getDefinition doubles the single quote for a TEXT default, so "it's new" is stored as
		// 'it''s new'.
		assertEquals(Arrays.asList("id|INTEGER|null|1", "label|TEXT|'it''s new'|0"),
				query(file, "select name, type, dflt_value, pk from pragma_table_info('tags')"));
		// Both columns checked for composite unique end up in one UNIQUE(id, label) constraint
		// after the column definitions.
		assertTrue(query(file, "select sql from sqlite_master where name='tags'").get(0).endsWith(", UNIQUE(id, label))"));
		assertTrue(ShadowToast.showedToast("successfully added table"));
		// refreshViews selects the index of the new table name, so the spinner shows "tags".
		assertEquals("tags", text(G.spinnerTables.getSelectedView()));

		// Renames the second column, label, on the table created just before.
		popup(G.linearLayoutRowParent.getChildAt(1).findViewById(R.id.columnFieldTextViewColumn), R.id.menuRenameColumn);
		G.g3EditText.setText("title");
		menu(R.id.menuSave);
		confirm();
		assertEquals(Arrays.asList("id", "title"), query(file, "select name from pragma_table_info('tags')"));

		// addTableDialog is built once in the TableManager constructor, so the earlier dialog
		// reference still points at the shown dialog.
		menu(R.id.menuAdd, R.id.menuAddTable);
		((EditText) dialog.findViewById(R.id.addTableEditTextTableName)).setText("pairs");
		((EditText) dialog.findViewById(R.id.addTableEditTextName)).setText("a");
		((CheckBox) dialog.findViewById(R.id.addTableCheckBoxCompositePrimaryKey)).setChecked(true);
		click(dialog.findViewById(R.id.addTableTextViewAddMore));
		((EditText) dialog.findViewById(R.id.addTableEditTextName)).setText("b");
		((CheckBox) dialog.findViewById(R.id.addTableCheckBoxCompositePrimaryKey)).setChecked(true);
		click(dialog.findViewById(R.id.addTableTextViewSave));
		confirm();
		assertEquals(Arrays.asList("a|1", "b|2"), query(file, "select name, pk from pragma_table_info('pairs')"));
	}
}
