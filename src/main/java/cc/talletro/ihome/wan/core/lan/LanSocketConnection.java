/*
 * Keeps one line-based TCP link to a gateway on the local network. connectGateway opens it and
 * starts a daemon reader thread, sendMessage writes newline-ended UTF-8 text, and disconnect
 * closes it. The volatile socket field is the shared state, and the reader reports a broken link
 * only if that field still holds its own socket.
 */
package cc.talletro.ihome.wan.core.lan;

import cc.talletro.ihome.wan.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A plain socket to a gateway on the local network, used while the gateway has no Wi-Fi yet: each
 * message is one line of JSON text each way. Lines read are handed to the handler on a reader
 * thread; the handler hears connectionBroken when the gateway closes or the socket fails, but
 * not after disconnect().
 */
public class LanSocketConnection {

    public interface LanSocketConnectionHandler {
        void receviedMessage(String message);

        /** -1 when the gateway closed the socket, 2 when reading failed. */
        void connectionBroken(int code);
    }

    private final LanSocketConnectionHandler handler;
    /**
     * Null means not connected; a new connectGateway replaces it, so an older reader stops
     * reporting.
     */
    private volatile Socket socket;

    public LanSocketConnection(LanSocketConnectionHandler handler) {
        this.handler = handler;
    }

    public void connectGateway(String ip, int port) throws IOException {
        final Socket s = new Socket();
        // Gives up after 3000 ms with an IOException to the caller; no reader thread is started
        // then.
        s.connect(new InetSocketAddress(ip, port), 3000);
        // Set before the reader starts, so the reader's own check below matches from the first
        // line on.
        socket = s;
        final BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "utf-8"));
        Thread readThread = new Thread("lan-read") {
            @Override
            public void run() {
                int code = -1;
                try {
                    for (String line; (line = reader.readLine()) != null;) {
                        handler.receviedMessage(line);
                    }
                } catch (IOException e) {
                    Logger.error(e);
                    code = 2;
                }
                // After disconnect() or a newer connect the field differs, so there is no
                // callback: closing the socket makes readLine fail with code 2, and that code is
                // then dropped.
                if (socket == s) {
                    disconnect();
                    handler.connectionBroken(code);
                }
            }
        };
        readThread.setDaemon(true);
        readThread.start();
    }

    public void sendMessage(String message) throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        OutputStream out = s.getOutputStream();
        // The newline ends the message, because both sides split the stream into lines.
        out.write((message + "\n").getBytes("utf-8"));
        out.flush();
    }

    public boolean isConnected() {
        return socket != null;
    }

    public void disconnect() {
        Socket s = socket;
        // Cleared before closing, so the reader thread, woken by the close, sees a different
        // socket and stays silent.
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }
}
