/*
 * Drives the app's broadcast handling under Robolectric: boot, headset plug, the activation action
 * and media-button presses. Each broadcast goes to the real receivers and is settled with idle()
 * before the test checks preferences, notifications, started services and the ringer mode. The
 * setup creates MainService so its receivers are registered and fixes the ringer at normal, so
 * each ringer change can be traced from a known start. It also adds a lowest-priority receiver
 * whose count shows whether a press got past Clicky. Press timing is checked by moving the main
 * looper's clock forward, not by sleeping.
 */
package com.lanrobex.clicky.clicky;

import static com.lanrobex.clicky.clicky.Host.app;
import static com.lanrobex.clicky.clicky.Host.idle;
import static com.lanrobex.clicky.clicky.Host.nextStartedService;
import static com.lanrobex.clicky.clicky.Host.prefs;
import static com.lanrobex.clicky.clicky.Host.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {
    private AudioManager audio;
    /**
     * Counts media-button broadcasts that reached the priority -1000 receiver; it stays 0 while
     * Clicky consumes the presses.
     */
    private int laterReceivers;

    @Before
    public void startMainService() {
        // Creating the service registers its receivers with the application, and every broadcast
        // below depends on that.
        Robolectric.buildService(MainService.class).create();
        audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Sees a media button only when no receiver before it aborts the broadcast.
        IntentFilter later = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // -1000 places this receiver after any receiver with default priority in the ordered
        // broadcast.
        later.setPriority(-1000);
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                laterReceivers++;
            }
        }, later);
    }

    private void press() {
        // An ordered send is needed so an earlier receiver can abort it; the key event is a single
        // ACTION_DOWN with the headset-hook code.
        app().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)), null);
        // Delivers the broadcast without moving the clock, so the one-second wait a press starts
        // is still pending afterwards.
        idle();
    }

    private static void waitOneSecond() {
        // Moves the main looper's clock forward one second and runs every task due by then, which
        // lets a pending press count fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void bootResetsFlagsAndStartsMainServiceUnlessRunning() {
        Helpers.setStartClickyState(app());
        Helpers.setIgnoreNextUnplugState(app());
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertFalse(Helpers.isClickyStateActive(app()));
        assertFalse(Helpers.ignoreNextUnplug(app()));
        assertEquals(MainService.class.getName(), nextStartedService());

        running(MainService.class);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Once ActivityManager reports MainService running, boot starts nothing, so the queue of
        // started services is empty.
        assertNull(nextStartedService());
    }

    @Test
    public void plugInOffersActivationAndUnplugClearsTheIgnoreFlag() {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Helpers.setStartClickyState(app());
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        // With MainService not reported running, the plug clears the active flag set just above
        // and posts no notification with id 1.
        assertFalse(Helpers.isClickyStateActive(app()));
        assertNull(shadowOf(notifications).getNotification(1));

        running(MainService.class);
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        Notification offer = shadowOf(notifications).getNotification(1);
        assertEquals("Clicky activation", shadowOf(offer).getContentTitle());
        // Tapping the offer sends a broadcast that carries the activation action rather than
        // opening an activity.
        PendingIntent tap = offer.contentIntent;
        assertTrue(shadowOf(tap).isBroadcastIntent());
        assertEquals(ClickyActivationBR.START, shadowOf(tap).getSavedIntent().getAction());

        Helpers.setIgnoreNextUnplugState(app());
        // State 0 is an unplug; it clears the ignore flag that was set just before.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertFalse(Helpers.ignoreNextUnplug(app()));
    }

    @Test
    public void activationTurnsClickyOnAndIgnoresTheNextUnplug() {
        app().sendBroadcast(new Intent(ClickyActivationBR.START));
        idle();
        assertTrue(Helpers.isClickyStateActive(app()));
        assertTrue(Helpers.ignoreNextUnplug(app()));
    }

    @Test
    public void pressesRunTheActionForTheirCountAfterAOneSecondPause() {
        running(MainService.class);
        Helpers.setStartClickyState(app());
        prefs(SettingsActivity.VIBRATE_FEEDBACK).edit().putInt("enabled", 1).commit();
        prefs(PickerActivity.BUTTON_CLICK_ACTION_DOUBLE).edit().putString("action", "volume_toggle").commit();

        press();
        press();
        // The vibrator shadow reports the last vibration length, and 30 ms is expected as soon as
        // the presses are delivered, before the wait ends.
        assertEquals(30, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Nothing has run yet, because the count is acted on only after the pause.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        waitOneSecond();
        // Two presses map to the double action, and volume_toggle moves the ringer from normal to
        // vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Clicky aborted both presses, so the low-priority receiver saw none of them.
        assertEquals(0, laterReceivers);

        // Each of the first two presses starts the wait again, so a third one just over a second
        // after the first still counts.
        prefs(PickerActivity.BUTTON_CLICK_ACTION_DOUBLE).edit().clear().commit();
        prefs(PickerActivity.BUTTON_CLICK_ACTION_TRIPLE).edit().putString("action", "volume_toggle").commit();
        press();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        press();
        // The third press lands 1050 ms after the first but only 550 ms after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
        press();
        waitOneSecond();
        // The three presses ran the triple action once: vibrate, left over from the double press
        // above, becomes silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void pressesAreIgnoredWhileInactiveOrWithoutMainService() {
        prefs(PickerActivity.BUTTON_CLICK_ACTION_SINGLE).edit().putString("action", "volume_toggle").commit();
        // First press: MainService is running but the active flag is unset.
        running(MainService.class);
        press();
        waitOneSecond();
        Helpers.setStartClickyState(app());
        // Calling with no classes empties the running list, so the second press comes while active
        // but with no MainService reported.
        running();
        press();
        waitOneSecond();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Both ignored presses went on to the later receiver.
        assertEquals(2, laterReceivers);
    }

    @Test
    public void aCountWithNoSavedActionDoesNothingAndTheCountStartsOver() {
        running(MainService.class);
        Helpers.setStartClickyState(app());
        press();
        waitOneSecond();
        // A single press with nothing saved for single starts no service and no activity.
        assertNull(nextStartedService());
        assertNull(shadowOf(app()).getNextStartedActivity());

        prefs(PickerActivity.BUTTON_CLICK_ACTION_SINGLE).edit().putString("action", "volume_toggle").commit();
        press();
        waitOneSecond();
        // One press toggles normal to vibrate, so the earlier press did not carry over into a
        // double count.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }
}
