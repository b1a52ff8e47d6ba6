/*
 * Makes a backup by saving an edit, then drives the backup manager on that backup. It shows the
 * backup's properties, restores it, deletes it and turns backups off. The file's permission is
 * changed between the backup and the restore, so the restore's effect on permissions can be
 * checked.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupManagerTest extends UiDriver {
	@Test
	public void backupIsShownRestoredWithItsPermissionAndDeleted() throws Exception {
		File file = database("ledger.db", "create table ledger(v text)", "insert into ledger values('clean')");
		// This permission is set before the first save, so it is the one the backup should record.
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r-----"));
		start(file);
		FilesUpdaterTest.save("edited");
		// The file gets a different permission after the backup, so that the restore can be seen
		// to bring back the old one.
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));
		// The only backup's path is read from its info record and is used to check that the file
		// is deleted later.
		File backup = new File(query(G.g3BackupsInfoDatabase, "select backupPath from backupsInfo").get(0));

		menu(R.id.menuBackupManager);
		AlertDialog manager = latestDialog();
		assertTrue(((CheckBox) manager.findViewById(R.id.settingsCheckBoxBackup)).isChecked());
		// The header counts the one backup made by the save above.
		assertEquals("Backup  (1)", text(manager.findViewById(R.id.backupManagerTextViewBackup)));
		LinearLayout backups = (LinearLayout) manager.findViewById(R.id.settingsLinearLayoutBackupsParent);
		assertEquals(file.getAbsolutePath(), text(backups.getChildAt(0)));

		popupClick(backups.getChildAt(0), R.id.menuBackupProperties);
		String properties = shadowOf(G.messageDialog).getMessage().toString();
		// The properties report the permission from backup time, not the current rw-------.
		assertTrue(properties, properties.contains("permission: rw-r-----"));
		assertTrue(properties, properties.contains("owner: root"));

		popupClick(backups.getChildAt(0), R.id.menuBackupRestore);
		confirm();
		assertTrue(ShadowToast.showedToast("successfully restored file from backup"));
		assertEquals(Arrays.asList("clean"), query(file, "select v from ledger"));
		// Restoring brings back both the unedited data and the earlier permission.
		assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));

		popupClick(backups.getChildAt(0), R.id.menuBackupDelete);
		confirm();
		assertTrue(ShadowToast.showedToast("successfully deleted backup"));
		assertFalse(backup.exists());
		// Deleting removes the list entry and the info record as well as the file.
		assertEquals(0, backups.getChildCount());
		assertEquals(0, query(G.g3BackupsInfoDatabase, "select * from backupsInfo").size());

		((CheckBox) manager.findViewById(R.id.settingsCheckBoxBackup)).setChecked(false);
		click(manager, AlertDialog.BUTTON_NEUTRAL);
		// Unchecking the box and closing stores false under doBackup.
		assertFalse(G.prefs.getBoolean("doBackup", true));
		// The row view shows the restored value "clean".
		assertEquals("clean", text(field(0)));
	}
}
