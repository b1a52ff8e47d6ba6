/*
 * Drives the three row actions on the current table: adding rows through a dialog that holds
 * several pending rows, saving edits to the shown row, and deleting rows checked in a selection
 * bar. G.actionId records which action is pending; menu clicks set it, and the positive button of
 * the confirmation dialog runs proceed, which dispatches on it through doAction to build and run
 * SQL on G.database. proceed then asks G.filesUpdater to write the database, and on success
 * refreshViews reloads the table and sets actionId back to -1. In the add dialog, rowsqueue and
 * the on-screen fields are kept in step: updateRowsQueue copies fields into the current row and
 * updateFieldsUi copies a row back, so every move between rows must save before it loads. addCount
 * and deleteCount cap added rows and checked rows at 8 for the life of this object.
 */
package com.garvitra.sqliteeditorlite2;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RowManager implements DialogInterface.OnClickListener, MenuItem.OnMenuItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	private final View parent;
	private final Button buttonShowSql;
	private final LinearLayout linearLayoutRowParent;
	private final ImageView imageViewPrevious;
	private final TextView textViewRowQueueNumber;
	private final TextView textViewRowQueueCount;
	private final ImageView imageViewNext;
	private final TextView textViewCancel;
	private final TextView textViewSave;
	private final TextView textViewAddMore;
	/**
	 * Built once with setCancelable(false), so the back key cannot close it; only the Cancel and
	 * Save views dismiss it.
	 */
	private final AlertDialog alertDialog;
	
	/**
	 * One String[] per pending row, indexed by column; its entries start null and are filled when
	 * the user leaves that row.
	 */
	private final List<String[]> rowsqueue;
	/**
	 * Index into rowsqueue of the row whose values are in the fields, from 0 to size - 1.
	 */
	private int rowQueueNumber;
	
	/**
	 * Counts the row made when the dialog opens plus each Add more; nothing in this class resets
	 * it.
	 */
	private int addCount;
	/**
	 * Counts each check of a single row's box; unchecking does not lower it.
	 */
	private int deleteCount;
	
	/** A number as SQL writes it, e.g. 12, -3.5 or 1e6; a typed value of any other form is text and is quoted. */
	private static final String NUMBER = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?";
	
	public RowManager() {
		
		parent = G.layoutInflater.inflate(R.layout.add_rows, null);
		
		buttonShowSql = (Button) parent.findViewById(R.id.uiAddRowButtonShowSql);
		
		linearLayoutRowParent = (LinearLayout) parent.findViewById(R.id.uiAddrowLinearLayoutRowParent);
		imageViewPrevious = (ImageView) parent.findViewById(R.id.uiAddRowImageViewPrevious);
		textViewRowQueueNumber = (TextView) parent.findViewById(R.id.uiAddRowTextViewCurrentRow);
		textViewRowQueueCount = (TextView) parent.findViewById(R.id.uiAddRowTextViewRowQueueCount);
		imageViewNext = (ImageView) parent.findViewById(R.id.uiAddRowImageViewNext);
		textViewCancel = (TextView) parent.findViewById(R.id.uiAddRowTextViewCancel);
		textViewSave = (TextView) parent.findViewById(R.id.uiAddRowTextViewSave);
		textViewAddMore = (TextView) parent.findViewById(R.id.uiAddRowTextViewAddMore);
		
		alertDialog = new CustomDialogBuilder(G.mainActivity)
				.setView(parent)
				.setTitle("Add rows")
				.setCancelable(false)
				.create();
		
		rowsqueue = new ArrayList<String[]>();
		
	}
	
	private final void proceed() {
		
		// Cleared first so messages from an earlier run do not mix with this one.
		G.errorLog.clear();
		
		try {
			
			doAction();
			
			// Reached only if doAction threw no SQLiteException; add and delete runs that logged
			// errors still get here and are written.
			UpdateCallback callback = new UpdateCallback();
			G.filesUpdater.updateDatabase(G.currentDatabaseIndex, callback);
			
		} catch (SQLiteException e) {
			// saveRowChanges lets its execSQL error through, so a failed update lands here and
			// skips the database write; the add and delete paths log their errors instead.
			G.showMessageDialog("Encountered error", e.getMessage(), this);
		}

		
	}
	
	private final void addNewRowToQueue() {
		// Length equals the column count, so index j in the array matches column j and field j.
		String[] emptyrow = new String[G.columnNames.size()];
		rowsqueue.add(emptyrow);
	}
	
	
	private final void deleteSelectedRows() {
		
		Boolean isChecked;
		String sql;
		
		for (int i = 0; i < G.selections.size(); i++) {
			
			isChecked = G.selections.get(i);

			if (isChecked) {
				
				// The cursor is put on row i before the WHERE clause is built for that row's
				// DELETE.
				G.cursor.moveToPosition(i);

				sql = String.format("DELETE FROM %s.'%s' WHERE %s;", G.databaseAliases.get(G.currentDatabaseIndex), G.tables[G.currentTableIndex], G.getWhereClause());
				
				
				try {
					
					G.database.execSQL(sql);
				
				} catch (SQLiteException e) {
					// A failing row is logged and the loop goes on to the rest.
					G.errorLog.add(e.getMessage());
				}
			}
		}
	}
	
	private final void doAction() {
		
		switch (G.actionId) {
		
		case G.ACTION_UPDATE_ROW:
			saveRowChanges();
			break;
		case G.ACTION_DELETE_ROWS:
			deleteSelectedRows();
			break;
		case G.ACTION_ADD_ROWS:
			saveNewRows();
			break;
		// Any other actionId, including -1, runs no SQL, but proceed still requests the database
		// write.
		default:;
			
		}
		
	}
	
	/**
	 * Hides the row selector if it is showing and restores
	 * the long-click listeners on the column labels.
	 */
	final void hideSelectorIfShowing() {
		
		if (G.linearLayoutSelector.getParent() != null) {
			
			G.spinnerTables.setEnabled(true);
			
			// Listeners are detached before unchecking so these setChecked calls do not run
			// onCheckedChanged and change G.selections or G.selectionCount.
			G.checkBoxSelect.setOnCheckedChangeListener(null);
			G.checkBoxSelectAll.setOnCheckedChangeListener(null);
			
			G.checkBoxSelect.setChecked(false);
			G.checkBoxSelectAll.setChecked(false);
			
			G.linearLayoutTable.removeView(G.linearLayoutSelector);
			
			// Restores the label long-click handler that showSelector removed.
			for (int i = 0; i < G.linearLayoutRowParent.getChildCount(); i++) {
				G.linearLayoutRowParent
				.getChildAt(i)
				.findViewById(R.id.columnFieldTextViewColumn)
				.setOnLongClickListener(G.columnManager);
			}
		}
	}
	
	final int getRowQueueCount() {
		return rowsqueue.size();
	}
	
	/**
	 * Returns the screen to its idle state after an action; setting actionId to -1 at the end
	 * marks that no action is pending.
	 */
	private final void refreshViews() {
		
		G.toggleCancelSaveMenu(false);
		
		hideSelectorIfShowing();
		
		G.g3EditText.enableViews(true);
		
		G.tablesAdapter.onItemSelected(null, null, G.currentTableIndex, 0);
		
		FieldSearchManager.resetSearch();
		
		G.actionId = -1;
	}
	
	private final void saveNewRows() {
		
		G.errorLog.clear();
		
		String sql;
		
		String columns;
		String values;
		
		String[] rowvalues;
		String value;
		String columnType;
		boolean firstcolumn;

		// Each queued row becomes its own INSERT; a failing row is logged and the others still
		// run.
		for (int i = 0; i < rowsqueue.size(); i++) {
			
			columns = "";
			values = "";
			
			rowvalues = rowsqueue.get(i);
			
			firstcolumn = true;
			
			for (int j = 0; j < rowvalues.length; j++) {
				
				// Empty fields are left out of both lists, so those columns take their defaults;
				// firstcolumn puts a comma before every item but the first.
				if (rowvalues[j].length() > 0) {
					
					if (!firstcolumn) {
						columns = columns + ", ";
						values = values + ", ";
					} else {
						firstcolumn = false;
					}
					
					columns = columns +  G.quoteName(G.columnNames.get(j));
					
					value = rowvalues[j];
					
					columnType = G.columnTypes.get(j);
					
					// Example: "12" in an INTEGER column stays 12, "12" in a TEXT column becomes
					// '12', and O'Neil becomes 'O''Neil', since quotes are doubled.
					if (columnType.equalsIgnoreCase("TEXT") || columnType.equalsIgnoreCase("STRING") || columnType.contains("varchar") || columnType.contains("VARCHAR") || columnType.equalsIgnoreCase("blob") || !value.matches(NUMBER)) {
						value = String.format("'%s'", value.replace("'", "''"));
					} 
					
					values = values + value;
					
				}
				
			}
			
			sql = String.format("INSERT INTO %s.'%s'(%s) VALUES(%s);", G.databaseAliases.get(G.currentDatabaseIndex), G.tables[G.currentTableIndex], columns, values);
			
			// A row left all empty takes every column's default.
			if (columns.length() == 0) {
				// The statement built above would have empty parentheses, which SQLite's INSERT
				// syntax does not accept.
				sql = String.format("INSERT INTO %s.'%s' DEFAULT VALUES;", G.databaseAliases.get(G.currentDatabaseIndex), G.tables[G.currentTableIndex]);
			}
			
			try {
				
				G.database.execSQL(sql);
			
			} catch (SQLException e) { 
				G.errorLog.add(e.getMessage());
			}
		
		}
		
		
		
	}
	
	
	/**
	 * Builds one UPDATE from the fields in G.linearLayoutRowParent, matching child i to column i,
	 * and limits it with G.getWhereClause().
	 */
	private final void saveRowChanges() {
		String sql = String.format("UPDATE %s.'%s' SET ", G.databaseAliases.get(G.currentDatabaseIndex), G.tables[G.currentTableIndex]);
		
		String columnType;
		boolean firstcolumn = true;
		
		for (int i = 0; i < G.columnNames.size(); i++) {
			
			columnType = G.columnTypes.get(i);
			
			// Blob columns never enter the SET list, so their content is left unchanged.
			if (columnType.equalsIgnoreCase("blob"))
				continue;
			
			LinearLayout layoutColumn = (LinearLayout) G.linearLayoutRowParent.getChildAt(i);
			EditText edittextField = (EditText) layoutColumn.findViewById(R.id.columnFieldEditTextField);
			
			String value = edittextField.getText().toString();
			
			// Only an empty field gives SQL NULL; the typed word null is never a NUMBER match, so
			// it is always quoted as text.
			if (value.length() == 0) {
				value = "null";
			} else {
				
				// Unlike saveNewRows, INTEGER columns are quoted here: "42" becomes '42', while
				// "3.5" in a REAL column stays 3.5 and "x" becomes 'x'.
				if (columnType.equalsIgnoreCase("TEXT") || columnType.equalsIgnoreCase("STRING") || columnType.contains("varchar") || columnType.contains("VARCHAR") || columnType.equalsIgnoreCase("INTEGER") || !value.matches(NUMBER)) {
					value = String.format("'%s'", value.replace("'", "''"));
				}
				
			}
			
			if (!firstcolumn) {
				sql =  sql + ", ";
			} else {
				firstcolumn = false;
			}
			
			sql +=  G.quoteName(G.columnNames.get(i)) + "=" + value;
		}
		
		sql = sql +  " WHERE " + G.getWhereClause() + ";";
		
		
		// No catch here; the exception reaches proceed, which shows it and skips the database
		// write.
		G.database.execSQL(sql);
		
		
	}
	
	
	/**
	 * Opens the add dialog for the current table with one empty row, rebuilding a label and a
	 * field per column.
	 */
	private final void showAddRowUI() {
		
		buttonShowSql.setOnClickListener(this);
		
		textViewCancel.setOnClickListener(this);
		textViewAddMore.setOnClickListener(this);
		textViewSave.setOnClickListener(this);
		
		imageViewPrevious.setOnClickListener(this);
		imageViewNext.setOnClickListener(this);		
		
		// Earlier rows left from a cancelled dialog are dropped here.
		rowsqueue.clear();
		
		addNewRowToQueue(); // add one for row queue
		
		rowQueueNumber = 0;
		
		View view;
		TextView textViewColumn;
		TextView textViewColumnValue;
		
		EditText edittextField;
		
		linearLayoutRowParent.removeAllViews();
		int numberOfColumns = G.columnNames.size();

		EditText focusableField = null;
		
		for (int i = 0; i < numberOfColumns; i++) {
			view = G.layoutInflater.inflate(R.layout.column_field, null);
			
			textViewColumn = (TextView) view.findViewById(R.id.columnFieldTextViewColumn);
			textViewColumnValue = (EditText) view.findViewById(R.id.columnFieldEditTextField);
			
			textViewColumn.setText(G.columnNames.get(i));
			// The column's type is shown as the field hint.
			textViewColumnValue.setHint(G.columnTypes.get(i));
			
			if (i == 0) {
				
				edittextField = (EditText) view.findViewById(R.id.columnFieldEditTextField);				
				focusableField = edittextField;
				
				edittextField.setPadding(0, 10, 0, 0);
				
			}
			
			linearLayoutRowParent.addView(view);
			
		}
		
		
		updateFieldsUi();
		
		// Opening the dialog counts as one row toward the limit of 8.
		addCount++;
		
		alertDialog.show();
		
		if (focusableField != null) {
			focusableField.requestFocus();
		}
		
		G.showSoftInput();
		
		
		
	}
	
	/**
	 * Shows the row selection bar for delete mode, with every selection cleared.
	 */
	private final void showSelector() {
		
		G.resetSelections(G.cursor.getCount());
		
		G.spinnerTables.setEnabled(false);
		
		G.linearLayoutTable.addView(G.linearLayoutSelector, 2);
		
		// Starts one screen width to the left; animating x to 0 over 450 ms slides it in.
		float x = 0 - G.displayMetrics.widthPixels;
		G.linearLayoutSelector.setX(x);
		
		float[] params = {0};
		ObjectAnimator animator = ObjectAnimator.ofFloat(G.linearLayoutSelector, "x", params).setDuration(450);
		animator.start();
		
		G.checkBoxSelectAll.setOnCheckedChangeListener(this);
		G.checkBoxSelect.setOnCheckedChangeListener(this);
		
		View view;
		
		// While selecting, labels lose their long-click and fields lose the G.uiManager text
		// watcher; hideSelectorIfShowing restores only the long-click.
		for (int i = 0; i < G.linearLayoutRowParent.getChildCount(); i++) {
			view = G.linearLayoutRowParent.getChildAt(i);
			view.findViewById(R.id.columnFieldTextViewColumn).setOnLongClickListener(null);
			
			((EditText) view.findViewById(R.id.columnFieldEditTextField)).removeTextChangedListener(G.uiManager);
			
		}
		
	}
	
	/**
	 * Example: with 3 rows and rowQueueNumber 2, it shows "3" of "3", Previous enabled and Next
	 * disabled, which keeps navigation inside the queue.
	 */
	private final void updateFieldsUi() {
		
		String[] rowvalues = rowsqueue.get(rowQueueNumber);
		
		EditText edittextField;
		String value;
		
		for (int i = 0; i < rowvalues.length; i++) {			
			edittextField = ((EditText) linearLayoutRowParent.getChildAt(i).findViewById(R.id.columnFieldEditTextField));			
			value = rowvalues[i];
			edittextField.setText(value);			
		}
		
		imageViewPrevious.setEnabled(rowQueueNumber > 0);
		textViewRowQueueNumber.setText("" + (rowQueueNumber + 1));
		textViewRowQueueCount.setText("" + rowsqueue.size());
		imageViewNext.setEnabled(rowQueueNumber < rowsqueue.size() - 1);
		
		
	}
	
	/**
	 * Writes into the array held in rowsqueue in place; must run before rowQueueNumber changes, or
	 * the next updateFieldsUi overwrites unsaved edits.
	 */
	private final void updateRowsQueue() {
		
		String[] rowvalues = rowsqueue.get(rowQueueNumber);
		
		EditText edittextField;
		String value;
		
		for (int i = 0; i < linearLayoutRowParent.getChildCount(); i++) {
			edittextField = ((EditText) linearLayoutRowParent.getChildAt(i).findViewById(R.id.columnFieldEditTextField));			
			value = edittextField.getText().toString();
			rowvalues[i] = value;
		}
		

	}
	
	private final void addMore() {
		
		// Example: opening sets addCount to 1, seven Add more clicks bring it to 8, and the ninth
		// is refused.
		if (addCount >= 8) {
			
			G.showErrorDialog("Lite version can only add upto 8 rows per app launch");
			
			return;
		}
		
		updateRowsQueue();
		addNewRowToQueue();
		// Moves to the new last row so the user fills it next.
		rowQueueNumber = rowsqueue.size() - 1;
		updateFieldsUi();
		
		addCount++;
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if (buttonView.getId() == R.id.selectModeCheckBoxSelect) {
			
			if (isChecked) {
				
				// Checked rows past 8 are refused; the box is unchecked with its listener detached
				// so the revert does not re-enter this method.
				if (deleteCount >= 8) {
					G.showErrorDialog("Lite version can only delete upto 8 rows per app launch");
					
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(false);
					buttonView.setOnCheckedChangeListener(this);
					
					return;
					
				}
				
				deleteCount++;
				
			}
			
			// Records the check for G.currentRowIndex and moves G.selectionCount up or down by
			// one.
			G.selections.set(G.currentRowIndex, isChecked);
			
			G.selectionCount = isChecked ? ++G.selectionCount : --G.selectionCount;
			G.textViewRowSelectionCount.setText(String.format("(%s)", G.selectionCount));
			
		} else {
			
			// Any other button is treated as select-all, refused when the table has 8 or more
			// rows.
			if (isChecked && G.selections.size() >= 8) {
				
				G.showErrorDialog("Lite version can only delete upto 8 rows per app launch");
				
				buttonView.setOnCheckedChangeListener(null);
				buttonView.setChecked(false);
				buttonView.setOnCheckedChangeListener(this);
				
				return;
				
			}
			
			Collections.fill(G.selections, isChecked);
			
			G.selectionCount = isChecked ? G.selections.size() : 0;
			G.textViewRowSelectionCount.setText(String.format("(%s)", G.selectionCount));
			// Mirrors the state onto the single-row box without firing its handler, which would
			// change the counts again.
			G.checkBoxSelect.setOnCheckedChangeListener(null);
			G.checkBoxSelect.setChecked(isChecked);
			G.checkBoxSelect.setOnCheckedChangeListener(this);
			
		}
		
		
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Negative leaves add mode, neutral resets the screen, and any other button runs the
		// pending action.
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			
			if (G.actionId == G.ACTION_ADD_ROWS) {
				//Creation mode, user cancelled
				
				G.actionId = -1;
			}
			
		} else {
			
			if (which == DialogInterface.BUTTON_NEUTRAL) {
				refreshViews();
			} else {
				
				proceed();
				
				
			}
			
			
		}
		
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		if (id == R.id.uiAddRowButtonShowSql) {
			
			
			AlertDialog dialog = new AlertDialog.Builder(G.mainActivity).setMessage("").create();
			dialog.setMessage(G.tableSql);
			
			dialog.show();
			
		} else if (id == R.id.uiAddRowImageViewPrevious) {
			
			// Previous and Next save the shown row first; updateFieldsUi disables them at the
			// ends, so the index stays in range.
			updateRowsQueue();
			rowQueueNumber = rowQueueNumber - 1;
			updateFieldsUi();
			
			
		} else if (id == R.id.uiAddRowImageViewNext) {
			
			updateRowsQueue();
			rowQueueNumber = rowQueueNumber + 1;
			updateFieldsUi();
			
			
		} else if (id == R.id.uiAddRowTextViewCancel) {
			
			// Pending rows are left in rowsqueue until showAddRowUI clears them on the next open.
			G.actionId = -1;
			
			alertDialog.dismiss();
			
		} else if (id == R.id.uiAddRowTextViewAddMore) {
			addMore();			
		} else if (id == R.id.uiAddRowTextViewSave) {
			// The shown row is saved here, since only moving away had saved it.
			updateRowsQueue();
			alertDialog.dismiss();
			
			final String noun = rowsqueue.size() > 1 ? "rows" : "row";
			
			// The confirmation's positive button reaches onClick(DialogInterface), which runs
			// proceed and so saveNewRows.
			G.showConfirmationDialog("Add Rows", String.format("Add <b>%s</b> %s?", rowsqueue.size(), noun), this);
		}
		
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		int id = item.getItemId();
		
		if (id == R.id.menuSave) {
			
			String message = null;
			String title = null;
			
			switch (G.actionId) {
			
			case G.ACTION_UPDATE_ROW:
				title = "Update Row";
				message = "Save row changes?";
				break;
			case G.ACTION_DELETE_ROWS:
				
				// With nothing selected the click is consumed and no dialog is shown.
				if (G.selectionCount == 0) {
					return true;
				}
				
				title = "Delete Rows";
				
				final String noun = G.selectionCount > 1 ? "rows" : "row";
				
				message = String.format("Delete %s %s?", G.selectionCount, noun);
				
				break;
			}
			
			G.showConfirmationDialog(title, message, this);
			
			
		} else if (id == R.id.menuDeleteRow) {
			
			G.actionId = G.ACTION_DELETE_ROWS;
			
			// The save item is relabelled and routed to this listener for delete mode.
			G.menu.findItem(R.id.menuSave).setTitle("delete").setOnMenuItemClickListener(this);	
			
			G.toggleCancelSaveMenu(true);
			
			showSelector();
			
			
		} else if (id == R.id.menuAddRows) {
			
			if (addCount >= 8) {
				G.showErrorDialog("Lite version can only add upto 8 rows per app launch");
				// Returning false leaves the click unconsumed when the limit is reached.
				return false;
			}
		
			G.actionId = G.ACTION_ADD_ROWS;
			showAddRowUI();
		}
		
		return true;
	}
	
	/**
	 * Runs after G.filesUpdater finishes writing the database.
	 */
	class UpdateCallback implements FilesUpdater.CallBackHandler {

		@Override
		public void onUpdateFinished() {
			// Reloads the table list before the screen is reset.
			G.databaseManager.getTables();
			
			// The screen returns to idle only when G.showSuccess() returns true.
			if (G.showSuccess()) {
				refreshViews();
			}
		}

		@Override
		public void onUpdateFailed() {
			
		}
		
	}
	
	/**
	 * Same as onClick(DialogInterface) but with no neutral case: negative leaves add mode and any
	 * other button runs proceed again.
	 */
	class BackupFailedDialogListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				
				if (G.actionId == G.ACTION_ADD_ROWS) {
					//Creation mode, user cancelled
					
					G.actionId = -1;
				}
				
			} else {
				
				proceed();
				
			}
			
		}

		
	}
	

}
