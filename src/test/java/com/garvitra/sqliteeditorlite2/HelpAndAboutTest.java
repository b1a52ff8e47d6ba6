/*
 * Checks that the Help and About menus fill one shared dialog with their own titles and texts,
 * each built from headings followed by string resources.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpAndAboutTest extends UiDriver {
	@Test
	public void helpAndAboutShowTheirTexts() {
		start(null);

		menu(R.id.menuHelp);
		assertTrue(G.helpAndAboutDialog.isShowing());
		assertEquals("How to", shadowOf(G.helpAndAboutDialog).getTitle().toString());
		String help = shadowOf(G.helpAndAboutDialog).getMessage().toString();
		// The help text starts with the "Open a database file" heading and its resource, and later
		// holds the Tips section.
		assertTrue(help, help.startsWith("Open a database file\n" + G.mainActivity.getString(R.string.help_open)));
		assertTrue(help, help.contains("Tips\n" + G.mainActivity.getString(R.string.help_tip1)));
		click(G.helpAndAboutDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL));

		// The same dialog object is reused, and About replaces the title and message.
		menu(R.id.menuAbout);
		assertEquals("About", shadowOf(G.helpAndAboutDialog).getTitle().toString());
		String about = shadowOf(G.helpAndAboutDialog).getMessage().toString();
		assertTrue(about, about.startsWith("Version\n1.0"));
		assertTrue(about, about.contains(G.mainActivity.getString(R.string.disclaimer)));
	}
}
