/*
 * Renders the cursor's current row as one label and field view per column, keeps the row navigator
 * in step, and handles the popups for saving blobs and setting the database version.
 * displayTableRow reloads table info through G.databaseManager. displayCurrentTableRow then
 * positions the cursor, matches the child view count to the columns, fills the values and
 * refreshes the navigator. Typing in any field switches G.actionId to row update and hands the
 * Save item to G.rowManager. The blob field holds the bytes of the last tapped blob link until
 * saveBlobToSelectedFile writes them to a file.
 */
package com.garvitra.sqliteeditorlite2;

import android.database.sqlite.SQLiteException;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class UserInterfaceManager
implements TextWatcher, View.OnLongClickListener, MenuItem.OnMenuItemClickListener, View.OnClickListener {
	void displayTableRow(int tablePosition, int rowPosition) {
		G.databaseManager.getTableInfo(tablePosition);
		displayCurrentTableRow(rowPosition);
	}

	/**
	 * An out-of-range position leaves the cursor before the first row. For a 5-row cursor,
	 * position 5 becomes -1, so the fields show empty and disabled.
	 */
	void displayCurrentTableRow(int rowPosition) {
		if (!G.cursor.moveToPosition(rowPosition)) {
			G.cursor.moveToPosition(-1);
		}

		G.currentRowIndex = G.cursor.getPosition();
		prepareColumnAndFieldViews();
		refreshRowView();
		refreshNavigatorButtons();
	}

	/**
	 * The listener is detached while the box is set, so showing a row's stored selection does not
	 * reach G.rowManager as a user toggle.
	 */
	void updateCheckboxIfInSelectionMode() {
		if (G.linearLayoutSelector.getParent() != null) {
			// if selector is visible
			G.checkBoxSelect.setOnCheckedChangeListener(null);
			G.checkBoxSelect.setChecked(G.selections.get(G.currentRowIndex));
			G.checkBoxSelect.setOnCheckedChangeListener(G.rowManager);
		}
	}

	/**
	 * Bytes taken from the tapped blob link's tag in onClick; null when that blob failed to load.
	 */
	private byte[] blob;

	/**
	 * Assumes one child per column, which prepareColumnAndFieldViews ensures first. Each child is
	 * hidden, filled, then shown again. With no current row, every field stays empty and disabled.
	 */
	private void refreshRowView() {
		boolean isEnabled = G.currentRowIndex > -1;

		for (int columnIndex = 0; columnIndex < G.columnNames.size(); columnIndex++) {
			LinearLayout linearLayout = (LinearLayout) G.linearLayoutRowParent.getChildAt(columnIndex);
			linearLayout.setVisibility(View.GONE); // first hide view to avoid any strange display

			// get view references
			TextView textViewColumn = (TextView) linearLayout.findViewById(R.id.columnFieldTextViewColumn);
			EditText editTextField = (EditText) linearLayout.findViewById(R.id.columnFieldEditTextField);
			TextView textViewBlob = (TextView) linearLayout.findViewById(R.id.columnFieldTextViewField);
			LinearLayout linearLayoutBlob = (LinearLayout) linearLayout.findViewById(R.id.columnFieldLinearLayoutBlob);
			// get string values
			boolean blobColumn = false;
			String columnName = G.columnNames.get(columnIndex);
			String fieldValue = null;
			String errorMessageIfAny = null;
			// Each blob link holds its own column's bytes, which a tap on it hands to blob.
			textViewBlob.setTag(null);

			textViewColumn.setText(columnName);
			textViewColumn.setOnLongClickListener(G.columnManager);

			if (G.currentRowIndex > -1) {
				if (G.columnTypes.get(columnIndex).equalsIgnoreCase("blob")) {
					blobColumn = true;
					try {
						// When the cursor carries a rowid as its first column, each table column
						// sits one place later. Table column 2 is read from cursor column 3.
						int offset = G.cursorContainsRowId ? columnIndex + 1 : columnIndex;
						textViewBlob.setTag(G.cursor.getBlob(offset));
					} catch (SQLiteException e) {
						errorMessageIfAny = "error retrieving blob: " + e.getMessage();
					}
				}
				else {
					int offset = G.cursorContainsRowId ? columnIndex + 1 : columnIndex;
					fieldValue = G.cursor.getString(offset);
				}
			}
			// the text is not displayed if the TextWatcher is not removed
			editTextField.removeTextChangedListener(this);
			editTextField.setText(fieldValue);
			editTextField.addTextChangedListener(this);
			editTextField.setHint(G.columnTypes.get(columnIndex)); // set hint to display column data type
			editTextField.setMinHeight(textViewColumn.getHeight());
			editTextField.setVisibility(blobColumn ? View.GONE : View.VISIBLE);
			editTextField.setEnabled(isEnabled);

			// A load error shows as the hint with no text. Otherwise the field shows an underlined
			// "blob" link.
			textViewBlob.setHint(errorMessageIfAny == null ? null : errorMessageIfAny);
			textViewBlob.setText(errorMessageIfAny == null ? Html.fromHtml("<u>blob</u>") : null);
			textViewBlob.setOnClickListener(blobColumn ? this : null);
			linearLayoutBlob.setVisibility(blobColumn ? View.VISIBLE : View.GONE);


			linearLayout.setVisibility(View.VISIBLE); // show view
		}
	}

	/**
	 * The row box shows the 1-based position. Its length filter allows only as many characters as
	 * the row count has digits: 250 rows allows 3. With an empty cursor the index is -1, so
	 * Previous, Next and the box are all disabled.
	 */
	private void refreshNavigatorButtons() {
		// refresh navigator button visibility
		boolean isEnabledCurrentPrevious = G.currentRowIndex > 0;
		// toggle previous button
		G.imageViewPrevious.setEnabled(isEnabledCurrentPrevious);
		// update navigable position
		String currentPosition = String.valueOf(G.currentRowIndex + 1);
		G.editTextCurrentRow.setHint(currentPosition);
		G.editTextCurrentRow.setText(currentPosition);
		// update last row position
		String lastPosition = String.valueOf(G.cursor.getCount());
		G.textViewRowCount.setText(lastPosition);
		// update length filter for the current row text
		G.inputFilters[0] =
				new InputFilter.LengthFilter(G.textViewRowCount.length());
		G.editTextCurrentRow.setFilters(G.inputFilters);
		// give focus to current row text box
		if (G.editTextCurrentRow.isFocused())
			G.editTextCurrentRow.clearFocus();
		G.editTextCurrentRow.requestFocus();
		// enable/disable current row text box
		G.editTextCurrentRow.setEnabled(G.currentRowIndex > -1);
		// refresh next button visibility
		boolean isEnabledCurrentNext = G.currentRowIndex < (G.cursor.getCount() - 1);
		G.imageViewNext.setEnabled(isEnabledCurrentNext);

		updateCheckboxIfInSelectionMode();
	}

	/**
	 * First inflates views up to the column count, then removes the extras from the end. Each new
	 * view's id is its column index.
	 */
	private void prepareColumnAndFieldViews() {
		// add LinearLayout for each column if currently not created
		for (int index=G.linearLayoutRowParent.getChildCount(); index < G.columnNames.size(); index++) {
			// inflate a LinearLayout each time
			LinearLayout linearLayout = (LinearLayout)
					G.layoutInflater.inflate(R.layout.column_field, null);
			linearLayout.setId(index);
			G.linearLayoutRowParent.addView(linearLayout);
		}
		// remove unnecessary views
		for (int index=G.linearLayoutRowParent.getChildCount() - 1; index >= G.columnNames.size(); index--)
			G.linearLayoutRowParent.removeViewAt(index);
	}

	public UserInterfaceManager() { }

	@Override
	public void onClick(View v) {
		// The tag was set per blob link in refreshRowView.
		blob = (byte[]) v.getTag();
		PopupMenu popupMenu = new PopupMenu(G.mainActivity, v);
		popupMenu.getMenu()
				.add(0, R.id.popupMenuCopyBlob, 0, "Save as")
				.setOnMenuItemClickListener(this);
		popupMenu.show();
	}

	/**
	 * A null file is ignored. The stream is closed in finally whether or not the write failed, and
	 * close errors are ignored.
	 */
	void saveBlobToSelectedFile(File file) {
		if (file == null) {
			return;
		}
		BufferedOutputStream bufferedOutputStream = null;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			bufferedOutputStream.write(blob);
			bufferedOutputStream.flush();
			G.toast("saved blob");
		}
		catch (Exception e) {
			G.showErrorDialog("while saving blob: " + e.getMessage());
		}
		finally {
			if (bufferedOutputStream != null)
				try { bufferedOutputStream.close(); }
				catch (IOException e) { }
		}

	}

	/**
	 * Attached to the databases spinner in UI. "Set version" is enabled only when no action is in
	 * progress.
	 */
	@Override
	public boolean onLongClick(View v) {
		PopupMenu popupMenu = new PopupMenu(G.mainActivity, v);
		MenuItem menuItemSetVersion = popupMenu.getMenu()
				.add(0, R.id.menuSetVersion, 0, "Set version");
		menuItemSetVersion.setEnabled(G.actionId == -1);
		menuItemSetVersion.setOnMenuItemClickListener(this);
		popupMenu.show();
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.menuRenameColumn) {
			G.actionId = G.ACTION_RENAME_COLUMN;
			G.g3EditText.showAsColumn();
		}
		else if (item.getItemId() == R.id.menuSetVersion) {
			G.actionId = G.ACTION_SET_VERSION;
			G.g3EditText.showAsDatabaseVersion();
		}
		else if (item.getItemId() == R.id.menuSave) {
			// Only the set-version action is handled here. It asks for confirmation showing the
			// current and typed versions, with G.databaseManager receiving the answer.
			switch (G.actionId) {
				case G.ACTION_SET_VERSION:
					String message = new StringBuffer("Set database ")
							.append("version from <b>%s</b> to <b>%s</b>?")
							.toString();
					G.showConfirmationDialog(
							"Set Database Version",
							String.format(
									message,
									G.database.getVersion(),
									G.g3EditText.getText().toString()
							),
							G.databaseManager
					);
					break;
			}
		}
		else if (item.getItemId() == R.id.popupMenuCopyBlob) {
			// Marks the save-blob purpose, then opens the shared file browser.
			G.actionId = G.ACTION_SAVE_BLOB;
			G.fragmentManager.beginTransaction()
					.add(R.id.uiRelativeLayoutParent, G.fileBrowser)
					.commit();
		}
		return true;
	}

	/**
	 * Any change to a field enters row-update mode and routes the Save item to G.rowManager.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		G.actionId = G.ACTION_UPDATE_ROW;
		G.menu.findItem(R.id.menuSave)
				.setTitle("Save")
				.setOnMenuItemClickListener(G.rowManager);
		G.toggleCancelSaveMenu(true);
		G.g3EditText.enableViews(false);
	}
	@Override
	public void afterTextChanged(Editable s) { }
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }
}
