/*
 * Drives DesignBubbleActivity under Robolectric with native graphics. Touches on the palette
 * colour whichever of the two swatches is selected, and the preview bubble shows both colours as a
 * gradient. Save writes the two colours and a rendered bubble image into preferences. The first
 * test has an app stored and sees the floating service start. The second test reloads a saved
 * colour and, with no app stored, sees Save close the screen without starting the service.
 */
package com.peldavan.quickapp.activity;

import static com.peldavan.quickapp.Apps.app;
import static com.peldavan.quickapp.Apps.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.MotionEvent;

import com.peldavan.quickapp.R;
import com.peldavan.quickapp.service.FloatingViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignBubbleActivityTest {
  /**
   * Expected swatch colours in 0xAARRGGBB form for the touches at x=25 and x=125.
   */
  private static final int RED = 0xFFF44336;
  private static final int GREEN = 0xFF4CAF50;

  private static DesignBubbleActivity open() {
    return Robolectric.buildActivity(DesignBubbleActivity.class).setup().get();
  }

  private static void touch(DesignBubbleActivity activity, int action, float x) {
    // Every event is at y=50 and only x varies, so each test chooses a palette colour by its x.
    activity.findViewById(R.id.ivColorPalette).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
  }

  private static int swatch(DesignBubbleActivity activity, int id) {
    return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
  }

  private static int[] preview(DesignBubbleActivity activity) {
    return ((GradientDrawable) activity.findViewById(R.id.desgingbubble).getBackground()).getColors();
  }

  @Test
  public void pickedColoursAreSavedWithTheRenderedBubble() {
    prefs().edit().putString("oneBubblePackageName", "com.example.mail").commit();
    DesignBubbleActivity activity = open();
    // No swatch has been clicked yet, so the touch colours the first one.
    touch(activity, MotionEvent.ACTION_DOWN, 25);
    assertEquals(RED, swatch(activity, R.id.vwColor1));
    activity.findViewById(R.id.vwColor2).performClick();
    // After vwColor2 is clicked, a MOVE as well as a DOWN recolours that swatch.
    touch(activity, MotionEvent.ACTION_MOVE, 125);
    assertEquals(GREEN, swatch(activity, R.id.vwColor2));
    assertArrayEquals(new int[] {RED, GREEN}, preview(activity));

    // x=-5 lies left of the palette, so the touch changes nothing: the swatch and the preview keep
    // their colours.
    touch(activity, MotionEvent.ACTION_MOVE, -5);
    assertEquals(GREEN, swatch(activity, R.id.vwColor2));
    assertArrayEquals(new int[] {RED, GREEN}, preview(activity));

    activity.findViewById(R.id.btnCustomSave).performClick();
    assertEquals(app().getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    // Colours are stored as strings that Color.parseColor reads back, for example #ff4caf50 in the
    // next test.
    assertEquals(RED, Color.parseColor(prefs().getString("color1", "")));
    assertEquals(GREEN, Color.parseColor(prefs().getString("color2", "")));
    byte[] png = Base64.decode(prefs().getString("bubbleButton", ""), 0);
    // The image is stored as Base64-encoded PNG, and the decoded bitmap is 240 pixels high.
    assertEquals(240, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
    assertEquals(FloatingViewService.class.getName(),
        shadowOf(app()).getNextStartedService().getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void savedColoursShowAgainAndWithNoAppChosenSaveOnlyCloses() {
    // Only color2 is seeded, so the first preview colour falls back to 0xFF2196F3.
    prefs().edit().putString("color2", "#ff4caf50").commit();
    DesignBubbleActivity activity = open();
    assertEquals(GREEN, swatch(activity, R.id.vwColor2));
    assertArrayEquals(new int[] {0xFF2196F3, GREEN}, preview(activity));
    activity.findViewById(R.id.btnCustomSave).performClick();
    assertTrue(activity.isFinishing());
    // With no bubble package stored, Save starts no service, yet the rendered image is still
    // written.
    assertNull(shadowOf(app()).getNextStartedService());
    assertTrue(prefs().contains("bubbleButton"));
  }
}
