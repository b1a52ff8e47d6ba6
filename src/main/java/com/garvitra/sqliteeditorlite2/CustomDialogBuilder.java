/*
 * Builds AlertDialogs that request the soft keyboard and, the first time each is shown, resize
 * button, message and list text from G.textSizes. create applies the window setting and attaches a
 * ShowListener that does the resizing.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

class CustomDialogBuilder extends AlertDialog.Builder {
	CustomDialogBuilder(Context context) {
		super(context);
	}

	@Override
	public AlertDialog create() {
		AlertDialog alertDialog = super.create();
		// Asks for the keyboard whenever the dialog window takes focus.
		alertDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		alertDialog.setOnShowListener(new ShowListener());
		
		return alertDialog;
	}
	
	class ShowListener implements OnShowListener {
		/**
		 * Set after the first run, so later shows of the same dialog skip the resizing.
		 */
		boolean customized;
		
		@Override
		public void onShow(DialogInterface dialog) {
			if(!customized) {
				AlertDialog alertDialog = (AlertDialog) dialog;
				
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(G.textSizes[3]);
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(G.textSizes[3]);
				alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(G.textSizes[3]);
				
				final TextView textViewMessage = (TextView) alertDialog.findViewById(android.R.id.message);
				if(textViewMessage != null) {
					textViewMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					textViewMessage.setTextSize(G.textSizes[1]);
				}
				
				// Only rows already laid out as children are resized, since the loop runs over
				// getChildCount.
				final ListView lv = alertDialog.getListView();
				if(lv != null) {
					for(int i = 0; i < lv.getChildCount(); i++) 
						((CheckedTextView) lv.getChildAt(i)).setTextSize(G.textSizes[1]);
				}

				customized = true;
			}
		}
	}
}
