package com.peldavan.quickapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldavan.quickapp.activity.MainActivity;

/**
 * Receives the bubble notification's "CUSTOM_ACTION" broadcast and opens MainActivity with that
 * action, whose onResume then stops the floating service.
 */
public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Any other action is ignored.
    if ("CUSTOM_ACTION".equals(intent.getAction())) {
      Intent main = new Intent(context, MainActivity.class).setAction(intent.getAction());
      // A receiver's Context is not an activity, so starting one from it needs
      // FLAG_ACTIVITY_NEW_TASK.
      context.startActivity(main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }
}
