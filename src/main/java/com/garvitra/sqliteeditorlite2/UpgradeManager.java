package com.garvitra.sqliteeditorlite2;

import android.text.Html;

/**
 * Tells what the full edition has that this lite edition's limits keep out.
 */
class UpgradeManager {

	final void showUpgradeDetails() {
		String message = new StringBuffer("The full edition has none of the limits of this lite edition:")
				.append("<br>- adding more than 8 rows a launch")
				.append("<br>- deleting more than 8 rows a launch")
				.append("<br>- the restart after 8 saved actions")
				.append("<br>- the ads")
				.toString();
		new CustomDialogBuilder(G.mainActivity)
			.setTitle("Upgrade")
			.setMessage(Html.fromHtml(message))
			.setNeutralButton("Okay", null)
			.create()
			.show();
	}
}
