/*
 * Main activity that starts the editor and routes the user's actions. onCreate builds the shared G
 * state, ensures the info database exists, then calls continueLoading, which asks for root,
 * prepares backup storage and the temp file, installs the layout and opens any database handed in
 * by the launching intent. Opening a file copies it into two temp files in turn and opens the
 * database through G.openFirstTempFile, after which displayDatabaseContents wires up the table
 * views. Menu and key handlers pass work to manager objects held in G. G.actionId is the shared
 * mode flag: -1 means idle, and any higher value disables most menus in onPrepareOptionsMenu.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.ActionBar;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import unnamed.LogCatBroadcaster;

public class UI extends Activity implements View.OnLayoutChangeListener {
	/**
	 * Set to the running instance in onCreate before anything else loads.
	 */
	static Activity activity;

	/**
	 * Runs from onCreate only while G.actionId is -1. The order matters: root mode, the backup
	 * preference, the backups database and the temp file all come before the layout is installed.
	 * If the temp file cannot be created, it returns before setContentView, so the main layout is
	 * never shown.
	 */
	static void continueLoading() {
		switch (RuntimeExecutor.requestRootAccess()) {
			case RuntimeExecutor.RESULT_STARTED :
				G.toast("Running as root");
				break;
			case RuntimeExecutor.RESULT_DENIED :
				G.toast("Root access denied. Will run in ordinary user mode");
				break;
			// The last case has no break and the switch has no default, so any other result shows
			// no toast.
			case RuntimeExecutor.RESULT_NOTROOTED :
				G.toast("Device is not rooted. Will run in ordinary user mode");
		}
		
		// The default is written only when the key is absent, so a value the user saved earlier is
		// kept.
		if (!G.prefs.contains("doBackup")) {
			G.prefs.edit().putBoolean("doBackup", true).commit();
		}
		
		// create backups info database if not existing
		assertBackupsInfoDatabaseExists();
		
		// ensure g3 temp file exists
		try {
			// createNewFile returns false without throwing when the file already exists, so a
			// later launch still continues.
			G.g3TempDatabaseFile.createNewFile();
		}
		catch (IOException e) {
			G.toast("failed to create temp file");
			return;
		}
		// Registers onLayoutChange on the root layout so the activity can tell when the soft
		// keyboard shrinks it.
		G.uiRelativeLayoutParent.addOnLayoutChangeListener((View.OnLayoutChangeListener) G.mainActivity);
		G.mainActivity.setContentView(G.uiRelativeLayoutParent);
		AdManager.initAds();
		// A data URI is present when the app is launched to open a file. Its path is validated as
		// SQLite before anything is copied.
		Uri uri = G.mainActivity.getIntent().getData();
		if (uri != null) {
			String path = uri.getPath();
			if (!RuntimeExecutor.isValidDatabase(path)) {
				G.toast("file is not an sqlite database");
				return;
			}
			G.selectedFile = new File(path);
			UI.openFileAsDatabaseIfValid(G.selectedFile);
			// The mode goes back to idle whether or not the open succeeded.
			G.actionId = -1;
			return;
		}
	}
	
	
	/**
	 * Posts KillProcessRunnable on G.handler, which closes the databases and cursors and then
	 * kills the process after the given delay in milliseconds.
	 */
	static void destroyDelayed(final long delay) {
		G.handler.postDelayed(new KillProcessRunnable(), delay);
	}
	
	/**
	 * Assert backups info database exists. Create if database file not existing
	 * */
	private static void assertBackupsInfoDatabaseExists() {
		try {
			// create backups database and tables (if backups database not existing)
			G.backupsDatabase = SQLiteDatabase.openOrCreateDatabase(G.g3BackupsInfoDatabase.getAbsolutePath(), null);
			// "if not exists" makes repeated launches harmless. The unique filePath column keeps
			// at most one backup record per original file. Any exception is only printed, so
			// G.backupsDatabase may be left unset after a failure.
			G.backupsDatabase.execSQL(
					new StringBuffer("create table if not exists backupsInfo(")
							.append("filePath text not null unique, backupPath text not null, ")
							.append("filePermission text not null, fileOwner text not null, ")
							.append("fileGroup text not null, lastModified text not null")
							.append(");")
							.toString()
			);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	
	
	/**
	 * Back is consumed in two ways: it closes the file browser if it is showing, otherwise it
	 * routes to the Exit item's handler. Enter in the row box jumps to a row. The box shows
	 * 1-based numbers, so typing "3" asks for index 2.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (G.fileBrowser.isVisible()) {
				G.fragmentManager
						.beginTransaction()
						.remove(G.fileBrowser)
						.commit();
			}
			else
				onOptionsItemSelected(G.menu.findItem(R.id.menuExit));
			return true;
		}
		else if (getCurrentFocus() == G.editTextCurrentRow && keyCode == KeyEvent.KEYCODE_ENTER) {
			try {
				int rowIndex = Integer.parseInt(G.editTextCurrentRow.getText().toString()) - 1;
				// An index beyond the cursor is not rejected here; displayCurrentTableRow falls
				// back to position -1.
				G.uiManager.displayCurrentTableRow(rowIndex);
			}
			catch (NumberFormatException e) {
				G.toast("invalid position");
			}
		}
		return false;
	}
	
	/**
	 * Existence is checked before opening because openOrCreateDatabase creates the file. The seed
	 * rows are therefore written only on first creation. That seeding adds three info settings and
	 * ten empty history slots.
	 */
	private void assertInfoDbExists() {
		if (!G.g3BackupsDirectory.isDirectory()) {
			G.g3BackupsDirectory.mkdirs();
		}
		boolean infoDbFileExists = G.g3InfoDbFile.exists();
		G.infoDatabase = SQLiteDatabase.openOrCreateDatabase(G.g3InfoDbFile.getAbsolutePath(), null);
		if (!infoDbFileExists) {
			G.infoDatabase.execSQL("create table info(id integer primary key, name text not null, value text);");
			// add last update date
			G.infoDatabase.execSQL("insert into info(name, value) values('lastUpdateDate', '0');");
			// add version codes
			G.infoDatabase.execSQL("insert into info(name, value) values('latestVersionCode', '0');");
			G.infoDatabase.execSQL("insert into info(name, value) values('code', '45');");
			// add history
			G.infoDatabase.execSQL("create table history(id integer primary key, path string);");
			// The history table gets exactly ten placeholder rows with null paths.
			for (int index=0; index<10; index++)
				G.infoDatabase.execSQL("insert into history(path) values(null);");
		}
	}
	
	/**
	 * Closes the open database and cursor first, then the backups cursor and database. Null checks
	 * let it run even if loading stopped early.
	 */
	static void closeResources() {
		// close database
		G.closeDatabaseIfNotNull();
		// close cursor
		G.closeCursorIfNotNull();
		// close backups info cursor
		if (G.backupsCursor != null) G.backupsCursor.close();
		// close backups info database
		if (G.backupsDatabase != null) G.backupsDatabase.close();
	}
	
	/**
	 * Requires G.selectedFile and an opened database. Calling setSelection(0) when position 0 is
	 * already selected would not fire the listener, so in that case onItemSelected is called
	 * directly to reload the first database.
	 */
	static void displayDatabaseContents() {
		String path = G.selectedFile.getAbsolutePath();
		// toggle cancel/save menu
		G.toggleCancelSaveMenu(false);
		// refresh databases spinner
		G.databasesAdapter.notifyDataSetChanged();
		if (G.spinnerDatabases.getSelectedItemPosition() == 0)
			G.databasesAdapter.onItemSelected(null, null, 0, 0);
		else
			G.spinnerDatabases.setSelection(0);
		// display path
		G.textViewCurrentPath.setText(path);
		// display table contents
		if (G.linearLayoutTable.getParent() == null) {
			// add table layout
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ABOVE, R.id.uiAdViewParent);
			// add table layout to ui layout
			G.uiRelativeLayoutParent.addView(G.linearLayoutTable, params);
			// enable table long clicking
			G.spinnerTables.setOnLongClickListener(G.tableManager);
			G.spinnerDatabases.setOnLongClickListener(G.uiManager);
		}
		
		G.actionId = -1;
		G.imageViewSearch.setVisibility(View.VISIBLE);
		
		// update history
		HistoryManager.updateHistory();
	}
	
	/**
	 * Bound from the layout as a click handler. Going past the last row makes
	 * displayCurrentTableRow fall back to -1, but refreshNavigatorButtons disables Next at the
	 * last row.
	 */
	public void nextRow(View view) {
		G.uiManager.displayCurrentTableRow(G.currentRowIndex + 1);

	}
		
	public void previousRow(View view) {
		G.uiManager.displayCurrentTableRow(G.currentRowIndex - 1);
	}
	
	/**
	 * Copies the file to temp databases and opens it, then displays its contents
	 * */
	static final boolean openFileAsDatabaseIfValid(File file) {
		// Copies the chosen file into G.g3TempDatabaseFile, then into g3TempDatabase1 in the
		// backups folder. It resets G.tempDatabases to that single file and opens it. Each failing
		// step shows error code 1, 2 or 3 and returns false. Codes 2 and 3 also remove the table
		// layout so stale contents are not shown. It returns true only after every step succeeds
		// and the contents are displayed.
		G.imageViewSearch.setVisibility(View.INVISIBLE);
		G.actionId = -1;
		// make copy of database file
		if (!RuntimeExecutor.copyFile(file, G.g3TempDatabaseFile)) {
			G.showErrorDialog("error code 1");
			return false;
		}
		// save new copy to temp database file
		String path = G.g3BackupsDirectory + File.separator + "g3TempDatabase1";
		File tempDatabaseFile1 = new File(path);
		// A failure to create the file is ignored here; the copy that follows reports it as error
		// code 2.
		try { tempDatabaseFile1.createNewFile(); } catch (IOException e1) { }
		G.tempDatabases.clear();
		G.tempDatabases.add(tempDatabaseFile1);
		if (!RuntimeExecutor.copyFile(G.g3TempDatabaseFile, tempDatabaseFile1)) {
			G.showErrorDialog("error code 2");
			G.uiRelativeLayoutParent.removeView(G.linearLayoutTable);
			return false;
		}
		// open temp database
		if (!G.openFirstTempFile()) {
			G.showErrorDialog("error code 3");
			G.uiRelativeLayoutParent.removeView(G.linearLayoutTable);
			return false;
		}
		// reset database aliases & paths
		G.databaseAliases.clear();
		G.databaseAliases.add("main");
		G.databasePaths.clear();
		G.databasePaths.add(file);
		// set selected file
		G.selectedFile = file;
		// display file contents
		UI.displayDatabaseContents();
		return true;
	}
	
	/**
	 * G is constructed before the action bar is set, because the custom view comes from
	 * G.hsvCurrentPathParent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Broadcast log cat
		LogCatBroadcaster.start(this);
		
		UI.activity = this;
		
		// instantiate global variables
		new G();
		
		// set custom action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(G.hsvCurrentPathParent);

		super.onCreate(savedInstanceState);
		// create info database if not existing
		assertInfoDbExists();
		// if not coming from another activity, continue loading
		if (G.actionId == -1)
			UI.continueLoading();
	}
	
	/**
	 * Customize the action bar
	 * */
	@SuppressWarnings("deprecation")
	void customizeActionBar() {
		// Finds the platform's action bar subtitle view by resource name. A repeat limit of -1
		// makes the marquee scroll forever, and setSelected(true) is what starts it.
		TextView actionBarSubtitleView = (TextView) getWindow()
				.getDecorView()
				.findViewById(
						getResources().getIdentifier(
								"action_bar_subtitle", "id", "android")
				);
		actionBarSubtitleView.setTextSize(G.textSizes[0]);
		actionBarSubtitleView.setText(null);
		actionBarSubtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		actionBarSubtitleView.setFocusable(true);
		actionBarSubtitleView.setMarqueeRepeatLimit(-1);
		actionBarSubtitleView.setSelected(true);
	}

	/**
	 * Binds each add and delete item to the row, column or table manager that performs it. The
	 * menu is kept in G.menu so other classes can change items later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		int itemId;
		
		// delete menu items
		itemId = R.id.menuDeleteRow;
		MenuItem menuDeleteRow = menu.findItem(itemId);
		menuDeleteRow.setOnMenuItemClickListener(G.rowManager);
		
		itemId = R.id.menuDeleteColumn;
		MenuItem menuDeleteColumn = menu.findItem(itemId);
		menuDeleteColumn.setOnMenuItemClickListener(G.columnManager);
		
		itemId = R.id.menuDeleteTable;
		MenuItem menuDeleteTable = menu.findItem(itemId);
		menuDeleteTable.setOnMenuItemClickListener(G.tableManager);
		
		
		// add menu items
		itemId = R.id.menuAddRows;
		MenuItem menuAddRows = menu.findItem(itemId);
		menuAddRows.setOnMenuItemClickListener(G.rowManager);
		
		itemId = R.id.menuAddColumns;
		MenuItem menuAddColumns = menu.findItem(itemId);
		menuAddColumns.setOnMenuItemClickListener(G.columnManager);
		
		itemId = R.id.menuAddTable;
		MenuItem menuAddTable = menu.findItem(itemId);
		menuAddTable.setOnMenuItemClickListener(G.tableManager);
		
		// add copy columns submenu
		itemId = R.id.menuCopyColumns;
		MenuItem menuCopyColumns = menu.findItem(itemId);
		menuCopyColumns.setOnMenuItemClickListener(new CopyColumnsManager());

		G.menu = menu;
		// If a database was opened before the menu existed, the cancel/save items are put into
		// their non-editing state now.
		if (G.database != null) G.toggleCancelSaveMenu(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Adjust the ui when soft input shows up or hides
	 * */
	@Override
	public void onLayoutChange(
			View v,
			int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom
	)
	{
		// The first layout pass, when oldBottom is 0, records the full height. Later, a smaller
		// bottom means the keyboard is up. For example, with a recorded height of 1800 a bottom of
		// 1000 sets softInputShowing to true.
		if (oldBottom == 0)
			G.parentHeight = bottom;
		G.softInputShowing = bottom < G.parentHeight;
		
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The database check is evaluated first, so G.tables is read only when a database is open.
		// sqlite_sequence is SQLite's internal autoincrement table, and row and column edits are
		// disabled for it.
		boolean isSequenceTable = G.database != null && G.tables[G.currentTableIndex].equals("sqlite_sequence");
		
		if (item.getItemId() == R.id.menuDelete) {
			G.menu.findItem(R.id.menuDeleteRow).setEnabled(
					!isSequenceTable && G.cursor.getCount() > 0);
			G.menu.findItem(R.id.menuDeleteColumn).setEnabled(!isSequenceTable);
		}
		else if (item.getItemId() == R.id.menuAdd) {
			G.menu.findItem(R.id.menuAddRows).setEnabled(!isSequenceTable);
			G.menu.findItem(R.id.menuAddColumns).setEnabled(!isSequenceTable);
		}
		else if (item.getItemId() == R.id.menuSearchDatabase) {
			G.menu.findItem(R.id.menuSearchInternalStorage)
					.setEnabled(G.internalStorage != null);
			G.menu.findItem(R.id.menuSearchExternalStorage)
					.setEnabled(G.externalStorage != null);
			G.menu.findItem(R.id.menuLastSearchResult)
					.setEnabled(G.searchDatabaseManager.hasLastResult());
		}
		else if (item.getItemId() == R.id.menuCreate) {
			// Records which purpose the shared file browser is opened for before adding it.
			G.actionId = G.ACTION_CREATE_DATABASE;
			// start a file browser
			G.fragmentManager
					.beginTransaction()
					.add(R.id.uiRelativeLayoutParent, G.fileBrowser)
					.commit();
		}
		else if (item.getItemId() == R.id.menuSearchByBrowsing) {
			G.actionId = G.ACTION_OPEN_DATABASE;
			// start a file browser
			G.fragmentManager
					.beginTransaction()
					.add(R.id.uiRelativeLayoutParent, G.fileBrowser)
					.commit();
		}
		else if (item.getItemId() == R.id.menuSearchInternalStorage) {
			G.searchDatabaseManager.startSearchIn(G.internalStorage);
		}
		else if (item.getItemId() == R.id.menuSearchExternalStorage) {
			G.searchDatabaseManager.startSearchIn(G.externalStorage);
		}
		else if (item.getItemId() == R.id.menuSearchByApplication) {
			G.searchDatabaseManager.showInstalledApplications();
		}
		else if (item.getItemId() == R.id.menuLastSearchResult) {
			G.searchDatabaseManager.displayDatabasesFound();
		}
		else if (item.getItemId() == R.id.menuHistory) {
			new HistoryManager().showHistory();
		}
		else if (item.getItemId() == R.id.menuCancel) {
			// Cancel leaves edit mode. It puts the tables spinner back as the first child row if
			// editing removed it, then reloads the current row from the database to discard
			// unsaved field text.
			G.toggleCancelSaveMenu(false);
			G.rowManager.hideSelectorIfShowing();
			G.g3EditText.hideIfShowing();
			
			// add the tables spinner back to the tables linear layout
			if (G.spinnerTables.getParent() == null) {
				LinearLayout linearLayout = (LinearLayout) G.linearLayoutTable.getChildAt(0);
				linearLayout.addView(G.spinnerTables);
			}
			
			// enable the tables spinner
			G.spinnerTables.setEnabled(true);
			
			// update the ui with the original value of the database
			G.uiManager.displayTableRow(G.currentTableIndex, G.currentRowIndex);
			
			G.actionId = -1;
		}
		else if (item.getItemId() == R.id.menuCommandPrompt) {
			G.databaseManager.showCommandPrompt();
		}
		else if (item.getItemId() == R.id.menuBackupManager) {
			G.backupManager.show();
		}
		else if (item.getItemId() == R.id.menuTableSql) {
			G.showMessageDialog(
					"Table sql",
					G.tableSql,
					null
			);
		}
		else if (item.getItemId() == R.id.menuAttachDatabase) {
			G.actionId = G.ACTION_ATTACH_DATABASE;
			// start a file browser
			G.fragmentManager
					.beginTransaction()
					.add(R.id.uiRelativeLayoutParent, G.fileBrowser)
					.commit();
		}
		else if (item.getItemId() == R.id.menuUpgrade) {
			new UpgradeManager().showUpgradeDetails();
		}
		else if (item.getItemId() == R.id.menuHelp) {
			if (G.helpAndAboutDialog == null)
				G.helpAndAboutDialog = new HelpAndAbout();
			G.helpAndAboutDialog.showHelp();
		}
		else if (item.getItemId() == R.id.menuAbout) {
			if (G.helpAndAboutDialog == null)
				G.helpAndAboutDialog = new HelpAndAbout();
			G.helpAndAboutDialog.showAbout();
		}
		else if (item.getItemId() == R.id.menuExit) {
			G.exitManager.showExitDialog();
		}
		return super.onOptionsItemSelected(item);
	}
	

		/**
		 * Any G.actionId above -1 counts as an action in progress. The misc group also needs an
		 * open database.
		 */
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			boolean working = G.actionId > -1;
			
			menu.findItem(R.id.menuSearchDatabase).setEnabled(!working);
			menu.findItem(R.id.menuCreate).setEnabled(!working);
			menu.setGroupEnabled(R.id.menuGroupMisc, G.database != null && !working);
			menu.findItem(R.id.menuBackupManager).setEnabled(!working);
			
			menu.findItem(R.id.menuHelp).setEnabled(!working);
			menu.findItem(R.id.menuAbout).setEnabled(!working);

			
			return super.onPrepareOptionsMenu(menu);
		}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Closes resources before killing its own process, which ends the app.
	 */
	static class KillProcessRunnable implements Runnable {
		public void run() {
			UI.closeResources();
			Process.killProcess(Process.myPid());
			G.mainActivity.finish();
		}
	}
	
	/**
	 * Displays the previous search result in a field
	 * Bound views to this method are statically created in the UI layout
	 * */
	public void showPreviousSearchField(View view) {
		// The index is moved before the result is shown, so the shared FieldSearchManager index
		// and the display stay in step.
		FieldSearchManager.resultCurrentIndex--;
		FieldSearchManager.showSearchResult(FieldSearchManager.resultCurrentIndex);
	}
	
	/**
	 * Displays the next search result in a field
	 * Bound views to this method are statically created in the UI layout
	 * */
	public void showNextSearchField(View view) {
		FieldSearchManager.resultCurrentIndex++;
		FieldSearchManager.showSearchResult(FieldSearchManager.resultCurrentIndex);
	}
}
