package icy;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Stand-in for the Icecast/Shoutcast stream server that the app's address names, which can't be
 * reached here. It listens on a free port of this machine and serves the station given to it:
 * a request (in origin or absolute form, as a proxy gets it) is answered with HTTP/1.0 200 OK, an
 * audio content type, a Server header and the station's icy-* headers (one the station lacks is
 * left out), then with silent MPEG audio until the client goes away.
 */
public class StreamServer implements Closeable {

    /** One MPEG-1 Layer III frame, 128 kbit/s at 44.1 kHz: its header, then silence. */
    private static final byte[] FRAME = Arrays.copyOf(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64}, 417);

    private final ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final StringBuilder headers = new StringBuilder("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nServer: StreamServer stand-in\r\n");

    /** A null value leaves its header out. */
    public StreamServer(String name, String description, String genre, String url) throws IOException {
        String[] values = {name, description, genre, url};
        String[] keys = {"icy-name", "icy-description", "icy-genre", "icy-url"};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                headers.append(keys[i]).append(": ").append(values[i]).append("\r\n");
            }
        }
        headers.append("\r\n");
        daemon(() -> {
            try {
                while (true) {
                    Socket client = serverSocket.accept();
                    daemon(() -> serve(client));
                }
            } catch (IOException closed) {
                // close() ends the loop.
            }
        });
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void serve(Socket client) {
        try (client) {
            BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                // The request head: whatever is asked, the station is served.
            }
            OutputStream out = client.getOutputStream();
            out.write(headers.toString().getBytes("UTF-8"));
            while (!serverSocket.isClosed()) {
                out.write(FRAME);
                Thread.sleep(26); // one frame's playing time
            }
        } catch (IOException | InterruptedException gone) {
            // The client went away.
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
