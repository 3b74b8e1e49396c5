package com.lanrobex.clicky.clicky;

import android.content.Context;
import android.hardware.Camera;

/**
 * Turns the camera flash on as a torch and off again; one instance for the app holds the camera
 * while the torch is on.
 */
public class FlashDevice {
    private static FlashDevice instance;
    private Context context;
    private Camera camera;

    private FlashDevice(Context ctx) {
        context = ctx;
    }

    public static synchronized FlashDevice instance(Context ctx) {
        if (instance == null) {
            // The instance is held in a static field, so it keeps the application context rather
            // than whatever context the caller passed.
            instance = new FlashDevice(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * 1 opens the camera and, where it has a flash, lights it; 0 turns it off and releases the
     * camera.
     */
    public synchronized void setFlashMode(int mode) {
        // Any mode other than 1 counts as off, and off with no camera held does nothing.
        if (mode == 1) {
            if (camera == null) {
                // An open camera is reused, so a second call with mode 1 does not open another
                // one.
                camera = Camera.open();
            }
            // Where Camera.open gives null, this check is what stops the torch steps from running;
            // ServicesTest shows it returns false for a null camera.
            if (Helpers.deviceHasCameraFlash(context, camera)) {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
            }
        } else if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            // The flash is set off while the camera is still held. Clearing the field afterwards
            // lets the next mode 1 open the camera again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
