package com.lanrobex.clicky.clicky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On boot, resets the saved flags and starts MainService if it is not already running.
 */
public class BootReceiverBR extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // We make a helper to set the inital state of HeadsetHeadsetPlugIntentBR intent receiver
    Helpers.setStopClickyState(context);
    // Clears any unplug-ignore flag left over from before the reboot.
    Helpers.unsetIgnoreNextUnplugState(context);

    Boolean is_service_running = Helpers.isServiceRunning(context, MainService.class);

    if(!is_service_running){
      Intent i = new Intent(context, MainService.class);
      context.startService(i);
    }
  }

}
