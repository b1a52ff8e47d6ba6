/*
 * Launches the app once from a main or view intent and prints what the screen shows: the path bar,
 * the databases, the tables, each column with its value, the row position and count, and every
 * toast. It checks nothing, so it is only useful when run by hand.
 */
package com.garvitra.sqliteeditorlite2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts UI under Robolectric the way Android does, with the file -Ddb=PATH as the intent's data
 * when given, and prints what the screen then shows: mvn test -Dtest=Start [-Ddb=PATH]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		String db = System.getProperty("db");
		Intent intent = db == null ? new Intent(Intent.ACTION_MAIN)
				: new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(db).getAbsoluteFile()));
		Robolectric.buildActivity(UI.class, intent).setup();
		// Runs the work that startup posts to the main looper, so the views hold their loaded
		// values before they are printed.
		ShadowLooper.idleMainLooper();

		System.out.println("action bar: " + G.textViewCurrentPath.getText());
		System.out.println("databases: " + G.databaseAliases);
		// G.tables is null when no database is open, and then an empty list is printed.
		System.out.println("tables: " + (G.tables == null ? "[]" : Arrays.toString(G.tables)));
		for (int i = 0; i < G.linearLayoutRowParent.getChildCount(); i++) {
			View row = G.linearLayoutRowParent.getChildAt(i);
			System.out.println("  " + ((TextView) row.findViewById(R.id.columnFieldTextViewColumn)).getText()
					+ " = " + ((TextView) row.findViewById(R.id.columnFieldEditTextField)).getText());
		}
		System.out.println("row: " + G.editTextCurrentRow.getText() + " / " + G.textViewRowCount.getText());
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// The toast's text is read from its shadow's text field by reflection.
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
	}
}
