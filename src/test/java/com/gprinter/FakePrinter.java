package com.gprinter;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.UUID;

/** A printer on the far end of a port: keeps what it gets and answers one status query with a byte. */
public class FakePrinter extends Thread {
    public static final byte[] ESC_QUERY = {0x10, 0x04, 0x02};
    public static final byte[] TSC_QUERY = {0x1B, 0x21, 0x3F};

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final byte[] query;
    private final int status;
    private ServerSocket server;
    private InputStream in;
    private OutputStream out;

    /** Over a Bluetooth socket's pipes; query null answers nothing. */
    public FakePrinter(InputStream in, OutputStream out, byte[] query, int status) {
        this.in = in;
        this.out = out;
        this.query = query;
        this.status = status;
        setDaemon(true);
        start();
    }

    /** A Wi-Fi printer on 127.0.0.1. */
    public FakePrinter(byte[] query, int status) throws IOException {
        this(null, null, query, status);
    }

    /** The printer behind device's RFCOMM socket (Robolectric hands out one socket per test). */
    public static FakePrinter bluetooth(BluetoothDevice device, byte[] query, int status) throws IOException {
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        return new FakePrinter(socket.getOutputStreamSink(), socket.getInputStreamFeeder(), query, status);
    }

    public synchronized int port() throws IOException {
        if (server == null) server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        notifyAll();
        return server.getLocalPort();
    }

    @Override
    public void run() {
        try {
            if (in == null) {
                synchronized (this) {
                    while (server == null) wait();
                }
                Socket socket = server.accept();
                in = socket.getInputStream();
                out = socket.getOutputStream();
            }
            for (int b; (b = in.read()) >= 0; ) {
                byte[] now;
                synchronized (this) {
                    received.write(b);
                    now = received.toByteArray();
                }
                if (query != null && now.length >= query.length
                        && Arrays.equals(query, Arrays.copyOfRange(now, now.length - query.length, now.length))) {
                    send(status);
                }
            }
        } catch (Exception e) {
            // the port closed
        }
    }

    public void send(int b) throws IOException {
        out.write(b);
        out.flush();
    }

    /** Ends the stream, as a printer that is switched off. */
    public void hangUp() throws IOException {
        out.close();
    }

    public synchronized byte[] bytes() {
        return received.toByteArray();
    }

    /** Waits until at least n bytes came. */
    public byte[] await(int n) throws InterruptedException {
        for (int i = 0; i < 500 && bytes().length < n; i++) Thread.sleep(10);
        assertTrue("got " + bytes().length + " of " + n + " bytes", bytes().length >= n);
        Thread.sleep(100);
        return bytes();
    }

    public static byte[] concat(Object... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (Object part : parts) {
            byte[] b = part instanceof String ? ((String) part).getBytes(java.nio.charset.Charset.forName("GB18030")) : (byte[]) part;
            all.write(b, 0, b.length);
        }
        return all.toByteArray();
    }
}
