/*
 * Gets the app's launch intent from the package manager, loads the activity class it names, and
 * drives that class through Robolectric's create, start and resume setup. It then walks the decor
 * view tree, prints any toast or started activity, and draws the decor view into a bitmap using
 * native graphics.
 */
package com.peldavan.quickapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a start: launches the app the way a launcher does, prints what the screen
 * holds and saves it as target/main-screen.png. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // asSubclass throws ClassCastException if the launch entry is not an Activity, so the run
    // stops before building the wrong class.
    Class<? extends Activity> main =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(main, launch).setup().get();
    View screen = activity.getWindow().getDecorView();
    System.out.println("Screen of " + main.getSimpleName() + ":");
    print(screen, "  ");
    if (ShadowToast.getLatestToast() != null) {
      System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
    // Peeking leaves the intent in the shadow's queue, unlike getNextStartedActivity.
    Intent next = shadowOf(activity).peekNextStartedActivity();
    if (next != null) {
      System.out.println("Started: " + next);
    }
    // The size comes from the decor view after setup has laid it out. A width or height of zero
    // would make createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The path is relative to the working directory, and FileOutputStream does not create a
    // missing target folder.
    try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved target/main-screen.png");
  }

  private static void print(View view, String indent) {
    // A view that is not VISIBLE is skipped together with all of its children.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Only positive ids are looked up, so views without an id (-1) get an empty name.
    String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
    // Views with neither an id nor text are not printed, but their children are still visited.
    if (!id.isEmpty() || view instanceof TextView) {
      String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
      System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
