/*
 * Checks the backups and companion-file cleanup around each save. Only the first save of a file
 * records a backup row and copy. A save deletes any -wal and -shm files. The doBackup preference
 * turns backups off. A failed backup passed over with proceed still completes the save.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesUpdaterTest extends UiDriver {
	@Test
	public void firstSaveAloneBacksUpAndEverySaveDropsWalAndShm() throws Exception {
		File file = database("kept.db", "create table kept(v text)", "insert into kept values('first')");
		File wal = new File(file.getPath() + "-wal");
		File shm = new File(file.getPath() + "-shm");
		start(file);

		save("second");
		// After the first save there is one backup row. It holds the source path, a copy that
		// still reads "first", and a permission string 9 characters long.
		List<String> backups = query(G.g3BackupsInfoDatabase, "select filePath, backupPath, filePermission from backupsInfo");
		assertEquals(1, backups.size());
		String[] backup = backups.get(0).split("\\|");
		assertEquals(file.getAbsolutePath(), backup[0]);
		assertEquals(Arrays.asList("first"), query(new File(backup[1]), "select v from kept"));
		assertEquals(9, backup[2].length());

		// Empty -wal and -shm files are created by hand. The next save must delete both, add no
		// backup row and leave the earlier copy unchanged.
		wal.createNewFile();
		shm.createNewFile();
		save("third");
		assertEquals(backups, query(G.g3BackupsInfoDatabase, "select filePath, backupPath, filePermission from backupsInfo"));
		assertEquals(Arrays.asList("first"), query(new File(backup[1]), "select v from kept"));
		assertEquals(Arrays.asList("third"), query(file, "select v from kept"));
		assertFalse(wal.exists());
		assertFalse(shm.exists());

		// With backups turned off, and the old row and copy removed, a save records nothing.
		G.prefs.edit().putBoolean("doBackup", false).commit();
		new File(backup[1]).delete();
		G.backupsDatabase.execSQL("delete from backupsInfo");
		save("fourth");
		assertEquals(0, query(G.g3BackupsInfoDatabase, "select * from backupsInfo").size());

		// A backup that fails, passed over with proceed, still ends the save as it ends without one.
		G.prefs.edit().putBoolean("doBackup", true).commit();
		wal.createNewFile();
		// Backups are blocked only for the length of the save. The dialog that follows is answered
		// with its positive button, and the save must then write fifth, remove the -wal file and
		// reset actionId.
		File[] names = blockBackups();
		save("fifth");
		unblockBackups(names);
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("fifth"), query(file, "select v from kept"));
		assertFalse(wal.exists());
		assertEquals(-1, G.actionId);
	}

	/**
	 * Types the value into the first field, then saves and confirms. RestartLimitTest calls this
	 * helper to count saved actions.
	 */
	static void save(String value) {
		field(0).setText(value);
		menu(R.id.menuSave);
		confirm();
	}
}
