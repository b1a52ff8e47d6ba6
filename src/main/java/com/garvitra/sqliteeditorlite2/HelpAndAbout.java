/*
 * Builds one non-cancelable dialog that holds two prebuilt styled texts, a help guide and an about
 * page, both made once in the constructor. Each show method puts its title and text into the same
 * dialog and shows it, so the second call replaces what the first set. The constructor needs
 * G.mainActivity already set, because it supplies the dialog's context, the string resources and
 * the package info.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

class HelpAndAbout extends AlertDialog
{
	/**
	 * Parsed help text: the help format filled with the localized section strings.
	 */
	final Spanned HELP;
	/**
	 * Parsed about text, with the version looked up once at construction.
	 */
	final Spanned ABOUT;
	
	
	HelpAndAbout()
	{
		// G.mainActivity must be non-null here, because the superclass takes it as the dialog's
		// context.
		super(G.mainActivity);
		
		// Holds 14 %s slots filled in order: the first 12 take one section body each and the last
		// two both go under Tips.
		String helpFormat = "<b>Open a database file</b><br>%s</br><br></br>"
			+ "<br><b>Create new database</b></br><br>%s</br><br></br>"
			+ "<br><b>View database contents</b></br><br>%s</br><br></br>"
			+ "<br><b>Rename a column</b></br><br>%s</br><br></br>"
			+ "<br><b>Rename a table</b></br><br>%s</br><br></br>"
			+ "<br><b>Add row/s</b></br><br>%s</br><br></br>"
			+ "<br><b>Delete row/s</b></br><br>%s</br><br></br>"
			+ "<br><b>Add column/s</b></br><br>%s</br><br></br>"
			+ "<br><b>Delete column/s</b></br><br>%s</br><br></br>"
			+ "<br><b>Add a table</b></br><br>%s</br><br></br>"
			+ "<br><b>Delete table/s</b></br><br>%s</br><br></br>"
			+ "<br><b>Copy column/s</b></br><br>%s</br><br></br>"
			+ "<br><b>Tips</b></br><br>%s</br><br>%s</br>";
		
		
		// The text is formatted before it is parsed, so any HTML tags inside the string resources
		// are rendered rather than shown as text. Adding a section needs both a new %s in the
		// format and an argument in the same position.
		HELP = Html.fromHtml(String.format(helpFormat
			, G.mainActivity.getString(R.string.help_open)
			, G.mainActivity.getString(R.string.help_create)
			, G.mainActivity.getString(R.string.help_view_contents)
			, G.mainActivity.getString(R.string.help_rename_column)
			, G.mainActivity.getString(R.string.help_rename_table)
			, G.mainActivity.getString(R.string.help_add_row)
			, G.mainActivity.getString(R.string.help_delete_row)
			, G.mainActivity.getString(R.string.help_add_column)
			, G.mainActivity.getString(R.string.help_delete_column)
			, G.mainActivity.getString(R.string.help_add_table)
			, G.mainActivity.getString(R.string.help_delete_table)
			, G.mainActivity.getString(R.string.help_copy_columns)
			, G.mainActivity.getString(R.string.help_tip1)
			, G.mainActivity.getString(R.string.help_tip2)
		));
		
		// The links in this markup only become clickable after showAbout sets a movement method on
		// the message view.
		ABOUT = Html.fromHtml("<b>Version</b><br>" + getVersionName()
			+ "<br><br>"
			+ "<b>Developer</b><br><a href=\"https://profile.example/developer\">Facebook</a><br>"
				+ "<a href=\"mailto:developer@mail.example?\">Email</a><br><br>"
			+ "<b>Disclaimer</b></br><br>\t"
			+ G.mainActivity.getString(R.string.disclaimer)
			+ "</br><br></br>"
			
			+ "<br><b>Icons</b>"
			+ "<br>\tLauncher icon is a combination of free for commercial use icons ( <a href=\"https://www.iconfinder.com/icons/15211/"
				+ "feather_write_icon#size=128\">Feather</a> (modified opacity) by <a href=\"https://artist-one.example/\">Artist One</a> and "
				+ "<a href=\"https://www.iconfinder.com/icons/40762/active_database_icon#size=128\">Database</a> by <a href=\"http://www.webdesignerdepot.com\">"
					+ "Webdesigner Depot</a> )<br>"
					
			+ "<br><a href=\"https://www.iconfinder.com/icons/285672/text_icon#size=128\">"
				+ "Text icon</a> and <a href=\"https://www.iconfinder.com/icons/299060/folder_icon#size=128\">Folder "
				+ "icon</a> by <a href=\"https://www.iconfinder.com/paomedia\">"
				+ "PaoMedia</a> under license <a href=\"http://creativecommons.org/licenses/by/3.0/legalcode\">Creative "
				+ "Commons Attribution 3.0 Unported</a></br><br></br>"
				
			+ "<br><a href=\"https://www.iconfinder.com/icons/65634/back_player_icon#size=48\">Back icon</a> "
				+ "by <a href=\"http://artist-two.example/\">Artist Two</a> under license <a href=\"http://creativecommons"
					+ ".org/licenses/by-nd/3.0/legalcode\">Creative Commons Attribution-NoDerivs 3.0 Unported</a></br><br></br>"
		
			+ "<br><a href=\"https://www.iconfinder.com/icons/40704/button_home_icon#size=128\">Previous</a>, "
				+ "<a href=\"https://www.iconfinder.com/icons/40714/blue_button_first_icon#size=128\">Previous pressed</a>, "
				+ "<a href=\"https://www.iconfinder.com/icons/40724/button_grey_last_icon#size=128\">Previous disabled</a>, "
				+ "<a href=\"https://www.iconfinder.com/icons/40705/button_last_icon#size=128\">Next</a>, "
				+ "<a href=\"https://www.iconfinder.com/icons/40715/blue_button_last_icon#size=128\">Next pressed</a>, "
				+ "<a href=\"https://www.iconfinder.com/icons/40725/button_grey_last_icon#size=128\">Next disabled</a>, "
				+ "<a href=\"https://www.iconfinder.com/icons/40836/search_icon#size=128\">Search</a> and "
				+ "<a href=\"https://www.iconfinder.com/icons/40809/blue_buy_label_icon#size=128\">Buy now</a> icons "
				+ "by <a href=\"http://www.webdesignerdepot.com/\">Webdesigner Depot</a> which are free for commercial use but "
				+ "not redistributable, by the time of use</br><br>"
				
			+ "<br><a href=\"https://www.iconfinder.com/icons/9649/access_denied_red_minus_icon#size=24\">Close</a>, "
				+ "<a href=\"https://www.iconfinder.com/icons/9652/cross_delete_remove_icon#size=24\">Delete</a> and "
				+ "<a href=\"https://www.iconfinder.com/icons/9648/add_addition_adicionar_more_new_plus_icon#size=24\">Add</a> icons "
				+ "by <a href=\"http://www.icojam.com/\">Icojam</a> which are also free for commercial use</br><br>"
		
			+ "<br><b>APIs Used</b><br>"
			+ "<a href=\"http://jsoup.org/apidocs/\">Jsoup 1.8.2</a> under the following <a href=\"http://jsoup.org/license\">license</a>"
				+ "<br><a href=\"https://developers.google.com/android/reference/packages\">Google Play Services</a> under the following "
				+ "<a href=\"http://creativecommons.org/licenses/by/3.0/legalcode\">license</a>"
			
			+ "<br><br>Philippine Copyright\u00a9 2015<br>by Sample Developer"
		);
			
			
		// Back presses and outside taps do not close the dialog, so the Okay button is the only
		// way out.
		setCancelable(false);
		// A null listener still gives a working button, because an AlertDialog button dismisses
		// the dialog after it is clicked.
		setButton(BUTTON_NEUTRAL, "Okay", (DialogInterface.OnClickListener)null);
	}
	
	
	
	/**
	 * Returns "unknown" when the lookup throws for any reason, such as the package not being
	 * found.
	 */
	private String getVersionName()
	{
		String versionName = "unknown";
		
		try
		{
			// Flag 0 asks for the basic package info, which is enough to read versionName.
			versionName = G.mainActivity.getPackageManager().getPackageInfo(G.mainActivity.getPackageName(), 0).versionName;
		}
		catch(Exception ex){
		}
		
		return versionName;
	}
	
	
	
	void showHelp()
	{
		// Replaces any title set by an earlier showAbout on this same instance.
		setTitle("How to");
		setMessage(HELP);
		show();
	}
	
	
	
	void showAbout()
	{
		setTitle("About");
		setMessage(ABOUT);
		// The message TextView only exists once show() has built the dialog's views, so the two
		// calls below must follow show() or findViewById finds no view.
		show();
		((TextView)getWindow().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}
	
	
}
