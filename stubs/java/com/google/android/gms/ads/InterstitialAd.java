package com.google.android.gms.ads;

/** Stand-in for the ad service's full-screen ad; the app only declares a field of this type. */
public final class InterstitialAd {
}
