/*
 * Lists Bluetooth devices whose names start with Printer_. It gathers bonded devices first, then
 * devices found by discovery through a broadcast receiver that is registered in onCreate and
 * unregistered in onDestroy. The devices list backs the adapter and never holds two entries with
 * the same address. A tap returns the pick as an activity result; when no caller awaits a result,
 * it saves the address and name and resolves the shared promise instead, while back rejects that
 * promise. Discovery is cancelled when the screen is destroyed.
 */
package com.gprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.gprinter.adapter.DevicesBloothAdapter;
import com.reactlibrary.print.DataHolder;
import com.reactlibrary.print.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a printer from the bonded and discovered "Printer_" devices. Started for a result it returns
 * the pick ("address", "name"); otherwise it saves the pick and settles the promise in DataHolder.
 */
public class BluetoothDeviceList extends Activity implements AdapterView.OnItemClickListener {

    private static final String PRINTER_NAME_PREFIX = "Printer_";

    private BluetoothAdapter mBluetoothAdapter;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private DevicesBloothAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bluetooth_list);
        setTitle("选择打印机");
        TextView scan = findViewById(R.id.btn_bluetooth_scan);
        String buttonBgColor = getIntent().getStringExtra("buttonBgColor");
        String buttonTextColor = getIntent().getStringExtra("buttonTextColor");
        // Either color extra may be absent; an empty or missing one leaves the layout's color.
        if (!TextUtils.isEmpty(buttonBgColor)) {
            scan.setBackgroundColor(Color.parseColor(Utils.getColorText(buttonBgColor)));
        }
        if (!TextUtils.isEmpty(buttonTextColor)) {
            scan.setTextColor(Color.parseColor(Utils.getColorText(buttonTextColor)));
        }
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discoveryDevice();
            }
        });
        ListView list = findViewById(R.id.lv_bluetooth_devices);
        // The adapter reads the same devices list that this activity fills.
        adapter = new DevicesBloothAdapter(devices, this, Utils.getBluetoothId(this));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before the Bluetooth check, so the unconditional unregister
        // in onDestroy always has a matching registration.
        registerReceiver(mFindBlueToothReceiver, filter);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an enabled adapter no scan starts; the user only sees a toast.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Utils.toast(this, getString(R.string.bluetooth_is_not_enabled));
        } else {
            discoveryDevice();
        }
    }

    private void discoveryDevice() {
        // A rescan starts again from the bonded printers; discovered ones come back through
        // ACTION_FOUND broadcasts.
        devices.clear();
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        adapter.notifyDataSetChanged();
        // A discovery already in progress is cancelled and restarted, so every scan begins fresh.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // Devices with no name, or a name without the prefix, are skipped; for example, Printer_01
        // is kept and MyPhone is not.
        if (TextUtils.isEmpty(device.getName()) || !device.getName().startsWith(PRINTER_NAME_PREFIX)) {
            return;
        }
        // Comparing addresses keeps a single entry when a bonded printer is also discovered, or
        // when discovery reports the same device twice.
        for (BluetoothDevice dev : devices) {
            if (dev.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        adapter.notifyDataSetChanged();
    }

    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // ACTION_DISCOVERY_FINISHED also arrives here but needs no action.
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothDevice device = devices.get(position);
        String address = device.getAddress();
        // A device without a name uses its address as its name.
        String name = TextUtils.isEmpty(device.getName()) ? address : device.getName();
        // getCallingActivity is non-null only when this screen was started for a result.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("address", address).putExtra("name", name));
        } else {
            Utils.setBluetoothId(this, address);
            Utils.setBluetoothName(this, name);
            Promise promise = DataHolder.getInstance().getPromise();
            if (promise != null) {
                WritableMap map = Arguments.createMap();
                map.putString("address", address);
                map.putString("name", name);
                promise.resolve(map);
                // The promise is cleared after resolving so it is settled only once.
                DataHolder.getInstance().setPromise(null);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Promise promise = DataHolder.getInstance().getPromise();
        // Leaving without a pick rejects the pending promise with code -1, unless the caller
        // expects an activity result instead.
        if (getCallingActivity() == null && promise != null) {
            promise.reject("-1", "未选择打印机");
            DataHolder.getInstance().setPromise(null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            // Discovery runs on the adapter itself and would keep going after this screen closes
            // unless it is cancelled here.
            mBluetoothAdapter.cancelDiscovery();
        }
        unregisterReceiver(mFindBlueToothReceiver);
    }
}
