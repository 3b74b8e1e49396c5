/*
 * Turns a stored button setting into one device action. The caller passes a SharedPreferences set
 * whose "action" key names the action, and run() reads it through getActionString() and calls the
 * matching protected method. For "open_app", run() also reads "package_name" and "activity_name"
 * from the same set. In this code the headset button receiver builds a fresh handler per gesture,
 * using the single, double or triple click set. Most actions read the current state first and flip
 * it, so two runs of the same toggle put the device back where it started.
 */
package com.lanrobex.clicky.clicky;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

public class ActionHandler {
    protected Context context;
    protected SharedPreferences action;

    public ActionHandler(Context ctx, SharedPreferences act) {
        context = ctx;
        action = act;
    }

    public void run() {
        String action_string = getActionString();

        // action_string is null if no action was selected (action was set to None)
        if (action_string != null) {
            // A name that matches none of these branches falls through and does nothing.
            if (action_string.equals("flashlight")) {
                toggleFlashlight();
            } else if (action_string.equals("home_btn")) {
                homeButton();
            } else if (action_string.equals("open_app")) {
                // A missing package or activity name arrives as null, and openApp then launches
                // nothing.
                openApp(action.getString("package_name", null), action.getString("activity_name", null));
            } else if (action_string.equals("rotate_toggle")) {
                toggleRotation();
            } else if (action_string.equals("volume_toggle")) {
                toggleVolume();
            } else if (action_string.equals("record_audio")) {
                toggleAudioRecorder();
            }
        }
    }

    protected String getActionString() {
        return this.action.getString("action", null); // default = null
    }

    protected void toggleFlashlight() {
        // A running torch service is the "on" state, so this one check decides whether to stop it
        // or start it.
        Boolean is_running = Helpers.isServiceRunning(context, TorchService.class);

        Intent i = new Intent(context, TorchService.class);
        if (is_running) {
            context.stopService(i);
        } else {
            context.startService(i);
        }
    }

    protected void openApp(String package_name, String activity_name) {
        if (package_name != null && activity_name != null) {
            ComponentName name = new ComponentName(package_name, activity_name);
            Intent i = new Intent(Intent.ACTION_MAIN);

            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK lets a non-Activity context, such as a receiver's, start an activity.
            // RESET_TASK_IF_NEEDED asks the system to reset the app's task when it is brought
            // forward, as a launcher tap does.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i.setComponent(name);

            context.startActivity(i);
        }
    }

    protected void homeButton() {
        // wake the screen before going to the home screen
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and the immediate release means no
        // lock stays held after this method.
        wl.acquire();
        wl.release();

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    protected void toggleRotation() {
        boolean isChecked;
        // Any stored value other than 1, including the default 0 when the setting is absent,
        // counts as rotation off, so the next branch switches it on.
        if (Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        if (isChecked) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            Toast.makeText(context, "Rotation OFF", Toast.LENGTH_SHORT).show();
        } else {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 1);
            Toast.makeText(context, "Rotation ON", Toast.LENGTH_SHORT).show();
        }
    }

    protected void toggleVolume() {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringermode = mAudioManager.getRingerMode();

        // Cycles normal, then vibrate, then silent, then back to normal. For example, a phone on
        // vibrate goes silent after one run and normal after another; any other ringer value is
        // left unchanged.
        if (ringermode == AudioManager.RINGER_MODE_NORMAL) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else if (ringermode == AudioManager.RINGER_MODE_VIBRATE) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (ringermode == AudioManager.RINGER_MODE_SILENT) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    protected void toggleAudioRecorder() {
        // Uses the same pattern as toggleFlashlight: a running recorder service is stopped, and a
        // stopped one is started.
        Boolean is_running = Helpers.isServiceRunning(context, VoiceRecorderService.class);

        Intent i = new Intent(context, VoiceRecorderService.class);
        if (is_running) {
            context.stopService(i);
        } else {
            context.startService(i);
        }
    }
}
