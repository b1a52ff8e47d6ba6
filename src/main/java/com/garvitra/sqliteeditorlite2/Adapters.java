package com.garvitra.sqliteeditorlite2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * This class loads all adapters for the spinners.
 * 
 *
 */

class Adapters
{
	/**
	 * this class sets up an Adapter for the databases spinner.
	 * 
	 *
	 */
	
	static class DatabasesAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener
	{
		/**
		 * The count follows databaseAliases, and getView indexes that same list by position.
		 */
		public int getCount()
		{
			return  G.databaseAliases.size();
		}
		
		
		public Object getItem(int position)
		{
			return null;
		}

		
		public long getItemId(int position)
		{
			return 0;
		}

		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView textView = (TextView)convertView;
			// Reuses the recycled row when the spinner passes one and inflates a new one only when
			// it doesn't.
			if (convertView == null)
				textView = (TextView)G.layoutInflater.inflate(R.layout.textview_small, null);
			textView.setText(G.databaseAliases.get(position));
			return textView;
		}

	
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The index is set before getTables so that the tables are read for the newly selected
			// database. When the tables spinner is already at 0, setSelection(0) fires no
			// selection callback, so the listener is called directly instead.
			G.currentDatabaseIndex = position;
			// after changing type or database, get the tables
			G.databaseManager.getTables();
			
			// update tables
			G.tablesAdapter.notifyDataSetChanged();
			
			// set the tables spinner to show the first table
			if (G.spinnerTables.getSelectedItemPosition() == 0)
				G.tablesAdapter.onItemSelected(null, null, 0, 0);
			else
				G.spinnerTables.setSelection(0);
			FieldSearchManager.resetSearch();
		}

		public void onNothingSelected(AdapterView<?> parent)
		{}
	}
	
	/**
	 * this class sets up an Adapter for the table spinner
	 * 
	 *
	 */
	
	static class TablesAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// get table information
			G.databaseManager.getTableInfo(position);

			int rowIndex = 0;
			// check if the user added a new record
			switch (G.actionId) {
			// After records are added, this points at the first new row. For example, 10 rows with
			// 3 added gives index 7.
			case G.ACTION_ADD_ROWS:
				rowIndex = G.cursor.getCount()-G.successCount;
				break;
			// Keeps the current row. Any other actionId shows row 0.
			case G.ACTION_UPDATE_ROW:
				rowIndex = G.currentRowIndex;
			}
			G.uiManager.displayTableRow(position, rowIndex);
			FieldSearchManager.resetSearch();
			// Set only after displayTableRow, so the previous index is still stored while the row
			// is displayed.
			G.currentTableIndex = position;
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
			G.toast("nothing selected");
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView tv = (TextView)convertView;
			if (convertView == null)
				tv = (TextView)G.layoutInflater.inflate(R.layout.textview_small, null);
			tv.setText(G.tables[position]);
			return tv;
		}

		
		public int getCount()
		{
			// A null table list shows an empty spinner instead of throwing.
			return (G.tables == null) ? 0 : G.tables.length;
		}

		
		public Object getItem(int position)
		{
			return null;
		}

	
		public long getItemId(int position)
		{
			return 0;
		}
	}
}
