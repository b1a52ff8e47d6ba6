/*
 * Checks the file helpers on a folder holding a real database, a text file, a tiny file and a
 * symbolic link to the database. getFileProperties returns fields for a file, a folder or a link,
 * or null for a missing path. getSubfilesWithDetails lists a folder's entries. isValidDatabase
 * accepts the real file and the link to it and rejects the other files and the missing path.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuntimeExecutorTest extends UiDriver {
	@Test
	public void deviceLsLinesAndSqliteHeadersAreRead() throws Exception {
		start(null);
		File dir = new File(Environment.getExternalStorageDirectory(), "some dir");
		dir.mkdirs();
		// The folder name has a space, so parsing must not split a path at a space.
		File db = database("some dir/real.db", "create table t(x)");
		File text = new File(dir, "fake.db");
		FileWriter writer = new FileWriter(text);
		// The text starts like an SQLite header but names format 2, so the header check must
		// reject it.
		writer.write("SQLite format 2 and more text");
		writer.close();
		File tiny = new File(dir, "tiny");
		writer = new FileWriter(tiny);
		// This file is shorter than a header, so it is rejected.
		writer.write("SQLite");
		writer.close();
		File link = new File(dir, "to real");
		Files.createSymbolicLink(link.toPath(), db.toPath());

		// A regular file gives 7 fields, with the type character at 0, the size at 3 and the path
		// at 6.
		String[] file = RuntimeExecutor.getFileProperties(db);
		assertEquals(7, file.length);
		assertEquals('-', file[0].charAt(0));
		assertEquals(String.valueOf(db.length()), file[3]);
		assertEquals(db.getPath(), file[6]);
		// For a folder, the type is 'd' and the path is read from index 5.
		String[] folder = RuntimeExecutor.getFileProperties(dir);
		assertEquals('d', folder[0].charAt(0));
		assertEquals(dir.getPath(), folder[5]);
		String[] symlink = RuntimeExecutor.getFileProperties(link);
		// For a link, fields 5 and 6 hold the link's path and its target, and getActualFilePath
		// returns the target.
		assertArrayEquals(new String[] {link.getPath(), db.getPath()}, Arrays.copyOfRange(symlink, 5, 7));
		assertEquals(db.getPath(), RuntimeExecutor.getActualFilePath(link));
		assertNull(RuntimeExecutor.getFileProperties(new File(dir, "missing")));

		// The 4 entries come back sorted, so fake.db is first and the link "to real" is last, with
		// its "-> target" suffix and a leading 'l'.
		String[] lines = RuntimeExecutor.getSubfilesWithDetails(dir);
		assertEquals(4, lines.length);
		assertTrue(lines[0], lines[0].endsWith(" fake.db"));
		assertTrue(lines[3], lines[3].startsWith("l") && lines[3].endsWith(" to real -> " + db.getPath()));

		assertTrue(RuntimeExecutor.isValidDatabase(db.getPath()));
		// The link passes the check because its target is a real database.
		assertTrue(RuntimeExecutor.isValidDatabase(link.getPath()));
		assertFalse(RuntimeExecutor.isValidDatabase(text.getPath()));
		assertFalse(RuntimeExecutor.isValidDatabase(tiny.getPath()));
		assertFalse(RuntimeExecutor.isValidDatabase(new File(dir, "missing").getPath()));
	}
}
