/*
 * Builds the app's activities with Robolectric and checks what they show and what they save. It
 * covers the home screen's buttons, icons, menu and banner, and the picker that stores one action
 * per press count. It also covers the round trip through the app picker, the settings switches and
 * the output of the test button. Preferences are written before an activity is built when a test
 * checks how a saved value is shown, and read after a click when it checks what was stored. The
 * test hands the app picker's result to the picker itself with receiveResult.
 */
package com.lanrobex.clicky.clicky;

import static com.lanrobex.clicky.clicky.Host.app;
import static com.lanrobex.clicky.clicky.Host.nextStartedService;
import static com.lanrobex.clicky.clicky.Host.nextStoppedService;
import static com.lanrobex.clicky.clicky.Host.prefs;
import static com.lanrobex.clicky.clicky.Host.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * COUNTS and FILES line up by index: the count name passed to the picker, and the preferences
     * file the picker writes for that count.
     */
    private static final String[] COUNTS = {"single", "double", "triple"};
    private static final String[] FILES = {PickerActivity.BUTTON_CLICK_ACTION_SINGLE,
            PickerActivity.BUTTON_CLICK_ACTION_DOUBLE, PickerActivity.BUTTON_CLICK_ACTION_TRIPLE};

    private static PickerActivity picker(String count) {
        // The count travels as a string extra; setup() takes the activity through create, start
        // and resume before it is returned.
        Intent intent = new Intent(app(), PickerActivity.class).putExtra(MainActivity.PICKER_CLICKS, count);
        return Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
    }

    @Test
    public void homeScreenShowsSavedIconsAndOpensPickerAndSettings() {
        prefs(PickerActivity.BUTTON_CLICK_ACTION_DOUBLE).edit().putString("action", "record_audio").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Clicky v1.0", main.getTitle().toString());
        Button single = main.findViewById(R.id.single_click);
        Button twice = main.findViewById(R.id.double_click);
        // Index 0 is the left drawable and 2 the right. Single has no saved action, so it has no
        // left icon, while double shows the microphone for record_audio.
        assertNull(single.getCompoundDrawables()[0]);
        assertEquals(R.drawable.one_click, shadowOf(single.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(R.drawable.microphone, shadowOf(twice.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(R.drawable.double_click, shadowOf(twice.getCompoundDrawables()[2]).getCreatedFromResId());

        int[] buttons = {R.id.single_click, R.id.double_click, R.id.triple_click};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each click queues one activity start, and the starts are read back here in order.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(PickerActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(COUNTS[i], started.getStringExtra(MainActivity.PICKER_CLICKS));
        }

        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Choosing the settings menu item starts SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        LinearLayout banner = main.findViewById(R.id.main_activity_admob);
        // The first child of the banner container must be an AdView.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void pickerShowsSavedActionAndSavesOrDeletesTheChoice() {
        prefs(PickerActivity.BUTTON_CLICK_ACTION_DOUBLE).edit().putString("action", "home_btn").commit();
        PickerActivity shown = picker("double");
        // The saved home_btn action is shown by its label in the count text.
        assertEquals("Action on double press: Home screen",
                ((TextView) shown.findViewById(R.id.picker_click_count)).getText().toString());
        shown.findViewById(R.id.delete_pick).performClick();
        // Delete removes the action key and closes the picker.
        assertFalse(prefs(PickerActivity.BUTTON_CLICK_ACTION_DOUBLE).contains("action"));
        assertTrue(shown.isFinishing());

        int[] buttons = {R.id.picker_flashlight, R.id.picker_home_btn, R.id.picker_rotation_toggle,
                R.id.picker_volume_toggle, R.id.picker_record_audio};
        // The strings each button saves, in the same order as the buttons; the rotation button
        // saves rotate_toggle.
        String[] actions = {"flashlight", "home_btn", "rotate_toggle", "volume_toggle", "record_audio"};
        for (int i = 0; i < buttons.length; i++) {
            // i % 3 spreads the five buttons over the three counts, using a fresh picker each
            // time: i = 3 writes the single file and i = 4 the double file.
            PickerActivity picker = picker(COUNTS[i % 3]);
            picker.findViewById(buttons[i]).performClick();
            assertEquals(actions[i], prefs(FILES[i % 3]).getString("action", null));
            assertTrue(picker.isFinishing());
        }
    }

    @Test
    public void pickerWithNoSavedActionHidesDeleteAndText() {
        PickerActivity picker = picker("triple");
        // With no triple action saved, both the delete button and the text are hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.delete_pick).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.picker_click_count).getVisibility());
    }

    @Test
    public void appPickReturnsTheAppAndPickerSavesIt() {
        // A launcher entry labelled Notes is registered so that the app picker has a known row to
        // choose.
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.NotesActivity";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "com.example.notes";
        notes.activityInfo.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), notes);

        PickerActivity picker = picker("single");
        picker.findViewById(R.id.picker_open_app).performClick();
        // The picker asks for a result; the same request intent is used to build the app picker
        // and to route its result back.
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        AppPickerActivity apps = Robolectric.buildActivity(AppPickerActivity.class, request).setup().get();
        ListView list = apps.findViewById(R.id.apps_list);
        int position = -1;
        // The search goes by label because the list can hold other launcher entries; if more than
        // one matches, the last match wins.
        for (int i = 0; i < list.getCount(); i++) {
            if ("Notes".equals(list.getItemAtPosition(i))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // No row view is passed; the item click alone makes the app picker set its result.
        list.performItemClick(null, position, position);

        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
        // The app picker's result intent is handed to the picker, which saves open_app with the
        // app's label, package and activity.
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, shadowOf(apps).getResultIntent());
        SharedPreferences saved = prefs(PickerActivity.BUTTON_CLICK_ACTION_SINGLE);
        assertEquals("open_app", saved.getString("action", null));
        assertEquals("Notes", saved.getString("application_name", null));
        assertEquals("com.example.notes", saved.getString("package_name", null));
        assertEquals("com.example.notes.NotesActivity", saved.getString("activity_name", null));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cancelledAppPickKeepsTheOldAction() {
        prefs(PickerActivity.BUTTON_CLICK_ACTION_SINGLE).edit().putString("action", "flashlight").commit();
        PickerActivity picker = picker("single");
        picker.findViewById(R.id.picker_open_app).performClick();
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A cancel result carries no data, so the saved action stays and the picker stays open.
        shadowOf(picker).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("flashlight", prefs(PickerActivity.BUTTON_CLICK_ACTION_SINGLE).getString("action", null));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void settingsSwitchesRunTheServiceAndStoreVibration() {
        Helpers.setStartClickyState(app());
        Helpers.setIgnoreNextUnplugState(app());
        running(MainService.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch service = settings.findViewById(R.id.service_state);
        // The service switch starts checked because ActivityManager reports MainService running.
        assertTrue(service.isChecked());

        service.performClick();
        // Switching off stops MainService and clears both the active flag and the ignore-unplug
        // flag.
        assertEquals(MainService.class.getName(), nextStoppedService());
        assertFalse(Helpers.isClickyStateActive(app()));
        assertFalse(Helpers.ignoreNextUnplug(app()));
        service.performClick();
        assertEquals(MainService.class.getName(), nextStartedService());

        Switch vibrate = settings.findViewById(R.id.vibrate_feedback);
        // The switch is unchecked while the vibration file holds no value.
        assertFalse(vibrate.isChecked());
        vibrate.performClick();
        // The -1 default tells a missing key apart from a stored 0.
        assertEquals(1, prefs(SettingsActivity.VIBRATE_FEEDBACK).getInt("enabled", -1));
        vibrate.performClick();
        assertEquals(0, prefs(SettingsActivity.VIBRATE_FEEDBACK).getInt("enabled", -1));
    }

    @Test
    public void testButtonPrintsEachAudioDeviceState() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Captures standard output; autoflush makes each printed line reach the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            main.findViewById(R.id.test_button).performClick();
        } finally {
            // Restored in finally, so a failing click cannot leave later tests printing into the
            // buffer.
            System.setOut(out);
        }
        // Multiline mode anchors each match to one whole line: a DEVICE_IN_ or DEVICE_OUT_ name, a
        // space, then an integer that may be negative.
        Matcher states = Pattern.compile("(?m)^DEVICE_(IN|OUT)_[A-Z0-9_]+ -?\\d+$").matcher(printed.toString());
        int count = 0;
        while (states.find()) {
            count++;
        }
        // One click must print exactly 17 such lines.
        assertEquals(17, count);
    }
}
