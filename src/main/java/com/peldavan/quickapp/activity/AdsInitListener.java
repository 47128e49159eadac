package com.peldavan.quickapp.activity;

import com.google.android.gms.ads.y.b_2;
import com.google.android.gms.ads.y.c_2;

/**
 * Stateless callback shared through INSTANCE, with an intentionally empty handler.
 */
final class AdsInitListener implements c_2 {
    public static final AdsInitListener INSTANCE = new AdsInitListener();

    AdsInitListener() {
    }

    @Override
    public final void a(b_2 status) {
    }
}
