/*
 * Checks that saving a blob cell writes its raw bytes to a file named in the file browser. Tapping
 * the field's popup item opens the browser, and Done writes the bytes. The test then checks that
 * the open database, the selected file and the pending action are as they were before.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveBlobTest extends UiDriver {
	@Test
	public void saveAsWritesTheBlobsBytesToTheNamedFile() throws Exception {
		File file = database("pictures.db", "create table pictures(name text, data blob, thumb blob)",
				"insert into pictures values('dot', x'00ff107f', x'aa'), ('line', x'0102', x'bb')");
		start(file);

		// Child 1 is the second column, data, of the first row, 'dot', so the expected bytes are
		// 00 ff 10 7f.
		popupClick(G.linearLayoutRowParent.getChildAt(1).findViewById(R.id.columnFieldTextViewField), R.id.popupMenuCopyBlob);
		assertEquals(16, G.actionId);
		((EditText) G.fileBrowser.getView().findViewById(R.id.fileBrowserEditTextName)).setText("dot.bin");
		click(G.fileBrowser.getView().findViewById(R.id.fileBrowserTextViewDone));

		// The browser starts in the database's own folder, so the new file is looked for beside
		// it.
		File saved = new File(file.getParentFile(), "dot.bin");
		assertArrayEquals(new byte[] {0x00, (byte) 0xff, 0x10, 0x7f}, Files.readAllBytes(saved.toPath()));
		assertEquals(file.getAbsolutePath(), text(G.textViewCurrentPath));
		assertEquals(file, G.selectedFile);
		assertFalse(G.fileBrowser.isAdded());
		assertEquals(-1, G.actionId);
	}
}
