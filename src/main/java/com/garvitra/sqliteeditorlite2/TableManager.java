/*
 * Runs three table actions on the current database: adding a table, deleting tables and renaming a
 * table. The add and delete menu items set G.actionId and open a dialog. The add-table dialog
 * collects columns into a queue one page at a time. Each path ends in a confirmation dialog whose
 * positive button calls proceed. proceed runs the SQL that G.actionId selects, then hands
 * G.filesUpdater an UpdateCallback; if G.showSuccess() returns true, the callback reloads the
 * tables and calls refreshViews, which puts G.actionId back to -1. One instance listens to every
 * dialog, popup and view here, and onClick tells them apart by the button and the dialog.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds a table, deletes tables and renames a table. It is built in G's static block before G's
 * lists exist, so the constructor touches none of them.
 */
class TableManager implements DialogInterface.OnClickListener, PopupMenu.OnMenuItemClickListener,
	View.OnLongClickListener, MenuItem.OnMenuItemClickListener, DialogInterface.OnMultiChoiceClickListener,
	View.OnClickListener {

	/**
	 * Index into columnsQueue of the column the add-table views show. updateUi disables the arrow
	 * at each end, which keeps it within 0 to size-1.
	 */
	private int columnNumber;
	/**
	 * Name that refreshViews looks up to choose the table to select. addTable and renameTable set
	 * it, and deleteTables sets it to null so the lookup falls back to index 0.
	 */
	private String tableName;
	private final View view;
	private final EditText etTableName, etName, etDefaultValue, etCheck;
	private final Spinner spinnerTypes;
	private final CheckBox cbPkey, cbAutoInc, cbUnique, cbNotNull, cbDefault, cbCheck, cbCompositePkey,
		cbCompositeUnique;
	private final ImageView ivPrevious, ivNext;
	private final TextView tvColumnCount, tvCancel, tvColumnNumber, tvSave, tvAddMore;
	private final AlertDialog addTableDialog;
	/**
	 * Rebuilt on each delete menu click. onClick compares a dialog with it to tell its Delete
	 * button from the confirmation dialog's.
	 */
	private AlertDialog tablesDialog;
	/**
	 * showAddTableDialog clears it and adds one column, so it holds at least one column whenever
	 * updateUi indexes into it.
	 */
	private final List<QueuedColumn> columnsQueue;

	public TableManager() {
		view = G.layoutInflater.inflate(R.layout.add_table, null);
		etTableName = (EditText)view.findViewById(R.id.addTableEditTextTableName);
		etName = (EditText)view.findViewById(R.id.addTableEditTextName);
		spinnerTypes = (Spinner)view.findViewById(R.id.addTableSpinnerTypes);
		cbPkey = (CheckBox)view.findViewById(R.id.addTableCheckBoxPkey);
		cbAutoInc = (CheckBox)view.findViewById(R.id.addTableCheckBoxAutoInc);
		cbUnique = (CheckBox)view.findViewById(R.id.addTableCheckBoxUnique);
		cbNotNull = (CheckBox)view.findViewById(R.id.addTableCheckBoxNotNull);
		cbDefault = (CheckBox)view.findViewById(R.id.addTableCheckBoxDefault);
		etDefaultValue = (EditText)view.findViewById(R.id.addTableEditTextDefaultValue);
		cbCheck = (CheckBox)view.findViewById(R.id.addTableCheckBoxCheck);
		etCheck = (EditText)view.findViewById(R.id.addTableEditTextCheck);
		cbCompositePkey = (CheckBox)view.findViewById(R.id.addTableCheckBoxCompositePrimaryKey);
		cbCompositeUnique = (CheckBox)view.findViewById(R.id.addTableCheckBoxCompositeUnique1);
		ivPrevious = (ImageView)view.findViewById(R.id.addTableImageViewPrevious);
		ivNext = (ImageView)view.findViewById(R.id.addTableImageViewNext);
		tvColumnCount = (TextView)view.findViewById(R.id.addTableTextViewColumnQueueCount);
		tvCancel = (TextView)view.findViewById(R.id.addTableTextViewCancel);
		tvColumnNumber = (TextView)view.findViewById(R.id.addTableTextViewCurrentColumn);
		tvSave = (TextView)view.findViewById(R.id.addTableTextViewSave);
		tvAddMore = (TextView)view.findViewById(R.id.addTableTextViewAddMore);
		// Because the dialog is not cancelable, it closes only through the Cancel and Save text
		// views, and both dismiss it.
		addTableDialog = new CustomDialogBuilder(G.mainActivity)
			.setTitle("Add table")
			.setCancelable(false)
			.setView(view)
			.create();
		columnsQueue = new ArrayList<QueuedColumn>();
	}

	/**
	 * Columns checked for a composite key form one PRIMARY KEY(...) or UNIQUE(...) constraint of
	 * the table, after the column definitions.
	 */
	private final void addTable() {
		tableName = etTableName.getText().toString();
		List<String> definitions = new ArrayList<String>();
		List<String> compositePkey = new ArrayList<String>();
		List<String> compositeUnique = new ArrayList<String>();
		// For columns a and b that are both checked for a composite key, one PRIMARY KEY
		// constraint naming both is appended after all the column definitions.
		for(QueuedColumn column : columnsQueue) {
			definitions.add(column.getDefinition());
			if(column.compositePkey) {
				compositePkey.add(column.name);
			}
			if(column.compositeUnique) {
				compositeUnique.add(column.name);
			}
		}
		if(compositePkey.size() > 0) {
			definitions.add(String.format("PRIMARY KEY(%s)", G.getListAsString(compositePkey)));
		}
		if(compositeUnique.size() > 0) {
			definitions.add(String.format("UNIQUE(%s)", G.getListAsString(compositeUnique)));
		}
		// The name is double-quoted: ColumnManager's rebuilds drop double quotes from the stored
		// CREATE statement, and single ones would stay in it.
		String sql = String.format("CREATE TABLE %s.\"%s\" (%s)", G.databaseAliases.get(G.currentDatabaseIndex),
				tableName, G.getListAsString(definitions));
		// An SQLiteException thrown here reaches proceed, which resets G.actionId and shows the
		// message.
		G.database.execSQL(sql);
	}

	/**
	 * Each checked table is dropped on its own. A failure is logged and the rest go on.
	 */
	private final void deleteTables() {
		tableName = null;
		// G.selections is indexed in step with G.tables, so index i names the table at
		// G.tables[i].
		for(int i = 0; i < G.selections.size(); i++) {
			if(G.selections.get(i)) {
				String sql = String.format("DROP TABLE %s.'%s';", G.databaseAliases.get(G.currentDatabaseIndex),
						G.tables[i]);
				try {
					G.database.execSQL(sql);
				} catch(SQLException e) {
					// Errors collect in G.errorLog, which proceed clears before each action.
					G.errorLog.add(e.getMessage());
				}
			}
		}
	}

	private final void renameTable() {
		// The new name also becomes tableName, so refreshViews selects the renamed table.
		tableName = G.g3EditText.getText().toString();
		String sql = String.format("ALTER TABLE %s.'%s' RENAME TO '%s'", G.databaseAliases.get(G.currentDatabaseIndex),
				G.tables[G.currentTableIndex], tableName);
		G.database.execSQL(sql);
	}

	private final void doAction() {
		// Any other G.actionId value runs no SQL.
		switch(G.actionId) {
			case G.ACTION_ADD_TABLES:
				addTable();
				break;
			case G.ACTION_DELETE_TABLES:
				deleteTables();
				break;
			case G.ACTION_RENAME_TABLE:
				renameTable();
				break;
		}
	}

	/**
	 * Shows the renamed or added table, or the first one after tables were deleted.
	 */
	private final void refreshViews() {
		G.toggleCancelSaveMenu(false);
		G.g3EditText.hideIfShowing();

		// A null or missing name gives indexOf -1, and Math.max turns that into 0, the first
		// table.
		int nextSelectedIndex = Math.max(0, Arrays.asList(G.tables).indexOf(tableName));
		G.tablesAdapter.notifyDataSetChanged();

		// Selecting the position a Spinner already shows fires no selection event, so
		// onItemSelected is called directly to reload the shown table.
		if(G.spinnerTables.getSelectedItemPosition() == nextSelectedIndex) {
			G.tablesAdapter.onItemSelected(null, null, nextSelectedIndex, 0);
		} else {
			G.spinnerTables.setSelection(nextSelectedIndex, false);
		}

		FieldSearchManager.resetSearch();
		// A value of -1 means no action is pending, and onLongClick enables renaming only in that
		// state.
		G.actionId = -1;
	}

	private final void showAddTableDialog() {
		// The dialog and its views are built once in the constructor and reused, so the queue of
		// the previous add is dropped here.
		columnsQueue.clear();

		ivPrevious.setOnClickListener(this);
		ivNext.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		tvAddMore.setOnClickListener(this);
		spinnerTypes.setAdapter(new ArrayAdapter<String>(G.mainActivity,
				R.layout.textview_small, G.dataTypes));

		etTableName.setText(null);
		// The seeded empty column has type TEXT and no constraints, and updateUi then shows it as
		// column 1 of 1.
		columnsQueue.add(new QueuedColumn());
		columnNumber = 0;
		updateUi();
		addTableDialog.show();
	}

	private final void updateColumnsQueue() {
		// Copies the views into the column at columnNumber. Every caller runs it before changing
		// columnNumber or dismissing the dialog; otherwise the edits on the shown page would be
		// lost.
		QueuedColumn column = columnsQueue.get(columnNumber);
		column.name = etName.getText().toString();
		// The spinner's adapter is built on G.dataTypes, so a position maps back to the same
		// array.
		column.type = G.dataTypes[spinnerTypes.getSelectedItemPosition()];
		column.pkey = cbPkey.isChecked();
		column.autoInc = cbAutoInc.isChecked();
		column.unique = cbUnique.isChecked();
		column.notNull = cbNotNull.isChecked();
		column.hasDefault = cbDefault.isChecked();
		column.defaultValue = etDefaultValue.getText().toString();
		column.hasCheck = cbCheck.isChecked();
		column.check = etCheck.getText().toString();
		column.compositePkey = cbCompositePkey.isChecked();
		column.compositeUnique = cbCompositeUnique.isChecked();
	}

	private final void updateUi() {
		// For example, with column 0 of 3 shown, the views read "1" and "3", Previous is disabled
		// and Next is enabled.
		ivPrevious.setEnabled(columnNumber > 0);
		tvColumnNumber.setText("" + (columnNumber + 1));
		tvColumnCount.setText("" + columnsQueue.size());
		ivNext.setEnabled(columnNumber < columnsQueue.size() - 1);

		QueuedColumn column = columnsQueue.get(columnNumber);
		etName.setText(column.name);
		spinnerTypes.setSelection(Arrays.asList(G.dataTypes).indexOf(column.type));
		cbPkey.setChecked(column.pkey);
		cbAutoInc.setChecked(column.autoInc);
		cbUnique.setChecked(column.unique);
		cbNotNull.setChecked(column.notNull);
		cbDefault.setChecked(column.hasDefault);
		etDefaultValue.setText(column.defaultValue);
		cbCheck.setChecked(column.hasCheck);
		etCheck.setText(column.check);
		cbCompositePkey.setChecked(column.compositePkey);
		cbCompositeUnique.setChecked(column.compositeUnique);
	}

	private final void proceed() {
		G.errorLog.clear();

		try {
			doAction();
			// The files update starts only after doAction returns without an exception.
			UpdateCallback fileUpdateCallBack = new UpdateCallback();
			G.filesUpdater.updateDatabase(G.currentDatabaseIndex, fileUpdateCallBack);
		} catch(SQLiteException e) {
			G.actionId = -1;
			G.showErrorDialog(e.getMessage());
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button cancels the delete list or a confirmation. Add and delete clear
		// G.actionId here, while a pending rename keeps it.
		if(which == DialogInterface.BUTTON_NEGATIVE) {
			if(G.actionId == G.ACTION_DELETE_TABLES || G.actionId == G.ACTION_ADD_TABLES) {
				G.actionId = -1;
			}
		} else if(which == DialogInterface.BUTTON_NEUTRAL) {
			refreshViews();
		} else if(dialog == tablesDialog) {
			// A Delete click with nothing checked is treated as Cancel.
			if(G.selectionCount == 0) {
				onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				return;
			}

			// For a, b and c this gives "Delete tables <b>a</b>, <b>b</b> and <b>c</b>?".
			List<String> names = new ArrayList<String>();
			for(int i = 0; i < G.selections.size(); i++) {
				if(G.selections.get(i)) {
					names.add(String.format("<b>%s</b>", G.tables[i]));
				}
			}
			// A count above 0 means at least one selection is set, so names always has an element
			// to remove; a single table gives "Delete table <b>a</b>?".
			String last = names.remove(names.size() - 1);
			String message = names.size() > 0 ?
					String.format("Delete tables %s and %s?", G.getListAsString(names), last) :
					String.format("Delete table %s?", last);

			G.showConfirmationDialog("Delete Tables", message, this);
		} else if(dialog == G.confirmationDialog) {
			// Only the positive button is left at this point, so it runs the pending action.
			proceed();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		AlertDialog alertDialog = (AlertDialog)dialog;
		// Looks up the platform's alertTitle view id so the title can show the live count.
		int resId = G.mainActivity.getResources().getIdentifier("alertTitle", "id", "android");
		TextView tvTitle = (TextView)alertDialog.findViewById(resId);
		G.selections.set(which, Boolean.valueOf(isChecked));
		// Each toggle moves the count by one. Checking two tables and unchecking one gives "Delete
		// tables (1)".
		G.selectionCount = isChecked? ++G.selectionCount : --G.selectionCount;
		tvTitle.setText(String.format("Delete tables (%s)", G.selectionCount));
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if(viewId == R.id.addTableImageViewPrevious) {
			updateColumnsQueue();
			// Previous is enabled only above index 0, so columnNumber cannot go below 0.
			--columnNumber;
			updateUi();
		} else if(viewId == R.id.addTableImageViewNext) {
			updateColumnsQueue();
			++columnNumber;
			updateUi();
		} else if(viewId == R.id.addTableTextViewAddMore) {
			updateColumnsQueue();
			columnsQueue.add(new QueuedColumn());
			// The view moves to the newly added column, which is always the last one.
			columnNumber = columnsQueue.size() - 1;
			updateUi();
		} else if(viewId == R.id.addTableTextViewCancel) {
			G.actionId = -1;
			addTableDialog.dismiss();
		} else if(viewId == R.id.addTableTextViewSave) {
			// The last page's edits are stored before the confirmation; dismissing the dialog
			// leaves columnsQueue in place for addTable.
			updateColumnsQueue();
			addTableDialog.dismiss();

			// One column gives "column", and more give "columns".
			String temp = columnsQueue.size() > 1? "columns" : "column";
			String msg = String.format("Add table <b>%s</b> with %s %s?", etTableName.getText(),
					columnsQueue.size(), temp);

			G.showConfirmationDialog("Add Table", msg, this);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		PopupMenu popupMenu = new PopupMenu(G.mainActivity, view);
		// Renaming is disabled for these two table names and whenever another action is pending.
		boolean notASystemTable = !G.tables[G.currentTableIndex].equals("sqlite_sequence") &&
				!G.tables[G.currentTableIndex].equals("android_metadata");

		popupMenu.getMenu().add(0, R.id.menuRenameTable, 0, "Rename table")
			.setEnabled(G.actionId == -1 && notASystemTable);
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.show();
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// The Save item confirms a rename, using the name typed into G.g3EditText.
		if(itemId == R.id.menuSave) {
			String msg = String.format("Rename table <b>%s</b> to <b>%s</b>?", G.tables[G.currentTableIndex],
					G.g3EditText.getText());
			G.showConfirmationDialog("Rename Table", msg, this);
		} else if(itemId == R.id.menuDeleteTable) {
			G.actionId = G.ACTION_DELETE_TABLES;
			// Sized to G.tables so each checkbox index matches a table index.
			G.resetSelections(G.tables.length);
			tablesDialog = new CustomDialogBuilder(G.mainActivity)
				.setTitle("Delete tables")
				.setMultiChoiceItems(G.tables, null, this)
				.setNegativeButton("Cancel", this)
				.setPositiveButton("Delete", this)
				.create();
			tablesDialog.show();
		} else if(itemId == R.id.menuAddTable) {
			G.actionId = G.ACTION_ADD_TABLES;
			showAddTableDialog();
		} else if(itemId == R.id.menuRenameTable) {
			// Only shows the name editor; the SQL waits for the Save item and its confirmation.
			G.g3EditText.showAsTable();
		}
		return true;
	}

	/**
	 * One column of the add-table queue, as its views last showed it.
	 */
	private static class QueuedColumn {
		String name = "", type = "TEXT", defaultValue = "", check = "";
		boolean pkey, autoInc, unique, notNull, hasDefault, hasCheck, compositePkey, compositeUnique;

		/**
		 * A default value is quoted for TEXT and BLOB columns and written bare for the others.
		 */
		String getDefinition() {
			// For example, name note, type TEXT, NOT NULL and default it's give "note TEXT NOT
			// NULL DEFAULT 'it''s'". Doubling the single quote keeps the value inside the literal.
			String definition = name + " " + type;
			definition += pkey ? " PRIMARY KEY" : "";
			definition += autoInc ? " AUTOINCREMENT" : "";
			definition += unique ? " UNIQUE" : "";
			definition += notNull ? " NOT NULL" : "";
			if(hasDefault) {
				boolean quoted = type.equals("TEXT") || type.equals("BLOB");
				definition += " DEFAULT " + (quoted ? String.format("'%s'", defaultValue.replace("'", "''")) : defaultValue);
			}
			// The check expression is inserted exactly as typed.
			definition += hasCheck ? String.format(" CHECK(%s)", check) : "";
			return definition;
		}
	}

	class UpdateCallback implements FilesUpdater.CallBackHandler {
		@Override
		public void onUpdateFinished() {
			// G.tables is reloaded before refreshViews looks up the table to select.
			G.databaseManager.getTables();
			if(G.showSuccess()) {
				refreshViews();
			}
		}

		@Override
		public void onUpdateFailed() {}
	}
}
