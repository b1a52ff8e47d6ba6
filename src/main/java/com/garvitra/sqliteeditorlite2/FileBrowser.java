/*
 * Runs a file browser fragment where the user walks folders and then picks a database file to open
 * or attach, starts a search in a folder, or names a new file for a new database or a saved blob.
 * The constructor builds the view and listeners once, and each attach reloads the starting folder
 * from the "lastDirPath" preference. showSubfiles refills listPaths from directory listing lines,
 * folders first, with lastDirIndex marking the last folder. Clicks update the shared selectedFile,
 * selectedFilePath and selectedFileIsDirectory state; the button listeners read it, save a folder
 * to prefs, remove the fragment and hand a file to G's managers. G.actionId decides which
 * listeners the two buttons get.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FileBrowser extends Fragment implements View.OnLayoutChangeListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	/**
	 * Inflated once, so every onCreateView hands back this same view and its widgets keep their
	 * state between attaches.
	 */
	private final View view;
	private final LinearLayout saveAsParent;
	private EditText etName;
	private final TextView textViewPath,textViewCancel,textViewSelectOrCreate,textViewSearchOrNewFolder;
	private final LinearLayout linearLayoutBack;
	private final ListView listViewSubfiles;
	/**
	 * Rows of the list view: positions 0 to lastDirIndex hold folders and links, the later ones
	 * plain files. The adapter, clicks and popup menus all index into it.
	 */
	private List<File> listPaths;
	private final Comparator<String> ignoreCaseComparator;
	private final BaseAdapter listViewAdapterSubfiles;
	private final Resources res;
	/**
	 * Decoded once here and shared by every row.
	 */
	private Bitmap bitmapFile,bitmapFolder,bitmapDatabase;
	/**
	 * Kept in step with selectedFile, which is either the folder on show or a file inside it;
	 * selectedFileIsDirectory says which.
	 */
	private String selectedFilePath;
	private File selectedFile;
	/**
	 * Index of the last folder row, or -1 when the folder holds no subfolders.
	 */
	private int lastDirIndex;
	private boolean selectedFileIsDirectory;
	private final BackClickListener backClickListener;
	private final SearchClickListener searchClickListener;
	private final CreateFolderClickListener createFolderClickListener;
	private final SelectClickListener selectClickListener;
	private final CreateDatabaseClickListener createDatabaseClickListener;
	/**
	 * Row that is drawn green and that the delete and rename menus act on; -1 means no row.
	 */
	private int selectedFileIndex=-1,colorGreen=Color.GREEN;
	
	/**
	 * Needs G.layoutInflater and G.mainActivity set first. The listeners made here hold the
	 * create-folder dialog, which is then shown again on each use.
	 */
	public FileBrowser(){
		view=G.layoutInflater.inflate(R.layout.file_browser,null);
		saveAsParent=(LinearLayout)view.findViewById(R.id.fileBrowserLinearLayoutSaveAsParent);
		etName=(EditText)view.findViewById(R.id.fileBrowserEditTextName);
		textViewPath=(TextView)view.findViewById(R.id.fileBrowserTextViewPath);
		textViewCancel=(TextView)view.findViewById(R.id.fileBrowserTextViewCancel);
		textViewSelectOrCreate=(TextView)view.findViewById(R.id.fileBrowserTextViewDone);
		textViewSearchOrNewFolder=(TextView)view.findViewById(R.id.fileBrowserTextViewSearch);
		linearLayoutBack=(LinearLayout)view.findViewById(R.id.fileBrowserLinearLayoutBack);
		listViewSubfiles=(ListView)view.findViewById(R.id.fileBrowserListViewSubfiles);
		listPaths=new ArrayList<>();
		ignoreCaseComparator=new SortIgnoreCase();
		listViewAdapterSubfiles=new ListViewAdapterSubfiles();
		res=G.mainActivity.getResources();
		bitmapFile=BitmapFactory.decodeResource(res,R.drawable.file);
		bitmapFolder=BitmapFactory.decodeResource(res,R.drawable.folder);
		bitmapDatabase=BitmapFactory.decodeResource(res,R.drawable.database);
		backClickListener=new BackClickListener();
		searchClickListener=new SearchClickListener();
		createFolderClickListener=new CreateFolderClickListener();
		selectClickListener=new SelectClickListener();
		createDatabaseClickListener=new CreateDatabaseClickListener();
		listViewSubfiles.setOnItemClickListener(this);
		listViewSubfiles.setOnItemLongClickListener(this);
		listViewSubfiles.setAdapter(listViewAdapterSubfiles);
		linearLayoutBack.setOnClickListener(backClickListener);
		textViewCancel.setOnClickListener(new CancelClickListener());
		textViewPath.addOnLayoutChangeListener(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Registered on the path text so the end of a long path stays in view. Example: text 800 px
	 * wide in a 500 px scroll view scrolls to 770; a shorter text scrolls to 0. The text's parent
	 * must be a HorizontalScrollView or the cast fails.
	 */
	@Override public void onLayoutChange(final View view,final int left,final int top,final int right,final int bottom,final int oldLeft,final int oldTop,final int oldRight,final int oldBottom){
		final HorizontalScrollView scrollView=(HorizontalScrollView)view.getParent();
		final int viewWidth=view.getWidth();
		scrollView.scrollTo(viewWidth>scrollView.getWidth()?viewWidth-30:0,0);
	}
	
	private final void hideSoftInput(){
		// toggleSoftInput would open a hidden keyboard, so it is only called while G says the
		// keyboard is showing.
		if(G.softInputShowing)G.inputMethodManager.toggleSoftInput(0,0);
	}
	
	/**
	 * Each attach starts over at the saved folder, or at the external storage root when none was
	 * saved, with no row selected.
	 */
	@Override public void onAttach(final Activity activity){
		super.onAttach(activity);
		selectedFilePath=G.prefs.getString("lastDirPath",null);
		if(selectedFilePath==null){
			selectedFile=Environment.getExternalStorageDirectory();
			selectedFilePath=selectedFile.getAbsolutePath();
		}else selectedFile=new File(selectedFilePath);
		selectedFileIsDirectory=true;
		listPaths.clear();
		listPaths.add(selectedFile);
		selectedFileIndex=-1;
		showSubfiles();
		// Open and attach get Select and Search here; create and save blob get Create, New folder
		// and the name field. Any other actionId leaves the buttons as the last attach set them.
		switch(G.actionId){
			case G.ACTION_OPEN_DATABASE:
			case G.ACTION_ATTACH_DATABASE:
				textViewSelectOrCreate.setText("Select");
				textViewSearchOrNewFolder.setText("Search here");
				textViewSearchOrNewFolder.setOnClickListener(searchClickListener);
				textViewSelectOrCreate.setOnClickListener(selectClickListener);
				saveAsParent.setVisibility(View.GONE);
				break;
			case G.ACTION_CREATE_DATABASE:
			case G.ACTION_SAVE_BLOB:
				textViewSelectOrCreate.setText("Create");
				textViewSearchOrNewFolder.setText("New folder");
				textViewSearchOrNewFolder.setOnClickListener(createFolderClickListener);
				textViewSelectOrCreate.setOnClickListener(createDatabaseClickListener);
				saveAsParent.setVisibility(View.VISIBLE);
				etName.requestFocus();
				G.showSoftInput();
		}
	}
	
	@Override public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState){
		return view;
	}
	
	/**
	 * Stores the row for FileDeleter and FileRenamer, which read selectedFileIndex. Each new
	 * PopupMenu starts empty, so both items and their dialogs are built afresh. Returning true
	 * keeps onItemClick from firing as well.
	 */
	@Override public boolean onItemLongClick(final AdapterView<?> adapterView,final View clickedView,final int position,final long id){
		selectedFileIndex=position;
		PopupMenu popupMenu=new PopupMenu(G.mainActivity,clickedView);
		Menu menu=popupMenu.getMenu();
		if(menu.size()==0){
			menu.add(Menu.NONE,Menu.NONE,1,"delete").setOnMenuItemClickListener(new FileDeleter());
			menu.add(Menu.NONE,Menu.NONE,2,"rename").setOnMenuItemClickListener(new FileRenamer());
		}
		popupMenu.show();
		return true;
	}
	
	/**
	 * A folder or link row is entered at once. A file row is only remembered; in open or attach
	 * mode it also shows its full path and turns green, while in create mode Create later uses its
	 * folder.
	 */
	@Override public void onItemClick(final AdapterView<?> adapterView,final View clickedView,final int position,final long id){
		selectedFile=listPaths.get(position);
		selectedFilePath=selectedFile.getAbsolutePath();
		if(position<=lastDirIndex){
			selectedFileIndex=-1;
			selectedFileIsDirectory=true;
			showSubfiles();
		}else{
			selectedFileIsDirectory=false;
			if(G.actionId==G.ACTION_OPEN_DATABASE||G.actionId==G.ACTION_ATTACH_DATABASE){
				selectedFileIndex=position;
				textViewPath.setText(selectedFilePath);
				listViewAdapterSubfiles.notifyDataSetInvalidated();
			}
		}
	}
	
	private final void showErrorDialog(final String msg){
		// The builder gets an empty message so the dialog has a message area for setMessage to
		// fill.
		AlertDialog dialog=new CustomDialogBuilder(G.mainActivity).setTitle("Encountered error").setMessage("").setNegativeButton("Okay",null).create();
		dialog.setMessage(msg);
		dialog.show();
	}
	
	private final class CreateFolderClickListener implements View.OnClickListener,DialogInterface.OnClickListener{
		private final EditText editText;
		private final AlertDialog dialog;
		
		/**
		 * The name field is reused, so it still shows the last name typed.
		 */
		CreateFolderClickListener(){//builds dialog
			editText=new EditText(G.mainActivity);
			editText.setGravity(Gravity.CENTER);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,G.textSizes[3]);
			editText.setId(R.id.createFolderEditText);
			dialog=new CustomDialogBuilder(G.mainActivity).setView(editText).setMessage("Enter name of new folder").setTitle("Create folder").setNeutralButton("Create Folder",this).create();
		}
		
		@Override public void onClick(final View clickedView){
			dialog.show();
		}
		
		@Override public void onClick(final DialogInterface dialogInterface,final int button){
			// With a file selected, the new folder goes in that file's folder.
			final String newFilePath=(selectedFileIsDirectory?selectedFilePath:selectedFile.getParent())+File.separator+editText.getText().toString();
			File file=new File(newFilePath);
			// Any existing entry of that name, file or folder, blocks the create.
			if(file.exists())G.toast("file already exists");
			else if(!RuntimeExecutor.createDirectory(file))Toast.makeText(G.mainActivity,"Failed to create new folder",Toast.LENGTH_SHORT).show();
			else{
				// On success the new folder becomes the current one and its (empty) listing is
				// shown.
				selectedFilePath=newFilePath;
				selectedFile=file;
				selectedFileIsDirectory=true;
				showSubfiles();
			}
		}
	}
	
	private final class SelectClickListener implements View.OnClickListener{
		@Override public void onClick(final View clickedView){
			// Only a selected file that passes isValidDatabase gets past these checks.
			if(selectedFileIsDirectory)G.toast("Select database file to ",G.actionId==G.ACTION_OPEN_DATABASE?"open":"attach");
			else if(!RuntimeExecutor.isValidDatabase(selectedFilePath))G.toast("file is not an sqlite database");
			else{
				hideSoftInput();
				// selectedFileIsDirectory is false on this path, so the file's folder is what gets
				// saved.
				G.prefs.edit().putString("lastDirPath",selectedFileIsDirectory?selectedFile.getAbsolutePath():selectedFile.getParent()).commit();
				G.fragmentManager.beginTransaction().remove(G.fileBrowser).commit();
				// An attached file is no opened one, so G.selectedFile stays the main database.
				if(G.actionId!=G.ACTION_ATTACH_DATABASE)G.selectedFile=selectedFile;
				switch(G.actionId){
					case G.ACTION_OPEN_DATABASE:
						UI.openFileAsDatabaseIfValid(G.selectedFile);
						break;
					case G.ACTION_SAVE_BLOB:
						G.uiManager.saveBlobToSelectedFile(G.selectedFile);
						break;
					case G.ACTION_ATTACH_DATABASE:
						G.databaseManager.askUserForAlias(selectedFile);
				}
				// Cleared so a later browser opening starts without an action.
				G.actionId=-1;
			}
		}
	}
	
	private final class CreateDatabaseClickListener implements View.OnClickListener{
		/**
		 * Builds the new file from the current folder, or the selected file's folder, plus the
		 * typed name. Example: folder /sdcard/db and name "a.db" give /sdcard/db/a.db.
		 */
		@Override public void onClick(final View clickedView){
			hideSoftInput();
			if(selectedFileIsDirectory){
				// The folder is saved before selectedFile is replaced by the new file's path.
				G.prefs.edit().putString("lastDirPath",selectedFile.getAbsolutePath()).commit();
				selectedFile=new File(selectedFile.getAbsolutePath()+File.separator+etName.getText());
			}else{
				selectedFile=new File(selectedFile.getParent()+File.separator+etName.getText());
				G.prefs.edit().putString("lastDirPath",selectedFile.getParent()).commit();
			}
			// The browser is removed before the blob is saved or the database opened.
			G.fragmentManager.beginTransaction().remove(G.fileBrowser).commit();
			// Saving a blob (16) writes the named file; only creating a database (15) opens it.
			if(G.actionId==G.ACTION_SAVE_BLOB){G.uiManager.saveBlobToSelectedFile(selectedFile);G.actionId=-1;return;}
			// Opening and closing at once creates an empty database file if none exists. It is
			// then made readable and writable by everyone before it is opened. A name that can't
			// be made, such as none or one in a folder that can't be written, is refused.
			try{SQLiteDatabase.openOrCreateDatabase(selectedFile,null).close();}
			catch(SQLiteException e){showErrorDialog("Failed to create "+selectedFile.getAbsolutePath());G.actionId=-1;return;}
			G.selectedFile=selectedFile;
			G.selectedFile.setReadable(true,false);
			G.selectedFile.setWritable(true,false);
			UI.openFileAsDatabaseIfValid(G.selectedFile);
		}
	}
	
	private final class SearchClickListener implements View.OnClickListener{
		/**
		 * Searching always starts from a folder, so a selected file is first swapped for its
		 * parent.
		 */
		@Override public void onClick(final View clickedView){
			hideSoftInput();
			if(!selectedFileIsDirectory){
				selectedFile=selectedFile.getParentFile();
				selectedFilePath=selectedFile.getAbsolutePath();
			}
			G.prefs.edit().putString("lastDirPath",selectedFilePath).commit();
			G.fragmentManager.beginTransaction().remove(G.fileBrowser).commit();
			// G.selectedFile ends up as the folder, which the search manager receives.
			G.selectedFile=selectedFile;
			G.searchDatabaseManager.startSearchIn(G.selectedFile);
		}
	}
	
	private final class BackClickListener implements View.OnClickListener{
		@Override public void onClick(final View clickedView){
			// A path of length 1 is the root "/", which has no parent, so it stays put.
			if(selectedFilePath.length()>1){
				// With a file selected this climbs two levels. Example: /sdcard/db/a.db selected
				// goes to /sdcard.
				selectedFile=selectedFileIsDirectory?selectedFile.getParentFile():selectedFile.getParentFile().getParentFile();//selectedFile is file not dir
				selectedFilePath=selectedFile.getAbsolutePath();
			}
			selectedFileIndex=-1;
			selectedFileIsDirectory=true;
			showSubfiles();
		}
	}
	
	/**
	 * Reads the listing lines of selectedFile; each line's first character gives its type, and the
	 * name is taken from a fixed column.
	 */
	private final  void showSubfiles(){
		textViewPath.setText(selectedFilePath);
		String dir=selectedFilePath;
		// The root "/" already ends in a separator, so children become "/x" rather than "//x".
		dir=dir.length()>1?dir+File.separator:dir;
		String strSubfiles[]=RuntimeExecutor.getSubfilesWithDetails(selectedFile);
		listPaths.clear();
		lastDirIndex=-1;
		String fileInfo;
		String fileDetails[];
		// Example: a listing of file a, folder b, file c, folder d gives rows b, d, a, c and
		// lastDirIndex 1.
		for(int i=0;i<strSubfiles.length;++i){
			fileInfo=strSubfiles[i];
			switch(fileInfo.charAt(0)){
				case 'd':
					// Split into at most 6 fields so the last one keeps a folder name that holds
					// spaces.
					fileDetails=fileInfo.split("\\s+",6);
					listPaths.add(++lastDirIndex,new File(dir+fileDetails[5]));
					break;
				case 'l':
					// A link keeps only the part before " -> " as its name and is listed with the
					// folders.
					fileDetails=fileInfo.split("\\s+",6)[5].split("\\s+->\\s+");
					listPaths.add(++lastDirIndex,new File(dir+fileDetails[0]));
					break;
				case '-':
					// Files have one more column before the name than folders, so the limit is 7
					// and the name is field 6. Lines of other types are skipped.
					fileDetails=fileInfo.split("\\s+",7);
					listPaths.add(new File(dir+fileDetails[6]));
					break;
			}
		}
		// The old index would point at a row of the previous folder, so the highlight is cleared.
		selectedFileIndex=-1;
		listViewAdapterSubfiles.notifyDataSetInvalidated();
		listViewSubfiles.setSelection(selectedFileIndex);
	}
	
	class SortIgnoreCase implements Comparator<String> {
		/**
		 * Compares lowercased copies. Example: "Apple" and "apple" compare as 0, and "Apple" sorts
		 * before "banana".
		 */
		@Override public int compare(final String lhs,final String rhs){
			return lhs.toLowerCase().compareTo(rhs.toLowerCase());
		}
	}
	
	private final class ListViewAdapterSubfiles extends BaseAdapter{
		/**
		 * Rows are matched to listPaths by position only. A file row is checked with
		 * isValidDatabase each time it is drawn to choose the database icon.
		 */
		@Override public View getView(final int index,View view,final ViewGroup viewGroup){
			try{
				if(view==null)view=G.layoutInflater.inflate(R.layout.file,viewGroup,false);
				final ImageView imageViewIcon=(ImageView)view.findViewById(R.id.fileImageViewIcon);
				final TextView textViewPath=(TextView)view.findViewById(R.id.fileTextViewPath);
				final File file=listPaths.get(index);
				if(index<=lastDirIndex)imageViewIcon.setImageBitmap(bitmapFolder);
				else if(RuntimeExecutor.isValidDatabase(file.getAbsolutePath()))imageViewIcon.setImageBitmap(bitmapDatabase);
				else imageViewIcon.setImageBitmap(bitmapFile);
				textViewPath.setText(file.getName());
				textViewPath.setTextColor(index==selectedFileIndex?colorGreen:Color.BLACK);
			}catch(final Exception exception){view=null;}
			return view;
		}
		
		@Override public int getCount(){
			return listPaths==null?0:listPaths.size();
		}
		
		@Override public Object getItem(final int index){
			// Rows are looked up by position in listPaths, not through items or ids.
			return null;
		}
		
		@Override public long getItemId(final int index){
			return 0;
		}
	}
	
	private final class FileDeleter implements DialogInterface.OnClickListener,MenuItem.OnMenuItemClickListener{
		private final AlertDialog dialog;
		
		FileDeleter(){
			dialog=new CustomDialogBuilder(G.mainActivity).setTitle("").setMessage("").setNegativeButton("Cancel",null).setPositiveButton("Delete",this).create();
		}
		
		/**
		 * On success the list is reloaded; a selected file is first replaced by its folder,
		 * because that file may be the one deleted.
		 */
		@Override public void onClick(DialogInterface dialogInterface,int button){
			String fileType=selectedFileIndex<=lastDirIndex?"folder":"file";
			if(deleteRecursive(listPaths.get(selectedFileIndex))){
				Toast.makeText(G.mainActivity,"Successfully deleted "+fileType,Toast.LENGTH_SHORT).show();
				if(!selectedFileIsDirectory){
					selectedFile=selectedFile.getParentFile();
					selectedFilePath=selectedFile.getAbsolutePath();
					selectedFileIsDirectory=true;
				}
				showSubfiles();
			}else Toast.makeText(G.mainActivity,"Failed to delete "+fileType,Toast.LENGTH_SHORT).show();
		}
		
		private final boolean deleteRecursive(final File file){
			// Folder rows go to deleteDirectory and file rows to deleteFile, judged by
			// selectedFileIndex against lastDirIndex.
			return selectedFileIndex<=lastDirIndex?RuntimeExecutor.deleteDirectory(file):RuntimeExecutor.deleteFile(file);
		}
		
		/**
		 * Fills the shared dialog with the row's type and bold name before showing it.
		 */
		@Override public boolean onMenuItemClick(MenuItem menuItem){
			final String filename=listPaths.get(selectedFileIndex).getName();
			final String fileType=selectedFileIndex<=lastDirIndex?"folder":"file";
			dialog.setTitle("Delete "+fileType);
			dialog.setMessage(Html.fromHtml(String.format("Delete %s <b>%s</b>?",fileType,filename)));
			dialog.show();
			return false;
		}
	}
	
	private final class FileRenamer implements DialogInterface.OnClickListener,MenuItem.OnMenuItemClickListener{
		/**
		 * True while the next Rename click comes from the name dialog, false while it comes from
		 * the confirmation.
		 */
		private boolean askingName=true;
		private final EditText editText;
		private final AlertDialog dialog,confirmationDialog;
		private String newName=null;
		private File renamedFile=null;
		
		FileRenamer(){
			editText=new EditText(G.mainActivity);
			editText.setGravity(Gravity.CENTER);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,G.textSizes[3]);
			editText.setId(R.id.createFolderEditText);
			editText.setSelectAllOnFocus(true);
			dialog=new CustomDialogBuilder(G.mainActivity).setTitle("").setView(editText).setMessage("Enter new filename").setNegativeButton("Cancel",null).setPositiveButton("Rename",this).create();
			confirmationDialog=new CustomDialogBuilder(G.mainActivity).setTitle("").setMessage("").setNegativeButton("Cancel",null).setPositiveButton("Rename",this).create();
		}
		
		/**
		 * Both dialogs use this listener. askingName tells the name dialog's Rename apart from the
		 * confirmation's Rename.
		 */
		@Override public void onClick(DialogInterface dialogInterface,int button){
			File file=listPaths.get(selectedFileIndex);
			String fileType=selectedFileIndex<=lastDirIndex?"folder":"file";
			if(askingName){
				// Reads the name from the clicked dialog by id; the target stays in the same
				// folder as the old entry.
				newName=((EditText)((AlertDialog)dialogInterface).findViewById(R.id.createFolderEditText)).getText().toString();
				renamedFile=new File(file.getParent()+File.separator+newName);
				confirmationDialog.setTitle("Rename "+fileType);
				confirmationDialog.setMessage(Html.fromHtml(String.format("Rename <b>%s</b> to <b>%s</b>?",file.getName(),newName)));
				confirmationDialog.show();
				// Switches the shared listener so the confirmation's Rename performs the move.
				askingName=false;
			}else{
				// The move only goes ahead when no entry holds the new name.
				if(renamedFile.exists())G.toast("file already exists");
				else{
					if(RuntimeExecutor.renameFile(file,renamedFile)){
						// As after a delete, a selected file gives way to its folder before the
						// list is reloaded.
						if(!selectedFileIsDirectory){
							selectedFile=file.getParentFile();
							selectedFilePath=selectedFile.getAbsolutePath();
							selectedFileIsDirectory=true;
						}
						showSubfiles();
						Toast.makeText(G.mainActivity,"Successfully renamed "+fileType,Toast.LENGTH_SHORT).show();
					}else Toast.makeText(G.mainActivity,"Failed to rename "+fileType,Toast.LENGTH_SHORT).show();
					// Set back so the next rename starts at the name dialog.
					askingName=true;
				}
			}
		}
		
		/**
		 * Puts the current name in the field, where select-all-on-focus lets the user type over
		 * it.
		 */
		@Override public boolean onMenuItemClick(MenuItem menuItem){
			String filename=listPaths.get(selectedFileIndex).getName();
			String fileType=selectedFileIndex<=lastDirIndex?"folder":"file";
			editText.setText(filename);
			dialog.setTitle("Rename "+fileType);
			dialog.show();
			return false;
		}
		
	}
	
	private final class CancelClickListener implements View.OnClickListener{
		/**
		 * Saves the current folder and clears actionId before the browser is removed.
		 */
		@Override public void onClick(final View clickedView){
			hideSoftInput();
			G.prefs.edit().putString("lastDirPath",selectedFileIsDirectory?selectedFile.getAbsolutePath():selectedFile.getParent()).commit();
			G.actionId=-1;
			G.fragmentManager.beginTransaction().remove(G.fileBrowser).commit();
		}
	}

}
