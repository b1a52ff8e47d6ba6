/*
 * Runs one valid and one failing SQL command in the command prompt. It checks the database, the
 * result entry shown for each command, and the row view after the prompt is closed.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandPromptTest extends UiDriver {
	@Test
	public void executeRunsTheSqlSavesItAndShowsEachResult() {
		File file = database("log.db", "create table log(line text)", "insert into log values('boot')");
		start(file);

		menu(R.id.menuCommandPrompt);
		AlertDialog prompt = latestDialog();
		EditText box = (EditText) prompt.findViewById(R.id.commandPromptEditTextCommandBox);
		LinearLayout results = (LinearLayout) prompt.findViewById(R.id.commandPromptLinearLayoutResultParent);
		box.setText("insert into log values('ready')");
		click(prompt.findViewById(R.id.commandPromptButtonExecute));
		box.setText("insert into nowhere values(1)");
		// This command names a table that does not exist, so it must fail.
		click(prompt.findViewById(R.id.commandPromptButtonExecute));

		// Only the first insert reaches the file, after the original "boot" row.
		assertEquals(Arrays.asList("boot", "ready"), query(file, "select line from log"));
		View done = results.getChildAt(0);
		assertEquals("insert into log values('ready')", text(done.findViewById(R.id.commandResultTextViewCommand)));
		assertEquals("Done", text(done.findViewById(R.id.commandResultTextViewResult)));
		String failed = text(results.getChildAt(1).findViewById(R.id.commandResultTextViewResult));
		// A failed result is expected to start with "failed:" and SQLite's message.
		assertTrue(failed, failed.startsWith("failed:  no such table: nowhere"));

		click(prompt, AlertDialog.BUTTON_NEUTRAL);
		// After the prompt closes, the row count includes the inserted row.
		assertEquals("2", text(G.textViewRowCount));
		click(G.imageViewNext);
		// Moving to the next row shows the row added from the prompt.
		assertEquals("ready", text(field(0)));
	}
}
