/*
 * Supplies one shared listener for ads initialization. Its completion callback does nothing, so
 * startup neither waits for nor inspects the status.
 */
package com.peldavan.quickapp.activity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

final class AdsInitListener implements OnInitializationCompleteListener {
    public static final AdsInitListener INSTANCE = new AdsInitListener();

    AdsInitListener() {
    }

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
    }
}
