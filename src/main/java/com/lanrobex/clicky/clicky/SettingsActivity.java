/*
 * Settings screen with two switches: one starts or stops MainService, the other stores vibrate
 * feedback as the int 1 or 0 under "enabled" in the VIBRATE_FEEDBACK preferences. Both switches
 * get their initial state before the shared listener is attached, so restoring that state does not
 * start the service or rewrite the preference.
 */
package com.lanrobex.clicky.clicky;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    public Switch service_switch;
    public Switch vibrate_switch;
    public SharedPreferences vibrate_feedback_pref;
    public static final String VIBRATE_FEEDBACK = "com.lanrobex.clicky.VIBRATE_FEEDBACK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        service_switch = (Switch) findViewById(R.id.service_state);
        vibrate_switch = (Switch) findViewById(R.id.vibrate_feedback);

        // Reflects whether MainService is currently running rather than any stored setting.
        Boolean isServiceRunning = Helpers.isServiceRunning(getApplicationContext(), MainService.class);
        if (isServiceRunning) {
            service_switch.setChecked(true);
        }

        vibrate_feedback_pref = getSharedPreferences(VIBRATE_FEEDBACK, MODE_PRIVATE);
        // Defaults to 0, so the switch stays off until the user has turned it on once.
        int enabled = vibrate_feedback_pref.getInt("enabled", 0);
        if (enabled == 1) {
            vibrate_switch.setChecked(true);
        }


        // Attached after the initial setChecked calls, so onCheckedChanged fires only for user
        // changes.
        service_switch.setOnCheckedChangeListener(this);
        vibrate_switch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.service_state:
                // Reset device connection and clicky states
                Helpers.setWiredDeviceConnectionState(this, Helpers.DEVICE_IN_WIRED_HEADSET, Helpers.DEVICE_STATE_UNAVAILABLE, "");
                // These resets run whether the switch is turned on or off, so each start and stop
                // begins from the same headset and clicky state.
                Helpers.setWiredDeviceConnectionState(this, Helpers.DEVICE_OUT_WIRED_HEADSET, Helpers.DEVICE_STATE_AVAILABLE, "");
                Helpers.setWiredDeviceConnectionState(this, Helpers.DEVICE_OUT_EARPIECE, Helpers.DEVICE_STATE_UNAVAILABLE, "");
                Helpers.setStopClickyState(this);
                Helpers.unsetIgnoreNextUnplugState(this);

                Intent i = new Intent(this, MainService.class);
                if (isChecked) {
                    // Starting an already running service does not create a second instance; only
                    // onStartCommand runs again.
                    startService(i);
                } else {
                    stopService(i);
                }
                break;

            case R.id.vibrate_feedback:
                SharedPreferences.Editor editor = vibrate_feedback_pref.edit();
                if (isChecked) {
                    editor.putInt("enabled", 1);
                } else {
                    editor.putInt("enabled", 0);
                }
                editor.commit();
                break;
        }
    }
}
