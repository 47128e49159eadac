/*
 * Drives FloatingViewService under Robolectric and checks its floating overlay through the shadow
 * window manager, which records every view the service adds. start() builds and starts the service
 * and hands back the first recorded overlay, and each test then works on that overlay's views. The
 * tests cover launching saved apps from the bubble's panel, dragging the bubble, the click counter
 * that opens the app with ads, landscape hiding, and the restart after task removal.
 */
package com.peldavan.quickapp.service;

import static com.peldavan.quickapp.Apps.app;
import static com.peldavan.quickapp.Apps.install;
import static com.peldavan.quickapp.Apps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.peldavan.quickapp.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest {

  /**
   * Set by start(); later tests use it to send more start commands, call lifecycle methods on the
   * running service, or destroy it.
   */
  private ServiceController<FloatingViewService> controller;

  private View start() {
    // Start flags 0 and start id 1. get(0) throws if the service has not added an overlay by the
    // time onStartCommand returns.
    controller = Robolectric.buildService(FloatingViewService.class).create().startCommand(0, 1);
    return overlays().get(0);
  }

  private static List<View> overlays() {
    // The shadow keeps a list of the views added to the window manager, so its size shows how many
    // overlays are attached.
    ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(WindowManager.class));
    return windowManager.getViews();
  }

  private static int visibility(View overlay, int id) {
    return overlay.findViewById(id).getVisibility();
  }

  /** Touches the bubble down, moves the finger by (dx, dy) and lifts it; answers the panel's visibility. */
  private static int drag(View overlay, float dx, float dy) {
    View bubble = overlay.findViewById(R.id.ivBubble);
    long now = SystemClock.uptimeMillis();
    // All three events share one timestamp and start at (100, 100), so only the offset between
    // them matters.
    bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
    // With no offset, no move event is sent and the gesture is a plain down and up, which the
    // zero-offset drag test expects to count as a tap.
    if (dx != 0 || dy != 0) {
      bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
    }
    bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    // Runs any work posted to the main looper before the panel's visibility is read.
    shadowOf(Looper.getMainLooper()).idle();
    return visibility(overlay, R.id.llAppContainer);
  }

  @Test
  public void theBubbleOpensItsPanelAndLaunchesASavedApp() {
    install("com.example.mail");
    install("com.example.maps");
    // The second package is never installed, so its slot stays hidden and tapping it shows the
    // no-package toast.
    prefs().edit().putString("oneBubblePackageName", "com.example.mail")
        .putString("secondBubblePackageName", "com.example.gone")
        .putString("thirdBubblePackageName", "com.example.maps").commit();
    View overlay = start();
    assertEquals(View.VISIBLE, visibility(overlay, R.id.ivBubbleApp));
    assertEquals(View.GONE, visibility(overlay, R.id.ivBubbleApp2));
    assertEquals(View.VISIBLE, visibility(overlay, R.id.ivBubbleApp3));

    overlay.findViewById(R.id.ivBubble).performClick();
    assertEquals(View.VISIBLE, visibility(overlay, R.id.llAppContainer));
    overlay.findViewById(R.id.ivBubbleApp3).performClick();
    Intent launched = shadowOf(app()).getNextStartedActivity();
    assertEquals("com.example.maps", launched.getComponent().getPackageName());
    assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    assertEquals(View.GONE, visibility(overlay, R.id.llAppContainer));

    overlay.findViewById(R.id.ivBubbleApp2).performClick();
    assertEquals(app().getString(R.string.no_package_available), ShadowToast.getTextOfLatestToast());

    // A second start command must not add a second overlay, and destroy must remove the one that
    // exists.
    controller.startCommand(0, 2);
    assertEquals(1, overlays().size());
    controller.destroy();
    assertEquals(0, overlays().size());
  }

  @Test
  public void aDragInAnyDirectionMovesTheBubbleAndIsNeverATap() {
    View overlay = start();
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
    int x = params.x;
    int y = params.y;

    // Moving by -x + 10 takes params.x from x to 10. For example, x = 500 gives dx = -490 and
    // params.x = 10. On that side the root container is mirrored, so its scaleX is -1.
    assertEquals(View.GONE, drag(overlay, -x + 10, 0));
    assertEquals(10, params.x);
    assertEquals(-1f, overlay.findViewById(R.id.root_container).getScaleX(), 0f);
    assertEquals(View.GONE, drag(overlay, 0, -20));
    assertEquals(y - 20, params.y);
    // Moving back by x lands at x + 10, and the root container's scaleX returns to 1.
    assertEquals(View.GONE, drag(overlay, x, 0));
    assertEquals(x + 10, params.x);
    assertEquals(1f, overlay.findViewById(R.id.root_container).getScaleX(), 0f);
    assertEquals(View.GONE, drag(overlay, 0, 20));

    assertEquals(View.VISIBLE, drag(overlay, 0, 0));
  }

  @Test
  public void everyThirtiethCollapseOpensTheAppWithAds() {
    View bubble = start().findViewById(R.id.ivBubble);
    // Two clicks leave a stored count of 1 and start no activity.
    bubble.performClick();
    bubble.performClick();
    assertEquals(1, prefs().getInt("bubbleClickCount", 0));
    assertEquals(null, shadowOf(app()).getNextStartedActivity());

    // With the stored count preset to 30, the next click opens the app's own package with
    // isShowAds set to true and resets the count to 0.
    prefs().edit().putInt("bubbleClickCount", 30).commit();
    bubble.performClick();
    Intent main = shadowOf(app()).getNextStartedActivity();
    assertEquals(app().getPackageName(), main.getComponent().getPackageName());
    assertTrue(main.getBooleanExtra("isShowAds", false));
    assertEquals(0, prefs().getInt("bubbleClickCount", -1));
  }

  @Test
  public void landscapeHidesTheBubbleAndTaskRemovalRestartsIt() {
    View overlay = start();
    overlay.findViewById(R.id.ivBubble).performClick();
    Configuration config = new Configuration();
    config.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // Calls the callback directly instead of rotating the device. Landscape hides both the bubble
    // and the panel it had opened.
    controller.get().onConfigurationChanged(config);
    assertEquals(View.GONE, visibility(overlay, R.id.containerBubble));
    assertEquals(View.GONE, visibility(overlay, R.id.llAppContainer));
    config.orientation = Configuration.ORIENTATION_PORTRAIT;
    controller.get().onConfigurationChanged(config);
    assertEquals(View.VISIBLE, visibility(overlay, R.id.containerBubble));

    // A null intent is enough here. The service is expected to ask for itself to be started again.
    controller.get().onTaskRemoved(null);
    Intent restarted = shadowOf(app()).getNextStartedService();
    assertEquals(FloatingViewService.class.getName(), restarted.getComponent().getClassName());
  }
}
