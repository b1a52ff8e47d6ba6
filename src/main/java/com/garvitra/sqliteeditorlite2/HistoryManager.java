package com.garvitra.sqliteeditorlite2;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

/**
 * Lists recent database paths from the history table. Picking one opens it.
 */
class HistoryManager
{
	Cursor cursor;
	private ListView listViewPaths = new ListView(G.mainActivity);
	private AlertDialog dialog = new AlertDialog.Builder(G.mainActivity).setTitle("History").setView(listViewPaths).create();
	private HistoryAdapter historyAdapter = new HistoryAdapter();
	
	
	private class HistoryAdapter extends BaseAdapter implements ListView.OnItemClickListener
	{
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			dialog.dismiss();
			// The path is taken from the row's displayed text, not from the cursor.
			UI.openFileAsDatabaseIfValid(new File(((TextView)view).getText().toString()));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView textView = (TextView)convertView;
			
			if(textView == null)
			{
				textView = new TextView(G.mainActivity);
				textView.setTextSize(17);
				textView.setPadding(20, 3, 20, 3);
			}
			
			cursor.moveToPosition(position);
			// Column 1 of the history row holds the path.
			textView.setText(cursor.getString(1));
			return textView;
		}

		@Override
		public int getCount()
		{
			// Stays zero until showHistory has queried the table.
			return cursor == null ? 0 : cursor.getCount();
		}
	};
	
	
	
	final void showHistory()
	{
		//Get the saved database paths, closing those of the last showing.
		if (cursor != null) cursor.close();
		cursor = G.infoDatabase.rawQuery("select * from history;", null);
		
		//Show the dialog.
		listViewPaths.setAdapter(historyAdapter);
		listViewPaths.setOnItemClickListener(historyAdapter);
		dialog.show();
	}
	
	
	
	//Put the selected file at the top of the history.
	static final void updateHistory()
	{
		//Load the filepath
		final String path = G.selectedFile.getAbsolutePath();
		
		//Get the saved history so it can be shifted.
		Cursor cursor = G.infoDatabase.rawQuery("select * from history;", null);
		
		//Store the first 9 only.
		int i = 2;
		// Writes ids 2 to 10, since id 1 is kept for the current path. Rows equal to the current
		// path are skipped without using a slot, so it appears once. Example: history A, B, C with
		// B selected becomes B, A, C. Only existing ids are updated and no rows are inserted.
		while(i < 11)
		{
			//Move to the next stored path.
			cursor.moveToNext();
			
			//Get the value of the path.
			String alternatePath = cursor.getString(1);
			
			//Stop if there are no more stored path.
			if(alternatePath == null)
				break;

			//If the path is the currently set as primary then ignore it without using up a slot.
			if(alternatePath.equals(path))
				continue;
			
			//Shift this alternate path down the line.
			G.infoDatabase.execSQL("update history set path=? where id=?;", new Object[]{alternatePath, i});
			++i;
		}

		//Store the currently used path as the most recent.
		G.infoDatabase.execSQL("update history set path=? where id=1;", new Object[]{path});
		cursor.close();
	}
}
