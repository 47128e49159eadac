package com.peldavan.quickapp.activity;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.j;

/**
 * Holds the ad it listens to, so the callback can act on that same instance.
 */
public final class InterstitialAdListener extends c_2 {
  final j interstitialAd;

  InterstitialAdListener(j interstitialAd) {
    super();
    this.interstitialAd = interstitialAd;
  }

  /**
   * Calls the superclass handler first, then c() on the held ad.
   */
  @Override
  public void d() {
    super.d();
    this.interstitialAd.c();
  }
}
