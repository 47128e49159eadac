// Stand-in for the ad SDK's banner view: no ad service is reached and no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Asks for no ad: the stand-in serves none. */
  public void loadAd(AdRequest request) {
  }
}
