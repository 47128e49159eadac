/*
 * Runs a foreground service that floats a draggable bubble over other apps; tapping it shows or
 * hides up to three shortcut icons that launch apps named in shared preferences. onCreate posts
 * the ongoing notification. The first onStartCommand inflates the overlay and adds it to the
 * WindowManager, then binds views, reads preferences and attaches the listeners, in that order
 * because each step uses fields set by the one before. The expanded flag and the app container's
 * visibility change together on every toggle, and the dragged flag is shared between the touch
 * listener and the bubble's click handler.
 */
package com.peldavan.quickapp.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.peldavan.quickapp.R;

public class FloatingViewService extends Service {

    private View floatingView;
    private RelativeLayout appContainer;
    private FrameLayout bubbleContainer;
    private ImageView bubbleImage, appIcon1, appIcon2, appIcon3;
    private SharedPreferences prefs;
    private LinearLayout rootContainer;
    /**
     * True while the shortcut row is visible; each toggle flips it together with appContainer's
     * visibility, so the two must not be changed separately.
     */
    private Boolean expanded = false;
    private WindowManager windowManager;
    /**
     * Screen size is read once in onStartCommand and not updated on rotation; the drag code
     * compares against this width to decide mirroring.
     */
    private int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Set by the touch listener and read by its own return value: a true value consumes the touch
     * so the bubble's click listener does not fire after a drag.
     */
    private boolean dragged = false;
    private SharedPreferences.Editor prefsEditor;
    private Float bubbleOpacity = 0.4f;
    /**
     * In-memory copy of the persisted "bubbleClickCount"; it is written back to preferences each
     * time it changes.
     */
    private int clickCount = 0;

