/*
 * Groups headset hook presses into single, double or triple clicks and runs the action stored for
 * that count. A press counts only while the Clicky active flag is set and MainService is running.
 * Each press raises a static counter and, if enabled, gives a 30 ms vibration. The first and
 * second presses also schedule a Runnable one second later. Only the Runnable held in
 * pending_action acts: it reads click_count, runs ActionHandler with the preferences set for that
 * count, and resets the counter.
 */
package com.lanrobex.clicky.clicky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;

public class HeadsetMediaButtonIntentBR extends BroadcastReceiver {

    public SharedPreferences button_click_action;
    public Vibrator v;
    public SharedPreferences vibrate_feedback_pref;

    /**
     * Static so the count survives between broadcasts, which may each be handled by a new receiver
     * object. It returns to 0 only when a Runnable passes the pending_action check.
     */
    static int click_count = 0;

    /**
     * The wait of the latest press; an earlier one that ends during the gesture does nothing.
     */
    static Runnable pending_action;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Receive every button on bluetooth or headphones
        boolean clicky_state_active = Helpers.isClickyStateActive(context);

        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) && clicky_state_active) {

            Boolean is_service_running = Helpers.isServiceRunning(context, MainService.class);
            if (is_service_running) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                // Handle only the headset hook button press
                if (KeyEvent.KEYCODE_HEADSETHOOK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {

                    click_count++;
                    final Handler handler = new Handler();

                    // Checking if vibration feedback is enabled
                    vibrate_feedback_pref = context.getSharedPreferences(SettingsActivity.VIBRATE_FEEDBACK, Context.MODE_PRIVATE);
                    int vibrate_feedback = vibrate_feedback_pref.getInt("enabled", 0);

                    if (vibrate_feedback == 1) {
                        v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrate for 30 milliseconds
                        v.vibrate(30);
                    }

                    // Trace: a press at 0 ms posts r1. A press at 500 ms posts r2 and replaces r1,
                    // so r1 returns early at 1000 ms. A third press at 1200 ms only raises the
                    // count to 3, and r2 runs the triple action at 1500 ms.
                    final Runnable r = new Runnable() {
                        public void run() {
                            if (pending_action != this) { return; }
                            switch(click_count){
                                case 1:
                                    button_click_action = context.getSharedPreferences(PickerActivity.BUTTON_CLICK_ACTION_SINGLE, Context.MODE_PRIVATE);
                                    new ActionHandler(context, button_click_action).run();
                                    break;
                                case 2:
                                    button_click_action = context.getSharedPreferences(PickerActivity.BUTTON_CLICK_ACTION_DOUBLE, Context.MODE_PRIVATE);
                                    new ActionHandler(context, button_click_action).run();
                                    break;
                                case 3:
                                    button_click_action = context.getSharedPreferences(PickerActivity.BUTTON_CLICK_ACTION_TRIPLE, Context.MODE_PRIVATE);
                                    new ActionHandler(context, button_click_action).run();
                                    break;
                                // A fourth press before the pending Runnable fires leaves the
                                // count at 4. That runs no action, but the counter is still reset.
                                default:
                                    break;
                            }
                            click_count = 0; // reset counter
                        }
                    };

                    // tap once or twice.
                    if (click_count == 1 || click_count == 2) {
                        // on single tap or double tap, wait until a new tap or the timeout occur
                        pending_action = r;
                        handler.postDelayed(r, 1000);
                    }
                }
                // Reached for every media button event while Clicky is active and the service
                // runs, including key-up events and other keys. In an ordered broadcast, this
                // stops receivers further down the order from getting the event.
                abortBroadcast();

            }
        }
    }


}
