/*
 * Static helpers the tests share for Robolectric's application, its shadows and the main looper.
 */
package com.lanrobex.clicky.clicky;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the tests ask of the host: the app, its preferences and the services it reports running. */
final class Host {
    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens a private preferences file of the test application by name; the tests pass the file
     * names the activities define.
     */
    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Sets the services that ActivityManager reports running, as the phone would. */
    static void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), service);
            infos.add(info);
        }
        // Replaces the whole list on each call, so calling with no classes reports that nothing is
        // running.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    static String nextStartedService() {
        // Each call takes the next intent from the queue of started services and gives its class
        // name; null means the queue is empty.
        Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String nextStoppedService() {
        Intent intent = shadowOf(app()).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void idle() {
        // Runs only the tasks already due on the main looper and leaves the clock where it is, so
        // delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
