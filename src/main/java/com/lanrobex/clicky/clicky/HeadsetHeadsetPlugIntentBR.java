package com.lanrobex.clicky.clicky;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Offers Clicky activation on headset plug-in and clears the unplug-ignore flag on unplug.
 */
public class HeadsetHeadsetPlugIntentBR extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
      // A missing "state" extra counts as unplugged.
      int plug_state = intent.getIntExtra("state",0);
      // A new plug-in always turns Clicky off until the user taps the notification again.
      if(plug_state == 1){

        // we make a helper to modify the STATUS of the extension
        Helpers.setStopClickyState(context);

        // we check if MainService is active before drawing "Activation notification"
        Boolean is_service_running = Helpers.isServiceRunning(context, MainService.class);

        if(is_service_running){
          // Build and draw notification
          Intent notificationIntent = new Intent(ClickyActivationBR.START);
          // Request code 0 and no flags, so each plug-in reuses the same pending broadcast.
          PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);


          // Warning, we use v4 compat lib
          NotificationCompat.Builder mBuilder;

          mBuilder = new NotificationCompat.Builder(context)
              .setSmallIcon(R.drawable.ic_stat_untitled_1) // small icon
              .setTicker("Clicky activation")
              .setContentTitle("Clicky activation")
              .setContentText("Touch to use Clicky instead of headphones");

          mBuilder.setContentIntent(contentIntent);
          mBuilder.setDefaults(Notification.DEFAULT_SOUND);
          // Make this notification automatically dismissed when the user touches it
          mBuilder.setAutoCancel(true);

          NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

          // Fixed id 1, so repeated plug-ins replace one notification instead of stacking.
          mNotificationManager.notify(1, mBuilder.build());

        }

      } else {
        // if this unplug was activation from Clicky, remove IGNORE_NEXT_UNPLUG status
        boolean ignore_next_unplug = Helpers.ignoreNextUnplug(context);

        // The flag is cleared on any unplug, consumed once by the first one.
        if(ignore_next_unplug){
          Helpers.unsetIgnoreNextUnplugState(context);
        }

      }
    }
  }
}
