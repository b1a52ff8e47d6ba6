/*
 * Builds two banner ad views and stores them in G. The full-width, auto-height banner goes inside
 * an inflated frame layout whose text view shows load status as a hint. That frame is added to the
 * shared parent layout before the ad is requested. The second view, a medium rectangle, is created
 * and loaded but not attached here. G.mainActivity, G.layoutInflater and G.uiRelativeLayoutParent
 * must already be set, and G.textSizes needs at least two entries.
 */
package com.garvitra.sqliteeditorlite2;

import android.provider.Settings;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.security.MessageDigest;

/**
 * This class handles all operations related to ads.
 * 
 *
 */

class AdManager
{
	static final void initAds()
	{
		G.adView = new AdView(G.mainActivity);
		G.adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
		G.adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		// Inflating with attachToRoot false lets the frame be configured first and attached
		// explicitly further down.
		FrameLayout frameLayout = (FrameLayout)G.layoutInflater.inflate(R.layout.ad,
		G.uiRelativeLayoutParent, false);
		((TextView)frameLayout.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
		G.textSizes[1]);
		// Adding the banner after inflation keeps the text view at child index 0, which the
		// listener below reads as adTextView.
		frameLayout.addView(G.adView);
		
		final TextView adTextView = (TextView)frameLayout.getChildAt(0);
		G.adView.setAdListener(new AdListener()
		{
			public void onAdFailedToLoad(int errorCode)
			{
				// Error codes outside these four leave the current hint unchanged.
				switch (errorCode)
				{
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					adTextView.setHint("ERROR_CODE_INTERNAL_ERROR");
				break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					adTextView.setHint("ERROR_CODE_INVALID_REQUEST");
				break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					adTextView.setHint("ERROR_CODE_NETWORK_ERROR");
				break;
				case AdRequest.ERROR_CODE_NO_FILL:
					adTextView.setHint("ERROR_CODE_NO_FILL");
				}
			}
		});
		G.uiRelativeLayoutParent.addView(frameLayout);
		getAndroidId();
		G.adView.loadAd(new AdRequest.Builder().build());
		adTextView.setHint("fetching ad...");
		
		G.adView2 = new AdView(G.mainActivity);
		G.adView2.setPadding(2, 8, 2, 8);
		G.adView2.setAdSize(AdSize.MEDIUM_RECTANGLE);
		G.adView2.setAdUnitId("YOUR_RECTANGLE_AD_UNIT_ID");
		G.adView2.loadAd(new AdRequest.Builder().build());
	}

	// returns the upper-case MD5 hex digest of the device's Android ID, or null on failure
	private final static String getAndroidId()
	{
		try
		{
			String androidId = Settings.Secure.getString(G.mainActivity.getContentResolver(), "android_id");
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// If the secure setting is absent, getString yields null, and the resulting
			// NullPointerException is caught below, so the method returns null.
			messageDigest.update(androidId.getBytes());
			byte[] digest = messageDigest.digest();
			StringBuffer hexDigest = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
			{
				// Masking turns the signed byte into 0 to 255, so -1 gives "ff". Padding turns 10
				// into "0a", so the 16 MD5 bytes always make 32 hex characters.
				String hex = Integer.toHexString(0xFF & digest[i]);
				while (hex.length() < 2)
					hex = "0" + hex;
				hexDigest.append(hex);
			}
			return hexDigest.toString().toUpperCase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

}
