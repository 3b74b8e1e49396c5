package com.lanrobex.clicky.clicky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the clicky activation intent (com.lanrobex.clicky.START)
 */
public class ClickyActivationBR extends BroadcastReceiver {

    /**
     * Action of the broadcast sent by the activation notification.
     */
    public static final String START = "com.lanrobex.clicky.START";

    @Override
    public void onReceive(Context context, Intent intent) {
        // We make a helper to modify the STATE of the extension
        Helpers.setStartClickyState(context);
        // The fake unplug below raises a headset-plug broadcast; this flag lets that receiver tell
        // it apart from a real unplug.
        Helpers.setIgnoreNextUnplugState(context);

        // tell the audio system the wired headset is gone, so audio is routed to the earpiece
        Helpers.setWiredDeviceConnectionState(context,
                Helpers.DEVICE_IN_WIRED_HEADSET,
                Helpers.DEVICE_STATE_UNAVAILABLE,
                "");

        // Both the input and output sides of the headset are marked gone, then the earpiece is
        // marked present.
        Helpers.setWiredDeviceConnectionState(context,
                Helpers.DEVICE_OUT_WIRED_HEADSET,
                Helpers.DEVICE_STATE_UNAVAILABLE,
                "");
        Helpers.setWiredDeviceConnectionState(context,
                Helpers.DEVICE_OUT_EARPIECE,
                Helpers.DEVICE_STATE_AVAILABLE,
                "");
    }

}
