/*
 * Records microphone audio into a timestamped 3GPP file under external storage for as long as this
 * service lives. onCreate sets up and starts the recorder, registers a receiver for the stop
 * action and shows a foreground notification whose tap broadcasts that action. The receiver then
 * calls stopService, and onDestroy stops and releases the recorder and unregisters the receiver.
 * If prepare or start throws, the service stops itself at once and the same cleanup in onDestroy
 * runs.
 */
package com.lanrobex.clicky.clicky;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceRecorderService extends Service {

    /**
     * Created in onCreate and released in onDestroy, so onDestroy relies on onCreate having
     * reached the recorder's construction.
     */
    protected MediaRecorder myRecorder;
    protected VoiceRecorderReceiver voice_recorder_receiver = new VoiceRecorderReceiver();
    
    @Override
    public void onCreate() {
        
        File recording_dir = new File(Environment.getExternalStorageDirectory(), "/clicky/recording");
        recording_dir.mkdirs();
        
        // The pattern gives year, month, day, an underscore, then hours, minutes and seconds, so
        // file names sort by start time and two starts within one second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date_string = sdf.format(new Date());
        
        String outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/clicky/recording/"+date_string+".3gpp";
        
        myRecorder = new MediaRecorder();
        // MediaRecorder needs this order (source, then format, then encoder and output file)
        // before prepare, or the setters throw IllegalStateException.
        myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        myRecorder.setOutputFile(outputFile);

        IntentFilter receiver_filter = new IntentFilter(VoiceRecorderReceiver.STOP_RECORDING);
        // Registration happens before the try block, so the unregister in onDestroy has a matching
        // registration even when recording fails.
        registerReceiver(voice_recorder_receiver, receiver_filter);

        try {
            myRecorder.prepare();
            myRecorder.start();
            Toast.makeText(VoiceRecorderService.this, "Recording on", Toast.LENGTH_SHORT).show();
            
            // Tapping the notification broadcasts the stop action
            PendingIntent turn_off_intent = PendingIntent.getBroadcast(this, 0, new Intent(VoiceRecorderReceiver.STOP_RECORDING), 0);
            Notification.Builder notification_builder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.microphone)
                        .setTicker("Recording audio")
                        .setContentTitle("Recording audio")
                        .setContentText("Tap to stop recording")
                        .setContentIntent(turn_off_intent);
                        
            // Devices at API 15 or lower use getNotification, since build() only exists from API
            // 16; both branches use the same notification id.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                startForeground(getString(R.string.app_name).hashCode(), notification_builder.getNotification());
            } else {
                startForeground(getString(R.string.app_name).hashCode(), notification_builder.build());
            }
            
        } catch (RuntimeException re) {
            System.out.println("RuntimeException se upalio!");
            System.out.println(re);
            Toast.makeText(this, "Recording failed", Toast.LENGTH_SHORT).show();
            // stopSelf leads to onDestroy, where stop() on a recorder that never started throws
            // and is caught, then release and unregister still run.
            stopSelf();
        } catch (IOException ioe) {
            System.out.println("IOException se upalio!");
            System.out.println(ioe);
            Toast.makeText(this, "Recording failed", Toast.LENGTH_SHORT).show();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        
        try {
            // stop() can throw if recording never started or captured no data; catching it lets
            // release and unregister below still run.
            myRecorder.stop();
            Toast.makeText(this, "Recording off", Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException iese) {
            
        } catch (RuntimeException re) {
            
        }
        myRecorder.release();
        unregisterReceiver(voice_recorder_receiver);
        
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    public class VoiceRecorderReceiver extends BroadcastReceiver {

        public static final String STOP_RECORDING = "com.lanrobex.clicky.STOP_RECORDING_AUDIO";
     
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(STOP_RECORDING)) {
                
                // stopService is only called when the helper reports the service as running.
                boolean is_running = Helpers.isServiceRunning(context, VoiceRecorderService.class);
                Intent i = new Intent(context, VoiceRecorderService.class);
                if (is_running) { context.stopService(i); }
                
            }
            
        }
        
    }
    
}
