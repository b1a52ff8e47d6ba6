/*
 * Checks field search. An empty search box gives a hint toast. A text search counts every
 * occurrence, so one field can match more than once. Next and Previous step through the matches,
 * and each step selects the match inside its field. With the null box checked, the search instead
 * finds rows whose field is null.
 */
package com.garvitra.sqliteeditorlite2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FieldSearchTest extends UiDriver {
	@Test
	public void searchFindsTextAndNullFieldsAndStepsThroughThem() throws Exception {
		File file = database("words.db", "create table words(word text, note text)",
				"insert into words values('banana', 'fruit'), ('cab', null), ('dog', 'an animal')");
		start(file);

		// With nothing typed, the search only shows a hint toast.
		click(G.imageViewSearch);
		assertTrue(ShadowToast.showedToast("enter value to search for"));

		G.editTextSearchBox.setText("an");
		click(G.imageViewSearch);
		// The search runs asynchronously, so the test waits until the label reads "1 of" before
		// checking it.
		waitFor(() -> text(G.textViewSearchResultCurrentIndex).startsWith("1 of"));
		// "an" occurs at index 1 and 3 of banana and at index 0 and 3 of "an animal", which gives
		// 4 matches, and the first is banana at index 1.
		assertTrue(ShadowToast.showedToast("4 matches found"));
		assertEquals("1 of 4\nresults", text(G.textViewSearchResultCurrentIndex));
		assertEquals("banana", text(field(0)));
		assertEquals(1, field(0).getSelectionStart());
		click(G.buttonSearchResultNext);
		// Two Next taps go from match 1 to match 3, which is "an animal" at index 0.
		click(G.buttonSearchResultNext);
		assertEquals("3 of 4\nresults", text(G.textViewSearchResultCurrentIndex));
		assertEquals("an animal", text(field(1)));
		assertEquals(0, field(1).getSelectionStart());
		// Previous steps back to match 2, which is banana at index 3.
		click(G.buttonSearchResultPrevious);
		assertEquals("2 of 4\nresults", text(G.textViewSearchResultCurrentIndex));
		assertEquals(3, field(0).getSelectionStart());

		// With the null box checked, only cab's null note matches, so there is 1 result, shown on
		// cab's row.
		G.checkBoxSearchNull.setChecked(true);
		click(G.imageViewSearch);
		waitFor(() -> text(G.textViewSearchResultCurrentIndex).startsWith("1 of"));
		assertEquals("1 of 1\nresults", text(G.textViewSearchResultCurrentIndex));
		assertEquals("cab", text(field(0)));
	}
}
