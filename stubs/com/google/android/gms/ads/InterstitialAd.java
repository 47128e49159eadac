// Stand-in for the ad SDK's interstitial: it never loads, so isLoaded() stays false and the
// listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdListener(AdListener adListener) {
  }

  /** Requests nothing: no ad is ever served. */
  public void loadAd(AdRequest request) {
  }

  public boolean isLoaded() {
    return false;
  }

  /** Shows nothing, since no ad is ever loaded. */
  public void show() {
  }
}
