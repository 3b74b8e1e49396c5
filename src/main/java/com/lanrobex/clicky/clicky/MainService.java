/*
 * Background service that SettingsActivity starts and stops. In onCreate it registers
 * HeadsetMediaButtonIntentBR with AudioManager as the media button event receiver. It also
 * registers three receivers at runtime: ClickyActivationBR for its START action,
 * HeadsetHeadsetPlugIntentBR for headset plug events and HeadsetMediaButtonIntentBR for media
 * button intents. onDestroy reverses each registration, then stops VoiceRecorderService and
 * TorchService if they are running.
 */
package com.lanrobex.clicky.clicky;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.widget.Toast;

public class MainService extends Service {
    private HeadsetHeadsetPlugIntentBR receiver;
    private HeadsetMediaButtonIntentBR receiverBtn;
    private AudioManager mAudioManager;
    private ComponentName mRemoteControlResponder;
    private ClickyActivationBR clicky_activation_br;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Component name for the manifest receiver that AudioManager routes media button presses
        // to.
        mRemoteControlResponder = new ComponentName(getPackageName(), HeadsetMediaButtonIntentBR.class.getName());
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);

        clicky_activation_br = new ClickyActivationBR();
        IntentFilter clicky_activation_br_filter = new IntentFilter(ClickyActivationBR.START);
        registerReceiver(clicky_activation_br, clicky_activation_br_filter);

        receiver = new HeadsetHeadsetPlugIntentBR();
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(receiver, receiverFilter);

        receiverBtn = new HeadsetMediaButtonIntentBR();
        IntentFilter receiverFilterBtn = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        registerReceiver(receiverBtn, receiverFilterBtn);
        System.out.println("Service loaded");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // registers everything again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Toast.makeText(this, "Service destroyed", Toast.LENGTH_SHORT).show();

        // Each receiver registered in onCreate must be unregistered here, or Android reports it as
        // leaked when the service is destroyed.
        unregisterReceiver(clicky_activation_br);
        unregisterReceiver(receiver);
        unregisterReceiver(receiverBtn);
        mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);

        // Recorder and torch services started while this service was running are stopped with it.
        boolean is_voice_recorder_running = Helpers.isServiceRunning(this, VoiceRecorderService.class);

        if (is_voice_recorder_running) {
            Intent i = new Intent(this, VoiceRecorderService.class);
            stopService(i);
        }

        boolean is_torch_running = Helpers.isServiceRunning(this, TorchService.class);
        if (is_torch_running) {
            Intent i = new Intent(this, TorchService.class);
            stopService(i);
        }
    }
}
