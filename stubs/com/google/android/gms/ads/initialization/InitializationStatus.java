// Stand-in for the ad SDK's initialisation status; it holds nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
