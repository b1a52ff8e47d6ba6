package com.garvitra.sqliteeditorlite2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Drives the app the way a user does: G keeps one activity in static fields, so each test class
 * starts UI once, from a launch intent, and then works through menus, dialogs and views.
 */
abstract class UiDriver {

	/** Starts UI as the launcher does, or with the file as a VIEW intent's data. */
	static UI start(File database) {
		Intent intent = database == null ? new Intent(Intent.ACTION_MAIN)
				: new Intent(Intent.ACTION_VIEW, Uri.fromFile(database));
		UI ui = Robolectric.buildActivity(UI.class, intent).setup().get();
		idle();
		return ui;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps each menu item in turn, as a submenu is opened before its item. */
	static void menu(int... itemIds) {
		for (int itemId : itemIds) {
			G.menu.performIdentifierAction(itemId, 0);
			idle();
		}
	}

	/** Long-presses the view and taps the item of the popup menu that it shows. */
	static void popup(View view, int itemId) {
		view.performLongClick();
		tapPopupItem(itemId);
	}

	/** Taps the view and the item of the popup menu that it shows. */
	static void popupClick(View view, int itemId) {
		view.performClick();
		tapPopupItem(itemId);
	}

	static void tapPopupItem(int itemId) {
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
		idle();
	}

	/** Taps the file browser's entry with that name. */
	static void browserPick(String name) {
		ListView list = browserList();
		tapRow(list, browserRow(name));
	}

	/** Long-presses the file browser's entry with that name and taps the popup's item at index. */
	static void browserLongPress(String name, int index) {
		ListView list = browserList();
		int position = browserRow(name);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
				position, 0);
		MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(index);
		((MenuItemImpl) item).invoke();
		idle();
	}

	static ListView browserList() {
		return (ListView) G.fileBrowser.getView().findViewById(R.id.fileBrowserListViewSubfiles);
	}

	/** The position of the file browser's entry with that name. */
	static int browserRow(String name) {
		ListView list = browserList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list).findViewById(R.id.fileTextViewPath)).equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** Taps the list's row at that position. */
	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	static void browserButton(int viewId) {
		click(G.fileBrowser.getView().findViewById(viewId));
	}

	/** Idles the main looper until the condition holds, while background work runs. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int tries = 0; tries < 500 && !condition.getAsBoolean(); tries++) {
			Thread.sleep(20);
			idle();
		}
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}

	/** The intent of the alarm set last, as its PendingIntent holds it. */
	static Intent nextAlarmIntent() {
		AlarmManager alarmManager = (AlarmManager) G.mainActivity.getSystemService(Context.ALARM_SERVICE);
		return shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
	}

	static void idleFor(long milliseconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static void confirm() {
		click(G.confirmationDialog, AlertDialog.BUTTON_POSITIVE);
	}

	/** The field of the shown row's column at that index. */
	static EditText field(int column) {
		return (EditText) G.linearLayoutRowParent.getChildAt(column).findViewById(R.id.columnFieldEditTextField);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** A database file under external storage, made with the given statements. */
	static File database(String name, String... statements) {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		for (String sql : statements) {
			database.execSQL(sql);
		}
		database.close();
		return file;
	}

	/** The rows of a query on the file on disk, each row's values joined with "|". */
	static List<String> query(File file, String sql) {
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = database.rawQuery(sql, null);
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String row = "";
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row += (i > 0 ? "|" : "") + cursor.getString(i);
			}
			rows.add(row);
		}
		cursor.close();
		database.close();
		return rows;
	}

	/**
	 * A backup file is named by the time, so folders that take the names of the next ten seconds
	 * make a backup fail meanwhile. unblockBackups gives the names back.
	 */
	static File[] blockBackups() {
		File[] names = new File[10000];
		long now = System.currentTimeMillis();
		for (int i = 0; i < names.length; i++) {
			(names[i] = new File(G.g3BackupsDirectory, String.valueOf(now + i))).mkdir();
		}
		return names;
	}

	static void unblockBackups(File[] names) {
		for (File name : names) name.delete();
	}

	/** The user tables of the file on disk, in their order. */
	static List<String> tables(File file) {
		return query(file, "select name from sqlite_master where type='table' and name not in "
				+ "('android_metadata', 'sqlite_sequence') order by name");
	}
}
