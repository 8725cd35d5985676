/*
 * Plays a web radio stream through a foreground PlayService and shows station details taken from
 * the stream's ICY response headers. onCreate wires up the views and then simulates a play click,
 * so playback starts at launch when a network is up. Starting checks connectivity, stops any
 * running service, passes the stream address to the service as an extra, and runs MetaTask.
 * MetaTask reads the headers off the UI thread and fills in the name, description and messaging
 * link in onPostExecute. The started and isOnline flags are shared across these methods, so the
 * order in which they are updated matters.
 */
package dev.alrito.webradio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dev.alrito.webradio.model.IcyMeta;
import dev.alrito.webradio.service.PlayService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {

    private boolean prepared = false;
    /**
     * True while the play button stands for stop; buttonPlayStopClick sets it and stopAudioService
     * clears it.
     */
    private boolean started = false;
    /**
     * Starts true, but checkConnectivity overwrites it before startAudioService reads it.
     */
    private boolean isOnline = true;

    Intent serviceIntent;

    private ImageButton b_play;
    private ImageButton logoView;
    private TextView view_link_artist;
    private TextView view_link_phone;
    private ImageButton phone_link;

    /**
     * Last metadata delivered by MetaTask, assigned in onPostExecute.
     */
    private IcyMeta session_meta = null;

    /**
     * Stream URL; it is sent to PlayService and also opened directly by MetaTask to read its
     * headers.
     */
    private String address = "http://stream.radio.example:8000/default";

    private void initViews() {

        view_link_artist = findViewById(R.id.artist_id);
        view_link_phone = findViewById(R.id.phone_number_id);
        phone_link = findViewById(R.id.phone_link);
        b_play = findViewById(R.id.b_play);
        b_play.setEnabled(true);
        // The loading image stays until the automatic play click in onCreate replaces it with play
        // or pause.
        b_play.setImageResource(R.drawable.load);
        logoView = findViewById(R.id.logoView);
    }

    public void setListeners(){
        System.out.println("Set Listener");
        b_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonPlayStopClick();
            }
        });
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://radio.example"));
                startActivity(i);
            }
        });
    }

    /**
     * Toggles playback. When stopped, it tries to start and shows pause only if online; when
     * started, it shows play and stops the service.
     */
    private void buttonPlayStopClick() {
        System.out.println("PlayStopButton");
        if(!started) {
            startAudioService();
            // This must come after startAudioService, because stopAudioService inside it clears
            // started. Offline nothing plays, so started stays false and b_play shows play.
            started = isOnline;
            b_play.setImageResource(started ? R.drawable.pause : R.drawable.play);
        } else {
            b_play.setImageResource(R.drawable.play);
            stopAudioService();
            started = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("Init");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        serviceIntent = new Intent(MainActivity.this, PlayService.class);

        initViews();
        setListeners();
        // Starts playback at launch; started is still false here, so this takes the start branch.
        buttonPlayStopClick();
    }

    private void startAudioService() {
        checkConnectivity();
        // When offline nothing is started; the caller then shows the play image and leaves
        // started false.
        if (isOnline) {
            // Stops a service that may still be running, so each start begins a fresh session with
            // the current address.
            stopAudioService();
            serviceIntent.putExtra("sendAudioLink",address);
            // The header fetch runs alongside the service start, and its result arrives later in
            // onPostExecute.
            new MetaTask().execute(address);
            ContextCompat.startForegroundService(this,serviceIntent);

        }
    }

    private void stopAudioService() {
        stopService(serviceIntent);
        started = false;
    }

    private void checkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Offline only when neither mobile nor Wi-Fi is connected or connecting (or there at all).
        if((mobile == null || !mobile.isConnectedOrConnecting()) && (wifi == null || !wifi.isConnectedOrConnecting())) {
            isOnline = false;
        } else {
            isOnline = true;
        }
    }

    @Override
    protected void onDestroy(){
        System.out.println("Radio destroy.");
        super.onDestroy();
    }

    /**
     * Opens the stream URL only for its response headers and turns them into an IcyMeta for the
     * views.
     */
    public class MetaTask extends AsyncTask<String, Void, IcyMeta> {

        @Override
        protected IcyMeta doInBackground(String... strings) {
            try {
                URL url = new URL(address);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                // Asks an ICY server to send station metadata; the icy-* headers read in
                // getMetaInfo come back in response to this request.
                conn.setRequestProperty("Icy-MetaData","1");
                conn.connect();

                // Only the response headers are read; then the endless stream is closed.
                Map<String, List<String>> header = conn.getHeaderFields();
                conn.disconnect();
                return(getMetaInfo(header));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(IcyMeta meta) {
            if(meta != null) {
                System.out.println(meta);
                session_meta = meta;

                //check if description is potential phone number
                Pattern p = Pattern.compile("^[\\d\\+]+$");
                Matcher m = p.matcher(meta.getDescription());
                if(m.find()) {
                    System.out.println("Found potential phone number in description! Setting Whatsapp link.");
                    // Only numbers that contain a plus show the link; "4912345" passes the pattern
                    // but keeps the link hidden.
                    if(meta.getDescription().contains("+")) {
                        phone_link.setVisibility(View.VISIBLE);
                        phone_link.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Strips the plus, so "+4912345" becomes
                                                // "smsto:4912345"; the intent is restricted to a
                                                // single messaging app's package.
                                                String phoneNumber = meta.getDescription().replaceAll("\\+","");
                                                System.out.println("Build phonenumber: smsto:"+phoneNumber);
                                                Uri uri = Uri.parse("smsto:"+phoneNumber);
                                                Intent i = new Intent(Intent.ACTION_SENDTO,uri);
                                                i.setPackage("com.whatsapp");
                                                startActivity(i);
                                            }
                                        }
                        );
                    }else {
                        phone_link.setVisibility(View.INVISIBLE);
                    }
                }else{
                    phone_link.setVisibility(View.INVISIBLE);
                }
                view_link_artist.setText(meta.getName());
                view_link_phone.setText(meta.getDescription());
            }
        }


        /**
         * Takes the first value of each header and substitutes "Unbekannt" when a header is
         * absent. Below API level N, where Map.getOrDefault is unavailable, it returns null and
         * the views are left alone.
         */
        private IcyMeta getMetaInfo(Map<String, List<String>> header) {
            IcyMeta meta = null;
            if(header != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String server = header.getOrDefault("Server", Arrays.asList("Unbekannt")).get(0);
                    String name = header.getOrDefault("icy-name", Arrays.asList("Unbekannt")).get(0);
                    String url = header.getOrDefault("icy-url", Arrays.asList("Unbekannt")).get(0);
                    String description = header.getOrDefault("icy-description", Arrays.asList("Unbekannt")).get(0);
                    String genre = header.getOrDefault("icy-genre", Arrays.asList("Unbekannt")).get(0);
                    meta = new IcyMeta(server,name,url,description,genre);
                }
            }
            return meta;
        }
    }
}
