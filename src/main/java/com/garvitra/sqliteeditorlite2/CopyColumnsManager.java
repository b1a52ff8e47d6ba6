/*
 * Drives a dialog that appends the values of chosen columns of one table into chosen columns of
 * another, possibly across attached databases. The menu click wires the spinners and lists and
 * shows the dialog. Picking a database fills its table spinner from sqlite_master, and picking a
 * table loads its columns from table_info and clears that side's selection. Tapping a column adds
 * it to or removes it from an ordered selection list, and the row shows its 1-based place in that
 * list. Copy opens a confirmation whose positive button runs one INSERT ... SELECT, then updates
 * all database copies and redisplays the current table.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvitra.sqliteeditorlite2.FilesUpdater.CallBackHandler;

import java.util.ArrayList;
import java.util.List;

// allows to copy column values from one table to other

// ---------------------- Copy Columns ----------------------
class CopyColumnsManager implements OnMenuItemClickListener, OnClickListener, OnItemClickListener {
	/**
	 * The inflated copy_columns layout, set as the dialog's content; the constructor finds every
	 * spinner and list inside it.
	 */
	private final View view;
	private Spinner spinnerSrcTable, spinnerDstTable, spinnerSrcDatabase, spinnerDstDatabase;
	private ListView listViewSrc, listViewDst;
	/**
	 * srcTables and dstTables back the table spinners' adapters, so they are cleared and refilled
	 * in place rather than replaced. srcSelection and dstSelection hold column names in tap order,
	 * and that order decides the pairing in doAction.
	 */
	private List<String> srcTables, dstTables, srcSelection, dstSelection;
	/**
	 * Parallel arrays: entry i of a types array belongs to entry i of the matching columns array.
	 * They stay null until a table is first selected, which getCount treats as zero rows.
	 */
	private String[] srcColumns, dstColumns, srcTypes, dstTypes;
	/**
	 * Qualified as database.'table', ready to paste into SQL.
	 */
	private String srcTable, dstTable;
	private final OnItemSelectedListener databaseSelectedListener, tableSelectedListener;
	private final AlertDialog copyColumnsDialog;
	/**
	 * One field shared by both selection listeners, so each query replaces whatever cursor it
	 * held.
	 */
	private Cursor cursor; // cursor used for extracting database and table data
	/**
	 * Position of the current table's last row before the copy, so refreshViews can move one row
	 * past it.
	 */
	private int lastIndexBeforeCopy;

	private final void closeCursorIfNotNull() {
		if(cursor != null)
			cursor.close();
	}

	private final void proceed() { // starts copy process
		G.errorLog.clear();
		try {
			doAction(); // sql action
			
			// updates all database copies
			UpdateCallback updateCallback = new UpdateCallback();
			// Only reached when execSQL did not throw; the view refresh runs later, in
			// UpdateCallback.
			G.filesUpdater.updateAllDatabases(updateCallback); 
		}	catch(SQLiteException ex) {
			// Returns actionId to -1, the value a cancel and a finished copy also leave.
			G.actionId = -1;
			G.showErrorDialog(ex.getMessage());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows come from ColumnsAdapter, so each clicked view is a CheckableColumn.
		final CheckableColumn column = (CheckableColumn) view;
		final boolean isSource = parent == listViewSrc;
		final List<String> selection = isSource ? srcSelection : dstSelection;
		final String colName = isSource ? srcColumns[position] : dstColumns[position];
		// A row counts as checked when it shows a number, so a tap toggles the name's membership.
		// Removing a name shifts later picks down: with a, b, c picked, removing a makes b show 1
		// and c show 2.
		if(column.isChecked()) {
			selection.remove(colName);
		} else {
			selection.add(colName);
		}
		
		((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Copying takes two steps: Copy on this dialog opens the confirmation, and only the
		// positive button of G.confirmationDialog runs the copy.
		if(which == DialogInterface.BUTTON_NEGATIVE) {
			// Cancel on either dialog ends the copy action without touching the database.
			G.actionId = -1;
		} else {
			// One listener serves both dialogs, so the dialog instance tells which step this is.
			if(dialog == G.confirmationDialog) {
				proceed();
			} else {
				showConfirmation();
			}
		}
	}

	/**
	 * One instance listens to both database spinners and tells them apart by the parent spinner.
	 */
	private class DatabaseSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			final boolean isSource = parent == spinnerSrcDatabase;
			// Both database spinners are built on G.databaseAliases, so the position maps straight
			// to the alias, which then names the schema in the query.
			final String database = G.databaseAliases.get(position);
			final List<String> tables = isSource ? srcTables : dstTables;
			
			// Cleared in place because the table spinner's ArrayAdapter wraps this same list.
			tables.clear();
			closeCursorIfNotNull();
			cursor = G.database.rawQuery(String.format("select name from %s.sqlite_master where " +
					"type='table';", database), null);
			
			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				tables.add(cursor.getString(0));
			}
			
			final Spinner spinnerTable = isSource ? spinnerSrcTable : spinnerDstTable;
			((BaseAdapter) spinnerTable.getAdapter()).notifyDataSetChanged();
			// The first table is selected when any exist, and -1 when the database has none.
			// Selecting the position the spinner already shows would not notify its listener, so
			// the handler is called directly.
			if(tables.size() > 0 && spinnerTable.getSelectedItemPosition() == 0)
				tableSelectedListener.onItemSelected(spinnerTable, null, 0, 0);
			else
				spinnerTable.setSelection(tables.size() == 0 ? -1 : 0, true);
			closeCursorIfNotNull();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}

	/**
	 * Passed to updateAllDatabases in proceed and called back when the update ends.
	 */
	class UpdateCallback implements CallBackHandler { // callback called after filesUpdater completes its task
		@Override
		public void onUpdateFinished() {
			G.databaseManager.getTables();
			G.showSuccess();
			// refreshViews reloads G.cursor for the current table, which the copy may have grown.
			refreshViews();
		}

		@Override
		public void onUpdateFailed() {
			
		}
	}

	private final void refreshViews() {
		G.databaseManager.getCursor(G.tables[G.currentTableIndex]);
		// Moves one row past the old last row, unless no such row exists. Example: 10 rows before
		// (last index 9) and 13 after shows index 10; still 10 rows after shows index 9.
		int index = lastIndexBeforeCopy + 1 >= G.cursor.getCount() ? 
				lastIndexBeforeCopy : (lastIndexBeforeCopy + 1);
				G.uiManager.displayTableRow(G.currentTableIndex, index);
				FieldSearchManager.resetSearch();
				G.actionId = -1;
	}

	private final void showConfirmation() {
		// Filled in order with the source table, its picked columns, the destination table and its
		// columns. Passing this as the listener brings the confirmation's buttons back to onClick.
		final String message = "Copy <b>%s(%s)</b> to <b>%s(%s)?";
		G.showConfirmationDialog("Copy columns", String.format(message, 
				srcTable, G.getArrayAsString(srcSelection.toArray()), 
				dstTable, G.getArrayAsString(dstSelection.toArray())), this);
	}

	/**
	 * Shared by both table spinners, and also called directly by DatabaseSelectedListener when the
	 * first table is already showing.
	 */
	private class TableSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			final boolean isSource = parent == spinnerSrcTable;
			// Read from the adapter, since the view may still show a table of the previous database.
			final String table = (String) parent.getItemAtPosition(position);
			if(isSource) {
				// The schema name is the text the database spinner currently shows.
				final String database = ((TextView) spinnerSrcDatabase.getSelectedView()).getText().toString();
				// For example, database main and table items give main.'items'.
				srcTable = String.format("%s.'%s'", database, table);
				// Names and declared types come from table_info, a row a column, so a type such as
				// DECIMAL(10,2) or a table constraint adds no column. The table and schema names
				// are bound as parameters.
				cursor = G.database.rawQuery("select name, type from pragma_table_info(?, ?);",
						new String[] { table, database });
				// Sized from the row count before the loop, one slot per column.
				srcColumns = new String[cursor.getCount()];
				srcTypes = new String[cursor.getCount()];
				for(int index = 0; cursor.moveToNext(); index++) {
					// With no declared type, the type is null and the row shows only the name.
					srcColumns[index] = cursor.getString(0); // name of column
					srcTypes[index] = cursor.getString(1).length() > 0 ? cursor.getString(1) : null; // type of data
				}
				closeCursorIfNotNull();
				
				// The old picks name columns of the previous table, so they are dropped whenever a
				// new table loads.
				srcSelection.clear();
				((BaseAdapter) listViewSrc.getAdapter()).notifyDataSetChanged();
			} else {
				final String database = ((TextView) spinnerDstDatabase.getSelectedView()).getText().toString();
				// Same steps as the source branch, filling the destination fields.
				dstTable = String.format("%s.'%s'", database, table);
				cursor = G.database.rawQuery("select name, type from pragma_table_info(?, ?);",
						new String[] { table, database });
				dstColumns = new String[cursor.getCount()];
				dstTypes = new String[cursor.getCount()];
				for(int index = 0; cursor.moveToNext(); index++) {
					dstColumns[index] = cursor.getString(0); // name of column
					dstTypes[index] = cursor.getString(1).length() > 0 ? cursor.getString(1) : null; // type of data
				}
				closeCursorIfNotNull();
				
				dstSelection.clear();
				((BaseAdapter) listViewDst.getAdapter()).notifyDataSetChanged();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}

	private void doAction() {
		// Taken from G.cursor, the current table, before the insert adds rows.
		lastIndexBeforeCopy = G.cursor.getCount() - 1;
		// Columns pair by position in the two selection lists. Every source row is appended to the
		// destination. Unequal counts make SQLite reject the statement, and proceed catches that.
		// The names are double-quoted, as table_info gives them bare.
		List<String> dstNames = new ArrayList<String>(), srcNames = new ArrayList<String>();
		for(String name : dstSelection) dstNames.add(G.quoteName(name));
		for(String name : srcSelection) srcNames.add(G.quoteName(name));
		// Example: if the source picks a then b and the destination picks x then y, a's values go
		// into x and b's into y.
		String sql = String.format("INSERT INTO %s(%s) SELECT %s FROM %s;", dstTable, 
				G.getListAsString(dstNames), G.getListAsString(srcNames), srcTable);
		G.database.execSQL(sql);
	}
	
	/**
	 * Feeds one column list; isSource picks which arrays and selection it reads, so one class
	 * serves both lists.
	 */
	private class ColumnsAdapter extends BaseAdapter {
		private boolean isSource;
		
		ColumnsAdapter(boolean isSource) {
			this.isSource = isSource;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the recycled row when the list passes one, else builds a new one.
			CheckableColumn checkableColumn = (CheckableColumn) view;
			if(view == null)
				checkableColumn = new CheckableColumn(isSource);

			checkableColumn.setId(position);
			final TextView tvName = (TextView) checkableColumn.findViewById(R.id.selectableColumnName);
			final String colName, colType, completeName;
			if(isSource) {
				colName = srcColumns[position];
				colType = srcTypes[position];
			} else {
				colName = dstColumns[position];
				colType = dstTypes[position];
			}
			
			completeName = colType != null ? String.format("%s (%s)", colName, colType) : colName;
			
			tvName.setText(completeName);
			// The number comes from the name's place in the selection list; indexOf gives -1 for
			// an unpicked column, which clears the number.
			checkableColumn.setChecked(isSource ? srcSelection.indexOf(colName) : dstSelection.indexOf(colName));
			
			return checkableColumn;
		}
		
		@Override
		public final int getCount() {
			return isSource ? (srcColumns == null ? 0 : srcColumns.length) : 
				(dstColumns == null ? 0 : dstColumns.length);
		}

		/**
		 * Click handling reads the arrays by position, so these return fixed values.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
	
	/**
	 * A list row with the column name on the left and its pick number on the right. Its checked
	 * state is only whether a number is shown.
	 */
	private class CheckableColumn extends LinearLayout implements Checkable {
		private TextView tvName, tvNumber;
		/**
		 * Zero width with weight 1 lets the name fill the space left beside the number.
		 */
		private final LayoutParams nameLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		private boolean isSource;
		
		CheckableColumn(boolean isSource) {
			super(G.mainActivity);
			this.isSource = isSource;
			
			setPadding(2, 2, 2, 2);
			
			tvName = new TextView(G.mainActivity);
			nameLp.weight = 1;
			tvName.setId(R.id.selectableColumnName);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, G.textSizes[1]);
			addView(tvName, nameLp);
			
			tvNumber = new TextView(G.mainActivity);
			tvNumber.setId(R.id.selectableColumnNumber);
			tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, G.textSizes[1]);
			addView(tvNumber, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		
		@Override
		public boolean isChecked() {
			return tvNumber.length() > 0;
		}

		@Override
		public void setChecked(boolean checked) {
			
		}
		
		/**
		 * Takes a 0-based index in the selection list and shows it 1-based; -1 clears the text and
		 * so unchecks the row.
		 */
		void setChecked(int index) {
			tvNumber.setText(index != -1 ? String.valueOf(index + 1) : null);
		}

		@Override
		public void toggle() {
			setChecked(!isChecked());
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Marks the copy as the running action until a cancel, a failure or refreshViews resets
		// it.
		G.actionId = G.ACTION_COPY_COLUMNS;
		
		// Listeners are attached before the adapters, so the selection each new adapter makes
		// reaches them and loads tables and columns.
		spinnerSrcDatabase.setOnItemSelectedListener(databaseSelectedListener);
		spinnerDstDatabase.setOnItemSelectedListener(databaseSelectedListener);
		spinnerSrcTable.setOnItemSelectedListener(tableSelectedListener);
		spinnerDstTable.setOnItemSelectedListener(tableSelectedListener);

		// setting adapters
		spinnerSrcDatabase.setAdapter(new ArrayAdapter<String>(G.mainActivity, 
				R.layout.textview_medium, G.databaseAliases));
		spinnerDstDatabase.setAdapter(new ArrayAdapter<String>(G.mainActivity, 
				R.layout.textview_medium, G.databaseAliases));
		spinnerSrcTable.setAdapter(new ArrayAdapter<String>(G.mainActivity, 
				R.layout.textview_medium, srcTables));
		spinnerDstTable.setAdapter(new ArrayAdapter<String>(G.mainActivity, 
				R.layout.textview_medium, dstTables));
		
		listViewSrc.setAdapter(new ColumnsAdapter(true));
		listViewDst.setAdapter(new ColumnsAdapter(false));
		
		listViewSrc.setOnItemClickListener(this);
		listViewDst.setOnItemClickListener(this);
		
		// The dialog's buttons exist only after show, so their layout is changed afterwards.
		copyColumnsDialog.show();
		
		final LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		// Zero width with equal weight gives Cancel and Copy half the button bar each.
		params.weight = 0.5f;
		// negative
		copyColumnsDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setLayoutParams(params);
		// positive
		copyColumnsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(params);
		
		// Returning false leaves the menu click not consumed by this listener.
		return false;
	}

	/**
	 * Builds the views, lists and dialog once; adapters and listeners are attached again on each
	 * menu click.
	 */
	public CopyColumnsManager() {
		view = G.layoutInflater.inflate(R.layout.copy_columns, null);
		spinnerSrcTable = (Spinner) view.findViewById(R.id.copyColumnsSpinnerSourceTables);
		spinnerDstTable = (Spinner) view.findViewById(R.id.copyColumnsSpinnerDestTables);
		spinnerSrcDatabase = (Spinner) view.findViewById(R.id.copyColumnsSpinnerSourceDatabase);
		spinnerDstDatabase = (Spinner) view.findViewById(R.id.copyColumnsSpinnerDestDatabase);
		listViewSrc = (ListView) view.findViewById(R.id.copyColumnsListViewSource);
		listViewDst = (ListView) view.findViewById(R.id.copyColumnsListViewDest);
		srcTables = new ArrayList<>();
		dstTables = new ArrayList<>();
		srcSelection = new ArrayList<>();
		dstSelection = new ArrayList<>();
		
		databaseSelectedListener = new DatabaseSelectedListener();
		tableSelectedListener = new TableSelectedListener();
		
		// Not cancelable, so back and outside touches do not close it and it ends only through its
		// buttons, which reset actionId.
		copyColumnsDialog = new CustomDialogBuilder(G.mainActivity).setCancelable(false)
				.setTitle("Copy Columns").setView(view)
				.setNegativeButton("Cancel", this).setPositiveButton("Copy", this).create();
		
	}
}
