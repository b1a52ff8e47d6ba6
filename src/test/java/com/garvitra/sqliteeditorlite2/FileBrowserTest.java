/*
 * Checks the file browser opened from the create menu, starting at the external storage root.
 * Long-pressing a file offers delete (item 0) and rename (item 1). The new-folder button creates a
 * folder and moves into it. The test also checks moving back up, opening a folder by tapping it,
 * and that the back key removes the browser fragment. Each step checks the real files or the shown
 * path.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest extends UiDriver {
	@Test
	public void browserMakesFoldersDeletesAndRenamesFilesAndGoesBack() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "old.txt").createNewFile();
		new File(root, "gone.txt").createNewFile();
		UI ui = start(null);
		menu(R.id.menuCreate);
		// The browser opens at the external storage root.
		File path = new File(text(G.fileBrowser.getView().findViewById(R.id.fileBrowserTextViewPath)));
		assertEquals(root.getAbsolutePath(), path.getAbsolutePath());

		browserLongPress("gone.txt", 0);
		// Deleting needs one confirmation, and the file is then gone from disk.
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("Successfully deleted file"));
		assertFalse(new File(root, "gone.txt").exists());

		browserLongPress("old.txt", 1);
		AlertDialog nameDialog = latestDialog();
		((EditText) nameDialog.findViewById(R.id.createFolderEditText)).setText("new.txt");
		click(nameDialog, AlertDialog.BUTTON_POSITIVE);
		// Renaming takes two positive clicks, one for the name dialog and one for the
		// confirmation, before the file is moved from old.txt to new.txt.
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("Successfully renamed file"));
		assertTrue(new File(root, "new.txt").exists());
		assertFalse(new File(root, "old.txt").exists());

		// This button opens the folder-name dialog. Its neutral button creates the folder and
		// moves the browser into it.
		browserButton(R.id.fileBrowserTextViewSearch);
		AlertDialog folderDialog = latestDialog();
		((EditText) folderDialog.findViewById(R.id.createFolderEditText)).setText("stuff");
		click(folderDialog, AlertDialog.BUTTON_NEUTRAL);
		File folder = new File(root, "stuff");
		assertTrue(folder.isDirectory());
		assertEquals(folder.getPath(), text(G.fileBrowser.getView().findViewById(R.id.fileBrowserTextViewPath)));

		// The Back row returns to the parent folder, the root.
		click(G.fileBrowser.getView().findViewById(R.id.fileBrowserLinearLayoutBack));
		assertEquals(root.getPath(), text(G.fileBrowser.getView().findViewById(R.id.fileBrowserTextViewPath)));
		// With a file tapped, the new folder goes beside it.
		browserPick("new.txt");
		browserButton(R.id.fileBrowserTextViewSearch);
		((EditText) folderDialog.findViewById(R.id.createFolderEditText)).setText("inner");
		click(folderDialog, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(new File(root, "inner").isDirectory());
		click(G.fileBrowser.getView().findViewById(R.id.fileBrowserLinearLayoutBack));
		// Tapping a folder opens it, so the path becomes stuff.
		browserPick("stuff");
		assertEquals(folder.getPath(), text(G.fileBrowser.getView().findViewById(R.id.fileBrowserTextViewPath)));

		ui.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		// The back key removes the browser fragment once the pending work has run.
		assertFalse(G.fileBrowser.isAdded());
	}
}
