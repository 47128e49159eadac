// Stand-in for the ad SDK's entry point: there is no ad service to initialise.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
  private MobileAds() {
  }

  /**
   * Never calls the listener, unlike the SDK.
   */
  public static void initialize(Context context, OnInitializationCompleteListener listener) {
  }
}
