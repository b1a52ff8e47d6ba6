package com.google.android.gms.ads;

/** Stand-in for the ad service's banner size; the stand-in banner shows nothing. */
public final class AdSize {
	public static final int FULL_WIDTH = -1;
	public static final int AUTO_HEIGHT = -2;
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	public AdSize(int width, int height) {
	}
}
