/*
 * Reads newline-terminated UTF-8 lines from a socket on its own thread and turns each into an
 * "ACTION_READ" packet for its connection. Each line goes through the connection's decode step, is
 * parsed as a JSON object, and is offered to the packet collector; only packets the collector does
 * not claim go to firePacketProcessed. End of stream reports disconnect reason -1. Timeouts and
 * I/O errors report reason 2. The reader is always closed when the thread ends.
 */
package cc.talletro.ihome.wan.core.network;

import cc.talletro.ihome.wan.core.Connection;
import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.util.Logger;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class ReadThread extends Thread {

    private BufferedReader reader;
    private Connection connection;

    public ReadThread(Socket socket, Connection connection) throws UnsupportedEncodingException,
            IOException {
        setup(socket, connection);
    }

    public void setup(Socket socket, Connection connection) throws UnsupportedEncodingException,
            IOException {
        this.connection = connection;
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
    }

    @Override
    public void run() {
        Logger.debug("readthread:start Read Thread");
        try {
            readLoop();

        } catch (SocketTimeoutException e) {
            Logger.error(e);
            Logger.debug("read thread execpetion");
            connection.fireDisconnected(2);
        } catch (SocketException e) {
            // A SocketException whose message starts with "socket closed" (case-insensitive) is
            // treated as a normal shutdown, such as TcpConnection.close() closing the socket under
            // a blocked readLine, so no second disconnect is fired.
            if (!e.getMessage().toLowerCase().startsWith("Socket Closed".toLowerCase())) {
                Logger.error(e);
                Logger.debug("read thread execpetion");
                connection.fireDisconnected(2);
            }
        } catch (IOException e) {
            Logger.error(e);
            connection.fireDisconnected(2);
        } finally {
            Logger.debug("readthread:over Read Thread");
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void readLoop() throws IOException {
        // The interrupt flag is checked only between lines, so a blocked readLine is ended by the
        // socket closing, not by stopReading.
        while (!isInterrupted() && reader != null) {
            String line = reader.readLine();
            // readLine returns null only at end of stream, meaning the peer closed its side.
            if (line == null) {
                Logger.error("Read a null line, the socket is closed.");
                connection.fireDisconnected(-1);
                break;
            }

            // 解码并真正解析
            Packet packet;
            try {
                String message = connection.decode(line);
                Logger.debug("read<--" + message);
                packet = new Packet("ACTION_READ", JSON.parseObject(message));
            } catch (RuntimeException e) {
                Logger.error(e);
                continue;
            }
            if (!connection.firePacketCollector(packet)) {
                connection.firePacketProcessed(packet);
            }
        }
    }

    public void startReading() {
        start();
    }

    public void stopReading() {
        try {
            // Only sets the flag read at the top of readLoop; it does not unblock a pending read.
            interrupt();
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
