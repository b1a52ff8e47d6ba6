/*
 * Checks a plain launch: the toast, the main layout and its ad area, and the two info databases
 * created at start. It also checks that the menu shows Create but hides Add while no database is
 * open.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends UiDriver {
	@Test
	public void launcherShowsMainScreenAndMakesInfoDatabases() {
		UI ui = start(null);

		assertTrue(ShadowToast.showedToast("Running as root"));
		assertEquals(ui.findViewById(R.id.uiRelativeLayoutParent), G.uiRelativeLayoutParent);
		assertNotNull(G.uiRelativeLayoutParent.findViewById(R.id.uiAdViewParent));
		// The ad view's loadAd posts ERROR_CODE_NO_FILL to its listener on the main looper, and
		// the app shows that code as the hint.
		assertEquals("ERROR_CODE_NO_FILL", ((android.widget.TextView) G.uiRelativeLayoutParent
				.findViewById(R.id.adTextView)).getHint().toString());
		// History holds rows with ids 1 and 10, both with a null path.
		assertEquals(Arrays.asList("1|null", "10|null"),
				query(G.g3InfoDbFile, "select id, path from history where id in (1, 10)"));
		assertTrue(G.g3BackupsInfoDatabase.isFile());
		assertEquals(0, query(G.g3BackupsInfoDatabase, "select * from backupsInfo").size());
		assertNotNull(G.menu);
		assertTrue(G.menu.findItem(R.id.menuCreate).isVisible());
		assertTrue(!G.menu.findItem(R.id.menuAdd).isVisible());
	}
}
