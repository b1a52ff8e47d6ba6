package com.garvitra.sqliteeditorlite2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * this class allows the user to view all backups and restore them.
 * 
 *
 */

class BackupManager implements DialogInterface.OnClickListener, View.OnClickListener,
		PopupMenu.OnMenuItemClickListener
{
	// the resources in the layout
	private final View viewSettings = G.layoutInflater
	.inflate(R.layout.backup_manager, null);
	/**
	 * Fields initialize in declaration order, so viewSettings must stay above these lookups.
	 */
	private final CheckBox checkBackup = (CheckBox)viewSettings
	.findViewById(R.id.settingsCheckBoxBackup);
	private final TextView tvBackup = (TextView)viewSettings
	.findViewById(R.id.backupManagerTextViewBackup);
	private final LinearLayout backupParent = (LinearLayout)viewSettings
	.findViewById(R.id.settingsLinearLayoutBackupsParent);
	
	// the dialog
	private final AlertDialog backupManagerDialog = new CustomDialogBuilder(G.mainActivity)
			.setTitle("Backup Manager").setView(viewSettings).setNeutralButton("Done", this)
			.setCancelable(false).create();
	
	private int selectedBackupIndex;
	private File src;
	private File dst;

	
	// displays all currently found backups. this method is called whenever the
	// backup dialog is shown or a backup is deleted

	private final void displayBackups()
	{
		// Column use in this class: 0 is the original database path, 1 the backup file, 2 the
		// permission string, 3 the owner and 4 the group. The cursor of the last call is closed.
		if (G.backupsCursor != null)
			G.backupsCursor.close();
		G.backupsCursor = G.backupsDatabase.rawQuery("select * from backupsInfo;", null);
		tvBackup.setText(String.format("Backup  (%s)", G.backupsCursor.getCount()));

		// add the textviews that will be used to display backups
		// sufficient textviews should be AUTOMATICALLY added
		for (int i = backupParent.getChildCount(); i < G.backupsCursor.getCount(); i++)
		{
			// Existing child views are reused. Only the missing ones are inflated here, and the
			// extras are removed below.
			TextView textView = (TextView)G.layoutInflater.inflate(R.layout.textview_small, null);
			textView.setGravity(Gravity.LEFT);
			backupParent.addView(textView);
		}

		// and remove those not needed
		for (int i = backupParent.getChildCount() - 1; i >= G.backupsCursor.getCount(); i--)
			backupParent.removeViewAt(i);

		for (int i = 0; i < G.backupsCursor.getCount(); i++)
		{
			G.backupsCursor.moveToPosition(i);
			File originalFile = new File(G.backupsCursor.getString(0));
			File backupFile = new File(G.backupsCursor.getString(1));
			TextView textView = (TextView)backupParent.getChildAt(i);
			// onClick reads this id back as the cursor row of the backup.
			textView.setId(i);

			boolean backupFileExists = backupFile.isFile();
			textView.setTextColor(backupFileExists ? Color.BLUE : Color.GRAY);
			textView.setText(backupFileExists ? Html.fromHtml(
			String.format("<u>%s</u>", originalFile)) : "<missing backup>");
			// Rows whose backup file is gone get no listener, so they cannot be deleted, restored
			// or inspected.
			textView.setOnClickListener(backupFileExists ? this : null);
		}
	}
	
	/**
	 * this method is called when trying to show options for a particular backup
	 * file.
	 */
	
	
	public void onClick(View v)
	{
		selectedBackupIndex = v.getId();
		PopupMenu pm = new PopupMenu(G.mainActivity, v);
		Menu menu = pm.getMenu();
		menu.add(0, R.id.menuBackupDelete, 0, "delete");
		menu.add(0, R.id.menuBackupRestore, 0, "restore");
		menu.add(0, R.id.menuBackupProperties, 0, "properties");
		pm.setOnMenuItemClickListener(this);
		pm.show();
	}
	
	// called after one of the items in the options menu is selected

	public boolean onMenuItemClick(MenuItem item)
	{
		// get the info of the file to be used
		G.backupsCursor.moveToPosition(selectedBackupIndex);
		// src is the backup copy and dst is the original path. Restoring copies src over dst.
		dst = new File(G.backupsCursor.getString(0));
		src = new File(G.backupsCursor.getString(1));

		int id = item.getItemId();
		if (id == R.id.menuBackupDelete)
		{
			// actionId tells onClick(DialogInterface) which action to run once the user confirms.
			G.actionId = G.ACTION_DELETE_BACKUP;
			G.showConfirmationDialog("Delete Backup", // the title
			String.format("Delete backup for <b>%s</b>?", G.backupsCursor
			.getString(0)), // message
			G.backupManager); // setup the listener
		}
		else if (id == R.id.menuBackupRestore)
		{
			G.actionId = G.ACTION_RESTORE_BACKUP;
			G.showConfirmationDialog("Restore Backup", // the title
			String.format("Restore <b>%s</b> to its " + "original state before it was edited?",
			dst.getAbsolutePath()), // the
			// message
			G.backupManager);
		}

		else if (id == R.id.menuBackupProperties)
		{
			showBackupProperties();
		}
		return true;
	}
	
	// this method displays the properties of a particular backup file
	private final void showBackupProperties()
	{
		String permission = G.backupsCursor.getString(2);
		if (permission == null)
			permission = "unknown";
		String owner = G.backupsCursor.getString(3);
		if (owner == null)
			owner = "unknown";
		String group = G.backupsCursor.getString(4);
		if (group == null)
			group = "unknown";

		DateFormat sdf = DateFormat.getDateTimeInstance();

		G.showMessageDialog("Backup Properties", // the title
		String.format("<b>path: </b>%s<br><b>size: </b>%s (%s bytes)</br>" + "<br><b>permission: </b>%s</br>"
		+ "<br><b>owner: </b>%s</br><br><b>group: </b>%s</br><br><b>last modified: </b>%s</br>",
		dst.getAbsolutePath(), humanReadableByteCount(src.length(), true),
		src.length(), permission, owner, group, sdf.format(new Date(src.lastModified()))), this); // listener

		G.messageDialog.show();
	}

	private final String humanReadableByteCount(long bytes, boolean si)
	{
		// exp is floor(log(bytes)/log(unit)). For example, 1,500,000 with si gives exp 2 and "1.5
		// MB", and 2048 without si gives "2.0 KiB". A long never exceeds exp 6, so the prefix
		// index stays in range.
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int)(Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	private final void deleteSelectedBackup()
	{
		// The database row is removed only after the file is deleted. A failed delete leaves both
		// in place.
		if (src.delete())
		{
			try
			{
				// Rows are keyed by the original path, which is the same value as column 0.
				G.backupsDatabase.execSQL("delete from backupsInfo where filePath=?;",
				new Object[]{dst.getAbsolutePath()});
				displayBackups();
				G.toast("successfully deleted backup");
			}
			catch (SQLException e)
			{
				G.showErrorDialog(String.format("while deleting " + "backup file for %s. reason: %s",
				dst.getAbsolutePath(), e.getMessage()));
			}
		}

		else
			G.toast("failed to delete backup");
	}

	private final void restoreSelectedBackup()
	{
		// copy the file
		if (RuntimeExecutor.copyFile(src, dst))
		{
			// After the copy, the modification time, permissions, group and owner are restored
			// from the saved row.
			dst.setLastModified(src.lastModified());
			String permissions = getNumericalPermission(G.backupsCursor
			.getString(2));
			RuntimeExecutor.changeFilePermission(dst, permissions);
			RuntimeExecutor.changeFileGroup(dst, G.backupsCursor.getString(4));
			RuntimeExecutor.changeFileOwner(dst, G.backupsCursor.getString(3));
			G.toast("successfully restored file from backup");
		}
		else
			G.showErrorDialog(String.format("Failed to restore <b>%s</b> from backup", dst
			.getAbsolutePath()));
	}

	/**
	 * Reads the nine-character rwx form: positions 0-2 belong to the owner, 3-5 to the group and
	 * 6-8 to others. Later characters are ignored. For example, "rw-r--r--" gives "644" and
	 * "rwxr-x---" gives "750".
	 */
	private final String getNumericalPermission(String permission)
	{
		int ownerPermission = 0;
		int groupPermission = 0;
		int othersPermission = 0;

		for (int i = 0; i < permission.length(); i++)
		{
			int equivalentNumber = getEquivalentNumber(permission.charAt(i));
			switch (i)
			{
			case 0:
			case 1:
			case 2:
				ownerPermission += equivalentNumber;
				break;
			case 3:
			case 4:
			case 5:
				groupPermission += equivalentNumber;
				break;
			case 6:
			case 7:
			case 8:
				othersPermission += equivalentNumber;
			}
		}

		return String.format("%s%s%s", ownerPermission,
		groupPermission, othersPermission);
	}

	private final int getEquivalentNumber(char permissionCharacter)
	{
		switch (permissionCharacter)
		{
		case 'r':
			return 4;
		case 'w':
			return 2;
		case 'x':
			return 1;
		}
		// '-' and any letter other than r, w or x add nothing.
		return 0;
	}

	// called when the Backup Manager is closed using the "Done" button, and
	// for the buttons of the confirmation dialogs
	public void onClick(DialogInterface dialog, int which)
	{
		if (dialog == backupManagerDialog)
		{
			// Each temp copy pairs with the database path at the same index. Index 0 is reopened,
			// and the others are reattached.
			G.prefs.edit().putBoolean("doBackup", checkBackup.isChecked()).commit();
			// refresh all open temp copies from their database files

			for (int i = 0; i < G.tempDatabases.size(); i++)
			{
				File sourceFile = G.databasePaths.get(i);
				File destinationFile = G.tempDatabases.get(i);
				RuntimeExecutor.copyFile(sourceFile, destinationFile);
				if (i == 0)
					G.openFirstTempFile();
				else
					G.filesUpdater.reattachDatabase(i);
			}

			UI.displayDatabaseContents();
		}
		// Delete or restore runs only on the positive button of the confirmation dialog.
		if (dialog == G.confirmationDialog && which == DialogInterface.BUTTON_POSITIVE)
			switch (G.actionId)
			{
			case G.ACTION_DELETE_BACKUP:
				deleteSelectedBackup();
				break;
			case G.ACTION_RESTORE_BACKUP:
				restoreSelectedBackup();
			}
		// Reset after every button, including Done and cancel, so a stale 9 or 10 cannot trigger
		// an action later.
		G.actionId = -1;
	}

	
	void show()
	{
		// Backups are on by default until the preference is first saved.
		checkBackup.setChecked(G.prefs.getBoolean("doBackup", true));
		displayBackups();
		backupManagerDialog.show();
		backupManagerDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(20 + 2);
	}
}
