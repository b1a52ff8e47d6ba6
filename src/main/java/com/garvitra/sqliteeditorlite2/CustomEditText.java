/*
 * An EditText that temporarily takes the place of a label so it can be edited where it sits: the
 * tables spinner, for a table rename or the database version, or a column's name TextView, for a
 * column rename. Each show method points the Save menu item at a handler, disables the surrounding
 * controls through enableViews, swaps this field in at the replaced view's size, focuses it and
 * asks for the keyboard 200 ms later. hideIfShowing reverses the swap, using the static
 * removedView and G.actionId to choose where the old view goes back. One static editor action
 * listener wraps NEXT focus across column fields and turns GO or Enter in the current-row box into
 * a jump to that row.
 */
package com.garvitra.sqliteeditorlite2;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomEditText extends EditText
{
	/**
	 * One listener instance, built in the static initializer, is shared by every CustomEditText.
	 */
	final static TextView.OnEditorActionListener editorActionListener;
	/**
	 * Reused by each show call, which overwrites its width and height with the replaced view's
	 * size so the field fills the same space.
	 */
	private final ViewGroup.LayoutParams layoutParams;
	/**
	 * Static, so only one swap can be pending: a second show before hideIfShowing overwrites it,
	 * and the earlier view is not put back.
	 */
	private static View removedView;
	
	static
	{
		editorActionListener = new EditorActionListener();
	}
	
	public CustomEditText (Context context)
	{
		super(context);
		
		layoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		setLayoutParams(layoutParams);
		// Focus selects the whole value, so typing replaces it instead of appending.
		setSelectAllOnFocus (true);
		setOnEditorActionListener(editorActionListener);
		setBackgroundResource(R.drawable.selector_stroke_black_brown);
		setPadding(3, 1, 3, 1);
		setGravity(Gravity.CENTER);
	}
	
	public CustomEditText(Context context, AttributeSet attr)
	{
		super(context, attr);
		
		layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		setOnEditorActionListener(editorActionListener);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// The shared listener reacts only to NEXT and GO.
		int imeActionId = EditorInfo.IME_ACTION_NONE;
		final int viewId = getId();
		
		// Column field edit boxes get NEXT and the current-row box gets GO; any other id gets
		// NONE, which replaces whatever imeOptions super set.
		if (viewId == R.id.columnFieldEditTextField)
		{
			imeActionId = EditorInfo.IME_ACTION_NEXT;
		}
		else if (viewId == R.id.tableEditTextCurrentRow)
		{
			imeActionId = EditorInfo.IME_ACTION_GO;
		}
		
		outAttrs.imeOptions = imeActionId;
		
		return connection;
	}
	
	/**
	 * Converts the 1-based number typed in the row box to a cursor index: "5" gives 4, and if the
	 * cursor reaches row 4 that row is shown. "0" gives -1 and a row count past the cursor's end
	 * makes moveToPosition fail; both toast. An empty box returns without a message.
	 */
	private final static void moveToPosition()
	{
		if (G.editTextCurrentRow.length() == 0)
		{
			return;
		}
		// A number past int's range, or text that is no number, is an invalid position too.
		int indexInt = -1;
		try
		{
			indexInt = Integer.parseInt(G.editTextCurrentRow.getText().toString()) - 1;
		}
		catch (NumberFormatException e) {}
		
		// The short-circuit keeps the cursor from being asked to move to a negative index.
		if (indexInt < 0 || !(G.cursor.moveToPosition(indexInt)))
		{
			G.toast("invalid position");
		}
		else
		{
			// The current row index is updated only after the cursor has accepted the position.
			G.currentRowIndex = indexInt;
			G.uiManager.displayTableRow(G.currentTableIndex, indexInt);
			G.uiManager.updateCheckboxIfInSelectionMode();
		}
	}
	
	final void showAsDatabaseVersion ()
	{
		// Its caller has set actionId 11 (setting the database version).
		showInPlaceOfTablesSpinner(String.valueOf(G.database.getVersion()), InputType.TYPE_CLASS_NUMBER,
			G.uiManager);
	}
	
	final void showAsTable()
	{
		// The rename-table id here, against rename-column in showAsColumn, decides the index at
		// which hideIfShowing reinserts the removed view.
		G.actionId = G.ACTION_RENAME_TABLE;
		showInPlaceOfTablesSpinner(G.tables[G.currentTableIndex], InputType.TYPE_CLASS_TEXT, G.tableManager);
	}
	
	/**
	 * Puts this field, holding the text, in the tables spinner's place; Save goes to the listener.
	 */
	private final void showInPlaceOfTablesSpinner(String text, int inputType,
		MenuItem.OnMenuItemClickListener listener)
	{
		// The Save click goes to the given listener: G.uiManager for the version, G.tableManager
		// for a table rename.
		G.menu.findItem(R.id.menuSave).setTitle("Save").setOnMenuItemClickListener(listener);
		G.toggleCancelSaveMenu(true);
		enableViews(false);
		
		LinearLayout parent = (LinearLayout) G.linearLayoutTable.findViewById(
			R.id.tableLinearLayoutSpinnersParent);
		
		// The font and pixel size are copied from the spinner's shown item so the field looks like
		// the text it replaces.
		TextView oldTV = (TextView) G.spinnerTables.getSelectedView();
		
		setTypeface(oldTV.getTypeface());
		
		setText(text);
		setHint(text);
		setInputType(inputType);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, oldTV.getTextSize());
		G.toggleCancelSaveMenu(true);
		removedView = G.spinnerTables;
		
		parent.removeView(removedView);
		// The removed spinner still reports its last laid-out size, which the field takes over.
		layoutParams.width = removedView.getWidth();
		layoutParams.height = removedView.getHeight();
		// Appended as the parent's last child; hideIfShowing later puts the spinner back at index
		// 1.
		parent.addView(this, layoutParams);
		requestFocus();
		// Posted with a delay so the request comes after the field has been added and focused.
		showSoftInputDelayed();
	}
	
	private final void showSoftInputDelayed()
	{
		G.handler.postDelayed(new ShowSoftInputTask(), 200);
	}
	
	final void showAsColumn()
	{
		// This id makes hideIfShowing reinsert the name TextView at index 0.
		G.actionId = G.ACTION_RENAME_COLUMN;
		G.menu.findItem(R.id.menuSave).setTitle("save").
			setOnMenuItemClickListener(G.columnManager);
		G.toggleCancelSaveMenu(true);
		enableViews(false);
		
		// The row layout of the current column; its name TextView is swapped out.
		LinearLayout parent = (LinearLayout) G.linearLayoutRowParent.getChildAt(
			G.currentColumnIndex);
		G.log(parent == null ? "null new parent" : "not null new parent");
		TextView oldTV = (TextView) parent.findViewById(R.id.columnFieldTextViewColumn);
		removedView = oldTV;
		setInputType(InputType.TYPE_CLASS_TEXT);
		CharSequence text = oldTV.getText();
		setTypeface(oldTV.getTypeface());
		setTextSize(TypedValue.COMPLEX_UNIT_PX, oldTV.getTextSize());
		setText(text);
		setHint(text);
		parent.removeView(oldTV);
		layoutParams.width = oldTV.getWidth();
		layoutParams.height = oldTV.getHeight();
		// Inserted at index 0, the same index the name TextView returns to in hideIfShowing.
		parent.addView(this, 0, layoutParams);
		requestFocus();
		showSoftInputDelayed();
	}
	
	/**
	 * When the field is not attached, only the controls are re-enabled. Callers must still hold
	 * the show call's G.actionId, since it picks the reinsertion index.
	 */
	final void hideIfShowing ()
	{
		enableViews(true);
		final ViewParent oldParent = this.getParent();
		
		if (oldParent != null)
		{
			ViewGroup parent = (ViewGroup) oldParent;
			parent.removeView(this);
			final int index = G.actionId == G.ACTION_RENAME_COLUMN ? 0 : 1;
			parent.addView(removedView, index);
		}
	}
	
	final void enableViews(boolean enable)
	{
		G.spinnerTables.setEnabled(enable);
		// Under ACTION_UPDATE_ROW the column field views keep their current enabled state.
		if (G.actionId != G.ACTION_UPDATE_ROW)
		{
			for (int i = 0; i < G.linearLayoutRowParent.getChildCount(); i++)
			{
				View view = G.linearLayoutRowParent.getChildAt(i);
				view.findViewById(R.id.columnFieldEditTextField).setEnabled(enable);
				view.findViewById(R.id.columnFieldTextViewField).setEnabled(enable);
			}
		}
		G.spinnerDatabases.setEnabled(enable);
		G.editTextSearchBox.setEnabled(enable);
		G.checkBoxSearchNull.setEnabled(enable);
		G.imageViewSearch.setEnabled(enable);
		G.imageViewPrevious.setEnabled(enable);
		G.editTextCurrentRow.setEnabled(enable);
		G.textViewSlash.setEnabled(enable);
		G.textViewRowCount.setEnabled(enable);
		G.imageViewNext.setEnabled(enable);
	}
	
	private static class EditorActionListener
		implements TextView.OnEditorActionListener
	{
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
		{	
			switch (actionId)
			{
				case EditorInfo.IME_ACTION_NEXT : {
					// Focus wraps only from the last column row to the first row's field;
					// returning false elsewhere lets the default NEXT handling move focus.
					ViewGroup currentParent = (ViewGroup)(textView.getParent());
					ViewGroup parentsParent = (ViewGroup)(currentParent.getParent());
					if (currentParent == parentsParent.getChildAt(
						parentsParent.getChildCount() - 1))
					{
						((ViewGroup)(parentsParent.getChildAt(0))).findViewById(
							R.id.columnFieldEditTextField).requestFocus();
					}
					else
					{
						return false;
					}
					break;
				}
				case EditorInfo.IME_ACTION_GO :
					CustomEditText.moveToPosition();
					break;
				case EditorInfo.IME_NULL : // Enter on a keyboard, which in the row box goes there once
					// Requiring ACTION_UP means the key-down and key-up pair of one Enter press
					// triggers the jump only once.
					if (textView == G.editTextCurrentRow && event != null
						&& event.getAction() == KeyEvent.ACTION_UP)
						CustomEditText.moveToPosition();
					break;
				default :;
			}
			
			// The action counts as consumed for GO, Enter and unknown ids alike.
			return true;
		}
	}
	
	/**
	 * Posted by showSoftInputDelayed; it shows the keyboard through G.
	 */
	class ShowSoftInputTask implements Runnable
	{
		@Override
		public void run()
		{
			G.showSoftInput();
		}
	}
}
