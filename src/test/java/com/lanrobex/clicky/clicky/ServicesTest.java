/*
 * Exercises MainService, the action runner, and the torch and recorder services directly under
 * Robolectric. An action is run by saving its string in a press-count file and calling
 * ActionHandler.run straight away. The outcome is then read from the queues of started and stopped
 * services, from started activities, and from the ringer mode, system settings and toasts. The
 * torch and recorder tests create the service, inspect the camera or media recorder it holds, tap
 * its foreground notification, then destroy it to check that the hardware is let go. A custom
 * media recorder shadow makes start and stop throw so that the recorder's failure path can be
 * checked.
 */
package com.lanrobex.clicky.clicky;

import static com.lanrobex.clicky.clicky.Host.app;
import static com.lanrobex.clicky.clicky.Host.idle;
import static com.lanrobex.clicky.clicky.Host.nextStartedService;
import static com.lanrobex.clicky.clicky.Host.nextStoppedService;
import static com.lanrobex.clicky.clicky.Host.prefs;
import static com.lanrobex.clicky.clicky.Host.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Describes each registered receiver by its class's simple name plus the first action of its
     * filter, so lists taken before and after can be compared.
     */
    private static List<String> receivers() {
        List<String> receivers = new ArrayList<String>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            receivers.add(wrapper.getBroadcastReceiver().getClass().getSimpleName() + " " + wrapper.getIntentFilter().getAction(0));
        }
        return receivers;
    }

    private static void run(SharedPreferences prefs, String action) {
        prefs.edit().putString("action", action).commit();
        // Calls run directly on the test thread; the handler reads the action just committed to
        // that same file.
        new ActionHandler(app(), prefs).run();
    }

    private static void tappingTheNotificationStops(Service service, String title) throws Exception {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(title, shadowOf(notification).getContentTitle());
        // Reports the service running first, so a tap on the notification is taken as a request to
        // stop it.
        running(service.getClass());
        notification.contentIntent.send();
        // Delivers the work that sending the tap intent posted, before the stop is checked.
        idle();
        assertEquals(service.getClass().getName(), nextStoppedService());
    }

    @Test
    public void mainServiceRegistersItsReceiversAndStopsHelpersOnDestroy() {
        List<String> before = receivers();
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        List<String> added = receivers();
        // removeAll leaves only the receivers the service added.
        added.removeAll(before);
        assertTrue(added.contains("ClickyActivationBR " + ClickyActivationBR.START));
        assertTrue(added.contains("HeadsetHeadsetPlugIntentBR " + Intent.ACTION_HEADSET_PLUG));
        // Three new receivers in all: the two named above and one more.
        assertEquals(3, receivers().size() - before.size());

        running(TorchService.class, VoiceRecorderService.class);
        // With both helper services reported running, destroy stops them and unregisters every
        // receiver the service added.
        service.destroy();
        assertEquals(before.size(), receivers().size());
        // The stops are queued with the recorder first, then the torch.
        assertEquals(VoiceRecorderService.class.getName(), nextStoppedService());
        assertEquals(TorchService.class.getName(), nextStoppedService());
    }

    @Test
    public void actionsDoWhatTheyName() {
        SharedPreferences prefs = prefs(PickerActivity.BUTTON_CLICK_ACTION_SINGLE);
        run(prefs, "flashlight");
        // Neither service is reported running, so each action starts its service; once they are
        // reported running, the same actions stop them.
        assertEquals(TorchService.class.getName(), nextStartedService());
        run(prefs, "record_audio");
        assertEquals(VoiceRecorderService.class.getName(), nextStartedService());
        running(TorchService.class, VoiceRecorderService.class);
        run(prefs, "flashlight");
        assertEquals(TorchService.class.getName(), nextStoppedService());
        run(prefs, "record_audio");
        assertEquals(VoiceRecorderService.class.getName(), nextStoppedService());

        run(prefs, "home_btn");
        // home_btn takes a wake lock and launches an intent with the home category.
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        prefs.edit().putString("package_name", "com.example.notes")
                .putString("activity_name", "com.example.notes.NotesActivity").commit();
        // open_app starts the saved activity by its class name.
        run(prefs, "open_app");
        assertEquals("com.example.notes.NotesActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        ContentResolver settings = app().getContentResolver();
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 0);
        run(prefs, "rotate_toggle");
        // rotate_toggle flips accelerometer rotation from 0 to 1 and back, with a toast naming the
        // new state each time.
        assertEquals(1, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals("Rotation ON", ShadowToast.getTextOfLatestToast());
        run(prefs, "rotate_toggle");
        assertEquals(0, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals("Rotation OFF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeCyclesNormalVibrateSilent() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        SharedPreferences prefs = prefs(PickerActivity.BUTTON_CLICK_ACTION_TRIPLE);
        // Starting from normal, three runs give vibrate, then silent, then normal again.
        int[] cycle = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        for (int mode : cycle) {
            run(prefs, "volume_toggle");
            assertEquals(mode, audio.getRingerMode());
        }
    }

    @Test
    public void torchLightsTheFlashUntilStopped() throws Exception {
        ServiceController<TorchService> torch = Robolectric.buildService(TorchService.class).create();
        // The camera field is private, so it is read by reflection from the shared FlashDevice
        // instance.
        Field held = FlashDevice.class.getDeclaredField("camera");
        held.setAccessible(true);
        Camera camera = (Camera) held.get(FlashDevice.instance(app()));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // The torch being on means torch flash mode plus a running preview.
        assertTrue(shadowOf(camera).isPreviewing());

        tappingTheNotificationStops(torch.get(), "Lightbulb on");

        torch.destroy();
        // Destroy turns the flash off, stops the preview and releases the camera.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void cameraWithoutAUsableFlashHasNone() {
        // A null camera counts as having no flash.
        assertFalse(Helpers.deviceHasCameraFlash(app(), null));
        Camera camera = Camera.open();
        assertTrue(Helpers.deviceHasCameraFlash(app(), camera));
        Camera.Parameters params = camera.getParameters();
        // Once off is the only supported mode, the same camera no longer counts as having a flash.
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
        assertFalse(Helpers.deviceHasCameraFlash(app(), camera));
        camera.release();
    }

    @Test
    public void recorderRecordsTheMicrophoneUntilStopped() throws Exception {
        ServiceController<VoiceRecorderService> recorder = Robolectric.buildService(VoiceRecorderService.class).create();
        // myRecorder is read straight from the service; its shadow records the settings the
        // service applied.
        ShadowMediaRecorder microphone = shadowOf(recorder.get().myRecorder);
        assertEquals(MediaRecorder.AudioSource.MIC, microphone.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, microphone.getState());
        // The service creates this folder under external storage before it records.
        File folder = new File(Environment.getExternalStorageDirectory(), "clicky/recording");
        assertTrue(folder.isDirectory());
        // Pattern.quote keeps the folder path literal; the file name is eight digits, an
        // underscore, six digits, then .3gpp.
        assertTrue(microphone.getOutputPath().matches(
                Pattern.quote(folder.getAbsolutePath() + "/") + "\\d{8}_\\d{6}\\.3gpp"));

        tappingTheNotificationStops(recorder.get(), "Recording audio");

        recorder.destroy();
        // Destroy leaves the recorder released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, microphone.getState());
    }

    /** A microphone that another app holds: start fails, and so does a stop that follows. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // Any runtime failure thrown from start sends the service down its failure path.
            throw new RuntimeException("start failed.");
        }

        @Implementation
        protected void stop() {
            // Throws IllegalStateException, so the service's stop call during cleanup fails too.
            throw new IllegalStateException();
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void recorderThatCannotStartTellsTheUserStopsAndReleasesTheMicrophone() {
        ServiceController<VoiceRecorderService> recorder = Robolectric.buildService(VoiceRecorderService.class).create();
        // Creating the service tries to record; the failure shows a toast and the service stops
        // itself.
        assertEquals("Recording failed", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        recorder.destroy();
        // Even though stop threw, destroy still ends with the recorder released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder.get().myRecorder).getState());
    }
}
