/*
 * Static helpers shared by the receivers, the service and the screens. Two SharedPreferences files
 * carry the Clicky active flag and the ignore-next-unplug flag between receivers, each as one
 * boolean under "state". Every setter commits synchronously, so a receiver that runs right after
 * sees the new value. The audio routing helpers look up AudioSystem and AudioManager methods by
 * name through reflection, and any failure is only printed. The remaining helpers check running
 * services, resolve resource ids by name, test a camera for a flash and load a banner ad.
 */
package com.lanrobex.clicky.clicky;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Shared helpers for Clicky
 */
public class Helpers {
    /**
     * Used as a preferences file name, not as a key; the flag itself is stored under "state".
     */
    public static final String CLICKY_ACTIVE_STATE = "com.lanrobex.clicky.ACTIVE";

    /**
     * Set by the activation receiver, and cleared by the plug receiver on the next unplug
     * broadcast or by the boot receiver.
     */
    public static final String IGNORE_NEXT_UNPLUG = "com.lanrobex.clicky.IGNORE_NEXT_UNPLUG";

    public static final int DEVICE_STATE_AVAILABLE = 1;
    public static final int DEVICE_STATE_UNAVAILABLE = 0;

    public static final int DEVICE_OUT_EARPIECE = 0x00001;
    public static final int DEVICE_OUT_WIRED_HEADSET = 0x00004;
    public static final int DEVICE_IN_WIRED_HEADSET = 0x80000010;

    /**
     * Verifies if this service is running
     */
    public static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE sets no limit on the list. A match is by fully qualified class name,
        // so only a service of exactly this class counts.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void setDeviceConnectionState(int device, int state, String address)
    {
        try {
            Class<?> audio = Class.forName("android.media.AudioSystem");
            Method method = audio.getMethod("setDeviceConnectionState", Integer.TYPE, Integer.TYPE, String.class);
            // Method.invoke ignores the target argument when the method is static. Any lookup or
            // call failure is caught here, so callers get no sign that routing did not change.
            method.invoke(audio, device, state, address);
        }
        catch (Exception e)
        {
            System.out.println("setDeviceConnectionState failed: "+e);
        }
    }

    public static void setWiredDeviceConnectionState(Context context, int device, int state, String address) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final Class cAudioManager = mAudioManager.getClass();
        try {
            Method mSetWiredDeviceConnectionState = cAudioManager.getMethod("setWiredDeviceConnectionState",
                    Integer.TYPE, Integer.TYPE, String.class);
            // The method is looked up on the runtime class of the manager instance. If it is
            // missing, the exception is printed and nothing else happens.
            mSetWiredDeviceConnectionState.invoke(mAudioManager, device, state, "");
        } catch (Exception e) {
            System.out.println("setWiredDeviceConnectionState failed: "+e);
        }
    }

    public static int getDeviceConnectionState(int device) {
        int retVal = -1592; // to see if it actually returned something from android.media.AudioSystem.getDeviceConnectionState
        try {
            Class<?> audio = Class.forName("android.media.AudioSystem");
            Method method = audio.getMethod("getDeviceConnectionState", Integer.TYPE, String.class);
            // A failed lookup, a failed call or a failed cast all leave retVal at its initial
            // value.
            retVal = (Integer)method.invoke(audio, device, "");
        } catch (Exception e) {
            System.out.println("Could not determine status in getDeviceConnectionState(): " + e);
        }

        return retVal;
    }

    /**
     * Returns the id of a string dynamically
     *
     * @param name Name of the resource
     */
    public static int getStringIdentifier(Context context, String name) {
        // getIdentifier returns 0 when no string resource has that name, so callers must check for
        // 0 before using the id.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Returns the id of a drawable dynamically
     */
    public static int getDrawableIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean deviceHasCameraFlash(Context context, Camera cam) {
        if (cam == null) {
            return false;
        }

        Camera.Parameters params = cam.getParameters();
        // A null flash mode is taken to mean the camera has no flash unit.
        if (params.getFlashMode() == null) {
            return false;
        }

        List<String> supportedFlashModes = params.getSupportedFlashModes();
        // && binds tighter than ||, so the last test means "exactly one mode, and it is off". For
        // example, [off] gives false, while [off, torch] gives true.
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
            return false;
        }
        return true;
    }

    public static void generateAdmob(AdView adView, LinearLayout linear_layout_admob) {
        // Create an ad.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        linear_layout_admob.addView(adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    public static void setStartClickyState(Context context){
        SharedPreferences clicky_state = context.getSharedPreferences(CLICKY_ACTIVE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = clicky_state.edit();
        editor.putBoolean("state", true);
        // commit writes synchronously, so a call to isClickyStateActive right after it returns
        // true.
        editor.commit();
    }

    public static void setStopClickyState(Context context){
        SharedPreferences clicky_state = context.getSharedPreferences(CLICKY_ACTIVE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = clicky_state.edit();
        editor.putBoolean("state", false);
        editor.commit();
    }

    public static boolean isClickyStateActive(Context context){
        SharedPreferences clicky_state = context.getSharedPreferences(CLICKY_ACTIVE_STATE, Context.MODE_PRIVATE);
        return clicky_state.getBoolean("state", false); // Clicky inactive by default
    }

    public static void setIgnoreNextUnplugState(Context context){
        SharedPreferences unplug_ignore_state = context.getSharedPreferences(IGNORE_NEXT_UNPLUG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = unplug_ignore_state.edit();
        editor.putBoolean("state", true);
        editor.commit();
    }

    public static void unsetIgnoreNextUnplugState(Context context){
        SharedPreferences unplug_ignore_state = context.getSharedPreferences(IGNORE_NEXT_UNPLUG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = unplug_ignore_state.edit();
        editor.putBoolean("state", false);
        editor.commit();
    }

    public static boolean ignoreNextUnplug(Context context){
        SharedPreferences unplug_ignore_state = context.getSharedPreferences(IGNORE_NEXT_UNPLUG, Context.MODE_PRIVATE);
        // Returns false when the flag was never written, such as on a fresh install.
        return unplug_ignore_state.getBoolean("state", false);
    }

}
