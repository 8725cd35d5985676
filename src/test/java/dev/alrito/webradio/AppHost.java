/*
 * Drives MainActivity and PlayService under Robolectric. The constructor registers STREAM with the
 * MediaPlayer shadow and drops AsyncTask work. serve() points HTTP at a StreamServer and runs that
 * work inline. open() starts the activity, then handServices() carries out the service starts and
 * stops the activity asked for. The player field holds the shadow of the last MediaPlayer created,
 * which tests read to check playback.
 */
package dev.alrito.webradio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import dev.alrito.webradio.service.PlayService;
import icy.StreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Android's part in hosting the app under Robolectric, for the tests and for the app's start,
 * start(), which the test run leaves out: hands the app's services to PlayService, tells the
 * media-player shadow that the stream plays and, from serve() on, sends the app's requests to the
 * stand-in server; before that MetaTask is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * This must match the address the app sends, because MainActivityTest asserts that
     * sendAudioLink equals it and the media info below is keyed on it.
     */
    static final String STREAM = "http://stream.radio.example:8000/default";

    /**
     * This is null until a start is handed over, and null again after that service is destroyed.
     */
    ServiceController<PlayService> service;
    ShadowMediaPlayer player;

    public AppHost() {
        // A live stream has no end: an hour of it, prepared at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // The listener fires for every new MediaPlayer, so after a restart this field points at
        // the new player rather than the released one.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = shadow);
        // Tasks are swallowed, so until serve() is called no AsyncTask touches the network.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    /** Java's standard proxy setting sends the app's requests to the stand-in; MetaTask runs where it is started. */
    void serve(StreamServer server) {
        // HttpURLConnection reads these standard properties for http addresses, so the stream's
        // unreachable host is fetched from the loopback server instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Each task now runs synchronously on the thread that executes it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    MainActivity open() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        handServices();
        return activity;
    }

    /** Stops, then starts, PlayService as the app asked since the last call, and runs the main looper. */
    void handServices() {
        // This drains every recorded stop. Only one controller is held, so each stop destroys it,
        // which releases its player (state END).
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        Intent intent;
        // Every queued start builds a fresh service whose onStartCommand makes a new player, and
        // the last one built stays in the field. The arguments are flags 0 and startId 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service = Robolectric.buildService(PlayService.class, intent).create().startCommand(0, 1);
        }
        // Running posted main-thread work delivers onPrepared. With a preparation delay of 0, the
        // player reaches STARTED here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawable that b_play shows. */
    static int playImage(MainActivity activity) {
        // The shadow reports the resource id the drawable was loaded from, so tests can compare it
        // with R.drawable.play or pause.
        return shadowOf(((ImageButton) activity.findViewById(R.id.b_play)).getDrawable()).getCreatedFromResId();
    }

    /** The app's start: serves the station given with -Dname, -Ddescription, -Dgenre and -Durl. */
    @Test
    public void start() throws Exception {
        // A missing -D property gives null, and StreamServer then leaves that header out.
        try (StreamServer server = new StreamServer(System.getProperty("name"), System.getProperty("description"),
                System.getProperty("genre"), System.getProperty("url"))) {
            serve(server);
            MainActivity activity = open();
            System.out.println("artist_id:       " + ((TextView) activity.findViewById(R.id.artist_id)).getText()
                    + "\nphone_number_id: " + ((TextView) activity.findViewById(R.id.phone_number_id)).getText()
                    + "\nb_play:          " + activity.getResources().getResourceEntryName(playImage(activity))
                    + "\nphone_link:      " + (activity.findViewById(R.id.phone_link).isShown() ? "shown" : "hidden")
                    + "\nplayer:          " + player.getState());
        }
    }
}
