/*
 * Process-wide singleton that finds Bluetooth printers for a React Native promise. startScan
 * checks the adapter, registers a receiver on the caller's activity and starts discovery. When the
 * current discovery ends, the receiver resolves the stored promise with an array of name/address
 * maps and unregisters itself. getPairedDevices answers at once from bonded devices instead. Both
 * paths share devices and deviceList and keep only devices named with the "Printer_" prefix, one
 * per name.
 */
package com.gprinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GPPrinterManager {

    private static final String TAG = "GPPrinterManager";

    private static GPPrinterManager instance;

    /**
     * Read once when the singleton is created and null on hardware without Bluetooth; startScan
     * checks for that, while getPairedDevices and discoveryDevice need it non-null.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private static final String PRINTER_NAME_PREFIX = "Printer_";

    /**
     * Devices accepted in the current pass, used for the name check; deviceList holds the same
     * devices as maps for JavaScript.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();//蓝牙设备列表

    protected Activity mActivity;
    private WritableArray deviceList = Arguments.createArray();
    /**
     * Promise of the latest startScan, settled by the receiver when discovery finishes; a newer
     * startScan replaces it.
     */
    private Promise promise;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static GPPrinterManager getInstance() {
        if (instance == null) {
            synchronized (GPPrinterManager.class) {
                instance = new GPPrinterManager();
            }
        }
        return instance;
    }


    /**
     * When the adapter is missing or disabled, the promise is rejected and a toast or dialog is
     * shown.
     */
    public void startScan(final Activity mActivity, final Promise promise) {
        // The activity and promise are stored before any check, because the receiver and
        // unregisterReceiver use them later.
        this.mActivity = mActivity;
        this.promise = promise;
        if (mBluetoothAdapter == null) {
            Toast.makeText(mActivity, "Bluetooth is not supported by the device", Toast.LENGTH_SHORT).show();
            promise.reject("-1", "Bluetooth is not supported by the device");
            return;
        }
        // 蓝牙未开启时提示跳转蓝牙设置
        if (!mBluetoothAdapter.isEnabled()) {
            new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("蓝牙未开启将影响您的正常使用，请打开蓝牙")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent enableBtIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                mActivity.startActivity(enableBtIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();
            // The promise is rejected as soon as the dialog opens, not when the user comes back
            // from settings, so the caller must call startScan again once Bluetooth is on.
            promise.reject("-1", "蓝牙未开启");
        } else {
            getDeviceList();
        }
    }


    /**
     * The receiver is registered before discovery starts so that no found broadcast is missed.
     */
    private void getDeviceList() {
        registerReceiver();
        discoveryDevice();
    }


    /**
     * Needs mActivity, set by startScan. Each call registers the receiver again; the receiver
     * unregisters itself when discovery ends.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mActivity.registerReceiver(mFindBlueToothReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mActivity.registerReceiver(mFindBlueToothReceiver, filter);
    }

    /**
     * Both lists are reset so results from an earlier pass are not returned again; found devices
     * then arrive only through the receiver.
     */
    public void discoveryDevice() {
        deviceList = Arguments.createArray();
        devices.clear();
        // 如果正在搜索，就先取消搜索
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // 开始搜索蓝牙设备,搜索到的蓝牙设备通过广播返回
        mBluetoothAdapter.startDiscovery();
    }


    /**
     * Answers from bonded devices whose names start with "Printer_" without starting discovery. It
     * resets the lists a scan fills, so calling it during a scan drops what that scan had found.
     * With a null promise it only rebuilds the lists.
     */
    public void getPairedDevices(final Promise promise) {
        deviceList = Arguments.createArray();
        devices.clear();
        // 获取已经配对的蓝牙设备.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                .getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith(PRINTER_NAME_PREFIX)) {
                    setData(device);
                }
            }
        }

        if (promise != null) {
            promise.resolve(deviceList);
        }
    }

    //配对设备列表与 打印的数据源绑定
    private void setData(BluetoothDevice device) {
        boolean bRet = false;
        if (devices.size() > 0) {
            for (BluetoothDevice dev : devices) {
                if (dev.getName() != null && device.getName() != null) {
                    if (dev.getName().equals(device.getName())) {
                        bRet = true;
                    }
                }
            }
        }
        if (!bRet) {
            devices.add(device);
            WritableMap writableMap = deviceToWritableMap(device);
            deviceList.pushMap(writableMap);
        }
    }

    /**
     * The keys name and address are what JavaScript receives for each device.
     */
    private WritableMap deviceToWritableMap(BluetoothDevice device) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("name", device.getName());
        writableMap.putString("address", device.getAddress());
        return writableMap;
    }

    /**
     * 找出当前设备存在的蓝牙设备
     */
    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Every bond state takes the same path, so bonded and unbonded printers found by
                // discovery are both reported.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                    case BluetoothDevice.BOND_BONDED:
                    default:
                        if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith(PRINTER_NAME_PREFIX)) {
                            setData(device);
                        }
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && !mBluetoothAdapter.isDiscovering()) {
                // A search cancelled for a new one is told finished while the new one runs: only
                // the end of the search that runs now ends the scan.
                Log.d(TAG, "onReceive: ACTION_DISCOVERY_FINISHED" + deviceList.size());
                // When nothing is found, a toast is shown and the promise gets the empty list.
                if (deviceList.size() <= 0) {
                    Toast.makeText(context, "没有可配对的蓝牙设备", Toast.LENGTH_SHORT).show();
                }
                // Resolves with the array built since discoveryDevice last reset it, then
                // unregisters so the next scan registers afresh.
                if (GPPrinterManager.this.promise != null) {
                    promise.resolve(deviceList);
                }
                GPPrinterManager.this.unregisterReceiver();
            }
        }
    };

    /**
     * Cancels discovery and unregisters the receiver. The catch swallows the exception thrown when
     * the receiver is not registered or mActivity is unset, so a second call or an early call has
     * no visible effect.
     */
    public void unregisterReceiver() {
        try {
            if (mBluetoothAdapter != null) {
                // 停止查找设备
                mBluetoothAdapter.cancelDiscovery();
            }
            if (mFindBlueToothReceiver != null) {
                // 释放Receiver
                mActivity.unregisterReceiver(mFindBlueToothReceiver);
            }
        } catch (Exception e) {
        }
    }


}
