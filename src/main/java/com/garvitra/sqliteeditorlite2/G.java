/*
 * Keeps the app's shared state in static fields: the open database and cursor, the current table's
 * column and key lists, the current indexes, the inflated views, reusable dialogs and manager
 * objects. The two static initializers build all of this from UI.activity, so that activity must
 * be set before G is first used. The constructor then attaches the managers and adapters as
 * listeners on those views. The helper methods close the database and clear the table view, build
 * a WHERE condition for the current row, and show dialogs and toasts. They also count finished
 * actions and schedule a relaunch of the app once a limit of eight is passed.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class G {

	/* important collections and arrays*/
	static final List<File> tempDatabases;
	static final List<File> databasePaths;
	/**
	 * Indexed like the cursor's columns: getWhereClause looks up a name here with the same index
	 * it uses to read the cursor.
	 */
	static final List<String> columnNames;
	static final List<String> columnTypes;
	static final List<String> databaseAliases;
	/**
	 * Cursor column indexes of the primary-key columns, which getWhereClause reads only when the
	 * cursor has no rowid column.
	 */
	static final List<Integer> pKeyColumns;
	static final List<String> errorLog;
	/**
	 * One flag per row; resetSelections refills it with false for a given row count and zeroes
	 * selectionCount.
	 */
	static final List<Boolean> selections;
	/**
	 * Loaded from the data_types string-array resource.
	 */
	static final String[] dataTypes;
	static String[] tables;
	/**
	 * Four text sizes per screen-size class; the static initializer points textSizes at one of
	 * these arrays, and leaves it null for any other size class.
	 */
	static final int[] smallScreenTextSizes = new int[]{13, 14, 15, 16};
	static final int[] normalScreenTextSizes = new int[]{13, 14, 16, 17};
	static final int[] largeScreenTextSizes = new int[]{16, 18, 20, 22};
	static final int[] xLargeScreenTextSizes = new int[]{18, 22, 26, 28};
	static int[] textSizes;
	static int screenSizeCategory;

	/* path to the device's standard storages*/
	static final String internalStoragePath;
	static final String externalStoragePath;
	static final File internalStorage;
	static final File externalStorage;

	/* database file variables*/
	static SQLiteDatabase database;
	static final String g3TempDatabaseName = "g3TempDatabase";
	/**
	 * Lives inside the backups directory, e.g. <backups dir>/g3TempDatabase.
	 */
	static final String g3TempDatabasePath;
	static final File g3TempDatabaseFile;
	/**
	 * When true, column 0 of cursor holds the rowid and getWhereClause matches rows by it alone.
	 */
	static boolean cursorContainsRowId;
	/**
	 * closeCursorIfNotNull closes it but leaves the field set, so a non-null cursor may already be
	 * closed.
	 */
	static Cursor cursor;
	static String tableSql;

	/* other useful variables*/
	static int currentDatabaseIndex;
	/**
	 * closeDatabase resets the table, row and column indexes to 0, although currentColumnIndex
	 * starts at -1.
	 */
	static int currentTableIndex;
	static int currentRowIndex;
	static int currentColumnIndex;
	/**
	 * A one-slot array, created empty in the second static block.
	 */
	static final InputFilter[] inputFilters;

	/* boolean variables*/
	static boolean softInputShowing;
	static boolean selectedFileIsDirectory;

	/* UI variables*/
	static final DisplayMetrics displayMetrics;
	static Menu menu;
	static HelpAndAbout helpAndAboutDialog;
	static AdView adView;
	static AdView adView2;
	static InterstitialAd interstitialAd;
	static Cursor infoCursor;
	static SQLiteDatabase infoDatabase;
	static Cursor backupsCursor;
	static SQLiteDatabase backupsDatabase;
	static final File g3InfoDbFile;
	static final File g3BackupsInfoDatabase;
	static final File g3BackupsDirectory;

	/* ids of latest action performed by the user*/
	static int actionId;
	static int currentRowId;

	/* temp. action queue help*/
	static int successCount;
	/**
	 * Running total of completed actions; once it passes eight, showSuccess or
	 * showDetailedErrorDialog schedules a relaunch.
	 */
	static int actionCount;
	/**
	 * Rows or items the user has selected; the delete summaries take their counts from it.
	 */
	static int selectionCount;
	static int parentHeight;

	/* 
	 * ids of actions the app can perform:
	 * */
	static final int ACTION_UPDATE_ROW = 0;
	static final int ACTION_RENAME_COLUMN = 1;
	static final int ACTION_RENAME_TABLE = 2;
	static final int ACTION_DELETE_ROWS = 3;
	static final int ACTION_DELETE_COLUMNS = 4;
	static final int ACTION_DELETE_TABLES = 5;
	static final int ACTION_ADD_ROWS = 6;
	static final int ACTION_ADD_COLUMNS = 7;
	static final int ACTION_ADD_TABLES = 8;
	static final int ACTION_DELETE_BACKUP = 9;
	static final int ACTION_RESTORE_BACKUP = 10;
	static final int ACTION_SET_VERSION = 11;
	static final int ACTION_EXECUTE_COMPLEX_COMMAND = 12;
	static final int ACTION_COPY_COLUMNS = 13;
	static final int ACTION_OPEN_DATABASE = 14;
	static final int ACTION_CREATE_DATABASE = 15;
	static final int ACTION_SAVE_BLOB = 16;
	static final int ACTION_ATTACH_DATABASE = 17;


	/* main UI classes*/
	static final Activity mainActivity;
	static final LayoutInflater layoutInflater;
	static final RelativeLayout uiRelativeLayoutParent;
	static final LinearLayout linearLayoutTable;
	static final Spinner spinnerDatabases;
	static final Spinner spinnerTables;
	static final ScrollView scrollViewTable;
	static final LinearLayout linearLayoutRowParent;
	static final LinearLayout linearLayoutNavigator;
	static final View hsvCurrentPathParent;
	static final TextView textViewCurrentPath;

	/* search box UI classes*/
	static final EditText editTextSearchBox;
	static final CheckBox checkBoxSearchNull;
	static final ImageView imageViewSearch;

	/* navigation UI classes*/
	static final ImageView imageViewPrevious;
	static final EditText editTextCurrentRow;
	static final TextView textViewSlash;
	static final TextView textViewRowCount;
	static final ImageView imageViewNext;

	/* select mode UI classes*/
	static final LinearLayout linearLayoutSelector;
	static final TextView textViewRowSelectionCount;
	static final CheckBox checkBoxSelectAll;
	static final CheckBox checkBoxSelect;

	/* unique classes and containers*/
	static final CustomEditText g3EditText;
	static final TextView textViewSearchResultCurrentIndex;
	static final Button buttonSearchResultPrevious;
	static final Button buttonSearchResultNext;

	/* dialogs*/
	static final AlertDialog errorDialog;
	static final AlertDialog confirmationDialog;
	static final AlertDialog messageDialog;

	/* other helper classes*/
	static final FragmentManager fragmentManager;
	static final FileBrowser fileBrowser;
	static final Adapters.DatabasesAdapter databasesAdapter;
	static final Adapters.TablesAdapter tablesAdapter;
	static final UserInterfaceManager uiManager;
	static final RowManager rowManager;
	static final ColumnManager columnManager;
	static final TableManager tableManager;
	static final DatabaseManager databaseManager;
	static final FilesUpdater filesUpdater;
	static final InputMethodManager inputMethodManager;
	static final ExitManager exitManager;
	static final SharedPreferences prefs;
	static final FieldSearchManager fieldSearchManager;
	static final SearchDatabaseManager searchDatabaseManager;
	static final BackupManager backupManager;

	/**
	 * Read and set outside the methods of G.
	 */
	static File selectedFile;

	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that first loads G.
	 */
	static final Handler handler;

	static {

		// Must be the first step: every view, resource and service below comes from this activity.
		mainActivity = UI.activity;
		// Keeps only the size bits of screenLayout; for example, a normal-size phone yields
		// SCREENLAYOUT_SIZE_NORMAL and gets the sizes 13, 14, 16 and 17.
		screenSizeCategory = mainActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenSizeCategory) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			textSizes = smallScreenTextSizes;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			textSizes = normalScreenTextSizes;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			textSizes = largeScreenTextSizes;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			textSizes = xLargeScreenTextSizes;
			break;
		}

		displayMetrics = mainActivity.getResources().getDisplayMetrics();
		layoutInflater = mainActivity.getLayoutInflater();

		/* inflate the layouts and look up their child views*/
		uiRelativeLayoutParent = (RelativeLayout) layoutInflater.inflate(R.layout.ui, null);
		linearLayoutTable = (LinearLayout) layoutInflater.inflate(R.layout.table, uiRelativeLayoutParent, false);
		spinnerDatabases = (Spinner) linearLayoutTable.findViewById(R.id.tableSpinnerDatabases);
		spinnerTables = (Spinner) linearLayoutTable.findViewById(R.id.tableSpinnerTables);
		scrollViewTable = (ScrollView) linearLayoutTable.findViewById(R.id.tableScrollView);
		// The scroll view's single child is the container that holds the row views, which
		// closeDatabase empties.
		linearLayoutRowParent = (LinearLayout) scrollViewTable.getChildAt(0);
		linearLayoutNavigator = (LinearLayout) linearLayoutTable.findViewById(R.id.tableLinearLayoutNavigator);
		hsvCurrentPathParent = layoutInflater.inflate(R.layout.current_file, null);
		textViewCurrentPath = (TextView) hsvCurrentPathParent.findViewById(R.id.currentFileTextView);

		editTextSearchBox = (EditText) linearLayoutNavigator.findViewById(R.id.tableEditTextSearchBox);
		checkBoxSearchNull = (CheckBox) linearLayoutNavigator.findViewById(R.id.tableCheckboxNull);
		imageViewSearch = (ImageView) linearLayoutNavigator.findViewById(R.id.tableImageViewSearch);

		imageViewPrevious = (ImageView) linearLayoutNavigator.findViewById(R.id.tableImageViewPrevious);
		editTextCurrentRow = (EditText) linearLayoutNavigator.findViewById(R.id.tableEditTextCurrentRow);
		textViewSlash = (TextView) linearLayoutNavigator.findViewById(R.id.tableTextViewSlash);
		textViewRowCount = (TextView) linearLayoutNavigator.findViewById(R.id.tableTextViewRowCount);
		imageViewNext = (ImageView) linearLayoutNavigator.findViewById(R.id.tableImageViewNext);

		// Inflated against the table layout only for layout params; it is not attached here.
		linearLayoutSelector = (LinearLayout) layoutInflater.inflate(R.layout.select_mode, linearLayoutTable, false); 

		textViewRowSelectionCount = (TextView) linearLayoutSelector.findViewById(R.id.selectModeTextViewSelectionCount);
		checkBoxSelectAll = (CheckBox) linearLayoutSelector.findViewById(R.id.selectModeCheckBoxSelectAll);
		checkBoxSelect = (CheckBox) linearLayoutSelector.findViewById(R.id.selectModeCheckBoxSelect);

		g3EditText = new CustomEditText(mainActivity);

		textViewSearchResultCurrentIndex = (TextView) linearLayoutNavigator.findViewById(R.id.tableTextViewSearchPanelCurrentIndex);
		buttonSearchResultPrevious = (Button) linearLayoutNavigator.findViewById(R.id.tableButtonPreviousSearchResult);
		buttonSearchResultNext = (Button) linearLayoutNavigator.findViewById(R.id.tableButtonNextSearchResult);

		// Each dialog is built once with blank text and made non-cancelable, so it closes only
		// through a button; the show methods overwrite its title, message and buttons before each
		// use.
		errorDialog = new CustomDialogBuilder(mainActivity)
				.setMessage("")
				.setNeutralButton("Okay", null)
				.setCancelable(false)
				.create();

		confirmationDialog = new CustomDialogBuilder(mainActivity)
				.setTitle("")
				.setMessage("")
				.setCancelable(false)
				.setNegativeButton("", null)
				.setPositiveButton("", null)
				.create();

		messageDialog = new CustomDialogBuilder(mainActivity)
				.setTitle("")
				.setMessage("")
				.setCancelable(false)
				.setNeutralButton("Okay", null)
				.create();


		fragmentManager = mainActivity.getFragmentManager();
		fileBrowser = new FileBrowser();
		databasesAdapter = new Adapters.DatabasesAdapter();
		tablesAdapter = new Adapters.TablesAdapter();
		uiManager = new UserInterfaceManager();
		rowManager = new RowManager();
		columnManager = new ColumnManager();
		tableManager = new TableManager();
		databaseManager = new DatabaseManager();
		filesUpdater = new FilesUpdater();
		exitManager = new ExitManager();
		fieldSearchManager = new FieldSearchManager();
		searchDatabaseManager = new SearchDatabaseManager();
		backupManager = new BackupManager();

		// Either variable can be absent, which is why both File fields are built only when the
		// path is non-null.
		internalStoragePath = System.getenv("EXTERNAL_STORAGE");
		externalStoragePath = System.getenv("SECONDARY_STORAGE");
		internalStorage = internalStoragePath != null ? new File(internalStoragePath) : null;
		externalStorage = externalStoragePath != null ? new File(externalStoragePath) : null;

		// The primary external storage path plus a hidden .SQLiteEditor folder, e.g.
		// /sdcard/.SQLiteEditor when storage is at /sdcard.
		g3BackupsDirectory = new File(String.format("%s%s.SQLiteEditor", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator));
		// Concatenating the File uses its path string, giving <backups dir>/g3TempDatabase.
		g3TempDatabasePath = g3BackupsDirectory + File.separator + g3TempDatabaseName;
		g3TempDatabaseFile = new File(g3TempDatabasePath);

		// info.db and backupsInfo.db sit next to the temp database in the same backups directory.
		final String g3InfoDbPath = g3BackupsDirectory.getAbsolutePath() + File.separator + "info.db";
		g3InfoDbFile = new File(g3InfoDbPath);
		inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Private preferences file named "prefs", shared by the whole app through this field.
		prefs = mainActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		final String g3BackupsInfoDatabasePath = g3BackupsDirectory.getAbsolutePath() + File.separator + "backupsInfo.db";
		g3BackupsInfoDatabase = new File(g3BackupsInfoDatabasePath);

		dataTypes = mainActivity.getResources().getStringArray(R.array.data_types);
		handler = new Handler();

	}

	/* instantiate what needs to be instantiated*/
	static {
		// Java runs static blocks in textual order, so these lists are still null while the first
		// block runs, including while the managers are constructed there.
		inputFilters = new InputFilter[1];
		databaseAliases = new ArrayList<String>();
		columnNames = new ArrayList<String>();
		columnTypes = new ArrayList<String>();
		errorLog = new ArrayList<String>();
		tempDatabases = new ArrayList<File>();
		databasePaths = new ArrayList<File>();
		pKeyColumns = new ArrayList<Integer>();
		selections = new ArrayList<Boolean>();

		// -1 marks "no column" and "no action" until one is chosen.
		currentColumnIndex = -1;
		actionId = -1;
		currentRowId = -1;
	}

	/**
	 * setAdapter and the set...Listener calls replace earlier values. addTextChangedListener and
	 * addOnLayoutChangeListener append, so each further G() adds another copy of those two
	 * listeners.
	 */
	G() {
		checkBoxSearchNull.setOnCheckedChangeListener(fieldSearchManager);
		editTextCurrentRow.setOnEditorActionListener(CustomEditText.editorActionListener);
		editTextSearchBox.setOnEditorActionListener(CustomEditText.editorActionListener);
		editTextSearchBox.addTextChangedListener(fieldSearchManager);
		spinnerDatabases.setAdapter(databasesAdapter);
		spinnerDatabases.setOnItemSelectedListener(databasesAdapter);
		spinnerTables.setAdapter(tablesAdapter);
		spinnerTables.setOnItemSelectedListener(tablesAdapter);
		textViewCurrentPath.addOnLayoutChangeListener(new HorizontalScrollOnLayoutChangeListener());
		imageViewSearch.setOnClickListener(fieldSearchManager);
	}

	static void closeCursorIfNotNull() {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Nulling the field after closing makes repeated calls harmless and lets openFirstTempFile put
	 * a new database in its place.
	 */
	static void closeDatabaseIfNotNull() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Unlike toggleCancelSaveMenu, this method needs menu to be non-null. It hides both menu
	 * groups, detaches the table view and resets the indexes and actionId.
	 */
	static void closeDatabase() {
		closeDatabaseIfNotNull();
		menu.setGroupVisible(R.id.menuGroupDeleteAdd, false);
		menu.setGroupVisible(R.id.menuGroupCancelSave, false);
		imageViewSearch.setVisibility(View.INVISIBLE);

		linearLayoutRowParent.removeAllViews();
		uiRelativeLayoutParent.removeView(linearLayoutTable);
		g3EditText.hideIfShowing();
		rowManager.hideSelectorIfShowing();
		hideSoftInput();

		currentTableIndex = 0;
		currentColumnIndex = 0;
		currentRowIndex = 0;
		actionId = -1;
	}


	/**
	 * Joins with ", " and no trailing separator; for example, {1, null, "a"} gives "1, null, a",
	 * and an empty array gives "".
	 */
	static String getArrayAsString(Object[] array) {
		String concatenatedArrays = "";
		int counter = 0;
		for (int a = 0; a < array.length; a++, counter++) {
			concatenatedArrays += String.valueOf(array[a]);
			if (counter != array.length - 1) {
				concatenatedArrays += ", ";
			}
		}
		return concatenatedArrays;
	}

	/**
	 * Same joining as getArrayAsString, but for a List.
	 */
	static String getListAsString(List list) {
		String concatenatedArrays = "";
		int counter = 0;
		for (Object object : list) {
			concatenatedArrays += String.valueOf(object);
			if (counter != list.size() - 1) {
				concatenatedArrays += ", ";
			}
			counter++;
		}
		return concatenatedArrays;
	}

	/**
	 * Builds the WHERE condition for the cursor's current row. With no rowid, it ANDs one test per
	 * primary-key column, its name double-quoted. With no key column it returns "".
	 */
	static String getWhereClause() {
		String whereClause = "";
		if (cursorContainsRowId) {
			// With a rowid, the condition is a single test such as rowid=5, read from cursor
			// column 0.
			whereClause = "rowid=" + cursor.getString(0);
		} else {
			for (int a = 0; a < pKeyColumns.size(); a++) {
				String columnValue;
				int pKeyColumn = pKeyColumns.get(a);
				try {
					columnValue = cursor.getString(pKeyColumn);
				} catch (SQLException sqle) {
					// A blob can't be read as a string, so it is matched by its bytes, e.g. X'0aff'.
					columnValue = "X'";
					for (byte b : cursor.getBlob(pKeyColumn)) columnValue += String.format("%02x", b);
					columnValue += "'";
				} 

				if (whereClause.length() > 0) {
					whereClause += " AND ";
				}

				// Two keys give, for example, "id"=7 AND "name"='a'.
				whereClause += quoteName(columnNames.get(pKeyColumn));
				// SQL's "=null" never matches, so a null key is tested with "is null" instead.
				if (columnValue == null) {
					whereClause += " is null";
				} else {
					// A value stored as text is quoted, whatever the column's type, so O'Brien
					// becomes 'O''Brien'. Numbers and blobs are written bare.
					if (cursor.getType(pKeyColumn) == Cursor.FIELD_TYPE_STRING) {
						/* escape single quotes inside the SQL string literal*/
						columnValue = String.format("'%s'", columnValue.replace("'", "''"));
					}
					whereClause += "=" + columnValue;
				}
			}
		}

		return whereClause;
	}

	/**
	 * Double-quotes a table's or a column's name, doubling any quote in it, so that a name with a
	 * space or a keyword's name reads as one name in SQL.
	 */
	static String quoteName(String name) {
		// For example, the name my"col becomes "my""col".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	static void hideSoftInput() {
		if (softInputShowing) {
			inputMethodManager.toggleSoftInput(0, 0);
		}
	}

	/**
	 * Opens the first temp file read-write. An empty list or a failed open is caught and returns
	 * false, leaving the current database open; the old one is closed only after the new one has
	 * opened.
	 */
	static boolean openFirstTempFile() {
		final SQLiteDatabase database;
		try {
			database = SQLiteDatabase.openDatabase(tempDatabases.get(0).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			G.log("exception in opening db: ", e.getMessage());
			return false;
		}
		G.closeDatabaseIfNotNull();
		G.database = database;
		return true;
	}

	/**
	 * Joins the parts with no separator and logs them at error level under the tag sqlite_editor.
	 */
	static void log(Object... s) {
		String message = "";
		for (int a = 0; a < s.length; a++) {
			message += String.valueOf(s[a]);
		}
		Log.e("sqlite_editor", message);
	}

	/**
	 * A rowCount of zero leaves the list empty.
	 */
	static void resetSelections(int rowCount) {
		selections.clear();
		for (int a = 0; a < rowCount; a++) {
			selections.add(false);
		}
		selectionCount = 0;
	}

	/**
	 * One listener serves both buttons and must tell them apart by the button id it is passed. The
	 * message is parsed as HTML, so tags such as <b> are rendered.
	 */
	static void showConfirmationDialog(String title, String message, DialogInterface.OnClickListener listener) {
		confirmationDialog.setMessage(Html.fromHtml(message));
		confirmationDialog.setTitle(title);
		confirmationDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", listener);
		confirmationDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", listener);
		confirmationDialog.show();
	}

	static void showMessageDialog(String title, String message, DialogInterface.OnClickListener listener) {
		messageDialog.setMessage(Html.fromHtml(message));
		messageDialog.setTitle(title);
		messageDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Okay", listener);
		messageDialog.show();
	}

	/**
	 * Summarises a queued batch. The failure count is the size of errorLog, and successes are
	 * derived per action. For example, Add rows with 5 queued and 2 logged errors shows success=3,
	 * failed=2. Delete columns takes selectionCount without subtracting the failures.
	 */
	private static void showDetailedErrorDialog() {
		String message;
		String title = null;
		DialogInterface.OnClickListener listener = null;
		final int failed = errorLog.size();
		successCount = 0;
		switch (actionId) {
		case ACTION_DELETE_COLUMNS:
			title = "Delete columns";
			successCount = selectionCount;
			listener = columnManager;
			break;

		case ACTION_ADD_COLUMNS:
			title = "Add columns";
			successCount = columnManager.getColumnQueueCount() - failed;
			listener = columnManager;
			break;

		case ACTION_ADD_ROWS:
			title = "Add rows";
			successCount = rowManager.getRowQueueCount() - failed;
			listener = rowManager;
			break;

		case ACTION_DELETE_TABLES:
			title = "Delete tables";
			successCount = selectionCount - failed;
			listener = tableManager;
			break;

		case ACTION_DELETE_ROWS:
			title = "Delete rows";
			successCount = selectionCount - failed;
			listener = rowManager;
			break;
		}

		messageDialog.setTitle(title);
		message = "success=<b>%s</b>;\t\tfailed=<font color=red><b>%s</b></font><br></br><br></br>";
		message = String.format(message, successCount, failed);
		if (errorLog.size() > 0) {
			message += "<b>errors</b>:";
		}
		for (String s : errorLog) {
			message += "<br><font color=red>*</font>" + s + "</br>";
		}
		showMessageDialog(title, message, listener);

		// Successes are added to the running total; if it reaches eight or more, the app
		// relaunches after the summary is shown.
		actionCount += successCount;
		if (actionCount >= 8) {
			restartApp();
		}
	}

	/* schedules a relaunch of the app through an alarm and closes it*/
	private static final void restartApp() {
		toast("Action limit for lite version has been reached. App is restarting...");
		Activity activity = G.mainActivity;
		Class classToListen;
		try {
			classToListen = Class.forName("com.garvitra.sqliteeditorlite2.UI");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		Intent intent = new Intent(activity, classToListen);
		int pendingintentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
		PendingIntent pendingIntent = PendingIntent.getActivity(G.mainActivity, 0, intent, pendingintentFlags);
		AlarmManager alarmManager = (AlarmManager) G.mainActivity.getSystemService(Context.ALARM_SERVICE);

		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 4200, pendingIntent);
		UI.destroyDelayed(4000);
	}

	/**
	 * Uses the shared message dialog with no listener, so Okay only dismisses it.
	 */
	static void showErrorDialog(String message) {
		showMessageDialog("Encountered error", message, null);
	}

	static void showSoftInput() {
		if (!softInputShowing) {
			inputMethodManager.toggleSoftInput(0, 0);
		}
	}

	/**
	 * Returns false only for the five queued actions, which get the summary dialog instead of a
	 * toast. Other known ids show a toast and return true. An unknown id returns true without a
	 * toast and without counting.
	 */
	static boolean showSuccess() {
		String message;
		switch (actionId) {
		case ACTION_DELETE_COLUMNS:
		case ACTION_ADD_COLUMNS:
		case ACTION_ADD_ROWS:
		case ACTION_DELETE_TABLES:
		case ACTION_DELETE_ROWS:
			showDetailedErrorDialog();
			return false;

		case ACTION_UPDATE_ROW:
			message = "successfully updated row";
			break;
		case ACTION_RENAME_COLUMN:
			message = "successfully renamed column";
			break;
		case ACTION_COPY_COLUMNS:
			message = "successfully copied columns";
			break;
		case ACTION_SET_VERSION:
			message = "successfully changed database version";
			break;
		case ACTION_ADD_TABLES:
			message = "successfully added table";
			break;
		case ACTION_RENAME_TABLE:
			message = "successfully renamed table";
			break;
		default:
			return true;
		}
		toast(message);
		// Post-increment: the count is tested before it goes up, so the relaunch starts when it
		// was already 8 or more, e.g. 8 becomes 9 and restarts.
		if (G.actionCount++ >= 8) {
			restartApp();
		}
		return true;
	}

	/**
	 * Joins the parts with no separator, like log.
	 */
	static void toast(Object... message) {
		String s = "";
		for (int a = 0; a < message.length; a++) {
			s += String.valueOf(message[a]);
		}
		Toast toast = Toast.makeText(mainActivity, s, Toast.LENGTH_SHORT);
		toast.show();
	}

	static void toggleCancelSaveMenu(boolean show) {
		// A database opened from the launch intent comes before the options menu exists;
		// onCreateOptionsMenu shows the group then.
		if (menu == null) return;
		menu.setGroupVisible(R.id.menuGroupCancelSave, show);
		// The two groups are always toggled opposite to each other.
		menu.setGroupVisible(R.id.menuGroupDeleteAdd, !show);
	}

	/**
	 * An inner class, so it can only be created through a G instance; the view it listens to must
	 * sit directly in a HorizontalScrollView.
	 */
	class HorizontalScrollOnLayoutChangeListener implements View.OnLayoutChangeListener {

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			HorizontalScrollView hsv = (HorizontalScrollView) v.getParent();
			int width = v.getWidth();
			// Scrolls toward the end of a path that is wider than its scroll view. For example, a
			// 500 px path in 300 px asks for 470, which HorizontalScrollView clamps to its
			// furthest scroll of 200.
			int x = width > hsv.getWidth() ? width - 30 : 0;
			hsv.scrollTo(x, 0);
		}

	}
}
