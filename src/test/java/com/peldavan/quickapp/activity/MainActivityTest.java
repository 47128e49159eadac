/*
 * Launches MainActivity under Robolectric and checks where it routes. Without overlay permission
 * it shows a toast and asks for the overlay settings screen for a result. With permission, Start
 * both stops and starts the floating service when a bubble app is stored, and opens
 * SettingsActivity when none is. Close stops the service. The last test follows the service's
 * foreground notification through the CUSTOM_ACTION broadcast back to MainActivity, which then
 * stops the service.
 */
package com.peldavan.quickapp.activity;

import static com.peldavan.quickapp.Apps.app;
import static com.peldavan.quickapp.Apps.launcherIntent;
import static com.peldavan.quickapp.Apps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.peldavan.quickapp.R;
import com.peldavan.quickapp.service.FloatingViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * setup runs create, start and resume, so everything MainActivity does while starting has
   * already happened when this returns.
   */
  private static MainActivity launch(Intent intent) {
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  private static String startedClass(Intent intent) {
    return intent.getComponent().getClassName();
  }

  @Test
  public void withoutOverlayPermissionAsksForItAndARefusalOpensSettings() {
    MainActivity activity = launch(launcherIntent());
    assertEquals(app().getString(R.string.have_to_allow), ShadowToast.getTextOfLatestToast());
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", request.intent.getAction());
    // The result below is matched to this request through its request code.
    assertEquals(2084, request.requestCode);

    // A cancelled result while the permission is still missing sends the user to SettingsActivity
    // and finishes MainActivity.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
    assertEquals(SettingsActivity.class.getName(), startedClass(shadowOf(activity).getNextStartedActivity()));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void startWithAnAppStartsTheBubbleAndCloseStopsIt() {
    // The overlay flag is set before launch because the check runs while the activity starts.
    ShadowSettings.setCanDrawOverlays(true);
    // Only the second slot is filled, and that is enough for Start to launch the bubble.
    prefs().edit().putString("secondBubblePackageName", "com.example.mail").commit();
    MainActivity activity = launch(launcherIntent());

    activity.findViewById(R.id.btnStart).performClick();
    // Start records both a stop and a start of FloatingViewService, checked here through the
    // shadow's separate queues.
    assertEquals(FloatingViewService.class.getName(), startedClass(shadowOf(app()).getNextStoppedService()));
    assertEquals(FloatingViewService.class.getName(), startedClass(shadowOf(app()).getNextStartedService()));
    assertTrue(activity.isFinishing());

    // The finishing activity's views are still attached, so Close can still be clicked.
    activity.findViewById(R.id.btnClose).performClick();
    assertEquals(FloatingViewService.class.getName(), startedClass(shadowOf(app()).getNextStoppedService()));
  }

  @Test
  public void startWithNoAppOpensSettingsAndTheAdsLaunchStillWorks() {
    ShadowSettings.setCanDrawOverlays(true);
    // The isShowAds extra exercises that launch path. No bubble app is stored, so Start has
    // nothing to show.
    MainActivity activity = launch(new Intent(app(), MainActivity.class).putExtra("isShowAds", true));

    activity.findViewById(R.id.btnStart).performClick();
    assertEquals(SettingsActivity.class.getName(), startedClass(shadowOf(activity).getNextStartedActivity()));
    // Without an app, the activity stays open behind the settings screen.
    assertFalse(activity.isFinishing());
    activity.findViewById(R.id.btnSettings).performClick();
    assertEquals(SettingsActivity.class.getName(), startedClass(shadowOf(activity).getNextStartedActivity()));
  }

  @Test
  public void theNotificationTapStopsTheBubble() throws Exception {
    FloatingViewService service = Robolectric.buildService(FloatingViewService.class).create().get();
    Notification notification = shadowOf(service).getLastForegroundNotification();
    // Sending the content intent queues the CUSTOM_ACTION broadcast. Idling the main looper
    // delivers it to SensorRestarterBroadcastReceiver, which starts MainActivity.
    notification.contentIntent.send();
    shadowOf(Looper.getMainLooper()).idle();

    Intent started = shadowOf(app()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), startedClass(started));
    assertEquals("CUSTOM_ACTION", started.getAction());
    // Launching with the received intent, with its action intact, is what makes MainActivity stop
    // the service.
    launch(started);
    assertEquals(FloatingViewService.class.getName(), startedClass(shadowOf(app()).getNextStoppedService()));
  }
}
