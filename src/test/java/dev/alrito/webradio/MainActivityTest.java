/*
 * Checks MainActivity end to end through AppHost: the automatic start of PlayService, the
 * play/pause toggle, offline behaviour, station details read from icy headers, the WhatsApp link
 * and the logo link. JUnit builds a new instance per test, so each test gets its own AppHost,
 * whose constructor resets the media info and drops AsyncTask work until a test calls serve().
 */
package dev.alrito.webradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import dev.alrito.webradio.service.PlayService;
import icy.StreamServer;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final AppHost host = new AppHost();
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void opensAndPlaysTheStreamOnStart() {
        // This calls setupActivity directly instead of host.open(), so the start request stays
        // queued where assertPlayServiceStarted can peek at it.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("WebRadio", activity.getSupportActionBar().getTitle());
        for (int id : new int[] {R.id.artist_id, R.id.phone_number_id, R.id.phone_link, R.id.b_play, R.id.logoView}) {
            assertNotNull(activity.findViewById(id));
        }
        // Peeking leaves the intent queued, so the handServices call below still receives it.
        assertPlayServiceStarted(activity);

        // The looper runs here, so the zero-delay preparation completes and onPrepared starts the
        // player.
        host.handServices();
        assertNotNull(shadowOf(host.service.get()).getLastForegroundNotification());
        assertEquals(State.STARTED, host.player.getState());
    }

    @Test
    public void playButtonStopsAndPlaysAgain() {
        MainActivity activity = host.open();
        // Keep the first shadow, because the restart below replaces host.player with a new one.
        ShadowMediaPlayer first = host.player;
        activity.findViewById(R.id.b_play).performClick();
        host.handServices();
        // END is the state after release(), which shows the click stopped the service and
        // onDestroy ran.
        assertEquals(State.END, first.getState());
        assertEquals(R.drawable.play, AppHost.playImage(activity));

        activity.findViewById(R.id.b_play).performClick();
        host.handServices();
        // A new service and player after the second click, not the old one resumed.
        assertNotSame(first, host.player);
        assertEquals(State.STARTED, host.player.getState());
        assertEquals(R.drawable.pause, AppHost.playImage(activity));
    }

    @Test
    public void offlineStartsNothingUntilOnline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Both networks are reported disconnected, so the activity starts no service and shows the
        // play image.
        shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(application.peekNextStartedService());
        assertEquals(R.drawable.play, AppHost.playImage(activity));

        shadowOf(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
        // With mobile info removed, only Wi-Fi reports as connected, and a tap must start playback
        // on that alone.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // Wi-Fi only
        activity.findViewById(R.id.b_play).performClick();
        assertPlayServiceStarted(activity);
    }

    @Test
    public void showsStationInfoFromTheIcyHeaders() throws IOException {
        // The activity shows icy-name in artist_id and icy-description in phone_number_id.
        MainActivity activity = openStation("Radio Example", "Musik rund um die Uhr");
        assertEquals("Radio Example", ((TextView) activity.findViewById(R.id.artist_id)).getText().toString());
        assertEquals("Musik rund um die Uhr", ((TextView) activity.findViewById(R.id.phone_number_id)).getText().toString());

        // With no icy-description header, the fallback text appears.
        activity = openStation("Radio Example", null);
        assertEquals("Unbekannt", ((TextView) activity.findViewById(R.id.phone_number_id)).getText().toString());
    }

    @Test
    public void phoneNumberWithPlusLinksToWhatsApp() throws IOException {
        // A description starting with "+" is taken as a phone number. The link drops the plus, so
        // "+4917012345" becomes "smsto:4917012345".
        MainActivity activity = openStation("Radio Example", "+4917012345");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_link).getVisibility());
        activity.findViewById(R.id.phone_link).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:4917012345", sent.getDataString());
        assertEquals("com.whatsapp", sent.getPackage());

        // Plain text, and digits without a leading plus, both hide the link; it stays INVISIBLE,
        // not GONE.
        for (String description : new String[] {"Musik rund um die Uhr", "4917012345"}) {
            assertEquals(View.INVISIBLE, openStation("Radio Example", description).findViewById(R.id.phone_link).getVisibility());
        }
    }

    @Test
    public void logoOpensTheStationWebsite() {
        // No server is served here, so AsyncTask work is still dropped, yet the logo still opens
        // this fixed address.
        MainActivity activity = host.open();
        activity.findViewById(R.id.logoView).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("http://radio.example", sent.getDataString());
    }

    /**
     * The server closes as soon as open() returns. By then the inline task has read the head, and
     * handServices has idled the main looper, so the result has already reached the views.
     */
    private MainActivity openStation(String name, String description) throws IOException {
        try (StreamServer server = new StreamServer(name, description, null, null)) {
            host.serve(server);
            return host.open();
        }
    }

    /**
     * This only peeks, without consuming, and checks that the button already shows pause when
     * playback is requested.
     */
    private void assertPlayServiceStarted(MainActivity activity) {
        Intent started = application.peekNextStartedService();
        assertEquals(PlayService.class.getName(), started.getComponent().getClassName());
        assertEquals(AppHost.STREAM, started.getStringExtra("sendAudioLink"));
        assertEquals(R.drawable.pause, AppHost.playImage(activity));
    }
}
