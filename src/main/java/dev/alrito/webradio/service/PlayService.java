/*
 * Plays a stream as a started foreground service: onStartCommand reads the address from the
 * "sendAudioLink" extra, posts the ongoing notification, then builds a MediaPlayer and prepares it
 * without blocking. onPrepared starts the sound once the stream is ready, and onDestroy releases
 * the player held in the one field these callbacks share.
 */
package dev.alrito.webradio.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import dev.alrito.webradio.R;

import java.io.IOException;

/**
 * Plays the stream address that MainActivity hands over under "sendAudioLink", as a foreground
 * service. Stopping the service releases the player.
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener {

    private static final String CHANNEL_ID = "playback";

    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String link = intent.getStringExtra("sendAudioLink");
        // Notification channels exist from API 26 on, and a notification there needs one;
        // registering the same id again on a later start does no harm.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_small)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(link)
                .build());

        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        try {
            player.setDataSource(link);
            // This returns at once, so the main thread does not wait on the network; playback
            // begins only in onPrepared.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // An address the player rejects ends the service, and onDestroy then releases the
            // half-built player.
            stopSelf();
        }
        // If the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public void onDestroy() {
        if(player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
