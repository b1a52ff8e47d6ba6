/*
 * Searches every row of the shared cursor for a typed substring, or for NULL fields when the null
 * checkbox is ticked, and lets the user step through the hits. A click starts a FieldSearcher task
 * that clears the static foundTexts list, then refills it row by row; onPostExecute reports the
 * count and hands off to showNextSearchField. showSearchResult and highlightCurrentResultIndex
 * read foundTexts, resultCurrentIndex and searchThis to show a hit's row and select the matched
 * text. Any edit to the search box or toggle of the checkbox calls resetSearch, so old results are
 * not stepped through against new search terms.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

class FieldSearchManager implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		TextWatcher {
	/**
	 * Each entry is {row position, field index among the displayed columns, character offset of
	 * the match}; the offset is -1 for a NULL-field hit.
	 */
	static final List<Integer[]> foundTexts = new ArrayList<Integer[]>();
	private static String searchThis;
	private static boolean newSearch = true;
	/**
	 * Index into foundTexts of the hit on screen; -1 means none is selected yet.
	 */
	static int resultCurrentIndex;

	static int selectionFirstIndex;
	static int selectionLastIndex;
	static int nextColumnIndex;

	private int savedIndex;
	private ProgressDialog progressDialog;

	static final void showSearchResult(int resultIndex) {
		Integer[] found = foundTexts.get(resultIndex);
		// The row is shown before highlighting, because the highlight looks up the field view by
		// index in the row layout.
		G.uiManager.displayCurrentTableRow(found[0]);

		highlightCurrentResultIndex();

		G.buttonSearchResultPrevious.setEnabled(resultIndex > 0);
		G.buttonSearchResultNext.setEnabled(resultCurrentIndex != -1
				&& resultCurrentIndex < foundTexts.size() - 1);
		G.textViewSearchResultCurrentIndex.setText(String.format(
				"%s of %s\nresults", resultCurrentIndex + 1,
				foundTexts.size()));
	}

	static final void highlightCurrentResultIndex() {
		Integer[] found = foundTexts.get(resultCurrentIndex);
		// The field index stored in found[1] doubles as the child index in the row layout, so
		// field views must be laid out in column order.
		EditText searchField = (EditText) G.linearLayoutRowParent
				.getChildAt(found[1])
				.findViewById(R.id.columnFieldEditTextField);
		searchField.requestFocus();

		// NULL hits carry offset -1 and only get focus; text hits select from the offset to offset
		// plus the search length, e.g. offset 4 with "abc" selects 4 to 7.
		if (found[2] > -1) {
			searchField.setSelection(found[2], found[2] + searchThis.length());
		}
	}

	static void resetSearch() {
		newSearch = true;
		G.imageViewSearch.setEnabled(true);
		G.buttonSearchResultPrevious.setEnabled(false);
		G.buttonSearchResultNext.setEnabled(false);
		resultCurrentIndex = -1;
		G.textViewSearchResultCurrentIndex.setText("0 of 0\nresults");
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		resetSearch();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		resetSearch();
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onClick(View v) {
		// The clicked view stays disabled until resetSearch re-enables the search image view.
		v.setEnabled(false);
		// A null searchThis marks a NULL search, which searchRow handles on a separate branch.
		searchThis = G.checkBoxSearchNull.isChecked() ? null
				: G.editTextSearchBox.getText().toString();
		if (searchThis != null && searchThis.length() == 0) {
			G.toast("enter value to search for");
		} else {
			new FieldSearcher().execute(searchThis);
		}
	}

	class FieldSearcher extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			savedIndex = G.cursor.getPosition();
			progressDialog = ProgressDialog.show(G.mainActivity,
					"Search in Progress...", "Please wait...", true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Clearing first stops hits from an earlier search mixing with this one's.
			foundTexts.clear();
			savedIndex = G.cursor.getPosition();

			if (G.cursor.getCount() != 0) {
				// Rows are visited in order, so foundTexts stays sorted by row, then column, then
				// offset.
				for (int rowPosition = 0; rowPosition < G.cursor.getCount(); rowPosition++) {
					G.cursor.moveToPosition(rowPosition);
					searchRow(rowPosition);
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// No hit is selected until the user steps to one.
			resultCurrentIndex = -1;
			if (foundTexts.size() == 0) {
				G.toast("nothing found");
				// With no hits, the cursor goes back to the row it was on before the scan moved
				// it.
				G.cursor.moveToPosition(savedIndex);
				G.buttonSearchResultPrevious.setEnabled(false);
				G.buttonSearchResultNext.setEnabled(false);
			} else {
				String textStart = (foundTexts.size() == 1) ? "match"
						: "matches";
				G.toast(String.format("%s %s found", foundTexts.size(),
						textStart));
				((UI) G.mainActivity).showNextSearchField(null);
			}
		}

		private void searchRow(final int rowPosition) {
			// When the cursor's first column is the row id it is skipped, and later indices are
			// shifted down by one; e.g. with 3 column names the scan reads columns 1 to 3 and
			// records fields 0 to 2.
			int startIndex = G.cursorContainsRowId ? 1 : 0;

			int endIndex = startIndex + G.columnNames.size();

			if (searchThis != null) {
				for (int columnIndex = startIndex; columnIndex < endIndex; columnIndex++) {
					String value = G.cursor.getString(columnIndex);
					if (value != null) {
						int foundIndex = -1;
						// Each search restarts one character past the last hit, so overlapping
						// matches count: "aa" in "aaa" is found at 0 and 1, then indexOf returns
						// -1 and the loop ends.
						do {
							foundIndex = value.indexOf(searchThis,
									foundIndex + 1);
							if (foundIndex > -1) {
								foundTexts
										.add(new Integer[] {
												rowPosition,
												G.cursorContainsRowId ? columnIndex - 1
														: columnIndex,
												foundIndex });
							}
						} while (foundIndex > -1);
					}
				}
			} else {
				for (int columnIndex = startIndex; columnIndex < endIndex; columnIndex++) {
					if (G.cursor.getString(columnIndex) == null) {
						foundTexts.add(new Integer[] {
								rowPosition,
								G.cursorContainsRowId ? columnIndex - 1
										: columnIndex,
								-1 });
					}
				}
			}
		}
	}
}
