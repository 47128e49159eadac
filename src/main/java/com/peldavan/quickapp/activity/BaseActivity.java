/*
 * Gives the app's activities shared helpers: a reusable loading dialog, toasts, bitmap scaling and
 * string reads from one private SharedPreferences store. The store is set in onResume or earlier
 * through setPreferences, and getStringPreference needs one of these to have run first.
 */
package com.peldavan.quickapp.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.platforminfo.KotlinDetector;

import com.peldavan.quickapp.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * Created on the first showProgress call and reused afterwards, so showing and hiding act on
     * the same dialog.
     */
    private Dialog progressDialog;
    private SharedPreferences preferences;

    /**
     * Detects the Kotlin version on every activity construction.
     */
    public BaseActivity() {
        KotlinDetector.detectVersion();
    }

    /** Scales the bitmap so that its longer side becomes {@code size}, keeping the aspect ratio. */
    public final Bitmap scaleBitmap(Bitmap bitmap, int size) {
        int height;
        // Example: 400x200 with size 240 gives ratio 2.0, so the result is 240x120; 200x400 gives
        // ratio 0.5, so it is 120x240. A square image takes the else branch and stays size by
        // size.
        float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
        if (ratio > 1) {
            height = (int) (((float) size) / ratio);
        } else {
            height = size;
            size = (int) (((float) size) * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, size, height, true);
    }

    public final void setPreferences(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    /**
     * Every call re-applies the layout, the outside-touch rule and the background, then shows or
     * dismisses; progressType is only logged.
     */
    protected final void showProgress(String progressType, boolean show) {
        Log.v("PROGRESS_TYPE", progressType);
        if (this.progressDialog == null) {
            this.progressDialog = new Dialog(this);
        }
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.setContentView(R.layout.item_loading);
        }
        Dialog dialog2 = this.progressDialog;
        if (dialog2 != null) {
            dialog2.setCanceledOnTouchOutside(false);
        }
        Window window;
        Dialog dialog3 = this.progressDialog;
        if (!(dialog3 == null || (window = dialog3.getWindow()) == null)) {
            // A transparent background leaves only the loading layout visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Dialog dialog4 = this.progressDialog;
        if (show) {
            if (dialog4 != null) {
                dialog4.show();
            }
        } else if (dialog4 != null) {
            dialog4.dismiss();
        }
    }

    public final String getStringPreference(String key) {
        SharedPreferences sharedPreferences = this.preferences;
        // A missing key returns the empty string, which callers treat as unset. With no store set
        // the value is null and a NullPointerException is thrown.
        String string = sharedPreferences != null ? sharedPreferences.getString(key, "") : null;
        if (string != null) {
            return string;
        }
        throw new NullPointerException();
    }

    public final void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public final void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the store on every resume, replacing any store passed to setPreferences.
        this.preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }

    public final SharedPreferences getAppPreferences() {
        return this.preferences;
    }
}
