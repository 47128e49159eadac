/*
 * Runs the start screen. It shows a banner ad and, if asked, an interstitial, and checks that the
 * app may draw over other apps before wiring the start, settings and close buttons. When the
 * overlay permission is missing, onCreate opens the system permission screen and leaves button
 * setup to onActivityResult. Start launches the floating bubble service only if a bubble package
 * name is saved, and otherwise opens settings.
 */
package com.peldavan.quickapp.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.peldavan.quickapp.R;
import com.peldavan.quickapp.service.FloatingViewService;
import com.peldavan.quickapp.service.SensorRestarterBroadcastReceiver;

import java.util.HashMap;

public final class MainActivity extends BaseActivity {
    /**
     * Request code that matches the overlay permission screen's result in onActivityResult.
     */
    private final int overlayRequestCode = 2084;
    /**
     * Read by the start button through isBubbleReady. When it is false, a click only stops the
     * service.
     */
    private boolean bubbleReady = true;
    private HashMap viewCache;

    public static final boolean isBubbleReady(MainActivity mainActivity) {
        return mainActivity.bubbleReady;
    }

    private final void setupButtons() {
        ComponentName componentName = new ComponentName(this, SensorRestarterBroadcastReceiver.class);
        new Intent("android.app.action.ADD_DEVICE_ADMIN").putExtra("android.app.extra.DEVICE_ADMIN", componentName);
        ((Button) findCachedView(R.id.btnStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Stopping first means a later start gets a new instance, and the service stays
                // stopped when no bubble is configured.
                MainActivity.this.stopService(new Intent(MainActivity.this, FloatingViewService.class));
                // Without any configured bubble the user is sent to the settings first
                if (!"".equals(MainActivity.this.getStringPreference("oneBubblePackageName")) || !"".equals(MainActivity.this.getStringPreference("secondBubblePackageName")) || !"".equals(MainActivity.this.getStringPreference("thirdBubblePackageName"))) {
                    if (MainActivity.isBubbleReady(MainActivity.this)) {
                        // From Android O the service is started in the foreground; the screen
                        // closes after either start.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            MainActivity.this.startForegroundService(new Intent(MainActivity.this, FloatingViewService.class));
                        } else {
                            MainActivity.this.startService(new Intent(MainActivity.this, FloatingViewService.class));
                        }
                        MainActivity.this.finish();
                        return;
                    }
                    return;
                }
                MainActivity.this.startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
        ((Button) findCachedView(R.id.btnSettings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
        ((Button) findCachedView(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Close only stops the floating service, and this screen stays open.
                MainActivity.this.stopService(new Intent(MainActivity.this, FloatingViewService.class));
            }
        });
    }

    /**
     * Lazy id-to-view cache: a null lookup is stored but not reused, so it is retried on the next
     * call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result for the overlay request marks the bubble ready and wires the buttons, because
        // onCreate skipped setupButtons when it asked for the permission.
        if (requestCode == this.overlayRequestCode) {
            this.bubbleReady = true;
            setupButtons();
            // RESULT_OK keeps the user on this screen. Any other result sends the
            // user to settings and closes this screen.
            if (resultCode == RESULT_OK) {
                return;
            }
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(settingsIntent);
            finish();
            return;
        }
        // Other request codes get the default handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Ad initialization is not awaited, and the banner load is requested right away.
        MobileAds.initialize(this, AdsInitListener.INSTANCE);
        ((AdView) findCachedView(R.id.adView)).loadAd(new AdRequest.Builder().build());
        // The interstitial is requested only when the launching intent carries isShowAds set to
        // true. Its listener shows it as soon as it loads.
        if (getIntent().getBooleanExtra("isShowAds", false)) {
            InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialAd_key));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new InterstitialAdListener(interstitialAd));
        }
        // Settings.canDrawOverlays exists only from Android M, so the check is guarded by the
        // version test; the NewApi lint suppression covers this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
            showLongToast(getString(R.string.have_to_allow));
            // Returning here leaves the buttons without listeners until onActivityResult calls
            // setupButtons.
            startActivityForResult(intent, this.overlayRequestCode);
            return;
        }
        setupButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // An action starting with "CUSTOM_ACTION" stops the floating service when the activity
        // resumes; an intent with no action leaves it running.
        if (intent.getAction() != null && intent.getAction().startsWith("CUSTOM_ACTION")) {
            stopService(new Intent(this, FloatingViewService.class));
        }
    }
}
