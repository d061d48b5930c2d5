package com.zenderix.ejpscancode.start;

import static com.gprinter.FakePrinter.ESC_QUERY;
import static com.gprinter.FakePrinter.TSC_QUERY;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.gprinter.FakePrinter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/**
 * The run's one bonded Bluetooth printer, Printer_01, and an unpaired one in range, Printer_02: each RFCOMM socket
 * opened to either is a new one (Robolectric keeps one, dead once closed) that connects after half a second, with a
 * receipt printer at its far end answering the status query (a label printer with -Dprinter=label). A socket to any
 * other address fails to connect, as a phone's does for a printer out of range. A Bluetooth search ({@link Search})
 * finds both printers and a headset.
 */
@Implements(BluetoothDevice.class)
public class PairedPrinter extends ShadowBluetoothDevice {
    public static final String MAC = "00:11:22:33:44:01";
    public static final String NEARBY_MAC = "00:11:22:33:44:02";
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private static FakePrinter printer;
    private static int kept;
    @RealObject
    private BluetoothDevice device;

    public static void pair() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice paired = FakePrinter.device(MAC, "Printer_01");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
    }

    /** The phone's Bluetooth search: a second after it starts, each device in range is found, then it finishes. */
    @Implements(BluetoothAdapter.class)
    public static class Search extends ShadowBluetoothAdapter {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Runnable finish = () -> {
            super.cancelDiscovery();
            Application app = RuntimeEnvironment.getApplication();
            for (BluetoothDevice device : Arrays.asList(FakePrinter.device(MAC, "Printer_01"),
                    FakePrinter.device(NEARBY_MAC, "Printer_02"), FakePrinter.device("00:11:22:33:44:03", "Headset_01"))) {
                app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            }
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        };

        @Implementation
        protected boolean startDiscovery() {
            main.removeCallbacks(finish);
            main.postDelayed(finish, 1000);
            return super.startDiscovery();
        }

        @Implementation
        protected boolean cancelDiscovery() {
            main.removeCallbacks(finish);
            return super.cancelDiscovery();
        }
    }

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        reset();
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        ShadowBluetoothSocket ends = Shadow.extract(socket);
        if (!MAC.equals(device.getAddress()) && !NEARBY_MAC.equals(device.getAddress())) {
            ends.setConnectException(new IOException("No printer in range at " + device.getAddress()));
            socket.close();
            return socket;
        }
        ends.blockConnect(); // connecting takes the phone half a second
        Thread connect = new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // connects now
            }
            ends.unblockConnect();
        });
        connect.setDaemon(true);
        connect.start();
        synchronized (PairedPrinter.class) {
            keep();
            boolean label = "label".equals(System.getProperty("printer"));
            printer = new FakePrinter(ends.getOutputStreamSink(), ends.getInputStreamFeeder(), label ? TSC_QUERY : ESC_QUERY,
                    label ? 0 : 0x12);
            kept = 0;
        }
        return socket;
    }

    private static void keep() {
        if (printer == null) return;
        byte[] all = printer.bytes();
        received.write(all, kept, all.length - kept);
        kept = all.length;
    }

    /** The bytes the printer received since the last call. */
    public static synchronized byte[] take() {
        keep();
        byte[] got = received.toByteArray();
        received.reset();
        return got;
    }
}