    private static final String simpleName = FloatingViewService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the bubble and also collapses an open shortcut row, so returning to
        // portrait shows the bubble collapsed. This relies on the views bound in onStartCommand.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bubbleContainer.setVisibility(View.GONE);
            if (expanded) {
                animateBubbleOpacity();
                expanded = false;
                appContainer.setVisibility(View.GONE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            bubbleContainer.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // Called from onCreate so the service is in the foreground before any start command is
        // handled.
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        if (floatingView != null)
            windowManager.removeView(floatingView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start with the overlay already added returns at once, so the view is never
        // added twice; only the first start returns START_REDELIVER_INTENT.
        if (floatingView != null) return START_STICKY;

        floatingView = LayoutInflater.from(this).inflate(R.layout.item_floating_bubble, null);
        int windowType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        android.view.Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Initial position pins the bubble to the right edge at half height, e.g. a 1080x2340
        // screen gives x=1080, y=1170 with TOP|LEFT gravity.
        params.x = screenWidth;
        params.y = screenHeight / 2;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Stores the manager in the field that the drag listener and onDestroy use; the local
        // manager above is only used to read the display size.
        this.windowManager = wm;
        if (wm != null) wm.addView(floatingView, params);

        // bindViews must run first: setupBubbles reads prefs and the image views it sets, and
        // enableDragging moves the same views.
        bindViews();
        setupBubbles();
        enableDragging(params);

        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Starts the service again when the app's task is removed, so the bubble stays on screen.
        Intent restartService = new Intent(getApplicationContext(), FloatingViewService.class);
        startService(restartService);
        super.onTaskRemoved(rootIntent);
    }

    private void launchAppAndToggle(Intent packageIntent) {
        // A null intent, from an empty or uninstalled package name, shows a toast and leaves the
        // shortcut row as it is.
        if (packageIntent != null) {
            // NEW_TASK is needed because the activity is started from a Service context, not from
            // an activity.
            packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(packageIntent);

            animateBubbleOpacity();
            if (expanded) {
                expanded = false;
                appContainer.setVisibility(View.GONE);
            } else {
                expanded = true;
                appContainer.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, getString(R.string.no_package_available), Toast.LENGTH_LONG).show();
        }
    }

    private void enableDragging(final WindowManager.LayoutParams params) {
        bubbleImage.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private float touchX;
            private float touchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragged = false;
                        // Stores the window position and the raw finger position at touch-down;
                        // each later move is measured from these, not from the previous event.
                        startX = params.x;
                        startY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragged = true;
                        float x = event.getRawX();
                        float y = event.getRawY();
                        int moveX = (int) (x - touchX);
                        int moveY = (int) (y - touchY);

                        // Example: a down at raw (500,800) with the window at (1080,1170), then a
                        // move to (300,820), gives params (880,1190).
                        params.x = startX + moveX;
                        params.y = startY + moveY;

                        // mirror the bubble when it is on the left half of the screen
                        if ((screenWidth / 2) > (params.x)) {
                            rootContainer.setScaleX(-1);
                            bubbleImage.setScaleX(-1);
                            appIcon1.setScaleX(-1);
                            appIcon2.setScaleX(-1);
                            appIcon3.setScaleX(-1);
                        } else {
                            rootContainer.setScaleX(1);
                            bubbleImage.setScaleX(1);
                            appIcon1.setScaleX(1);
                            appIcon2.setScaleX(1);
                            appIcon3.setScaleX(1);
                        }

                        windowManager.updateViewLayout(floatingView, params);
                        break;
                    case MotionEvent.ACTION_UP:
                        int xDiff = (int) (event.getRawX() - touchX);
                        int yDiff = (int) (event.getRawY() - touchY);
                        // Only a move of under 10px both ways is a tap; a drag of 10px or more in
                        // any direction keeps dragged true.
                        if (Math.abs(xDiff) < 10 && Math.abs(yDiff) < 10) dragged = false;
                        break;
                }

                // Returning false on a tap lets the view's click handling go on to the bubble's
                // OnClickListener.
                if (dragged) return true;
                else return false;
            }
        });
    }

    @SuppressLint("Range")
    private void animateBubbleOpacity() {
        // At alpha 255 the change waits 500 ms in a CountDownTimer and then toggles between
        // bubbleOpacity and 255; any other alpha is set to 255 at once.
        if (bubbleImage.getAlpha() == 255) {
            // With a 1000 ms interval longer than the 500 ms total, onTick does nothing and only
            // onFinish matters.
            new CountDownTimer(500, 1000) {
                @SuppressLint("Range")
                public void onTick(long millisUntilFinished) {
                }

                @SuppressLint("Range")
                public void onFinish() {
                    bubbleImage.setAlpha(bubbleImage.getAlpha() == 255 ? bubbleOpacity : 255f);
                }
            }.start();
        } else {
            bubbleImage.setAlpha(255f);
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void bindViews() {
        appIcon1 = floatingView.findViewById(R.id.ivBubbleApp);
        appIcon2 = floatingView.findViewById(R.id.ivBubbleApp2);
        appIcon3 = floatingView.findViewById(R.id.ivBubbleApp3);
        bubbleImage = floatingView.findViewById(R.id.ivBubble);
        bubbleContainer = floatingView.findViewById(R.id.containerBubble);
        appContainer = floatingView.findViewById(R.id.llAppContainer);
        rootContainer = floatingView.findViewById(R.id.root_container);
        // Preferences live in a file named after the app package, and the editor is kept in a
        // field so the click handler can write the counter.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefsEditor = prefs.edit();
        clickCount = prefs.getInt("bubbleClickCount", 0);
    }

    private void setupBubbles() {
        // Opacity is stored as a string, so a value that is not a number makes parseFloat throw a
        // NumberFormatException here.
        bubbleOpacity = Float.parseFloat(prefs.getString("bubbleOpacity", "0.4"));
        final String bubbleButtonStr = prefs.getString("bubbleButton", "");
        final Intent launchIntent1;
        final Intent launchIntent2;
        final Intent launchIntent3;
        // A custom bubble image is stored as Base64-encoded bitmap bytes; an empty preference
        // keeps the layout's own image.
        if (!bubbleButtonStr.equals("")) {
            byte[] decodedBytes = Base64.decode(bubbleButtonStr, Base64.DEFAULT);
            Bitmap bubbleBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            bubbleImage.setImageBitmap(bubbleBitmap);
        }

        String packageName1 = prefs.getString("oneBubblePackageName", "");
        // The launch intent is looked up once and captured by the click listener below, so a
        // preference changed later takes effect only when the service is started again.
        launchIntent1 = getPackageManager().getLaunchIntentForPackage(packageName1);

        try {
            // The icon is shown only when the package is found; an empty or uninstalled name
            // throws NameNotFoundException and the icon keeps the layout's visibility.
            Drawable appIcon1Drawable = getPackageManager().getApplicationIcon(packageName1);
            appIcon1.setImageDrawable(appIcon1Drawable);
            appIcon1.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String packageName2 = prefs.getString("secondBubblePackageName", "");
        launchIntent2 = getPackageManager().getLaunchIntentForPackage(packageName2);

        try {
            Drawable appIcon2Drawable = getPackageManager().getApplicationIcon(packageName2);
            appIcon2.setImageDrawable(appIcon2Drawable);
            appIcon2.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String packageName3 = prefs.getString("thirdBubblePackageName", "");
        launchIntent3 = getPackageManager().getLaunchIntentForPackage(packageName3);

        try {
            Drawable appIcon3Drawable = getPackageManager().getApplicationIcon(packageName3);
            appIcon3.setImageDrawable(appIcon3Drawable);
            appIcon3.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAppAndToggle(launchIntent1);
            }
        });

        appIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAppAndToggle(launchIntent2);
            }
        });

        appIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAppAndToggle(launchIntent3);
            }
        });

        bubbleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // every 30th counted click opens the main app with ads shown
                if (prefs.getInt("bubbleClickCount", 0) % 30 == 0
                        && prefs.getInt("bubbleClickCount", 0) != 0) {
                    clickCount = 0;
                    prefsEditor.putInt("bubbleClickCount", clickCount).apply();

                    // Relies on a launch intent existing for this hard-coded package; the extra
                    // "isShowAds" is read by the launched activity.
                    Intent launchInterstitialIntent = getPackageManager().getLaunchIntentForPackage("com.peldavan.quickapp");
                    launchInterstitialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchInterstitialIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchInterstitialIntent.putExtra("isShowAds", true);
                    startActivity(launchInterstitialIntent);
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                animateBubbleOpacity();
                // The counter grows only on taps that collapse the row, so 30 open-and-close pairs
                // lead to the launch above.
                if (expanded) {
                    clickCount++;
                    prefsEditor.putInt("bubbleClickCount", clickCount).apply();

                    expanded = false;
                    appContainer.setVisibility(View.GONE);
                } else {
                    expanded = true;
                    appContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public void startForegroundNotification() {

        NotificationCompat.Builder startForegroundBuilder;

        int notificationId = 1;
        String channelId = "1250012";

        // On API 26 and above a notification must name a channel, so the channel is created before
        // the notification is built and posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundBuilder = new NotificationCompat.Builder(this, channelId);
            NotificationChannel channel = new NotificationChannel(channelId, simpleName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        } else {
            startForegroundBuilder = new NotificationCompat.Builder(this);
        }

        Intent broadcastIntent = new Intent(this, SensorRestarterBroadcastReceiver.class);
        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        broadcastIntent.setAction("CUSTOM_ACTION");
        // Tapping the notification sends a broadcast to SensorRestarterBroadcastReceiver with
        // action "CUSTOM_ACTION"; FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent
        // and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.item_notification);

        startForegroundBuilder.setOngoing(true);
        startForegroundBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        startForegroundBuilder.setContentIntent(pendingIntent);

        // The notification body comes from the item_notification layout through RemoteViews, not
        // from a title or text.
        startForegroundBuilder.setContent(remoteViews);

        startForegroundBuilder.setSmallIcon(R.drawable.rabbit_white);
        startForeground(notificationId, startForegroundBuilder.build());
    }
}
