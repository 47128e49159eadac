/*
 * Exercises SettingsActivity under Robolectric with native graphics. The screen has three app
 * slots, an opacity bar and a bubble image. Tapping a slot opens a four-column grid of launcher
 * apps, and the chosen icon fills that slot. Save writes the slot package names and the opacity to
 * preferences and starts FloatingViewService. Other tests cover Save with every slot empty, the
 * bar's lower limit, Back closing the grid first, choosing the bubble image from built-in circles
 * or the gallery behind a storage permission handled through Dexter, and BitmapCircleTransform's
 * output size and transparency.
 */
package com.peldavan.quickapp.activity;

import static com.peldavan.quickapp.Apps.app;
import static com.peldavan.quickapp.Apps.install;
import static com.peldavan.quickapp.Apps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bubble.common.image.BitmapCircleTransform;

import com.karumi.dexter.DexterActivity;
import com.peldavan.quickapp.R;
import com.peldavan.quickapp.service.FloatingViewService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

  @Before
  public void giveTheAppsIcons() {
    // Runs AsyncTask work on the calling thread, so background work queued by the activity
    // finishes before the looper is idled.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // Gives the app under test an icon too, since it is one of the two launcher entries the grid
    // lists next to com.example.mail.
    shadowOf(app().getPackageManager()).setApplicationIcon(app().getPackageName(), new ColorDrawable(Color.RED));
    install("com.example.mail");
  }

  private static SettingsActivity open() {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // Idling the main looper delivers anything posted back to the UI before the test reads the
    // views.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Bitmap bubble(Activity activity) {
    return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivBubble)).getDrawable()).getBitmap();
  }

  @Test
  public void aSlotIsFilledFromTheGridAndSaved() throws Exception {
    // Opacity is stored as a string fraction: 0.5 appears as progress 50 and as a view alpha of
    // 0.5.
    prefs().edit().putString("secondBubblePackageName", "com.example.mail").putString("bubbleOpacity", "0.5").commit();
    SettingsActivity activity = open();
    assertEquals(50, ((SeekBar) activity.findViewById(R.id.seekBar_Opacity)).getProgress());
    assertEquals(0.5f, activity.findViewById(R.id.ivBubble).getAlpha(), 0f);
    Object mailIcon = app().getPackageManager().getApplicationIcon("com.example.mail");
    // Each slot view holds its icon drawable in its tag. Identity with the package manager's
    // drawable shows which app fills the slot.
    assertSame(mailIcon, activity.findViewById(R.id.ivBubbleSetting2).getTag());

    click(activity, R.id.ivBubbleSetting1);
    RecyclerView grid = activity.findViewById(R.id.rvAppList);
    // The slot click shows the grid, which has four columns.
    assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> apps = app().getPackageManager().queryIntentActivities(launcher, 0);
    assertEquals(apps.size(), grid.getAdapter().getItemCount());
    // Launcher query order is not fixed, so the mail entry's index is looked up. With two entries
    // it is 0 or 1.
    int mail = apps.get(0).activityInfo.packageName.equals("com.example.mail") ? 0 : 1;
    // Measuring and then laying out at 320x400 makes the RecyclerView create its cells, so
    // getChildAt can return them.
    grid.measure(0, 0);
    grid.layout(0, 0, 320, 400);
    assertSame(mailIcon, ((ImageView) grid.getChildAt(mail)).getDrawable());
    // Picking an app hides the grid and fills the slot that opened it, slot 1 here.
    grid.getChildAt(mail).performClick();
    assertEquals(RecyclerView.GONE, grid.getVisibility());
    assertSame(mailIcon, activity.findViewById(R.id.ivBubbleSetting1).getTag());

    click(activity, R.id.ivBubbleDelete2);
    // Delete resets the slot's tag to the plus drawable's resource id.
    assertEquals(R.drawable.plus, activity.findViewById(R.id.ivBubbleSetting2).getTag());
    ((SeekBar) activity.findViewById(R.id.seekBar_Opacity)).setProgress(70);
    click(activity, R.id.btnSave);
    assertEquals(app().getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    assertEquals("com.example.mail", prefs().getString("oneBubblePackageName", null));
    // An emptied slot is saved as an empty string, not removed from preferences.
    assertEquals("", prefs().getString("secondBubblePackageName", null));
    // Progress 70 is saved as "0.7".
    assertEquals("0.7", prefs().getString("bubbleOpacity", null));
    // No bubble image was chosen, so Save does not write bubbleButton.
    assertFalse(prefs().contains("bubbleButton"));
    assertEquals(FloatingViewService.class.getName(),
        shadowOf(app()).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void saveRefusesEmptySlotsTheBarIgnoresLowValuesAndBackClosesTheGridFirst() {
    SettingsActivity activity = open();
    SeekBar bar = activity.findViewById(R.id.seekBar_Opacity);
    bar.setProgress(60);
    // Progress 10 is below what the bar accepts, so the alpha stays at the 0.6 set from progress
    // 60.
    bar.setProgress(10);
    assertEquals(0.6f, activity.findViewById(R.id.ivBubble).getAlpha(), 0f);
    click(activity, R.id.btnSave);
    // With every slot empty, Save shows a toast and writes nothing, not even the opacity.
    assertEquals(app().getString(R.string.one_apps_please), ShadowToast.getTextOfLatestToast());
    assertFalse(prefs().contains("bubbleOpacity"));
    assertNull(shadowOf(app()).getNextStartedService());

    click(activity, R.id.ivBubbleSetting3);
    // The first Back only hides the grid opened by the slot tap; the second Back finishes the
    // activity.
    activity.onBackPressed();
    assertEquals(RecyclerView.GONE, activity.findViewById(R.id.rvAppList).getVisibility());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aBuiltInCircleThenAGalleryImageBecomeTheSavedBubble() throws Exception {
    prefs().edit().putString("thirdBubblePackageName", "com.example.mail").commit();
    SettingsActivity activity = open();
    click(activity, R.id.ivBubble);
    // The dialog's second choice sets the blue_circle image. Its centre pixel must match the
    // resource's pixel at (60,60).
    ShadowDialog.getLatestDialog().findViewById(R.id.ivSelectDrawable2).performClick();
    Bitmap blue = bubble(activity);
    assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_circle).getPixel(60, 60),
        blue.getPixel(blue.getWidth() / 2, blue.getHeight() / 2));

    // With the permission already granted, the gallery button leads straight to the pick request
    // once the looper runs.
    shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    click(activity, R.id.ivBubble);
    ShadowDialog.getLatestDialog().findViewById(R.id.btnAddFromGallery).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    assertEquals(1000, pick.requestCode);
    // Any content URI does here. The transparent corner pixel checked below shows the loaded image
    // went through a circle crop.
    Uri image = Uri.parse("content://media/external/images/media/7");
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
    shadowOf(Looper.getMainLooper()).idle();
    Bitmap picked = bubble(activity);
    assertTrue(picked != blue);
    assertEquals(0, Color.alpha(picked.getPixel(0, 0)));

    click(activity, R.id.btnSave);
    byte[] saved = Base64.decode(prefs().getString("bubbleButton", ""), 0);
    // The saved bubble is 240 pixels wide, the same size the design screen saves.
    assertEquals(240, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
    SettingsActivity reopened = open();
    // When the screen is reopened, a saved bubble hides the add-image view and loads the 240-pixel
    // image.
    assertEquals(ImageView.GONE, reopened.findViewById(R.id.ivAddBubbleImage).getVisibility());
    assertEquals(240, bubble(reopened).getWidth());
  }

  @Test
  public void afterARationaleTheSystemAsksAgainAndARefusalLetsTheGalleryBeTriedOnceMore() {
    SettingsActivity activity = open();
    // With the rationale flag set, the gallery button starts DexterActivity. The test builds that
    // activity itself from the started intent and answers its permission request.
    shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
    click(activity, R.id.ivBubble);
    ShadowDialog.getLatestDialog().findViewById(R.id.btnAddFromGallery).performClick();
    DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
    assertNotNull(asked);
    // A denial finishes Dexter's activity. Clearing the started-activity queue drops the leftover
    // intents before the retry.
    dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
    assertTrue(dexter.isFinishing());
    shadowOf(activity).clearNextStartedActivities();

    // Once the permission is granted, a second gallery tap reaches ACTION_PICK, so the earlier
    // refusal does not block a retry.
    shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    click(activity, R.id.ivBubble);
    ShadowDialog.getLatestDialog().findViewById(R.id.btnAddFromGallery).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
  }

  @Test
  public void theCircleTransformKeepsTheCentredSquareInsideACircle() {
    // A 100x60 source keeps its 60x60 centre square. Corner points (1,1) and (58,58) are about 41
    // and 40 pixels from the centre (30,30), outside the radius of 30, so they stay transparent,
    // while the centre keeps the source's green.
    Bitmap source = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
    source.eraseColor(Color.GREEN);
    Bitmap circle = new BitmapCircleTransform().transform(source);
    assertEquals(60, circle.getWidth());
    assertEquals(60, circle.getHeight());
    assertEquals(0, Color.alpha(circle.getPixel(1, 1)));
    assertEquals(0, Color.alpha(circle.getPixel(58, 58)));
    assertEquals(Color.GREEN, circle.getPixel(30, 30));
  }
}
