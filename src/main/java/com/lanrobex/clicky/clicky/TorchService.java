/*
 * Foreground service that keeps the flashlight in flash mode 1 for as long as it exists. onCreate
 * sets that mode, registers the inner TorchReceiver for STOP_TORCH and posts an ongoing
 * notification whose tap broadcasts STOP_TORCH. The receiver then stops the service, and onDestroy
 * sets mode 0 and unregisters the receiver. MainService.onDestroy also stops this service.
 */
package com.lanrobex.clicky.clicky;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

public class TorchService extends Service {
    protected TorchReceiver torch_receiver = new TorchReceiver();

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        FlashDevice.instance(this).setFlashMode(1);

        IntentFilter receiverFilter = new IntentFilter(TorchReceiver.STOP_TORCH);
        registerReceiver(torch_receiver, receiverFilter);

        Intent i = new Intent(TorchReceiver.STOP_TORCH);
        // The broadcast has no target component, so it reaches the receiver registered just above
        // by matching the STOP_TORCH action.
        PendingIntent turnOffIntent = PendingIntent.getBroadcast(this, 0, i, 0);
        Notification.Builder notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.light)
                .setTicker("Lightbulb on")
                .setContentTitle("Lightbulb on")
                .setContentText("Touch to turn off")
                .setContentIntent(turnOffIntent);

        // Up to API 15 the notification is built with getNotification, later with build.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // The notification ID is the hash of the app name, so each start reuses the same ID.
            startForeground(getString(R.string.app_name).hashCode(), notification.getNotification());
        } else {
            startForeground(getString(R.string.app_name).hashCode(), notification.build());
        }
    }

    public void onDestroy() {
        FlashDevice.instance(this).setFlashMode(0);
        unregisterReceiver(torch_receiver);
    }


    public class TorchReceiver extends BroadcastReceiver {
        public static final String STOP_TORCH = "com.lanrobex.click.STOP_TORCH";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action_name = intent.getAction();

            // Only STOP_TORCH is registered, and this check ignores any other action.
            if (action_name.equals(STOP_TORCH)) {
                boolean is_running = Helpers.isServiceRunning(context, TorchService.class);
                Intent i = new Intent(context, TorchService.class);

                // The service is stopped only if the running check finds it.
                if (is_running) {
                    context.stopService(i);
                }
            }
        }
    }
}
