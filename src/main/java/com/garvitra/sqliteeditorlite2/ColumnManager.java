/*
 * Adds, deletes and renames columns of the table currently selected in G, using dialogs and a
 * popup menu and keeping shared state (actionId, selections, column names) in G. The menu handlers
 * set G.actionId and open a dialog, and the confirmation dialog calls back into onClick. That call
 * runs proceed, which uses doAction to pick the add, delete or rename routine. If that routine
 * does not throw, the database file update is started, and UpdateCallback then reloads the table
 * list and refreshes the views. The add dialog keeps a queue of column definitions, and
 * columnNumber selects the one shown.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance serves as the listener for several dialogs and views, so each onClick tells its
 * source apart by the button code, the dialog object or the view id.
 */
class ColumnManager implements DialogInterface.OnClickListener, PopupMenu.OnMenuItemClickListener, 
	View.OnLongClickListener, MenuItem.OnMenuItemClickListener, DialogInterface.OnMultiChoiceClickListener,
	View.OnClickListener {
	
	/**
	 * Index into columnsQueue of the entry shown in the add dialog; updateUi enables Previous and
	 * Next only while a step stays between 0 and size - 1.
	 */
	private int columnNumber;
	private final EditText etName;
	private final ImageView ivPrevious, ivNext;
	private final LinearLayout view;
	private final Spinner spinnerTypes;
	private final TextView tvColumnCount, tvCancel, tvColumnNumber, tvSave, tvAddMore;
	private final AlertDialog addColumnDialog;
	/**
	 * Rebuilt each time Delete columns is chosen, and compared by identity in onClick to tell the
	 * column list apart from the confirmation dialog.
	 */
	private AlertDialog columnsDialog;
	/**
	 * Each entry is a "name TYPE" definition such as "age INTEGER", or "" for a blank entry not
	 * yet saved from the form.
	 */
	private final List<String> columnsQueue;
	
	/**
	 * The layout and dialog are built once and reused on every showing, so G.layoutInflater and
	 * G.mainActivity must already be set.
	 */
	public ColumnManager() {
		view = (LinearLayout)G.layoutInflater.inflate(R.layout.add_column, null);
		etName = (EditText)view.findViewById(R.id.addColumnEditTextName);
		spinnerTypes = (Spinner)view.findViewById(R.id.addColumnSpinnerTypes);
		ivPrevious = (ImageView)view.findViewById(R.id.addColumnImageViewPrevious);
		ivNext = (ImageView)view.findViewById(R.id.addColumnImageViewNext);
		tvColumnCount = (TextView)view.findViewById(R.id.addColumnTextViewColumnQueueCount);
		tvCancel = (TextView)view.findViewById(R.id.addColumnTextViewCancel);
		tvColumnNumber = (TextView)view.findViewById(R.id.addColumnTextViewCurrentColumn);
		tvSave = (TextView)view.findViewById(R.id.addColumnTextViewSave);
		tvAddMore = (TextView)view.findViewById(R.id.addColumnTextViewAddMore);
		addColumnDialog = new CustomDialogBuilder(G.mainActivity)
			.setTitle("Add columns")
			.setCancelable(false)
			.setView(view)
			.create();
		columnsQueue = new ArrayList<String>();
	}
	
	/**
	 * Issues one ALTER TABLE per queued entry; e.g. alias main, table t and entry "age INTEGER"
	 * give ALTER TABLE main.'t' ADD COLUMN age INTEGER. A failure is logged and the loop goes on,
	 * so no exception reaches proceed and the other columns are still added.
	 */
	private final void addColumns() {
		for(int i = 0; i < columnsQueue.size(); i++) {
			String sql = String.format("ALTER TABLE %s.'%s' ADD COLUMN %s", 
					G.databaseAliases.get(G.currentDatabaseIndex), G.tables[G.currentTableIndex], columnsQueue.get(i));
			try { 
				G.database.execSQL(sql);
			} catch(SQLException e) { 
				G.errorLog.add(e.getMessage()); 
			}
		}
	}
	
	/**
	 * A blank entry is read by updateUi as no name with type TEXT.
	 */
	private final void addNewColumnToQueue() {
		columnsQueue.add("");
	}
	
	/**
	 * Rebuilds the table without the checked columns. A backup table is created from the trimmed
	 * CREATE sql, the kept columns are copied in, the original is dropped, and the backup is
	 * renamed. The original is dropped only after the copy succeeds, and from then on the backup
	 * holds the rows, so a failure keeps it.
	 */
	private final void deleteColumns() {
		List<String> remainingColumns = new ArrayList<String>();
		// G.selections runs parallel to G.columnNames, and unchecked columns are the ones kept.
		for(int i = 0; i < G.selections.size(); i++) {
			if(!G.selections.get(i)) {
				remainingColumns.add(G.columnNames.get(i));
			}
		}

		String columnNames = G.getArrayAsString(remainingColumns.toArray());
		String tableName = G.tables[G.currentTableIndex];
		String backupTableName;
		
		// The backup is qualified with the database alias only when more than one database is
		// attached, e.g. aliases [main, db2], current index 1 and table t give db2.'t_bak';
		// otherwise it is plain t_bak.
		if(G.databaseAliases.size() > 1) {
			backupTableName = String.format("%s.'%s_bak'", G.databaseAliases.get(G.currentDatabaseIndex),
					tableName);
		} else {
			backupTableName = tableName + "_bak";
		}
		
		boolean originalDropped = false;
		try {
			String sql = SqlTrimmer.trimSelectedColumnsFromTableSql().replaceFirst(tableName, backupTableName) + ";";
			G.database.execSQL(sql);
			
			// Both lists name the kept columns in the same order, so each value lands in its own
			// column.
			sql = String.format("INSERT INTO %s(%s) SELECT %s FROM %s.'%s';", backupTableName, columnNames, columnNames,
					G.databaseAliases.get(G.currentDatabaseIndex), tableName);
			G.database.execSQL(sql);
			
			sql = String.format("DROP TABLE %s.'%s';", G.databaseAliases.get(G.currentDatabaseIndex), tableName);
			G.database.execSQL(sql);
			originalDropped = true;
			
			sql = String.format("ALTER TABLE %s RENAME TO %s", backupTableName, G.quoteName(tableName));
			G.database.execSQL(sql);
		} catch(SQLiteException e) {		
			// A failure before the original is dropped removes the partly built backup, so a later
			// attempt does not collide with it. Only the message is rethrown, and proceed() catches it.
			if(!originalDropped) {
				G.database.execSQL(String.format("DROP TABLE IF EXISTS %s;", backupTableName));
			}
			throw new SQLiteException(e.getMessage());
		}	
	}
	
	/**
	 * Any other G.actionId value does nothing here.
	 */
	private final void doAction() {
		switch(G.actionId) {
			case G.ACTION_ADD_COLUMNS:
				addColumns();
				break;
			case G.ACTION_DELETE_COLUMNS:
				deleteColumns();
				break;
			case G.ACTION_RENAME_COLUMN:
				renameColumn();
				break;
		}
	}
	
	final int getColumnQueueCount() {
		return columnsQueue.size();
	}
	
	/**
	 * Returns the position of type in G.dataTypes, or -1 when it is not listed.
	 */
	private final int getTypeIndex(String type) {
		for(int i = 0; i < G.dataTypes.length; i++) {
			if(type.equals(G.dataTypes[i])) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * After a change, the cancel/save menu is turned off and the table spinner is reselected.
	 * After an add the current table stays selected; otherwise the last entry of G.tables is
	 * selected.
	 */
	private final void refreshViews() {
		G.toggleCancelSaveMenu(false);
		G.g3EditText.hideIfShowing();
		
		int nextSelectedIndex = G.tables.length - 1;
		if(G.actionId == G.ACTION_ADD_COLUMNS) {
			nextSelectedIndex = G.currentTableIndex;
		}
		
		G.tablesAdapter.notifyDataSetChanged();
		
		// Selecting the position the spinner already holds fires no selection event, so
		// onItemSelected is called directly to reload the table.
		if(G.spinnerTables.getSelectedItemPosition() == nextSelectedIndex) {
			G.tablesAdapter.onItemSelected(null, null, nextSelectedIndex, 0);
		} else {
			G.spinnerTables.setSelection(nextSelectedIndex, false);
		}
		
		FieldSearchManager.resetSearch();
		// -1 marks that no action is pending, which onLongClick requires before it enables Rename
		// column.
		G.actionId = -1;
	}
	
	/**
	 * Same rebuild as deleteColumns. Only a failed copy removes the backup; any other exception goes
	 * straight to proceed().
	 */
	private final void renameColumn() {
		String dbName = G.databaseAliases.get(G.currentDatabaseIndex);
		String tbName = G.tables[G.currentTableIndex];
		// Unlike deleteColumns, the backup here is always qualified with the alias.
		String backupTableName = String.format("%s.'%s_bak'", dbName, tbName);
		// The first '(' splits the CREATE statement into its header and its column definitions.
		int columnsIndex = G.tableSql.indexOf("(");
		
		//e.g. CREATE TABLE "table1" ("field" text)
		String sql = G.tableSql.substring(0, columnsIndex);
		// The first match of the alternation is replaced, e.g. with alias main the header CREATE
		// TABLE "table1" becomes CREATE TABLE "main.'table1_bak'", since the name is inside quotes
		// and only the bare third form matches.
		sql = sql.replaceFirst(String.format("%s\\s$|%s\\s+$|%s", tbName, tbName, tbName), backupTableName);
		// Dropping the double quotes turns the example into CREATE TABLE main.'table1_bak', so the
		// alias and the name are no longer read as one quoted identifier.
		sql = sql.replaceAll("\"", "");
		
		//e.g. ("field" text). The name is replaced only where it stands whole, quoted or not, after
		// the '(' or a ',' that opens a column definition or a list, so another column's name or
		// type that holds it stays.
		sql += G.tableSql.substring(columnsIndex).replaceAll("(?i)([(,]\\s*[\"'`\\[]?)"
				+ Pattern.quote(G.columnNames.get(G.currentColumnIndex)) + "(?=[\"'`\\]]?[\\s,)])",
				"$1" + Matcher.quoteReplacement(G.g3EditText.getText().toString()));
		// The backup table, carrying the new column name, is created before any rows are copied.
		G.database.execSQL(sql);
		
		// Arrays.toString gives "[a, b]", and the brackets are stripped to "a, b". The insert
		// target list has the new name at the column's index while the SELECT list keeps the old
		// ones, so values map by position.
		String columnNames = Arrays.toString(G.columnNames.toArray()).replaceAll("\\[|\\]", "");
		// A copy, so G.columnNames keeps the old names for the SELECT list.
		List<String> newColumnNames = new ArrayList<String>(G.columnNames);
		newColumnNames.set(G.currentColumnIndex, G.g3EditText.getText().toString());
		// E.g. columns [a, b] with b renamed to c give INSERT INTO main.'t_bak'(a, c) SELECT a, b
		// FROM main.'t';
		sql = String.format("INSERT INTO %s(%s) SELECT %s FROM %s.'%s';", 
				backupTableName, Arrays.toString(newColumnNames.toArray()).replaceAll("\\[|\\]", ""),
				columnNames, dbName, tbName);
		try {
			G.database.execSQL(sql);
		} catch(SQLiteException e) {
			// The backup is removed, so a later rename of this table does not collide with it.
			G.database.execSQL(String.format("DROP TABLE IF EXISTS %s;", backupTableName));
			throw e;
		}
		
		// The original is dropped only after the copy has succeeded, and the backup then takes its
		// name.
		sql = String.format("DROP TABLE IF EXISTS %s.'%s';", dbName, tbName);
		G.database.execSQL(sql);
		
		sql = String.format("ALTER TABLE %s RENAME TO %s", backupTableName, G.quoteName(tbName));
		G.database.execSQL(sql);
	}
	
	private final void showAddColumnDialog() {
		// Each showing starts from one blank entry at index 0, and the listeners and spinner
		// adapter are set again.
		columnsQueue.clear();

		ivPrevious.setOnClickListener(this);
		ivNext.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		tvAddMore.setOnClickListener(this);
		// Spinner positions are read back through G.dataTypes in updateColumnsQueue, so
		// R.array.data_types must list the types in the same order.
		spinnerTypes.setAdapter(new ArrayAdapter<String>(G.mainActivity, 
				R.layout.textview_small, G.mainActivity.getResources().getStringArray(R.array.data_types)));
		
		addNewColumnToQueue();
		columnNumber = 0;
		updateUi();
		addColumnDialog.show();
	}
	
	private final void updateColumnsQueue() {
		// Saves the form into the current slot as name, a space, then type. It must run before
		// columnNumber changes, or the edits to the shown entry are lost.
		String str = "" + etName.getText().toString();
		str += " " + G.dataTypes[spinnerTypes.getSelectedItemPosition()];

		columnsQueue.set(columnNumber, str);
	}
	
	private final void updateUi() {
		ivPrevious.setEnabled(columnNumber > 0);
		// The shown number is 1-based, while columnNumber is 0-based.
		tvColumnNumber.setText("" + (columnNumber + 1));
		tvColumnCount.setText("" + columnsQueue.size());
		ivNext.setEnabled(columnNumber < columnsQueue.size() - 1);
		
		String nextText = columnsQueue.get(columnNumber);
		
		String fName = null;
		String fType = "TEXT";
		
		// The name runs up to the first space, and the type runs from there to the next space or
		// the end, e.g. "age INTEGER" gives age and INTEGER.
		if(!nextText.equals("")) {
			int start = 0;
			start = nextText.indexOf(" ", start);
			fName = nextText.substring(0, start);

			start++;
			int end = nextText.indexOf(" ", start);

			fType = end == -1? nextText.substring(start) : nextText.substring(start, end);
		}
		
		etName.setText(fName);
		spinnerTypes.setSelection(getTypeIndex(fType));
	}
	
	/**
	 * Saves the current entry, appends a blank one and moves to it.
	 */
	private final void addMore() {
		updateColumnsQueue();
		addNewColumnToQueue();
		columnNumber = columnsQueue.size() - 1;
		updateUi();
	}
	
	private final void proceed() { 
		// Cleared first, so the log holds only failures from this run.
		G.errorLog.clear();
		
		try {
			doAction();
			UpdateCallback fileUpdateCallBack = new UpdateCallback();
			G.filesUpdater.updateDatabase(G.currentDatabaseIndex, fileUpdateCallBack);
		} catch(SQLiteException e) {
			// A thrown SQLiteException skips the file update, and the action is reset so the menus
			// are enabled again.
			G.actionId = -1;
			G.showErrorDialog(e.getMessage());
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel drops a pending delete or add, Neutral refreshes the views, and a positive answer
		// either builds the delete confirmation or, from the confirmation dialog, runs proceed.
		if(which == DialogInterface.BUTTON_NEGATIVE) {
			if(G.actionId == G.ACTION_DELETE_COLUMNS || G.actionId == G.ACTION_ADD_COLUMNS) {
				G.actionId = -1;
			}
		} else if(which == DialogInterface.BUTTON_NEUTRAL) {
			refreshViews();
		} else if(dialog == columnsDialog) {
			// Pressing Delete with nothing checked is handled as Cancel.
			if(G.selectionCount == 0) {
				onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				return;
			}
			
			DialogInterface.OnClickListener listener;
			String message;
			
			if(G.selectionCount != G.columnNames.size()) {
				String temp = G.selectionCount > 1? "columns " : "column ";
				message = "Delete " + temp;

				for(int i = 0; i < G.selections.size(); i++) {
					if(G.selections.get(i)) {
						message += String.format("<b>%s</b>, ", G.columnNames.get(i));
					}
				}

				// E.g. a and b checked give "Delete columns <b>a</b>, <b>b</b>, ", and the
				// trailing comma becomes " ?". The last comma is then replaced with " and", giving
				// "Delete columns <b>a</b> and <b>b</b> ?".
				message = message.replaceFirst(",\\s+$", " \\?");
				if(G.selectionCount > 1) {
					int charPos = message.lastIndexOf(',');
					int start = ++charPos; 
					String lastText = message.substring(start);
					message = message.substring(0, --start);
					message += " and";
					message += lastText;
				}

				listener = G.columnManager;
			} else {
				// Checking every column turns the action into deleting the table, so
				// G.tableManager gets the answer and the selections are reset to the table list
				// with only the current table checked.
				message = "Deleting all columns in a table will delete the entire table. Do you want to proceed?";
				listener = G.tableManager;
				G.actionId = G.ACTION_DELETE_TABLES;
				G.resetSelections(G.tables.length);
				G.selectionCount = 1;
				G.selections.set(G.currentTableIndex, true);
			}
			
			G.showConfirmationDialog("Delete Columns", message, listener);			
		} else if(dialog == G.confirmationDialog) {
			proceed();
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		AlertDialog alertDialog = (AlertDialog)dialog;
		// The title view is found through the platform's "alertTitle" id so that it can show the
		// running count, e.g. "Delete columns (2)".
		int resId = G.mainActivity.getResources().getIdentifier("alertTitle", "id", "android");
		TextView tvTitle = (TextView)alertDialog.findViewById(resId);
		G.selections.set(which, isChecked);
		G.selectionCount = isChecked? ++G.selectionCount : --G.selectionCount;
		tvTitle.setText(String.format("Delete columns (%s)", G.selectionCount));
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if(viewId == R.id.addColumnImageViewPrevious) {
			updateColumnsQueue();
			--columnNumber;
			updateUi();
		} else if(viewId == R.id.addColumnImageViewNext) {
			updateColumnsQueue();
			++columnNumber;
			updateUi();
		} else if(viewId == R.id.addColumnTextViewAddMore) {
			addMore();
		} else if(viewId == R.id.addColumnTextViewCancel) {
			G.actionId = -1;
			addColumnDialog.dismiss();
		} else if(viewId == R.id.addColumnTextViewSave) {
			// The shown entry is saved before the dialog closes, and the answer to the
			// confirmation comes back to onClick(DialogInterface, int).
			updateColumnsQueue();
			addColumnDialog.dismiss();
			
			String msg = "";
			String columnsCount = "" + columnsQueue.size();
			String temp = columnsQueue.size() > 1? "columns" : "column";
			msg = String.format("Add <b>%s</b> %s?", columnsCount, temp);
			
			G.showConfirmationDialog("Add Columns", msg, this);
		}
	}
	
	@Override
	public boolean onLongClick(View view) {
		// The parent view's id is used as the column index.
		G.currentColumnIndex = ((View)view.getParent()).getId();
		PopupMenu popupMenu = new PopupMenu(G.mainActivity, view);
		// Rename is disabled for sqlite_sequence and android_metadata, and while another action is
		// pending.
		boolean notASystemTable = !G.tables[G.currentTableIndex].equals("sqlite_sequence") && 
				!G.tables[G.currentTableIndex].equals("android_metadata");
		
		popupMenu.getMenu().add(0, R.id.menuRenameColumn, 0, "Rename column")
			.setEnabled(G.actionId == -1 && notASystemTable);
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.show();
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// Save asks to confirm the rename to the text in G.g3EditText. Delete opens a list of
		// columns with none checked, and Add opens the add dialog. Any other item, Rename column
		// included, shows the editor for a column name.
		if(itemId == R.id.menuSave) {
			String msg = String.format("Rename column <b>%s</b> to <b>%s</b>?", G.columnNames.get(G.currentColumnIndex),
					G.g3EditText.getText());
			G.showConfirmationDialog("Rename Column", msg, this);
			return true;
		} else if(itemId == R.id.menuDeleteColumn) {
			G.actionId = G.ACTION_DELETE_COLUMNS;
			G.resetSelections(G.columnNames.size());
			G.selectionCount = 0;
			String[] columns = new String[G.columnNames.size()];
			G.columnNames.toArray(columns);
			columnsDialog = new CustomDialogBuilder(G.mainActivity)
				.setTitle("Delete columns")
				.setMultiChoiceItems(columns, null, this)
				.setNegativeButton("Cancel", this)
				.setPositiveButton("Delete", this)
				.create();
			columnsDialog.show();
			return true;
		} else if(itemId == R.id.menuAddColumns) {
			G.actionId = G.ACTION_ADD_COLUMNS;
			showAddColumnDialog();
			return true;
		} else {
			G.g3EditText.showAsColumn();
		}
		
		return true;
	}
	
	
	/**
	 * After the database file is updated, reloads the table list and refreshes the views only when
	 * G.showSuccess returns true. A failed update changes nothing here.
	 */
	class UpdateCallback implements FilesUpdater.CallBackHandler {
		@Override
		public void onUpdateFinished() {
			G.databaseManager.getTables();
			if(G.showSuccess()) {
				refreshViews();
			}
		}

		@Override
		public void onUpdateFailed() {}
	}
	
	
	
	/**
	 * Cancel drops the pending action, and any other button runs proceed anyway.
	 */
	private class BackupFailedDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_NEGATIVE) {
				G.actionId = -1;
			} else {
				proceed();
			}
		}	
	}
}
