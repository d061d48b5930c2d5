/*
 * Test printer that reads on its own daemon thread, from either a Robolectric Bluetooth socket's
 * pipes or a loopback TCP connection it accepts. Every byte read is appended to a shared buffer.
 * Whenever that buffer ends with the configured query, the status byte is written back. Tests
 * inspect the buffer through bytes or await and build expected payloads with concat.
 */
package com.gprinter;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A printer at the far end of a port: keeps what it gets, answers one status query with a byte. */
public class FakePrinter extends Thread {
    public static final byte[] ESC_QUERY = {0x10, 0x04, 0x02};
    public static final byte[] TSC_QUERY = {0x1B, 0x21, 0x3F};
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final byte[] query;
    private final int status;
    private ServerSocket server;
    private InputStream in;
    OutputStream out;

    /** On a Bluetooth socket's pipes, or (in null) a Wi-Fi printer on 127.0.0.1; query null: never answers. */
    public FakePrinter(InputStream in, OutputStream out, byte[] query, int status) throws IOException {
        this.in = in;
        this.out = out;
        this.query = query;
        this.status = status;
        // Port 0 lets the OS pick a free port (read it through port()), with a backlog of 1 and
        // bound to loopback only; run accepts a single client.
        if (in == null) server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
        start();
    }

    /** The printer behind the RFCOMM socket (Robolectric has one until ShadowBluetoothDevice.reset). */
    public static FakePrinter bluetooth(BluetoothDevice device, byte[] query, int status) throws IOException {
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        // The streams cross: what the app writes into the socket's output sink is the printer's
        // input, and what the printer writes feeds the socket's input stream.
        return new FakePrinter(socket.getOutputStreamSink(), socket.getInputStreamFeeder(), query, status);
    }

    public static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        return device;
    }

    /** The React instance MainApplication makes from its packages (PackageList and its own). */
    public static ReactInstanceManager bridge(Application app) {
        return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        try {
            if (in == null) {
                // Blocks until the app connects; out is only set after this, so send fails before
                // then.
                Socket socket = server.accept();
                in = socket.getInputStream();
                out = socket.getOutputStream();
            }
            for (int b; (b = read()) >= 0; ) {
                byte[] now = bytes(b);
                // Matches the tail of everything received so far, so a query split across reads or
                // preceded by print data still counts. Example: five data bytes followed by a
                // three-byte query give an eight-byte buffer whose last three bytes equal the
                // query, so one status byte is sent.
                if (query != null && now.length >= query.length
                        && Arrays.equals(query, Arrays.copyOfRange(now, now.length - query.length, now.length))) {
                    send(status);
                }
            }
        } catch (Exception e) {
            // the port closed
        }
    }

    /** The next byte; Robolectric's Bluetooth pipe breaks when the thread that last wrote ends, a socket doesn't. */
    private int read() throws IOException, InterruptedException {
        while (true) {
            try {
                return in.read();
            } catch (IOException e) {
                // Only these two pipe messages are retried after 10 ms; any other IOException ends
                // run and with it the printer.
                if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage())) throw e;
                Thread.sleep(10);
            }
        }
    }

    public void send(int b) throws IOException {
        out.write(b);
        out.flush();
    }

    private synchronized byte[] bytes(int add) {
        // Synchronized because the reader thread appends while test threads take snapshots; a
        // negative argument only takes a snapshot.
        if (add >= 0) received.write(add);
        return received.toByteArray();
    }

    public byte[] bytes() {
        return bytes(-1);
    }

    public byte[] await(int n) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, before failing. The extra 100 ms
        // lets bytes still in flight arrive, so the result may hold more than n.
        for (int i = 0; i < 500 && bytes().length < n; i++) Thread.sleep(10);
        assertTrue("got " + bytes().length + " of " + n + " bytes", bytes().length >= n);
        Thread.sleep(100);
        return bytes();
    }

    /** Waits until the printer port queue is through, then runs the main looper. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadPool.getInstantiation().addTask(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    /** Byte arrays, Byte vectors and GB18030 text, joined. */
    public static byte[] concat(Object... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof Vector) {
                // Each Vector element must be a Byte. A String is encoded as GB18030, so
                // concat(new byte[]{1}, "A") gives {1, 0x41}. Any other part must be a byte[], or
                // the cast throws.
                for (Object b : (Vector<?>) part) all.write((Byte) b);
            } else {
                byte[] b = part instanceof String ? ((String) part).getBytes(Charset.forName("GB18030")) : (byte[]) part;
                all.write(b, 0, b.length);
            }
        }
        return all.toByteArray();
    }
}
