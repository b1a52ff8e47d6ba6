/*
 * Manages the open database and its attached copies, loading table names, column details and row
 * cursors for the selected schema into shared state in G, and runs a command prompt dialog for
 * free-form SQL. Attaching goes through askUserForAlias, which remembers the chosen file and shows
 * an alias dialog; its listener copies the file into the backups directory, attaches the copy
 * under the alias and appends to G's database lists. Table loading runs getTables, then
 * getTableInfo, which must set G.tableSql before it calls getCursor. Dialog clicks dispatch on
 * G.actionId; after a change G.filesUpdater writes the files back and a callback refreshes views
 * or reports the result. G.actionId returns to -1 once an action finishes or fails.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

import org.jsoup.helper.StringUtil;

class DatabaseManager
	implements View.OnClickListener, DialogInterface.OnClickListener,
	View.OnLayoutChangeListener
{
	/**
	 * The command prompt layout, inflated once here and reused by every showCommandPrompt.
	 */
	private final View view;
	private final EditText editTextSql;
	/**
	 * Gets one result row per executed command and keeps them for the dialog's lifetime.
	 */
	private final LinearLayout linearLayoutResults;
	private AlertDialog commandPrompt;
	/**
	 * Set by askUserForAlias and read by the attach listener through G.databaseManager.
	 */
	private File selectedFile;
	
	/**
	 * Serves both the Cancel and Attach buttons of one alias dialog.
	 */
	class AttachAliasClickListener implements View.OnClickListener
	{
		private final TextView cancelButton;
		private final AlertDialog dialog;
		private final EditText editText;
		
		AttachAliasClickListener(TextView cancelButton, AlertDialog dialog, EditText editText)
		{
			this.cancelButton = cancelButton;
			this.dialog = dialog;
			this.editText = editText;
		}
		
		@Override
		public void onClick(View clickedView)
		{
			if (clickedView == cancelButton)
			{
				// Cancel clears the pending action before closing.
				G.actionId = -1;
				dialog.dismiss();
			}
			else
			{
				Editable alias = editText.getText();
				
				// A numeric alias such as "123" is refused; any other text is placed in the ATTACH
				// statement exactly as typed.
				if (StringUtil.isNumeric(alias.toString()))
				{
					G.toast("invalid alias");
					return;
				}
				
				// The copy is numbered by the temp database count plus one: with two already, it
				// is g3TempDatabase3.
				final String fileName = String.format("g3TempDatabase%s", G.tempDatabases.size() + 1);
				String tempPath = G.g3BackupsDirectory + File.separator + fileName;
				File temp = new File(tempPath);
				String tempDatabasePath = temp.getAbsolutePath();
				
				try
				{
					// The copy is what gets attached; the original file's path is recorded in
					// G.databasePaths.
					RuntimeExecutor.copyFile(G.databaseManager.selectedFile, temp);
					G.database.execSQL(String.format("attach database '%s' as %s;",
						tempDatabasePath, alias));
					dialog.dismiss();
					G.toast("database attached as " + alias);
					// The alias, path and temp file are appended only after the ATTACH succeeded.
					G.databaseAliases.add(alias.toString());
					G.databasePaths.add(G.databaseManager.selectedFile);
					G.tempDatabases.add(temp);
					G.databasesAdapter.notifyDataSetChanged();
					// The new alias is last in the list, so it becomes the selected database.
					G.spinnerDatabases.setSelection(G.databaseAliases.size() - 1, true);
				}
				catch (SQLiteException e)
				{
					// A failed attach deletes its copy, so no unattached temp file is left behind.
					RuntimeExecutor.deleteFile(temp);
					G.showErrorDialog("failed to attach database:\n" + e.getMessage());
				}
				// Reached after both success and failure; a refused alias returns earlier and
				// keeps the action pending.
				G.actionId = -1;
			}
		}
	}
	
	final void askUserForAlias (File selectedFile)
	{
		this.selectedFile = selectedFile;
		View view = G.layoutInflater.inflate(R.layout.edittext_alert_dialog, null);
		EditText editText = (EditText) view.findViewById(R.id.edittextAlertDialogEditText);
		TextView cancelButton = (TextView) view.findViewById(R.id.edittextAlertDialogTextView1);
		TextView attachButton = (TextView) view.findViewById(R.id.edittextAlertDialogTextView2);
		// The suggested alias is the name up to its first dot, so "shop.backup.db" gives "shop"; a
		// name without a dot is used whole.
		final int extIndex = selectedFile.getName().indexOf(".");
		
		if (extIndex == -1)
		{
			editText.setText(selectedFile.getName());
		}
		else
		{
			editText.setText(selectedFile.getName().substring(0, extIndex));
		}
		attachButton.setText("attach");
		
		AlertDialog dialog = new CustomDialogBuilder(G.mainActivity).setView(view)
			.setMessage("Enter alias for this database").create();
		AttachAliasClickListener clickListener =
			new AttachAliasClickListener(cancelButton, dialog, editText);
		cancelButton.setOnClickListener(clickListener);
		attachButton.setOnClickListener(clickListener);
		dialog.show();
	}
	
	public DatabaseManager()
	{
		view = G.layoutInflater.inflate(R.layout.command_prompt, null);
		editTextSql = (EditText) view.findViewById(R.id.commandPromptEditTextCommandBox);
		linearLayoutResults = (LinearLayout) view.findViewById(R.id.commandPromptLinearLayoutResultParent);
		commandPrompt = new AlertDialog.Builder(G.mainActivity).
			setView(view).setCancelable(false).setTitle("Command Prompt").setNeutralButton("Done", this).
			create();
	}
	
	private final void proceed ()
	{
		ProceedCallback callback = new ProceedCallback();
		// Asks G.filesUpdater to update database 0 and refreshes the views once it finishes.
		G.filesUpdater.updateDatabase(0, callback);
	}
	
	final void showCommandPrompt ()
	{
		// Removed first, so opening the prompt again does not add the listener twice.
		linearLayoutResults.removeOnLayoutChangeListener(this);
		linearLayoutResults.addOnLayoutChangeListener(this);
		view.findViewById(R.id.commandPromptButtonExecute).setOnClickListener(G.databaseManager);
		commandPrompt.show();
		commandPrompt.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(G.textSizes[3]);
	}
	
	class ProceedCallback implements FilesUpdater.CallBackHandler
	{
		@Override
		public void onUpdateFinished()
		{
			G.showSuccess();
			refreshViews();
		}
		
		/**
		 * On failure nothing is refreshed.
		 */
		@Override
		public void onUpdateFailed()
		{
			
		}
	}
	
	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// Scrolls the results to their last row each time the layout changes, so the newest result
		// stays in view.
		LinearLayout layout = (LinearLayout) view;
		View lastChild = layout.getChildAt(layout.getChildCount() - 1);
		try
		{
			((ScrollView) layout.getParent()).scrollTo(0, (int)(lastChild.getY()));
		}
		catch (NullPointerException e)
		{
			// no result rows yet
		}
	}
	
	final void getCursor (String tableName)
	{
		// Tables declared WITHOUT ROWID, in any case, have no rowid column, so only * is selected.
		G.cursorContainsRowId = !(G.tableSql.toUpperCase().matches("(?s).*WITHOUT\\s+ROWID.*"));
		// The table name is single-quoted with inner quotes doubled, so O'Brien becomes
		// 'O''Brien'; the alias goes in unquoted.
		String format = "SELECT %s FROM %s.'%s';";
		// With rowid selected, cursor column 0 is the rowid and the table's columns start at 1.
		String columns = G.cursorContainsRowId ? "rowid, *" : "*";
		G.cursor = G.database.rawQuery(String.format(format, columns,
			G.databaseAliases.get(G.currentDatabaseIndex), tableName.replace("'", "''")), null);
	}
	
	final void getTableInfo(int tableIndex)
	{
		final String tableName = G.tables[tableIndex];
		String rawQuery = String.format("SELECT sql FROM %s.sqlite_master "
			+ "WHERE type='table' AND name=?;",
			G.databaseAliases.get(G.currentDatabaseIndex));
		Cursor cursor = G.database.rawQuery(rawQuery, new String[] {tableName});
		// The table's row is expected to exist in sqlite_master.
		cursor.moveToFirst();
		G.tableSql = cursor.getString(0);
		cursor.close();
		
		// The previous G.cursor is closed before getCursor replaces it.
		G.closeCursorIfNotNull();
		cursor = G.database.rawQuery(String.format("PRAGMA %s.table_info('%s');",
			G.databaseAliases.get(G.currentDatabaseIndex),
			G.tables[tableIndex].replace("'", "''")), null);
		G.columnNames.clear();
		G.columnTypes.clear();
		G.pKeyColumns.clear();
		
		// In table_info rows, column 1 is the name, 2 the declared type and 5 the pk position (0
		// for a column outside the key). The indices of every key column are kept.
		for (int i = 0; i < cursor.getCount(); i++)
		{
			cursor.moveToPosition(i);
			String name = cursor.getString(1);
			G.columnNames.add(name);
			G.columnTypes.add(cursor.getString(2));
			
			// In a composite key every column with a positive pk value is recorded by its position
			// i.
			if (cursor.getInt(5) > 0)
			{
				G.pKeyColumns.add(i);
			}
		}
		cursor.close();
		// Called last, because getCursor tests the G.tableSql set above.
		getCursor(tableName);
	}
	
	final void getTables()
	{
		// After this, G.cursor holds the table-name result until getTableInfo closes it.
		G.closeCursorIfNotNull();
		
		G.cursor = G.database.rawQuery(String.format("SELECT name FROM %s.sqlite_master "
			+ "WHERE type='table';", G.databaseAliases.get(G.currentDatabaseIndex)), null);
		final int numTables;
		G.tables = new String[numTables = G.cursor.getCount()];
		
		for (int	i = 0; i < numTables; i++)
		{
			G.cursor.moveToPosition(i);
			G.tables[i] = G.cursor.getString(0);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The neutral button is the prompt's Done button; other buttons come from dialogs whose
		// purpose is read from G.actionId.
		switch (which)
		{
			case AlertDialog.BUTTON_NEUTRAL :
				refreshViews();
				break;
			default :
				switch (G.actionId)
				{
					case G.ACTION_SET_VERSION :
					{
						if (which == AlertDialog.BUTTON_POSITIVE)
						{
							G.errorLog.clear();
						
							try
							{
								// Text that is not an integer, such as an empty box, throws
								// NumberFormatException and is shown as an error.
								G.database.setVersion(Integer.parseInt(
									G.g3EditText.getText().toString()));
								proceed();
							}
							catch (SQLiteException | NumberFormatException e)
							{
								G.actionId = -1;
								G.showErrorDialog(e.getMessage());
							}
						}
						break;
					}
					case G.ACTION_EXECUTE_COMPLEX_COMMAND :
					{
						if (which == AlertDialog.BUTTON_POSITIVE)
						{
							executeCommand();
						}
						else
						{
							G.actionId = -1;
						}
						break;
					}
					// Any other pending action is ignored.
					default :
						return;
				}
		}
	}
	
	private final void refreshViews()
	{
		// The in-place editor is hidden before the tables reload, while G.actionId still says
		// where its removed view belongs.
		G.toggleCancelSaveMenu(false);
		G.g3EditText.hideIfShowing();
		getTables();
		G.tablesAdapter.notifyDataSetChanged();
		// The table selection always resets to the first table after a refresh. Selecting the
		// position the spinner already shows would not notify its listener, so the handler is
		// called directly.
		if (G.spinnerTables.getSelectedItemPosition() == 0)
			G.tablesAdapter.onItemSelected(null, null, 0, 0);
		else
			G.spinnerTables.setSelection(0, true);
		FieldSearchManager.resetSearch();
		G.actionId = -1;
	}
	
	@Override
	public void onClick (View clickedView)
	{
		// The Execute button in the prompt runs the box's command directly.
		G.actionId = G.ACTION_EXECUTE_COMPLEX_COMMAND;
		executeCommand();
	}
	
	private final void executeCommand ()
	{
		// A semicolon is always appended, so "SELECT 1" becomes "SELECT 1;".
		String sql = String.format("%s;", editTextSql.getText());
		String attachCommand = "attach database ";
		
		if (sql.indexOf(attachCommand) != -1 ||
			(sql.indexOf((attachCommand.toUpperCase())) != -1))
		{
			
		}
		try
		{
			// After the statement succeeds, every database file is written back and the outcome is
			// reported by ExecuteCallback; an SQL error is shown in the result list at once.
			G.database.execSQL(sql);
			ExecuteCallback callback = new ExecuteCallback();
			G.filesUpdater.updateAllDatabases(callback);
		}
		catch (SQLiteException e)
		{
			displayResult(String.format("failed:  %s", e.getMessage()));
		}
	}
	
	class ExecuteCallback implements FilesUpdater.CallBackHandler
	{
		@Override
		public void onUpdateFinished()
		{
			displayResult("Done");
		}
		
		@Override
		public void onUpdateFailed()
		{
			displayResult("Failed to save changes");
		}
	}
	
	private void displayResult (String result)
	{
		// Each result row shows the command box's current text next to the result.
		View view = G.layoutInflater.inflate(R.layout.command_result, null);
		((TextView) view.findViewById(R.id.commandResultTextViewCommand)).setText(
			editTextSql.getText());
		((TextView) view.findViewById(R.id.commandResultTextViewResult)).setText(result);
		linearLayoutResults.addView(view);
		G.actionId = -1;
	}
}
