/*
 * Lets the user fill three bubble slots with launcher apps, choose a bubble image and set its
 * opacity, then writes these values to the package-named shared preferences and restarts
 * FloatingViewService. setupViews seeds the slots from saved preferences and loads every launcher
 * app's icon on a background task. Tapping a slot opens a grid of those icons, and the tapped
 * position indexes pkgAppsList to find the package name. Bubble images come from three built-in
 * circles, the gallery after a storage permission check, or a design screen, and are cropped to a
 * circle. Opening the picker, deleting a slot, picking an image and moving the opacity bar set
 * settingsChanged, and the save button writes only when it is set.
 */
package com.peldavan.quickapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bubble.common.adapter.AppIconAdapter;
import app.bubble.common.image.BitmapCircleTransform;
import app.ui.list.item.click.OnItemClickListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.peldavan.quickapp.R;
import com.peldavan.quickapp.service.FloatingViewService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SettingsActivity extends BaseActivity implements View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {
  /**
   * Request code that onActivityResult checks to recognise a gallery pick; it must differ from
   * designRequestCode.
   */
  private final int galleryRequestCode = 1000;

  /**
   * Request code used when launching DesignBubbleActivity from the chooser dialog.
   */
  private final int designRequestCode = 1001;

  /**
   * Full-size image returned by the gallery, kept before the circle crop.
   */
  private Bitmap pickedBitmap;

  /**
   * Circle-cropped bubble image; saveSettings encodes it when hasCustomBubble is true.
   */
  private Bitmap bubbleBitmap;

  /**
   * When true, saveSettings writes the bubble image under "bubbleButton"; when false the stored
   * image is left as it is.
   */
  private boolean hasCustomBubble;

  /**
   * Set once an image is picked in this session, so onResume stops drawing the saved image over
   * it.
   */
  private boolean bubbleRestored;

  /**
   * Gates saveIfSettingsChanged; the save button writes nothing while this is false.
   */
  private boolean settingsChanged;

  /**
   * Bubble alpha from 0 to 1; the seek bar shows it times 100, so the default 0.4 is progress 40.
   */
  private float bubbleOpacity = 0.4f;

  /**
   * Package name for slot 1; an empty string marks the slot as unused, and saveSettings needs at
   * least one slot that is not empty.
   */
  private String oneBubblePackageName;

  private String secondBubblePackageName;

  private String thirdBubblePackageName;

  /**
   * Slot, 1 to 3, that the next app pick, delete or setBubbleIcon call acts on; any other value
   * makes those switches do nothing.
   */
  private int selectedBubbleSlot = 1;

  /**
   * Launcher activities in query order; the picker's item position indexes this list, so it must
   * stay in the same order as appIcons.
   */
  private List<? extends ResolveInfo> pkgAppsList;

  private Dialog chooserDialog;

  /**
   * Icons shown in the picker grid; starts empty and is replaced as a whole by setAppIcons when
   * the loading task finishes.
   */
  private ArrayList<Drawable> appIcons = new ArrayList<>();

  /**
   * Interstitial ad, loaded in onCreate and loaded again after each press of the save button.
   */
  private final InterstitialAd interstitialAd = new InterstitialAd(this);

  /**
   * Lazily created map from view id to view, filled by findCachedView.
   */
  private HashMap<Integer, View> viewCache;

  /**
   * Fetches the icon of each app in the given list on a background thread, keeping the list's
   * order, then passes the result to setAppIcons on the UI thread.
   */
  @SuppressLint(
      "StaticFieldLeak"
  )
  public final class LoadAppIconsTask extends AsyncTask<Void, Void, ArrayList<Drawable>> {

    private List<? extends ResolveInfo> apps;

    private PackageManager packageManager;

    private ArrayList<Drawable> icons;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Progress is shown before the background work starts and hidden in onPostExecute.
      SettingsActivity.this.showProgress("", true);
    }

    @Override
    protected ArrayList<Drawable> doInBackground(Void... params) {
      try {
        // Adds one icon per entry, so icon i belongs to pkgAppsList entry i; a package that cannot
        // be found throws NameNotFoundException, which rethrow passes on unwrapped and which ends
        // the loop.
        for (ResolveInfo app : this.apps) {
          String packageName = app.activityInfo.packageName;
          this.icons.add(this.packageManager.getApplicationIcon(packageName));
        }
        return this.icons;
      } catch (Throwable thrown) {
        throw rethrow(thrown);
      }
    }

    @Override
    protected void onPostExecute(ArrayList<Drawable> result) {
      super.onPostExecute(result);
      // Runs on the UI thread, so the activity's list can be replaced here without extra
      // synchronisation.
      SettingsActivity.this.showProgress("", false);
      SettingsActivity.this.setAppIcons(result);
    }

    /**
     * The icon list is created empty here, so each task fills its own list.
     */
    public LoadAppIconsTask(List<? extends ResolveInfo> pkgAppsList, PackageManager packageManager) {
      super();
      this.apps = pkgAppsList;
      this.packageManager = packageManager;
      this.icons = new ArrayList<>();
    }

    // Lets checked exceptions pass through unchanged
    @SuppressWarnings("unchecked")
    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

  /**
   * Loads the three saved package names and the saved opacity into fields and views. For each slot
   * whose package is installed, the app's icon becomes the slot's image and tag; a package that
   * cannot be found leaves that slot's plus image and tag.
   */
  private final void restoreSavedBubbles() {
    String oneBubble = this.getStringPreference("oneBubblePackageName");
    try {
      // The field is set before the lookup, so the saved name is kept even when the app is no
      // longer installed.
      this.oneBubblePackageName = oneBubble;
      Drawable icon = this.getPackageManager().getApplicationIcon(oneBubble);
      ((ImageView) this.findCachedView(R.id.ivBubbleSetting1)).setImageDrawable(icon);
      ImageView bubbleView = (ImageView) this.findCachedView(R.id.ivBubbleSetting1);
      bubbleView.setTag(icon);
    } catch (PackageManager.NameNotFoundException ignored) {
    }

    String secondBubble = this.getStringPreference("secondBubblePackageName");
    try {
      this.secondBubblePackageName = secondBubble;
      Drawable icon = this.getPackageManager().getApplicationIcon(secondBubble);
      ((ImageView) this.findCachedView(R.id.ivBubbleSetting2)).setImageDrawable(icon);
      ImageView bubbleView = (ImageView) this.findCachedView(R.id.ivBubbleSetting2);
      bubbleView.setTag(icon);
    } catch (PackageManager.NameNotFoundException ignored) {
    }

    String thirdBubble = this.getStringPreference("thirdBubblePackageName");
    try {
      this.thirdBubblePackageName = thirdBubble;
      Drawable icon = this.getPackageManager().getApplicationIcon(thirdBubble);
      ((ImageView) this.findCachedView(R.id.ivBubbleSetting3)).setImageDrawable(icon);
      ImageView bubbleView = (ImageView) this.findCachedView(R.id.ivBubbleSetting3);
      bubbleView.setTag(icon);
    } catch (PackageManager.NameNotFoundException ignored) {
    }

    // An empty string means no opacity was saved, and the default 0.4 is kept.
    String opacity = this.getStringPreference("bubbleOpacity");
    if (!"".equals(opacity)) {
      this.bubbleOpacity = Float.parseFloat(opacity);
      SeekBar seekBar = (SeekBar) this.findCachedView(R.id.seekBar_Opacity);
      // Scales to the bar's range: a saved "0.75" becomes progress 75.
      seekBar.setProgress((int) (this.bubbleOpacity * 100));
      ImageView bubbleView = (ImageView) this.findCachedView(R.id.ivBubble);
      bubbleView.setAlpha(this.bubbleOpacity);
    }
  }

  /**
   * Opens the gallery only after read permission is granted. A denial does nothing; where a
   * rationale is needed, the request goes on to the system's dialog.
   */
  private final void requestStoragePermission() {
    // Any exception thrown while building or running the permission check is swallowed, and the
    // gallery is then not opened.
    try {
      Dexter.withActivity(this).withPermission("android.permission.READ_EXTERNAL_STORAGE").withListener(new PermissionListener() {
        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
        }

        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
          SettingsActivity.this.pickImage(SettingsActivity.this, SettingsActivity.this.galleryRequestCode);
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
          // Goes on with the request instead of showing a custom explanation first.
          token.continuePermissionRequest();
        }
      }).check();
    } catch (Exception ignored) {
    }
  }

  /**
   * Writes the three slot package names, the opacity and, when set, the bubble image, then
   * restarts FloatingViewService. It refuses with a toast when all three slots are empty, for
   * example after each slot has been deleted.
   */
  private final void saveSettings() {
    if (this.oneBubblePackageName.equals("")) {
      if (this.secondBubblePackageName.equals("")) {
        if (this.thirdBubblePackageName.equals("")) {
          this.showShortToast(this.getString(R.string.one_apps_please));
          return;
        }
      }
    }

    // With no preferences object, every write below is skipped, while the toast and the service
    // restart still run.
    SharedPreferences prefs = this.getAppPreferences();
    SharedPreferences.Editor edit;
    if (prefs != null) {
      edit = prefs.edit();
    } else {
      edit = null;
    }

    if (edit != null) {
      edit.putString("oneBubblePackageName", this.oneBubblePackageName);
    }

    if (edit != null) {
      edit.putString("secondBubblePackageName", this.secondBubblePackageName);
    }

    if (edit != null) {
      edit.putString("thirdBubblePackageName", this.thirdBubblePackageName);
    }

    if (edit != null) {
      // Stored as text, for example "0.55", which restoreSavedBubbles parses back with
      // Float.parseFloat.
      edit.putString("bubbleOpacity", String.valueOf(this.bubbleOpacity));
    }

    if (this.hasCustomBubble) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // The bitmap goes through scaleBitmap with 240 before encoding; if the result is null
      // nothing is compressed, and the stored value is the Base64 of zero bytes, an empty string.
      this.bubbleBitmap = this.scaleBitmap(this.bubbleBitmap, 240);
      if (this.bubbleBitmap != null) {
        // PNG is lossless, so Android ignores the quality value of 10 here.
        this.bubbleBitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
      }

      // Encoded with Base64.DEFAULT, the same flag onResume uses to decode.
      String encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
      if (edit != null) {
        edit.putString("bubbleButton", encoded);
      }
    }

    if (edit != null) {
      // apply writes in the background; the service restarted below is started after the in-memory
      // preferences already hold the new values.
      edit.apply();
    }

    this.showShortToast(this.getString(R.string.saved));
    // The service is stopped and started again so it begins afresh after the new values are
    // written.
    this.stopService(new Intent(this, FloatingViewService.class));
    // From API 26 a background start needs startForegroundService; older releases use
    // startService.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      this.startForegroundService(new Intent(this, FloatingViewService.class));
    } else {
      this.startService(new Intent(this, FloatingViewService.class));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_settings);
    // The interstitial is loaded here so it can already be loaded when save is first pressed.
    this.interstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitialAd_key));
    this.interstitialAd.loadAd(new AdRequest.Builder().build());
    // The SDK is initialised with a listener that ignores the result, so nothing waits for
    // initialisation to finish.
    MobileAds.initialize(this, NoOpAdInitListener.instance);
    ((AdView) this.findCachedView(R.id.adViewSettings)).loadAd(new AdRequest.Builder().build());
    this.setupViews();
  }

  /**
   * Binds preferences, sets default slot images, restores saved values, starts the icon load and
   * attaches all listeners, in that order.
   */
  private final void setupViews() {
    PackageManager packageManager = this.getPackageManager();
    // Preferences named after the package, in private mode. restoreSavedBubbles reads from them,
    // so they must be set first.
    this.setPreferences(this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE));
    // Each slot's tag holds the plus drawable id as an Integer while empty, and the app's icon
    // Drawable once an app is chosen.
    Integer plusTag = R.drawable.plus;
    ImageView bubbleSetting1 = (ImageView) this.findCachedView(R.id.ivBubbleSetting1);
    bubbleSetting1.setTag(plusTag);
    ImageView bubbleSetting2 = (ImageView) this.findCachedView(R.id.ivBubbleSetting2);
    bubbleSetting2.setTag(plusTag);
    ImageView bubbleSetting3 = (ImageView) this.findCachedView(R.id.ivBubbleSetting3);
    bubbleSetting3.setTag(plusTag);
    // Runs before the seek bar listener is attached below, so setting the restored progress does
    // not call onProgressChanged or mark settings as changed.
    this.restoreSavedBubbles();
    // Queries every activity shown in the launcher, one entry per launcher activity.
    Intent mainIntent = new Intent("android.intent.action.MAIN", null);
    mainIntent.addCategory("android.intent.category.LAUNCHER");
    this.pkgAppsList = this.getPackageManager().queryIntentActivities(mainIntent, 0);
    // The task gets the same list as pkgAppsList, so the icon order matches the package order used
    // by the picker.
    new LoadAppIconsTask(this.pkgAppsList, packageManager).execute();
    ((Button) this.findCachedView(R.id.btnSave)).setOnClickListener(this);
    ((ImageView) this.findCachedView(R.id.ivBubbleSetting1)).setOnClickListener(this);
    ((ImageView) this.findCachedView(R.id.ivBubbleSetting2)).setOnClickListener(this);
    ((ImageView) this.findCachedView(R.id.ivBubbleSetting3)).setOnClickListener(this);
    ((ImageButton) this.findCachedView(R.id.ivBubbleDelete1)).setOnClickListener(this);
    ((ImageButton) this.findCachedView(R.id.ivBubbleDelete2)).setOnClickListener(this);
    ((ImageButton) this.findCachedView(R.id.ivBubbleDelete3)).setOnClickListener(this);
    ((ImageView) this.findCachedView(R.id.ivBubble)).setOnClickListener(this);
    ((SeekBar) this.findCachedView(R.id.seekBar_Opacity)).setOnSeekBarChangeListener(this);
  }

  /**
   * Builds a new dialog on each call with three built-in circle images, a design option and a
   * gallery option. A circle pick goes through setCustomBubble, which also dismisses the dialog;
   * the other two options dismiss it themselves.
   */
  private final void showBubbleChooser() {
    this.chooserDialog = new Dialog(this);
    if (this.chooserDialog != null) {
      this.chooserDialog.setContentView(R.layout.dialog_gallery_or_drawable);
    }

    if (this.chooserDialog != null) {
      ImageView selectDrawable = (ImageView) this.chooserDialog.findViewById(R.id.ivSelectDrawable);
      if (selectDrawable != null) {
        selectDrawable.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            // Marked changed before setCustomBubble, because the image on its own does not set
            // this flag.
            SettingsActivity.this.settingsChanged = true;
            Bitmap icon = BitmapFactory.decodeResource(SettingsActivity.this.getResources(), R.drawable.circle);
            SettingsActivity.this.setCustomBubble(icon);
          }
        });
      }
    }

    if (this.chooserDialog != null) {
      ImageView selectDrawable2 = (ImageView) this.chooserDialog.findViewById(R.id.ivSelectDrawable2);
      if (selectDrawable2 != null) {
        selectDrawable2.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            SettingsActivity.this.settingsChanged = true;
            Bitmap icon = BitmapFactory.decodeResource(SettingsActivity.this.getResources(), R.drawable.blue_circle);
            SettingsActivity.this.setCustomBubble(icon);
          }
        });
      }
    }

    if (this.chooserDialog != null) {
      ImageView selectDrawable3 = (ImageView) this.chooserDialog.findViewById(R.id.ivSelectDrawable3);
      if (selectDrawable3 != null) {
        selectDrawable3.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            SettingsActivity.this.settingsChanged = true;
            Bitmap icon = BitmapFactory.decodeResource(SettingsActivity.this.getResources(), R.drawable.rainbow_circle);
            SettingsActivity.this.setCustomBubble(icon);
          }
        });
      }
    }

    if (this.chooserDialog != null) {
      LinearLayout designContainer = (LinearLayout) this.chooserDialog.findViewById(R.id.btnYouDesignContainer);
      if (designContainer != null) {
        designContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            Intent intent = new Intent(SettingsActivity.this, DesignBubbleActivity.class);
            // The result returns under designRequestCode; onActivityResult acts only on
            // galleryRequestCode.
            SettingsActivity.this.startActivityForResult(intent, SettingsActivity.this.designRequestCode);
            Dialog dialog = SettingsActivity.this.chooserDialog;
            if (dialog != null) {
              dialog.dismiss();
            }
          }
        });
      }
    }

    if (this.chooserDialog != null) {
      LinearLayout galleryButton = (LinearLayout) this.chooserDialog.findViewById(R.id.btnAddFromGallery);
      if (galleryButton != null) {
        galleryButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            // The gallery opens only later, from the permission callback, so the dialog is closed
            // at once.
            SettingsActivity.this.requestStoragePermission();
            Dialog dialog = SettingsActivity.this.chooserDialog;
            if (dialog != null) {
              dialog.dismiss();
            }
          }
        });
      }
    }

    if (this.chooserDialog != null) {
      this.chooserDialog.show();
    }
  }

  /**
   * Skips the save, and its toast and service restart, when nothing was changed in this session.
   */
  private final void saveIfSettingsChanged() {
    if (this.settingsChanged) {
      this.saveSettings();
    }
  }

  /**
   * Shows the app grid in place of the add container. A tap stores the package at the same
   * position in pkgAppsList into the slot named by selectedBubbleSlot, updates that slot's image,
   * and swaps the two views back.
   */
  private final void showAppPicker() {
    // Four-column vertical grid.
    GridLayoutManager layoutManager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
    // The adapter gets the list appIcons holds at this moment; before the loading task finishes
    // that is the empty initial list.
    AppIconAdapter appsAdapter = new AppIconAdapter(this, this.appIcons, new OnItemClickListener() {
      @Override
      public void onItemClick(View v, int pos) {
        ImageView bubblePreview;
        switch (SettingsActivity.this.selectedBubbleSlot) {
          case 1:
            // Position pos in the grid matches index pos in pkgAppsList because the icons were
            // loaded in that order.
            SettingsActivity.this.oneBubblePackageName = SettingsActivity.this.pkgAppsList.get(pos).activityInfo.packageName;
            bubblePreview = (ImageView) SettingsActivity.this.findCachedView(R.id.ivBubbleSetting1);
            SettingsActivity.this.setBubbleIcon(SettingsActivity.this.oneBubblePackageName, bubblePreview);
            break;
          case 2:
            SettingsActivity.this.secondBubblePackageName = SettingsActivity.this.pkgAppsList.get(pos).activityInfo.packageName;
            bubblePreview = (ImageView) SettingsActivity.this.findCachedView(R.id.ivBubbleSetting2);
            SettingsActivity.this.setBubbleIcon(SettingsActivity.this.secondBubblePackageName, bubblePreview);
            break;
          case 3:
            SettingsActivity.this.thirdBubblePackageName = SettingsActivity.this.pkgAppsList.get(pos).activityInfo.packageName;
            bubblePreview = (ImageView) SettingsActivity.this.findCachedView(R.id.ivBubbleSetting3);
            SettingsActivity.this.setBubbleIcon(SettingsActivity.this.thirdBubblePackageName, bubblePreview);
            break;
          default:
            break;
        }

        RecyclerView appList = (RecyclerView) SettingsActivity.this.findCachedView(R.id.rvAppList);
        appList.setVisibility(View.GONE);
        LinearLayout addContainer = (LinearLayout) SettingsActivity.this.findCachedView(R.id.llAddContainer);
        addContainer.setVisibility(View.VISIBLE);
      }
    });
    RecyclerView appList = (RecyclerView) this.findCachedView(R.id.rvAppList);
    appList.setLayoutManager(layoutManager);
    appList = (RecyclerView) this.findCachedView(R.id.rvAppList);
    appList.setAdapter(appsAdapter);
    // Set on opening the picker, so save writes even if the user leaves the grid without choosing.
    this.settingsChanged = true;
    ((RecyclerView) this.findCachedView(R.id.rvAppList)).setHasFixedSize(true);
    appList = (RecyclerView) this.findCachedView(R.id.rvAppList);
    // The grid and the add container are shown one at a time; onBackPressed and the item click
    // swap them back.
    appList.setVisibility(View.VISIBLE);
    LinearLayout addContainer = (LinearLayout) this.findCachedView(R.id.llAddContainer);
    addContainer.setVisibility(View.GONE);
  }

  /**
   * Routes clicks by view id; a null view gives a null id and matches no branch.
   */
  @Override
  public void onClick(View v) {
    Integer viewId = v != null ? v.getId() : null;
    if (viewId != null && viewId.intValue() == R.id.btnSave) {
      // The ad is shown only if already loaded; a new load is requested either way for the next
      // save.
      if (this.interstitialAd.isLoaded()) {
        this.interstitialAd.show();
      }

      this.interstitialAd.loadAd(new AdRequest.Builder().build());
      this.saveIfSettingsChanged();
    } else if (viewId != null && viewId.intValue() == R.id.ivBubbleSetting1) {
      this.selectedBubbleSlot = 1;
      this.showAppPicker();
    } else if (viewId != null && viewId.intValue() == R.id.ivBubbleSetting2) {
      this.selectedBubbleSlot = 2;
      this.showAppPicker();
    } else if (viewId != null && viewId.intValue() == R.id.ivBubbleSetting3) {
      this.selectedBubbleSlot = 3;
      this.showAppPicker();
    } else {
      ImageView bubbleView;
      if (viewId != null && viewId.intValue() == R.id.ivBubbleDelete1) {
        // The slot number is set before resetBubbleSlot because that method picks which package
        // name to clear from it.
        this.selectedBubbleSlot = 1;
        bubbleView = (ImageView) this.findCachedView(R.id.ivBubbleSetting1);
        this.resetBubbleSlot(bubbleView);
      } else if (viewId != null && viewId.intValue() == R.id.ivBubbleDelete2) {
        this.selectedBubbleSlot = 2;
        bubbleView = (ImageView) this.findCachedView(R.id.ivBubbleSetting2);
        this.resetBubbleSlot(bubbleView);
      } else if (viewId != null && viewId.intValue() == R.id.ivBubbleDelete3) {
        this.selectedBubbleSlot = 3;
        bubbleView = (ImageView) this.findCachedView(R.id.ivBubbleSetting3);
        this.resetBubbleSlot(bubbleView);
      } else if (viewId != null && viewId.intValue() == R.id.ivBubble) {
        this.showBubbleChooser();
      }
    }
  }

  /**
   * Puts the given slot view back to the plus image and tag and clears the package name of
   * selectedBubbleSlot, so the next save stores an empty string for that slot.
   */
  private final void resetBubbleSlot(ImageView view) {
    view.setTag(Integer.valueOf(R.drawable.plus));
    view.setImageResource(R.drawable.plus);
    this.settingsChanged = true;
    switch (this.selectedBubbleSlot) {
      case 1:
        this.oneBubblePackageName = "";
        break;
      case 2:
        this.secondBubblePackageName = "";
        break;
      case 3:
        this.thirdBubblePackageName = "";
        break;
      default:
        break;
    }
  }

  /**
   * Crops the image to a circle, shows it as the bubble and closes the chooser dialog.
   * hasCustomBubble makes the next save encode it, and bubbleRestored keeps onResume from drawing
   * the saved image over it.
   */
  private final void setCustomBubble(Bitmap bitmap) {
    this.bubbleBitmap = new BitmapCircleTransform().transform(bitmap);
    this.hasCustomBubble = true;
    this.bubbleRestored = true;
    ((ImageView) this.findCachedView(R.id.ivBubble)).setImageBitmap(this.bubbleBitmap);
    Dialog dialog = this.chooserDialog;
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * Shows the app's icon in the given view and stores it as the tag of the slot named by
   * selectedBubbleSlot; in the picker both are the same view. An unknown package leaves both
   * unchanged.
   */
  private final void setBubbleIcon(String bubblePackageName, ImageView view) {
    try {
      Drawable icon = this.getPackageManager().getApplicationIcon(bubblePackageName);
      view.setImageDrawable(icon);
      ImageView slotView;
      switch (this.selectedBubbleSlot) {
        case 1:
          slotView = (ImageView) this.findCachedView(R.id.ivBubbleSetting1);
          break;
        case 2:
          slotView = (ImageView) this.findCachedView(R.id.ivBubbleSetting2);
          break;
        case 3:
          slotView = (ImageView) this.findCachedView(R.id.ivBubbleSetting3);
          break;
        default:
          // With no valid slot the icon is still shown, but no tag is set.
          return;
      }
      slotView.setTag(icon);
    } catch (PackageManager.NameNotFoundException ignored) {
    }
  }

  /**
   * Replaces the list reference, so adapters built earlier keep the list they were given.
   */
  private final void setAppIcons(ArrayList<Drawable> icons) {
    this.appIcons = icons;
  }

  /**
   * Opens the system image picker on external storage; the result reaches onActivityResult under
   * requestCode.
   */
  public final void pickImage(Context context, int requestCode) {
    Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, null);
  }

  /**
   * Returns the view for an id, looking it up with findViewById only on the first request. A null
   * lookup is stored too, but because get then returns null it is looked up again on the next
   * call.
   */
  public View findCachedView(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap<>();
    }

    View view = this.viewCache.get(viewId);
    if (view == null) {
      view = this.findViewById(viewId);
      this.viewCache.put(viewId, view);
    }

    return view;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Set on every change, including ones the code below ignores.
    this.settingsChanged = true;
    // Progress of 10 or less leaves the opacity unchanged, so the bar cannot set it below 0.11:
    // progress 10 is ignored, while 11 gives 0.11.
    if (seekBar != null && seekBar.getId() == R.id.seekBar_Opacity && progress > 10) {
      this.bubbleOpacity = (float) progress / 100;
      ImageView bubbleView = (ImageView) this.findCachedView(R.id.ivBubble);
      bubbleView.setAlpha(this.bubbleOpacity);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  /**
   * Shows the saved bubble image each time the screen comes back, unless this session already
   * picked a new one.
   */
  @Override
  protected void onResume() {
    super.onResume();
    String encoded = this.getStringPreference("bubbleButton");
    // bubbleRestored stops the saved image from replacing an unsaved pick, from the gallery or a
    // built-in circle, when this runs after returning to the screen.
    if (!"".equals(encoded) && !this.bubbleRestored) {
      // The add-image hint is hidden once a saved image exists.
      ImageView addBubbleImage = (ImageView) this.findCachedView(R.id.ivAddBubbleImage);
      addBubbleImage.setVisibility(View.GONE);
      byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
      ((ImageView) this.findCachedView(R.id.ivBubble)).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
  }

  @Override
  @SuppressLint("Range")
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // The result is handled in a posted task; super runs first, before that task.
    this.runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        // A cancel or a null intent leaves the current bubble unchanged.
        if (requestCode == SettingsActivity.this.galleryRequestCode && resultCode == RESULT_OK) {
          if (data != null) {
            Uri imageUri = data.getData();
            try {
              // Set before the load, so even if reading the image fails, onResume will not draw
              // the saved image.
              SettingsActivity.this.bubbleRestored = true;
              SettingsActivity.this.pickedBitmap = MediaStore.Images.Media.getBitmap(SettingsActivity.this.getContentResolver(), imageUri);
              // The raw gallery image is kept in pickedBitmap, and only the circle-cropped copy is
              // shown and saved.
              SettingsActivity.this.bubbleBitmap = new BitmapCircleTransform().transform(SettingsActivity.this.pickedBitmap);
              ((ImageView) SettingsActivity.this.findCachedView(R.id.ivBubble)).setImageBitmap(SettingsActivity.this.bubbleBitmap);
              SettingsActivity.this.hasCustomBubble = true;
              SettingsActivity.this.settingsChanged = true;
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
    });
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The same view is read twice through the cache, so both reads return one instance.
    RecyclerView appList = (RecyclerView) this.findCachedView(R.id.rvAppList);
    // Back closes the app picker first, and only leaves the screen when the
    // picker is hidden.
    if (appList.getVisibility() == View.VISIBLE) {
      LinearLayout addContainer = (LinearLayout) this.findCachedView(R.id.llAddContainer);
      addContainer.setVisibility(View.VISIBLE);
      appList = (RecyclerView) this.findCachedView(R.id.rvAppList);
      appList.setVisibility(View.GONE);
    } else {
      super.onBackPressed();
    }
  }


}
