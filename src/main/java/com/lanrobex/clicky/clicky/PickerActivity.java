/*
 * Lets the user choose the action for one click count. onCreate picks the SharedPreferences file
 * from the PICKER_CLICKS extra and shows the current action, hiding the delete button and
 * description when nothing is set. Most picks write "action" and finish straight away. "Open app"
 * first starts AppPickerActivity with request code 1, and onActivityResult stores the action
 * together with the application name, package name and activity name. MainActivity.setButtons
 * reads the same files to draw its icons.
 */
package com.lanrobex.clicky.clicky;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public class PickerActivity extends Activity implements View.OnClickListener {
    public SharedPreferences button_click_action;
    public SharedPreferences.Editor editor;
    Button btn_delete_event;
    Button btn_flashlight;
    Button btn_open_app;
    Button btn_home;
    Button btn_rotate_toggle;
    Button btn_volume_toggle;
    Button btn_record_audio;
    /**
     * Preference file names shared with MainActivity; each file holds "action" and, for open_app,
     * the application, package and activity names.
     */
    public static final String BUTTON_CLICK_ACTION_SINGLE = "com.lanrobex.clicky.BUTTON_CLICK_ACTION_SINGLE";
    public static final String BUTTON_CLICK_ACTION_DOUBLE = "com.lanrobex.clicky.BUTTON_CLICK_ACTION_DOUBLE";
    public static final String BUTTON_CLICK_ACTION_TRIPLE = "com.lanrobex.clicky.BUTTON_CLICK_ACTION_TRIPLE";
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);

        adView = new AdView(this);
        Helpers.generateAdmob(adView, (LinearLayout) findViewById(R.id.picker_activity_admob));

        Intent intent = getIntent();
        String picker_clicks = intent.getStringExtra(MainActivity.PICKER_CLICKS);
        if (picker_clicks.equals("single")) {
            button_click_action = getSharedPreferences(BUTTON_CLICK_ACTION_SINGLE, MODE_PRIVATE);
        } else if (picker_clicks.equals("double")) {
            button_click_action = getSharedPreferences(BUTTON_CLICK_ACTION_DOUBLE, MODE_PRIVATE);
        } else if (picker_clicks.equals("triple")) {
            button_click_action = getSharedPreferences(BUTTON_CLICK_ACTION_TRIPLE, MODE_PRIVATE);
        }

        // "not_set" is returned when the key is absent, which is the case for a new file or after
        // the delete button removed it.
        String button_click_action_string = button_click_action.getString("action", "not_set");
        // The click-count word from the extra is formatted into the picker_click_count string.
        String action_desc_base = getString(R.string.picker_click_count, picker_clicks);
        String button_click_action_string_addition = "";

        if (button_click_action_string.equals("flashlight")) {
            button_click_action_string_addition = getString(R.string.action_flashlight);
        } else if (button_click_action_string.equals("home_btn")) {
            button_click_action_string_addition = getString(R.string.action_home_btn);
        } else if (button_click_action_string.equals("open_app")) {
            // Only open_app adds a stored value to its description, namely the application_name
            // saved by onActivityResult.
            button_click_action_string_addition = getString(R.string.action_open_app, button_click_action.getString("application_name",null));
        } else if (button_click_action_string.equals("rotate_toggle")) {
            button_click_action_string_addition = getString(R.string.action_rotate_toggle);
        } else if (button_click_action_string.equals("volume_toggle")) {
            button_click_action_string_addition = getString(R.string.action_volume_toggle);
        } else if (button_click_action_string.equals("record_audio")) {
            button_click_action_string_addition = getString(R.string.action_record_audio);
        } else if (button_click_action_string.equals("not_set")) {
            button_click_action_string_addition = getString(R.string.action_not_set);
        }

        final TextView txt_picker_clicks = (TextView) findViewById(R.id.picker_click_count);
        txt_picker_clicks.setText(action_desc_base + " " + button_click_action_string_addition);

        btn_delete_event = (Button) findViewById(R.id.delete_pick);
        btn_delete_event.setOnClickListener(this);

        btn_flashlight = (Button) findViewById(R.id.picker_flashlight);
        btn_flashlight.setOnClickListener(this);

        btn_home = (Button) findViewById(R.id.picker_home_btn);
        btn_home.setOnClickListener(this);

        btn_open_app = (Button) findViewById(R.id.picker_open_app);
        btn_open_app.setOnClickListener(this);

        btn_rotate_toggle = (Button) findViewById(R.id.picker_rotation_toggle);
        btn_rotate_toggle.setOnClickListener(this);

        btn_volume_toggle = (Button) findViewById(R.id.picker_volume_toggle);
        btn_volume_toggle.setOnClickListener(this);

        btn_record_audio = (Button) findViewById(R.id.picker_record_audio);
        btn_record_audio.setOnClickListener(this);

        // With no action stored there is nothing to delete or describe, so both views are hidden.
        if (button_click_action_string.equals("not_set")) {
            btn_delete_event.setVisibility(View.GONE);
            txt_picker_clicks.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_pick:
                // Removes only "action". The app name fields stay in the file, but both this
                // activity and MainActivity decide on "action" alone, so the click count reads as
                // unset.
                editor = button_click_action.edit();
                editor.remove("action");

                // commit writes synchronously, so the change is stored before finish returns
                // control to MainActivity, whose onResume reads it.
                editor.commit();
                finish();
                break;

            case R.id.picker_flashlight:
                editor = button_click_action.edit();
                editor.putString("action", "flashlight");
                editor.commit();
                finish();
                break;

            case R.id.picker_open_app:
                Intent app_picker_intent = new Intent(getApplicationContext(), AppPickerActivity.class);
                // No finish here: the activity must stay alive to receive the result for request
                // code 1.
                startActivityForResult(app_picker_intent, 1);
                break;

            case R.id.picker_home_btn:
                editor = button_click_action.edit();
                editor.putString("action", "home_btn");
                editor.commit();
                finish();
                break;

            case R.id.picker_rotation_toggle:
                editor = button_click_action.edit();
                editor.putString("action", "rotate_toggle");
                editor.commit();
                finish();
                break;

            case R.id.picker_volume_toggle:
                editor = button_click_action.edit();
                editor.putString("action", "volume_toggle");
                editor.commit();
                finish();
                break;

            case R.id.picker_record_audio:
                editor = button_click_action.edit();
                editor.putString("action", "record_audio");
                editor.commit();
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // If the app picker is cancelled, the preferences stay unchanged and this screen stays
            // open.
            if (resultCode == RESULT_OK) {
                editor = button_click_action.edit();
                editor.putString("action", "open_app");
                // The extras are the names AppPickerActivity returns; all three are saved with
                // "action" in one commit.
                editor.putString("application_name", data.getStringExtra("application_name"));
                editor.putString("package_name", data.getStringExtra("package_name"));
                editor.putString("activity_name", data.getStringExtra("activity_name"));
                editor.commit();
                finish();
            }
        }
    }
}
