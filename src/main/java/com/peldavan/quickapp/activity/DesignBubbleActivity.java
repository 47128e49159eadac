/*
 * Lets the user design the floating bubble by picking two gradient colours from a palette image,
 * previewing them on a rounded gradient and saving them. onCreate runs initViews before
 * setupListeners because the listeners use the drawable that initViews builds. The static
 * accessors let the anonymous listeners read and write the activity's state: the colour slot being
 * edited, the two colour strings and the drawable. Saving stores both colours and a Base64 PNG of
 * the bubble. It restarts the floating service only when at least one bubble package name is
 * saved, and otherwise just closes.
 */
package com.peldavan.quickapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableKt;
import androidx.core.view.ViewKt;

import com.peldavan.quickapp.R;
import com.peldavan.quickapp.service.FloatingViewService;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public final class DesignBubbleActivity extends BaseActivity {

  /**
   * Colour slot that palette touches write to: 1 updates color1, 2 updates color2, and any other
   * value changes neither.
   */
  private int selectedIndex = 1;
  /**
   * These strings are passed to Color.parseColor whenever the gradient or a swatch is updated.
   */
  private String color1 = "#2196F3";
  private String color2 = "#C4303030";
  /**
   * Built in initViews and read by the touch listener and the save button, so both need initViews
   * to have run.
   */
  private GradientDrawable bubbleDrawable;
  /**
   * Maps view ids to the views that findCachedView has already looked up.
   */
  private HashMap viewCache;

  public static final void restartService(DesignBubbleActivity designBubbleActivity) {
    designBubbleActivity.startBubbleService();
  }

  public static final void setSelectedIndex(DesignBubbleActivity designBubbleActivity, int index) {
    designBubbleActivity.selectedIndex = index;
  }

  public static final void setColor1(DesignBubbleActivity designBubbleActivity, String color) {
    designBubbleActivity.color1 = color;
  }

  public static final String getColor1(DesignBubbleActivity designBubbleActivity) {
    return designBubbleActivity.color1;
  }

  public static final void setColor2(DesignBubbleActivity designBubbleActivity, String color) {
    designBubbleActivity.color2 = color;
  }

  public static final String getColor2(DesignBubbleActivity designBubbleActivity) {
    return designBubbleActivity.color2;
  }

  public static final GradientDrawable getBubbleDrawable(DesignBubbleActivity designBubbleActivity) {
    return designBubbleActivity.bubbleDrawable;
  }

  public static final int getSelectedIndex(DesignBubbleActivity designBubbleActivity) {
    return designBubbleActivity.selectedIndex;
  }

  /**
   * Stops any running instance first so that a new one starts. From Android O it is started as a
   * foreground service, and then the activity closes.
   */
  private final void startBubbleService() {
    stopService(new Intent(this, FloatingViewService.class));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundService(new Intent(this, FloatingViewService.class));
    } else {
      startService(new Intent(this, FloatingViewService.class));
    }
    finish();
  }

  private final void initViews() {
    // Set here because onResume, which also sets the store, runs only after onCreate, and
    // getStringPreference below needs it.
    setPreferences(getSharedPreferences(getPackageName(), MODE_PRIVATE));
    Canvas canvas = new Canvas();
    ((ImageView) findCachedView(R.id.ivColorPalette)).draw(canvas);
    // An empty value means nothing was saved, so the default colour stays and its swatch is left
    // as it is.
    String savedColor1 = getStringPreference("color1");
    if (!"".equals(savedColor1)) {
      color1 = savedColor1;
      findCachedView(R.id.vwColor1).setBackgroundColor(Color.parseColor(color1));
    }
    String savedColor2 = getStringPreference("color2");
    if (!"".equals(savedColor2)) {
      color2 = savedColor2;
      findCachedView(R.id.vwColor2).setBackgroundColor(Color.parseColor(color2));
    }
    // The gradient runs top to bottom from color1 to color2, and the large corner radius gives the
    // rounded bubble shape.
    bubbleDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(color1), Color.parseColor(color2)});
    bubbleDrawable.setCornerRadius(500.0f);
    ImageView imageView = (ImageView) findCachedView(R.id.desgingbubble);
    imageView.setBackground(bubbleDrawable);
  }

  private final void setupListeners() {
    ((ImageView) findCachedView(R.id.ivColorPalette)).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public final boolean onTouch(View view, MotionEvent motionEvent) {
        int pixel;
        // Handles only ACTION_DOWN and ACTION_MOVE, so dragging keeps sampling the
        // palette.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
          ImageView imageView = (ImageView) DesignBubbleActivity.this.findCachedView(R.id.ivColorPalette);
          // The palette view is redrawn to a bitmap on each handled event, so the sampled pixel
          // matches what the view shows.
          Bitmap bitmap = ViewKt.drawToBitmap(imageView, Bitmap.Config.ARGB_8888);
          try {
            // Pick the palette colour under the finger; outside the image nothing is picked, so the
            // selected colour stays parseable
            if (motionEvent.getY() >= 0.0f && motionEvent.getX() >= 0.0f && motionEvent.getX() < ((float) bitmap.getWidth()) && motionEvent.getY() < ((float) bitmap.getHeight())) {
              // Touch coordinates are relative to the view, so they index the bitmap directly. The
              // cast truncates, so an x of 10.7 reads column 10.
              pixel = bitmap.getPixel((int) motionEvent.getX(), (int) motionEvent.getY());
            } else {
              return true;
            }
            int selectedIndex = DesignBubbleActivity.getSelectedIndex(DesignBubbleActivity.this);
            if (selectedIndex != 1) {
              if (selectedIndex == 2) {
                // Integer.toHexString writes the whole ARGB int in lowercase. For example,
                // 0xFFFF0000 becomes #ffff0000, which parseColor reads as #AARRGGBB.
                DesignBubbleActivity.setColor2(DesignBubbleActivity.this, "#" + Integer.toHexString(pixel));
                DesignBubbleActivity.this.findCachedView(R.id.vwColor2).setBackgroundColor(Color.parseColor(DesignBubbleActivity.getColor2(DesignBubbleActivity.this)));
              }
            } else {
              DesignBubbleActivity.setColor1(DesignBubbleActivity.this, "#" + Integer.toHexString(pixel));
              DesignBubbleActivity.this.findCachedView(R.id.vwColor1).setBackgroundColor(Color.parseColor(DesignBubbleActivity.getColor1(DesignBubbleActivity.this)));
            }
            // Both gradient stops are set again after either pick, so the preview always shows the
            // current pair.
            DesignBubbleActivity.getBubbleDrawable(DesignBubbleActivity.this).setColors(new int[]{Color.parseColor(DesignBubbleActivity.getColor1(DesignBubbleActivity.this)), Color.parseColor(DesignBubbleActivity.getColor2(DesignBubbleActivity.this))});
            ImageView bubbleView = (ImageView) DesignBubbleActivity.this.findCachedView(R.id.desgingbubble);
            bubbleView.setBackground(DesignBubbleActivity.getBubbleDrawable(DesignBubbleActivity.this));
          } catch (Exception unused) {
          }
        }
        // Returning true consumes ACTION_DOWN, which keeps the following ACTION_MOVE events coming
        // to this listener.
        return true;
      }
    });
    // Tapping a swatch highlights its frame, clears the other frame and sends later palette picks
    // to that colour slot.
    findCachedView(R.id.vwColor1).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        ((LinearLayout) DesignBubbleActivity.this.findCachedView(R.id.vwColorSelected1)).setBackgroundResource(R.color.buttonColorBlue);
        LinearLayout linearLayout = (LinearLayout) DesignBubbleActivity.this.findCachedView(R.id.vwColorSelected2);
        linearLayout.setBackground(null);
        DesignBubbleActivity.setSelectedIndex(DesignBubbleActivity.this, 1);
      }
    });
    findCachedView(R.id.vwColor2).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        ((LinearLayout) DesignBubbleActivity.this.findCachedView(R.id.vwColorSelected2)).setBackgroundResource(R.color.buttonColorBlue);
        LinearLayout linearLayout = (LinearLayout) DesignBubbleActivity.this.findCachedView(R.id.vwColorSelected1);
        linearLayout.setBackground(null);
        DesignBubbleActivity.setSelectedIndex(DesignBubbleActivity.this, 2);
      }
    });
    ((Button) findCachedView(R.id.btnCustomSave)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        SharedPreferences appPreferences = DesignBubbleActivity.this.getAppPreferences();
        // The editor is null when no store is set, and then every put and the apply are skipped.
        SharedPreferences.Editor edit = appPreferences != null ? appPreferences.edit() : null;
        if (edit != null) {
          edit.putString("color1", DesignBubbleActivity.getColor1(DesignBubbleActivity.this));
        }
        if (edit != null) {
          edit.putString("color2", DesignBubbleActivity.getColor2(DesignBubbleActivity.this));
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Renders the gradient at 240x240 px, which scaleBitmap's square branch leaves at 240x240.
        // PNG is lossless, so the quality value of 10 does not change the output.
        DesignBubbleActivity.this.scaleBitmap(DrawableKt.toBitmap(DesignBubbleActivity.getBubbleDrawable(DesignBubbleActivity.this), 240, 240, null), 240).compress(Bitmap.CompressFormat.PNG, 10, byteArrayOutputStream);
        // Base64.DEFAULT inserts line breaks in the output.
        String encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        if (edit != null) {
          edit.putString("bubbleButton", encoded);
        }
        if (edit != null) {
          // apply updates the in-memory values at once and writes to disk in the background, so
          // the reads just below already see the saved colours.
          edit.apply();
        }
        DesignBubbleActivity.this.showShortToast(DesignBubbleActivity.this.getString(R.string.saved));
        // Restarts the service if any of the three bubble package names is non-empty; otherwise
        // the screen just closes.
        if (!"".equals(DesignBubbleActivity.this.getStringPreference("oneBubblePackageName")) || !"".equals(DesignBubbleActivity.this.getStringPreference("secondBubblePackageName")) || !"".equals(DesignBubbleActivity.this.getStringPreference("thirdBubblePackageName"))) {
          DesignBubbleActivity.restartService(DesignBubbleActivity.this);
        } else {
          DesignBubbleActivity.this.finish();
        }
      }
    });
  }

  /**
   * Looks each id up once and stores the result. A null result is stored too, but since get then
   * returns null, the id is looked up again on the next call.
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
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // The layout is set first because initViews and the listeners find all their views in it.
    setContentView(R.layout.activity_design_bubble);
    initViews();
    setupListeners();
  }
}
