/*
 * Supplies one shared listener for the mobile ads SDK's initialization callback, which ignores the
 * completion status it is given.
 */
package com.peldavan.quickapp.activity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

final class NoOpAdInitListener implements OnInitializationCompleteListener {
   public static final NoOpAdInitListener instance = new NoOpAdInitListener();

   @Override
   public final void onInitializationComplete(InitializationStatus status) {
   }
}
