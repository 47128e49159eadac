package com.peldavan.quickapp.activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the ad it listens to, so the callback can act on that same instance.
 */
public final class InterstitialAdListener extends AdListener {
  final InterstitialAd interstitialAd;

  InterstitialAdListener(InterstitialAd interstitialAd) {
    super();
    this.interstitialAd = interstitialAd;
  }

  /**
   * Calls the superclass handler first, then shows the held ad.
   */
  @Override
  public void onAdLoaded() {
    super.onAdLoaded();
    this.interstitialAd.show();
  }
}
