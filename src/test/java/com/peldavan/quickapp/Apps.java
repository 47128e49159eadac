/*
 * Robolectric test helpers built on the shared application instance: the preferences file named
 * after the package, a fake installed package with a launcher activity, and the app's own launch
 * intent.
 */
package com.peldavan.quickapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the app's preferences, other installed apps and the launcher's intent. */
public final class Apps {
  private Apps() {
  }

  public static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  public static SharedPreferences prefs() {
    // Mode 0 is private mode. The activity tests use this file to seed values before opening a
    // screen and to check what the screen saved.
    return app().getSharedPreferences(app().getPackageName(), 0);
  }

  /** Installs a package with one launcher activity, as another app on the phone. */
  public static void install(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    shadowOf(app().getPackageManager()).installPackage(info);
    // Each package's icon is a solid colour taken from its name's hash code. Tests fetch it back
    // through getApplicationIcon and compare by identity.
    shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(packageName.hashCode()));
    ComponentName component = new ComponentName(packageName, packageName + ".Main");
    shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
    // The MAIN plus LAUNCHER filter makes the package appear in launcher queries such as
    // queryIntentActivities.
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
  }

  public static Intent launcherIntent() {
    return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
  }
}
