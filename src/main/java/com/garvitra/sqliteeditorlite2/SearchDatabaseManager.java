/*
 * Lists installed apps in a dialog; picking one walks that app's data directory in the background
 * and collects paths of non-empty regular files that RuntimeExecutor accepts as databases. The
 * walk uses the shared dirs list as a stack: it pops the last entry, lists it, and pushes the
 * subdirectories it finds, while databasesPath gathers the hits. Progress updates show the current
 * path and count the finds. Finishing or cancelling swaps the progress dialog for a result list,
 * and a normal finish also saves the paths to preferences. Picking a result either asks for an
 * attach alias or opens the file, depending on G.actionId.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * One instance serves clicks from both the apps list and the result list, told apart by the
 * parent's id, and also acts as the Cancel button listener of the searching dialog.
 */
class SearchDatabaseManager implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	private List<ApplicationInfo> appsList;
	
	private PackageManager packageManager;
	
	private View viewSearchResult;
	
	/**
	 * Cleared in onPreExecute, so it holds only the latest search; it also backs the result list
	 * adapter.
	 */
	private List<String> databasesPath = new ArrayList<String>();
	
	@SuppressWarnings("rawtypes")
	private DatabaseSearcher databaseSearcher;
	
	private ListView listViewApps;
	
	/**
	 * Directories still waiting to be listed; the walk takes from the end, so the most recently
	 * found directory is searched first.
	 */
	private List<File> dirs = new ArrayList<File>();
	
	private AlertDialog 
		databasesDialog,
		appsDialog,
		searchingDialog;
	
	private TextView 
		tvSearchingDatabaseCount, 
		tvSearchingCurrentFile;
	
	// number of databases found
	private int databaseCount;

	final void showInstalledApplications() {
		
		packageManager = G.mainActivity.getPackageManager();
		
		appsList = packageManager.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES);
		
		listViewApps = new ListView(G.mainActivity);
		// AppsAdapter reads appsList, so appsList and packageManager must be set before this line.
		listViewApps.setAdapter(new AppsAdapter());
		listViewApps.setOnItemClickListener(this);
		
		appsDialog = new AlertDialog.Builder(G.mainActivity).setTitle("Search by Applications (for rooted devices)").setView(listViewApps).create();
		appsDialog.show();
		
	}
	
	void displayDatabasesFound() {
		
		viewSearchResult = G.layoutInflater.inflate(R.layout.search_result, null);
		
		ListView listViewDatabases = (ListView) viewSearchResult.findViewById(R.id.searchResulListViewDatabases);
		listViewDatabases.setAdapter(new ArrayAdapter<String>(G.mainActivity, R.layout.textview_small, databasesPath));
		listViewDatabases.setOnItemClickListener(this);
		
		((TextView) viewSearchResult.findViewById(R.id.searchResultTextViewDatabaseCount)).setText(databasesPath.size() + "");
		
		// The view was just inflated with a null root, so it normally has no parent; the guard
		// only matters if it were ever attached.
		ViewGroup parent = (ViewGroup) viewSearchResult.getParent();
		if(parent != null) parent.removeView(viewSearchResult);
		
		databasesDialog = new CustomDialogBuilder(G.mainActivity).setView(viewSearchResult).setTitle("Search Result").create();
		// Resetting actionId means that after this dialog closes, a later selection opens a file
		// instead of attaching one.
		databasesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				G.actionId = -1;
			}
		});
		databasesDialog.show();
		
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(parent.getId() == R.id.searchResulListViewDatabases) {
			
			// Each row is a TextView whose text is the full path, so it can be turned straight
			// back into a File.
			File databaseFile = new File(((TextView) view).getText().toString());
		
			if(G.actionId == G.ACTION_ATTACH_DATABASE) {
				
				// ask the user for an alias for the selected database
				G.databaseManager.askUserForAlias(databaseFile);
				
			} else {
				
				UI.openFileAsDatabaseIfValid(databaseFile);
					
			}
			
			databasesDialog.dismiss();
			
			// Also closes the apps dialog when the search was started from it.
			if(appsDialog != null && appsDialog.isShowing()) appsDialog.dismiss();
			
		} else {
			
			// The position indexes appsList directly, in the same order AppsAdapter shows it.
			String dataDir = appsList.get(position).dataDir;
			
			if(dataDir != null) 
				startSearchIn(new File(dataDir));
			else 
				G.toast("no data directory for this app ");
			
		}
		
	}
	
	void startSearchIn(File directory) {
		
		databaseSearcher = new DatabaseSearcher();
		
		databaseSearcher.execute(directory);
		
	}
	
	@SuppressWarnings("rawtypes")
	class DatabaseSearcher extends AsyncTask<File, String, Boolean> {

		@Override
		protected Boolean doInBackground(File... files) {

			// get this passed parameter
			File rootDir = files[0];
			
			// add this passed parameter to the list
			dirs.add(rootDir);
			
			// Runs until the stack is empty or the task is cancelled, checking cancellation once
			// per directory.
			while(true) {
				
				// if no more files and directories to process
				// break
				// last index
				final int lastIndex = dirs.size() - 1;
				if(lastIndex == -1) break;
					
				// if this task is cancelled
				// break
				if(isCancelled()) break;
				
				// get last file in the list
				File lastFile = dirs.get(lastIndex);
								
				// remove last file in the list
				dirs.remove(lastIndex);
								
				// analyse it's subfiles
				analyzeSubfiles(lastFile);
					
			}
			
			return true;
		}

		@Override
		protected void onCancelled(Boolean result) {
			super.onCancelled(result);
			searchingDialog.dismiss();
			
			displayDatabasesFound();
		}
		
		/**
		 * Lists the directory with details; regular files are checked for being databases,
		 * everything else is queued as a directory to search.
		 */
		private final void analyzeSubfiles(File directory) {
			
			String path = directory.getAbsolutePath();
			
			// Shows the directory itself before its entries are listed.
			publishProgress(path);
			
			String[] subfiles = RuntimeExecutor.getSubfilesWithDetails(directory);

			String subfile;
			
			String[] components;
			
			for(int i = 0; i < subfiles.length; i++) {
				
				subfile = subfiles[i];
				
				// if is cancelled, breaks the loop
				if(isCancelled()) break;
				
				// the first character tells whether it is a normal file or not
				char type = subfile.charAt(0);
				
				// A regular file's name is read from field 6 and its size check from field 3; for
				// any other entry the name is field 5.
				components = subfile.split("\\s+");
				
				String parentPath = path + File.separator;
				
				// normal file
				if(type == '-') {
					
					// composes this file path
					String filePath = parentPath + components[6];
				
					// publish to display
					publishProgress(filePath);
					
					// A "0" in field 3 skips the file without calling isValidDatabase.
					if(!components[3].equals("0") && RuntimeExecutor.isValidDatabase(filePath)) {
						
						// A null progress value marks a find: onProgressUpdate bumps the counter
						// instead of changing the path text.
						publishProgress(new String[] {null});
						
						databasesPath.add(filePath);	
						
					}
					
				} else {
					
					// directory
					dirs.add(new File(parentPath + components[5]));
					
				}
				
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			// dismiss searching dialog
			searchingDialog.dismiss();
			
			displayDatabasesFound();
			
			// store last search list result into preferences
			HashSet<String> lastSearchResult = new HashSet<String>();
			
			for(String databasePath: databasesPath) lastSearchResult.add(databasePath);
						
			// Stored as a set, so order is lost and duplicate paths merge; commit writes
			// synchronously on the UI thread.
			G.prefs.edit().putStringSet("last_search_result", lastSearchResult).commit();
						
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... progress) {

			// if not null
			if(progress[0] != null) {
				// breakText gives how many characters fit on one line of the view's width, doubled
				// here to allow two lines. If 30 fit, length is 60, and a 100-character path
				// becomes "...." plus its last 55 characters. Before layout the width is 0, so
				// length is 0 and the full path is shown.
				int length = tvSearchingCurrentFile.getPaint().breakText(progress[0], true, tvSearchingCurrentFile.getWidth(), null ) * 2;
				
				String strPath = progress[0];
				if(progress[0].length() > length && length > 5) strPath = "...." + strPath.substring(strPath.length() - length + 5);
				
				tvSearchingCurrentFile.setText(strPath);
			} else databaseCount++;
			
			tvSearchingDatabaseCount.setText(databaseCount + "");
			
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPreExecute() {
			
			// Resets the count for this run; onProgressUpdate increments it for each null progress
			// value.
			databaseCount = 0;
			
			View viewSearchingDatabases = G.layoutInflater.inflate(R.layout.search_in_progress, null);
			tvSearchingDatabaseCount = (TextView) viewSearchingDatabases.findViewById(R.id.searchInProgressDatabaseCount);
			tvSearchingCurrentFile = (TextView) viewSearchingDatabases.findViewById(R.id.searchInProgressCurrentFile);
			// Not cancellable by back or an outside touch, so the Cancel button is the only way to
			// stop early.
			searchingDialog = new CustomDialogBuilder(G.mainActivity).setCancelable(false).setView(viewSearchingDatabases).
					setNeutralButton("Cancel", G.searchDatabaseManager).setTitle("Search in progress...").create();
			
			tvSearchingDatabaseCount.setText(databaseCount + "");
			tvSearchingCurrentFile.setText("");
			
			searchingDialog.show();
			
			// clear this list
			databasesPath.clear();
			
			dirs.clear();
			
			super.onPreExecute();
		}
		

	}
	
	class AppsAdapter extends BaseAdapter {

		public int getCount() {
			return appsList.size();
		}

		/**
		 * Items carry no object or id; onItemClick uses the position alone.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			RelativeLayout layOut = (RelativeLayout) convertView;
			
			ApplicationInfo info = appsList.get(position);
			
			// A recycled row is reused, so every field below is set again for each position.
			if(layOut == null) layOut = (RelativeLayout) G.layoutInflater.inflate(R.layout.app_details, null);
			
			ImageView appsDetailsIcon = (ImageView) layOut.findViewById(R.id.appDetailsImageViewIcon);
			
			TextView appName = (TextView) layOut.findViewById(R.id.appDetailsTextViewAppName),
				packageName = (TextView) layOut.findViewById(R.id.appDetailsTextViewPackageName);
			
			appsDetailsIcon.setImageDrawable(info.loadIcon(packageManager));
			appName.setText(info.loadLabel(packageManager));	
			// The package name goes in as a hint, not as text.
			packageName.setHint(info.packageName);
			
			return layOut;
		}
		
		
		
	}

	/**
	 * Reflects whatever databasesPath holds now: the last finished or cancelled search, or the one
	 * still running.
	 */
	boolean hasLastResult() {
		return databasesPath.size() > 0 ;
	}

	public void onClick(DialogInterface dialog, int which) {
		
		// cancel(true) makes isCancelled true, which stops both loops; onCancelled then shows the
		// partial result. actionId stays, so a database picked to attach still asks for an alias;
		// the result dialog's dismiss clears it.
		databaseSearcher.cancel(true);
		
	}

}
