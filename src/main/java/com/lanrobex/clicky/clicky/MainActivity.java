/*
 * Main screen with three buttons for single, double and triple clicks. Each button shows an icon
 * for the action saved in that click count's SharedPreferences file, under the key "action".
 * Tapping a button opens PickerActivity with the click count in the PICKER_CLICKS extra, and
 * PickerActivity writes the chosen action back to the same file. setButtons runs in onCreate and
 * again in onResume, so the icons show any choice made before the picker finished. The AdView
 * follows this activity's resume, pause and destroy callbacks, and the menu opens
 * SettingsActivity.
 */
package com.lanrobex.clicky.clicky;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key that PickerActivity reads to choose which preferences file to edit; the
     * values sent are "single", "double" and "triple".
     */
    public static final String PICKER_CLICKS = "com.lanrobex.clicky.PICKER_CLICKS";
    Intent picker_intent;
    /**
     * Reassigned three times in setButtons, so afterwards it refers to the triple-click file.
     */
    public SharedPreferences button_click_action;
    /**
     * Created in onCreate and only null before that; the lifecycle methods below check for null
     * before forwarding to it.
     */
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adView = new AdView(this);
        Helpers.generateAdmob(adView, (LinearLayout) findViewById(R.id.main_activity_admob));
        try {
            // Flags 0 requests only basic package data, which is enough for versionName.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The title becomes the current title plus " v" and the version name; if the lookup
            // throws, the exception is swallowed and the title stays as it was.
            setTitle(getTitle() + " v" + pInfo.versionName);
        } catch (Exception e) {
        }
        // Also called from onResume, so on first launch the buttons are set up twice.
        setButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Re-reads all three preference files so that a choice PickerActivity committed before
        // finishing shows up on return.
        setButtons();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent settings_intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settings_intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Used to load the last used option for the all three buttons
     */
    public void setButtons() {
        // Maps each stored "action" value to a drawable resource name for
        // Helpers.getDrawableIdentifier; for example, "home_btn" maps to "home". The keys must
        // match the strings PickerActivity writes.
        Map<String, String> icons = new HashMap<String, String>();
        icons.put("flashlight", "light");
        icons.put("home_btn", "home");
        icons.put("open_app", "app");
        icons.put("rotate_toggle", "rotate");
        icons.put("volume_toggle", "volume");
        icons.put("record_audio", "microphone");

        Button btnSingleClick = (Button) findViewById(R.id.single_click);
        btnSingleClick.setOnClickListener(this);
        // Same file name that PickerActivity opens when it gets the extra "single".
        button_click_action = this.getSharedPreferences(PickerActivity.BUTTON_CLICK_ACTION_SINGLE, MODE_PRIVATE);
        String single_button_action = button_click_action.getString("action", null);
        // The click-count drawable always goes on the right and the left slot starts empty, so an
        // action removed through the picker's delete button leaves no stale left icon.
        btnSingleClick.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.one_click), null);
        // Null when no action was ever chosen or it was deleted, because the lookup default is
        // null.
        if (single_button_action != null) {
            String icon =  icons.get(single_button_action);
            Drawable drawable_icon = getResources().getDrawable(Helpers.getDrawableIdentifier(this,icon));
            // The left slot gets the action icon and the right slot keeps the click-count
            // drawable.
            btnSingleClick.setCompoundDrawablesWithIntrinsicBounds(drawable_icon, null, getResources().getDrawable(R.drawable.one_click), null);
        }

        Button btnDoubleClick = (Button) findViewById(R.id.double_click);
        btnDoubleClick.setOnClickListener(this);
        button_click_action = this.getSharedPreferences(PickerActivity.BUTTON_CLICK_ACTION_DOUBLE, MODE_PRIVATE);
        String double_button_action = button_click_action.getString("action", null);
        btnDoubleClick.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.double_click), null);
        if (double_button_action != null) {
            String icon =  icons.get(double_button_action);
            Drawable drawable_icon = getResources().getDrawable(Helpers.getDrawableIdentifier(this,icon));
            btnDoubleClick.setCompoundDrawablesWithIntrinsicBounds(drawable_icon, null, getResources().getDrawable(R.drawable.double_click), null);
        }

        Button btnTripleClick = (Button) findViewById(R.id.triple_click);
        btnTripleClick.setOnClickListener(this);

        final Button test_button = (Button) findViewById(R.id.test_button);
        test_button.setOnClickListener(this);

        // Same pattern as the single and double buttons, using the triple-click preferences file
        // and the three_clicks drawable.
        button_click_action = this.getSharedPreferences(PickerActivity.BUTTON_CLICK_ACTION_TRIPLE, MODE_PRIVATE);
        String triple_button_action = button_click_action.getString("action", null);
        btnTripleClick.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.three_clicks), null);
        if (triple_button_action != null) {
            String icon = icons.get(triple_button_action);
            Drawable drawable_icon = getResources().getDrawable(Helpers.getDrawableIdentifier(this,icon));
            btnTripleClick.setCompoundDrawablesWithIntrinsicBounds(drawable_icon, null, getResources().getDrawable(R.drawable.three_clicks), null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.single_click:
                // Each click-count case differs only in the extra value, which decides the
                // preferences file PickerActivity edits.
                picker_intent = new Intent(getApplicationContext(), PickerActivity.class);
                picker_intent.putExtra(PICKER_CLICKS, "single");
                startActivity(picker_intent);
                break;
            case R.id.double_click:
                picker_intent = new Intent(getApplicationContext(), PickerActivity.class);
                picker_intent.putExtra(PICKER_CLICKS, "double");
                startActivity(picker_intent);
                break;
            case R.id.triple_click:
                picker_intent = new Intent(getApplicationContext(), PickerActivity.class);
                picker_intent.putExtra(PICKER_CLICKS, "triple");
                startActivity(picker_intent);
                break;
            // Prints the connection state of a series of audio device codes to standard output.
            case R.id.test_button:
                System.out.println("DEVICE_IN_WIRED_HEADSET " + Helpers.getDeviceConnectionState(Helpers.DEVICE_IN_WIRED_HEADSET));
                System.out.println("DEVICE_OUT_WIRED_HEADSET " +  Helpers.getDeviceConnectionState(Helpers.DEVICE_OUT_WIRED_HEADSET));
                System.out.println("DEVICE_OUT_EARPIECE " +  Helpers.getDeviceConnectionState(Helpers.DEVICE_OUT_EARPIECE));
                System.out.println("DEVICE_OUT_SPEAKER " +  Helpers.getDeviceConnectionState(2));
                System.out.println("DEVICE_OUT_WIRED_HEADPHONE " +  Helpers.getDeviceConnectionState(8));
                System.out.println("DEVICE_OUT_BLUETOOTH_SCO " +  Helpers.getDeviceConnectionState(16));
                System.out.println("DEVICE_OUT_BLUETOOTH_SCO_HEADSET " +  Helpers.getDeviceConnectionState(32));
                System.out.println("DEVICE_OUT_BLUETOOTH_SCO_CARKIT " +  Helpers.getDeviceConnectionState(64));
                System.out.println("DEVICE_OUT_BLUETOOTH_A2DP " +  Helpers.getDeviceConnectionState(128));
                System.out.println("DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES " +  Helpers.getDeviceConnectionState(256));
                System.out.println("DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER " +  Helpers.getDeviceConnectionState(512));
                System.out.println("DEVICE_OUT_AUX_DIGITAL " +  Helpers.getDeviceConnectionState(1024));
                System.out.println("DEVICE_OUT_ANLG_DOCK_HEADSET " +  Helpers.getDeviceConnectionState(2048));
                System.out.println("DEVICE_OUT_DGTL_DOCK_HEADSET " +  Helpers.getDeviceConnectionState(4096));
                System.out.println("DEVICE_OUT_USB_ACCESSORY " +  Helpers.getDeviceConnectionState(8192));
                System.out.println("DEVICE_OUT_USB_DEVICE " +  Helpers.getDeviceConnectionState(16384));
                System.out.println("DEVICE_OUT_REMOTE_SUBMIX " +  Helpers.getDeviceConnectionState(32768));
        }
    }
}
