/*
 * Sends packets on a TCP socket from one background thread. write() queues them from any thread,
 * and run() takes each in order, logs it, encrypts it with the connection's cipher and writes it
 * as one UTF-8 line. A write error reports code 2 to the connection, while stopWriting() ends the
 * thread quietly.
 */
package cc.talletro.ihome.wan.core.network;

import cc.talletro.ihome.wan.core.Packet;
import cc.talletro.ihome.wan.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes the packets queued by write() in order, one encrypted line each, since ReadThread on the
 * other side reads lines.
 */
public class WriteThread extends Thread {

    private final OutputStream out;
    private final TcpConnection connection;
    /**
     * Unbounded, so write() never blocks and never drops a packet.
     */
    private final LinkedBlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();

    public WriteThread(Socket socket, TcpConnection connection) throws IOException {
        this.out = socket.getOutputStream();
        this.connection = connection;
    }

    public void write(Packet packet) {
        queue.offer(packet);
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                Packet packet = queue.take();
                String message = packet.getPayload().toJSONString();
                Logger.debug("write-->" + message);
                out.write((connection.encrypt(message) + "\n").getBytes("utf-8"));
                out.flush();
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (IOException e) {
            Logger.error(e);
            connection.fireDisconnected(2);
        }
    }

    public void startWriting() {
        start();
    }

    public void stopWriting() {
        interrupt();
    }
}
