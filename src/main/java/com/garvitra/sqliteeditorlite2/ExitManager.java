/*
 * Builds the exit dialog once, with four vertically stacked buttons made in code, and shows it on
 * request. Every click dismisses it first, then Report bugs opens an email chooser, Exit shows a
 * second dialog holding an ad view whose "Exit App" button closes the app, and Exit and Rate
 * schedules the app's store page to open one second later while the app is destroyed after the
 * same delay. Cancel only dismisses.
 */
package com.garvitra.sqliteeditorlite2;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

class ExitManager implements View.OnClickListener
{
	private final LinearLayout parent;
	private final Button buttonCancel;
	private final Button buttonReportBug;
	private final Button buttonExitAndRate;
	private final Button buttonExit;
	private final ApplicationInfo	appInfo;
	/**
	 * The app's label, used in the dialog message and in the bug report subject.
	 */
	private final CharSequence appName;
	private AlertDialog	dialog;
	
	ExitManager()
	{
		parent = new LinearLayout(G.mainActivity);
		
		buttonCancel = new Button(G.mainActivity);
		buttonReportBug = new Button(G.mainActivity);
		buttonExitAndRate = new Button(G.mainActivity);
		buttonExit = new Button(G.mainActivity);
		appInfo = G.mainActivity.getApplicationInfo();
		appName = appInfo.loadLabel(G.mainActivity.getPackageManager());
		dialog = new CustomDialogBuilder(G.mainActivity).setMessage(String.
			format("Exit %s?", appName)).setView(parent).create();
		
		buttonCancel.setGravity(Gravity.CENTER);
		buttonCancel.setText("Cancel");
		buttonCancel.setOnClickListener(this);
		buttonReportBug.setGravity(Gravity.CENTER);
		buttonReportBug.setText("Report bugs");
		buttonReportBug.setOnClickListener(this);
		buttonExitAndRate.setGravity(Gravity.CENTER);
		buttonExitAndRate.setText("Exit and Rate");
		buttonExitAndRate.setOnClickListener(this);
		buttonExit.setGravity(Gravity.CENTER);
		buttonExit.setText("Exit");
		buttonExit.setOnClickListener(this);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.addView(buttonCancel);
		parent.addView(buttonReportBug);
		parent.addView(buttonExitAndRate);
		parent.addView(buttonExit);
	}
	
	private void startEmailIntent()
	{
		final Intent emailIntent = new Intent(Intent.ACTION_SEND,
			Uri.parse("mailto:"));
		// The message/rfc822 type makes the chooser offer email apps.
		emailIntent.setType("message/rfc822");
		String[]	recipients = new String[1];
		recipients[0] = "bugreports@mail.example";
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		
		try
		{
			PackageInfo info = G.mainActivity.getPackageManager().getPackageInfo(
				G.mainActivity.getPackageName(), 0);
			// The subject carries the app name and its versionName; if the package lookup fails,
			// no subject is set.
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				String.format("Bug report for %s %s", appName, info.versionName));
		} catch (PackageManager.NameNotFoundException e1) {}
			
		G.mainActivity.startActivity(Intent.createChooser(emailIntent, "Send email via"));
	}
	
	@Override
	public void onClick (View clickedView)
	{
		// Dismissed first for every button, so Cancel needs no branch of its own.
		dialog.dismiss();
		
		if (clickedView == buttonReportBug)
		{
			startEmailIntent();
		}
		else if (clickedView == buttonExit)
		{
			// Exit opens a second dialog; the app closes only from its "Exit App" button. The ad
			// view leaves the dialog it was in before, since a view has only one parent.
			if (G.adView2.getParent() != null)
				((ViewGroup) G.adView2.getParent()).removeView(G.adView2);
			new AlertDialog.Builder(G.mainActivity).setView(G.adView2).setNeutralButton(
				"Exit App", new ExitClickListener()).create().show();
		}
		else if (clickedView == buttonExitAndRate)
		{
			exitAndRate();
		}
	}
	
	final void exitAndRate()
	{
		Intent intent = null;
		
		try
		{
			Uri uri = Uri.parse("market://details?id=" + G.mainActivity.getPackageName());
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		catch(ActivityNotFoundException anfe)
		{
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + G.mainActivity.getPackageName());
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		
	    // The store intent is wrapped in a PendingIntent and set on AlarmManager one second ahead,
	    // the same delay UI.destroyDelayed uses, so it fires around the time the app goes away.
	    PendingIntent pendingIntent = PendingIntent.getActivity(
	    	G.mainActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
		((AlarmManager)G.mainActivity.getSystemService(Context.ALARM_SERVICE)).
			set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		
		UI.destroyDelayed(1000);
	}
	
	final void showExitDialog()
	{
		dialog.show();
	}
	
	class ExitClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			G.toast("exiting");
			// Closes the app after the same one-second delay used by exitAndRate.
			UI.destroyDelayed(1000);
		}
	}
}
