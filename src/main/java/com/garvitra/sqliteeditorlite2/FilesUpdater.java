/*
 * Writes each edited temporary database copy back over its original file, with an optional
 * one-time backup of the original first. Index 0 is the main database, reopened from a fresh copy
 * after a save; higher indices are attached databases, detached and attached again under their
 * aliases. Failures open dialogs, and their listeners resume or undo the save. The listeners rely
 * on the index, file, handler and flag fields left by the last updateDatabase call, so only one
 * save can be under way at a time. updateAllDatabases saves every index in order and stops at the
 * first one that returns false.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.Html;

import java.io.File;
import java.io.IOException;

final class FilesUpdater {

  /**
   * Field initializers run before the constructor body, so both listeners exist when the dialogs
   * are built.
   */
  private DialogInterface.OnClickListener ufdListener = new UpdateFailedListener();
  private AlertDialog updateFailedDialog;
  private DialogInterface.OnClickListener bfdListener = new BackupFailedListener();
  private final AlertDialog backupFailedDialog;

  /**
   * The fields below hold the context of the current save, so the dialog listeners can resume or
   * undo it.
   */
  private File tempFile;
  private int index;

  private File file;
  private CallBackHandler callBackHandler;
  private String filePath;
  /**
   * skipBackup is set while a save goes on without the backup that failed; updatingAll while
   * updateAllDatabases has databases left to save.
   */
  private boolean skipBackup, updatingAll;

  interface CallBackHandler {
    public void onUpdateFinished();

    public void onUpdateFailed();
  }

  final boolean updateDatabase(int index, CallBackHandler handler) {
    this.index = index;
    this.callBackHandler = handler;
    // The three lists run in parallel: the same index names the original path, its temp copy and
    // its alias.
    file = G.databasePaths.get(index);
    tempFile = G.tempDatabases.get(index);
    filePath = file.getAbsolutePath();

    if (!skipBackup && G.prefs.getBoolean("doBackup", true)) {
      // A backup is made only once for each path; if one is already recorded the save goes
      // straight on. If the backup fails, false is returned and BackupFailedListener decides
      // whether to go on.
      if (!fileHasBackup() && !backupFile()) {
        backupFailedDialog
            .setMessage(Html
                .fromHtml(String
                    .format("Failed to backup <b>%s</b>. Do you still want to save changes?", file
                        .getAbsolutePath())));
        backupFailedDialog.show();
        return false;
      }
    }

    boolean writeSuccess = true;

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Delete -wal and -shm files if they exist.
    ///////////////////////////////////////////////////////////////////////////////////////////
    File wal = new File(filePath + "-wal");
    if (wal.isFile()) {
      writeSuccess = RuntimeExecutor.deleteFile(wal);
    }

    File shm = new File(filePath + "-shm");
    // The shm file is left alone once the wal delete has failed.
    if (writeSuccess && shm.isFile()) {
      writeSuccess = RuntimeExecutor.deleteFile(shm);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // update the selected file if all goes well;
    ///////////////////////////////////////////////////////////////////////////////////////////
    writeSuccess = writeSuccess && RuntimeExecutor.copyFile(tempFile, file);

    if (writeSuccess) {
      if (index > 0) {
        reattachDatabase(index);
      } else {
        reopenSelectedFileAsDatabase();
      }
      callBackHandler.onUpdateFinished();
    }
    else {
      // Clearing updatingAll stops BackupFailedListener from moving on to the remaining databases.
      updatingAll = false;
      updateFailedDialog.show();
    }
    return writeSuccess;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // Returns true if the file at the selected file's path already has a corresponding backup
  // file.
  ///////////////////////////////////////////////////////////////////////////////////////////
  private boolean fileHasBackup() {
    G.backupsCursor =
        G.backupsDatabase.rawQuery("select * from backupsInfo where filePath=?;",
            new String[] { filePath });
    // The cursor is closed right after counting, because only the presence of a row matters here.
    boolean hasBackup = G.backupsCursor.getCount() > 0;
    G.backupsCursor.close();

    // A stale record whose file no longer exists is deleted and reported as no backup, so a fresh
    // backup is made.
    if (hasBackup && !file.exists()) {
      G.backupsDatabase.execSQL("delete from backupsInfo where filePath=?;",
          new Object[] { filePath });
      hasBackup = false;
    }
    return hasBackup;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // Create a backup copy of the database pointed to by selected file.
  ///////////////////////////////////////////////////////////////////////////////////////////
  private boolean backupFile() {
    // Each backup is named by the current time in milliseconds, which keeps repeat backups of the
    // same path apart.
    File backupFile = new File(G.g3BackupsDirectory + File.separator + System.currentTimeMillis());

    try {
      if (!backupFile.isFile() && !backupFile.createNewFile()) {
        G.log("failed to create backup file");
        return false;
      }
    } catch (IOException e) {
      G.log("failed to create backup file");
      return false;
    }

    boolean backupSuccess = RuntimeExecutor.copyFile(file, backupFile);

    if (backupSuccess) {
      // The backup gets the original's modification time so the two can be matched later.
      backupFile.setLastModified(file.lastModified());

      String[] fileProperties = RuntimeExecutor.getFileProperties(file);
      // With no file properties, no record is written; fileHasBackup then finds none, and the next
      // save backs up again.
      if (fileProperties != null) {
        String query = "insert or replace into backupsInfo values(?, ?, ?, ?, ?, ?);";
        Object[] queryArgs =
            new Object[] { file.getAbsolutePath(), backupFile.getAbsolutePath(), fileProperties[0]
                .substring(1), fileProperties[1], fileProperties[2],
                String.valueOf(file.lastModified()) };
        try {
          // A failed insert is ignored, so the backup still counts as a success; it just goes
          // unrecorded.
          G.backupsDatabase.execSQL(query, queryArgs);
        }
        catch (SQLException sqlException) {}
      }
    }
    return backupSuccess;
  }

  boolean updateAllDatabases(CallBackHandler callBackHandler) {
    updatingAll = true;
    for (int i = 0; i < G.databasePaths.size(); i++) {
      // A false result stops the loop; after a backup failure, BackupFailedListener carries on
      // from that index while updatingAll stays set.
      if (!updateDatabase(i, callBackHandler)) return false;
    }
    updatingAll = false;
    return true;
  }

  private boolean reopenSelectedFileAsDatabase() {
    ///////////////////////////////////////////////////////////////////////////////////////////
    // Copy the contents of the selected file to the temp database and reopen it.
    ///////////////////////////////////////////////////////////////////////////////////////////
    G.closeDatabaseIfNotNull();
    filePath = G.selectedFile.getAbsolutePath();

    // The temp copy is refreshed from the file on disk, so the open database matches what was
    // saved.
    boolean copySuccess = RuntimeExecutor.copyFile(G.selectedFile, G.tempDatabases.get(0));

    if (copySuccess) {
      try {
        G.database = SQLiteDatabase.openDatabase(G.tempDatabases.get(0).getAbsolutePath(), null,
            SQLiteDatabase.OPEN_READWRITE);
      }
      catch (SQLiteException e) {
        return false;
      }

      ///////////////////////////////////////////////////////////////////////////////////////////
      // Any unopenable aux databases are purged from the internal list.
      ///////////////////////////////////////////////////////////////////////////////////////////
      String attachQuery = null;
      // Every attached database is attached again on the new connection, because closing the
      // previous connection dropped the attachments.
      for (int i = 1; i < G.tempDatabases.size(); i++) {
        attachQuery =
            String.format("attach database '%s' as %s;", G.tempDatabases.get(i).getAbsolutePath(),
                G.databaseAliases.get(i));
        try {
          G.database.execSQL(attachQuery);
        }
        catch (SQLiteException e) {
          // The entry is removed from all three parallel lists so the lists stay aligned; e.g. if
          // entry 2 of 1, 2, 3 fails, the loop index drops back so the former entry 3, now at 2,
          // is tried next.
          G.databaseAliases.remove(i);
          G.tempDatabases.remove(i);
          G.databasePaths.remove(i);
          // the next entry has shifted into this index
          i--;
        }
      } // end for.
    } // end if clause
    else {
      G.toast("failed to reopen selected file");
      // The table view is removed because no database is open to back it.
      G.uiRelativeLayoutParent.removeView(G.linearLayoutTable);
      return false;
    }
    return true;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////
  // Detaches and reattaches the aux database at the given index.
  ///////////////////////////////////////////////////////////////////////////////////////////
  void reattachDatabase(int databaseIndex) {
    // Detaching first frees the alias so the attach can reuse it; a detach error, such as the
    // alias not being attached, is ignored.
    detachDatabase(databaseIndex);
    File file = G.tempDatabases.get(databaseIndex);
    String attachQuery =
        String.format("attach database '%s' as %s;", file.getAbsolutePath(),
            G.databaseAliases.get(databaseIndex));
    try {
      G.database.execSQL(attachQuery);
    } catch (SQLiteException e) {
    }
  }

  void detachDatabase(int databaseIndex) {
    try {
      G.database.execSQL(String.format("detach database %s;",
          G.databaseAliases.get(databaseIndex)));
    } catch (SQLiteException e) {
    }
  }

  class UpdateFailedListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
      // The equality check compares references: only the same File object as the selected file
      // counts as the main database.
      if (file == G.selectedFile) {
        reopenSelectedFileAsDatabase();
      } else {
        reattachDatabase(index);
      }
      // The handler is told about the failure only after the database has been reopened or
      // reattached, so it runs against an open database.
      callBackHandler.onUpdateFailed();
    }
  };

  class BackupFailedListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
      if (which == DialogInterface.BUTTON_POSITIVE) {
        // The save goes on as if backups were off, and then on to the databases left.
        skipBackup = true;
        // skipBackup is cleared right after this one retry, so later databases are still backed
        // up.
        boolean saved = updateDatabase(index, callBackHandler);
        skipBackup = false;
        // The remaining databases are saved only during a save-all, and the loop stops at the
        // first save that fails.
        for (int i = index + 1; saved && updatingAll && i < G.databasePaths.size(); i++) {
          saved = updateDatabase(i, callBackHandler);
        }
        if (saved) updatingAll = false;
      } else {
        updatingAll = false;
        // On cancel, the selected file is copied back over the main temp database, which replaces
        // the unsaved edits held there.
        reopenSelectedFileAsDatabase();
      }
    }

  };

  public FilesUpdater() {
    updateFailedDialog =
        new CustomDialogBuilder(G.mainActivity).setTitle("Encountered error")
            .setMessage("Failed to save changes. Click okay to reopen database.")
            .setNeutralButton("okay", ufdListener).create();

    // The message starts empty and is set with the file path each time a backup fails; both
    // buttons share one listener, which branches on the button pressed.
    backupFailedDialog =
        new CustomDialogBuilder(G.mainActivity)
            .setTitle("Encountered error")
            .setMessage("")
            .setNegativeButton("cancel", bfdListener)
            .setPositiveButton("proceed", bfdListener).create();
  }
}
