/*
 * Screen for picking a Bluetooth printer. It tints its header and buttons from colour strings
 * passed as extras, lists every bonded device plus unbonded devices found by a scan whose names
 * start with "Printer_", and hands the tapped device to the inherited connection logic through
 * macAddress and macName. The devices list is shared by the scan receiver, the list adapter and
 * the click handler, so onCreate builds it before initBluetooth fills it. Enabling Bluetooth and
 * granting location each answer through their own callback, and each of those callbacks starts a
 * new scan.
 */
package com.gprinter;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.gprinter.adapter.DevicesBloothAdapter;
import com.gprinter.data.PrintBean;
import com.reactlibrary.print.DataHolder;
import com.reactlibrary.print.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Relies on PrinterActivity for macName, macAddress, progersssDialog, printerId and mAppContext,
 * and for initPrint, openDevice, setPrintBean and clickPrint.
 */
public class GPPrinterConnActivity extends PrinterActivity implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Extra keys for colour strings; each value goes through Utils.getColorText before
     * Color.parseColor, and an absent or empty extra keeps the layout's own colour.
     */
    public static final String PARAM_TITLE_BACKGROUND_COLOR = "titleBgColor";
    public static final String PARAM_BUTTON_BACKGROUND_COLOR = "buttonBgColor";
    public static final String PARAM_TITLE_TEXT_COLOR = "titleTextColor";
    public static final String PARAM_BUTTON_TEXT_COLOR = "buttonTextColor";
    /**
     * Request code for the system enable-Bluetooth prompt, matched in onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 2;
    /**
     * Request code for the location permission, matched in onRequestPermissionsResult; it shares
     * its value with REQUEST_ENABLE_BT, but the two arrive through different callbacks.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;

    private String titleBgColor;
    private String buttonBgColor;
    private String titleTextColor;
    private String buttonTextColor;

    private BluetoothAdapter mBluetoothAdapter;

    public TextView tvDefaultPrinter;

    /**
     * 蓝牙设备列表
     */
    public List<BluetoothDevice> devices;

    private ListView lvDevices;
    private ImageView layout_back;
    private RelativeLayout rl_top_view;
    private TextView tv_title;
    private TextView tv_esc, tv_tsc, tv_right;
    /**
     * Built over the same devices list, so every change to that list is followed by
     * notifyDataSetChanged; it also receives macAddress when it is created.
     */
    public DevicesBloothAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpprinter_conn);
        Intent intent = getIntent();
        // The extras are read before initViewById, which applies them.
        titleBgColor = intent.getStringExtra(PARAM_TITLE_BACKGROUND_COLOR);
        buttonBgColor = intent.getStringExtra(PARAM_BUTTON_BACKGROUND_COLOR);
        titleTextColor = intent.getStringExtra(PARAM_TITLE_TEXT_COLOR);
        buttonTextColor = intent.getStringExtra(PARAM_BUTTON_TEXT_COLOR);
        initViewById();
        checkPermissions();
        initPrint();
        // Shows macName as it stands after initPrint; a null or empty name shows the placeholder
        // text instead.
        if (TextUtils.isEmpty(macName)) {
            tvDefaultPrinter.setText("无");
        } else {
            tvDefaultPrinter.setText(macName);
        }

        // The list and adapter must exist before initBluetooth, because discoveryDevice clears and
        // fills devices and notifies the adapter.
        devices = new ArrayList<>();
        adapter = new DevicesBloothAdapter(devices, this, macAddress);
        lvDevices.setAdapter(adapter);
        lvDevices.setOnItemClickListener(this);
        initBluetooth();

        // One receiver handles both actions and tells them apart by the action string; onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mFindBlueToothReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mFindBlueToothReceiver, filter);

    }

    /**
     * Asks for location only when Bluetooth is present and on; otherwise it shows a toast and
     * returns, and onActivityResult calls it again once the user enables Bluetooth. Below API 23
     * no runtime request is made.
     */
    private void checkPermissions() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "请先打开蓝牙", Toast.LENGTH_LONG).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                this.requestLocationPermission();
            }
        }
    }

    /**
     * The colour fields must already be read from the intent, because they are applied here.
     * Clicks are then wired: the back image finishes the screen, and the two buttons and the
     * right-hand text go to onClick.
     */
    public void initViewById() {
        rl_top_view = findViewById(R.id.rl_top_view);
        tv_title = findViewById(R.id.tv_title);
        layout_back = findViewById(R.id.layout_back);
        tvDefaultPrinter = (TextView) findViewById(R.id.tv_default_printer);
        lvDevices = (ListView) findViewById(R.id.lv_devices);
        tv_esc = findViewById(R.id.tv_esc);
        tv_tsc = findViewById(R.id.tv_tsc);
        tv_right = findViewById(R.id.tv_right);
        tv_title.setText("设置打印机");
        if (!TextUtils.isEmpty(titleBgColor)) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // whatever Utils.getColorText returns must be a valid colour.
            rl_top_view.setBackgroundColor(Color.parseColor(Utils.getColorText(titleBgColor)));
        }
        if (!TextUtils.isEmpty(titleTextColor)) {
            // The title text colour is reused for the right-hand text and as a colour filter that
            // tints the back image.
            tv_title.setTextColor(Color.parseColor(Utils.getColorText(titleTextColor)));
            tv_right.setTextColor(Color.parseColor(Utils.getColorText(titleTextColor)));
            layout_back.setColorFilter(Color.parseColor(Utils.getColorText(titleTextColor)));
        }
        if (!TextUtils.isEmpty(buttonBgColor)) {
            tv_esc.setBackgroundColor(Color.parseColor(Utils.getColorText(buttonBgColor)));
            tv_tsc.setBackgroundColor(Color.parseColor(Utils.getColorText(buttonBgColor)));
        }
        if (!TextUtils.isEmpty(buttonTextColor)) {
            tv_esc.setTextColor(Color.parseColor(Utils.getColorText(buttonTextColor)));
            tv_tsc.setTextColor(Color.parseColor(Utils.getColorText(buttonTextColor)));
        }

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GPPrinterConnActivity.this.finish();
            }
        });
        tv_esc.setOnClickListener(this);
        tv_tsc.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    /**
     * 搜索蓝牙
     */
    private final BroadcastReceiver mFindBlueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped because discoveryDevice has already listed every one
                // of them. Among the rest, only devices with a non-empty name starting with
                // "Printer_" are kept.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith("Printer_")) {
                        setDeviceList(device);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery end hides the title-bar progress indicator. The list also holds bonded
                // devices, so the toast appears only when nothing at all is listed.
                setProgressBarIndeterminateVisibility(false);
                if (devices.size() <= 0) {
                    Toast.makeText(context, "没有可配对的蓝牙设备", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Adds the device unless a listed device has an equal name, so two printers sharing a name
     * show once. A device whose name is null never matches and is always added. Example: with
     * "Printer_A" listed, a second "Printer_A" at another address is dropped, while "Printer_B" is
     * appended and the adapter is refreshed.
     */
    private void setDeviceList(BluetoothDevice device) {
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
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With no adapter it only shows a toast and leaves the list empty. With Bluetooth off it
     * offers the system enable prompt, whose answer returns to onActivityResult under
     * REQUEST_ENABLE_BT. Only when Bluetooth is already on does it scan at once.
     */
    private void initBluetooth() {
        // 初始化 Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Utils.toast(this, "Bluetooth is not supported by the device");
            return;
        }
        // 蓝牙未开启时提示打开蓝牙
        if (!mBluetoothAdapter.isEnabled()) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("蓝牙未开启将影响您的正常使用，请打开蓝牙")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // If launching the prompt fails, the exception is only printed and
                                // no scan starts until the right-hand text is tapped.
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();
        } else {
            discoveryDevice();
        }
    }

    /**
     * Rebuilds the list from scratch: bonded devices come first whatever their name, and newly
     * found ones arrive later through mFindBlueToothReceiver. It needs a non-null
     * mBluetoothAdapter.
     */
    private void discoveryDevice() {
        devices.clear();
        // 获取已经配对的蓝牙设备.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                .getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                devices.add(device);
            }
            adapter.notifyDataSetChanged();
        }
        // 如果正在搜索，就先取消搜索
        if (mBluetoothAdapter.isDiscovering()) {
            // Cancelling a running discovery first makes sure the new search reports into the list
            // just cleared.
            mBluetoothAdapter.cancelDiscovery();
        }
        // 开始搜索蓝牙设备,搜索到的蓝牙设备通过广播返回
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * The position is checked against devices because a rescan may have cleared the list. The
     * tapped device becomes macAddress and macName, with the address used as the name when the
     * name is null or empty; the previous address is kept to detect a tap on the current printer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= devices.size()) return;
        BluetoothDevice device = devices.get(position);
        if (device != null) {
            String lastAddress = macAddress;
            macAddress = device.getAddress();
            if (device.getName() != null && device.getName().length() > 0) {
                macName = device.getName();
            } else {
                macName = device.getAddress();
            }

            if (progersssDialog != null) {
                progersssDialog.show();
            }
            //判断是否是重新尝试连接
            if (App.getInstance(mAppContext).connectType == Constant.ConnectType.已连接.connectType &&
                    macAddress.equals(lastAddress)) {
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null)
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].closePort(printerId);
            } else {
                openDevice();//连接设备
            }
        }
    }

    /**
     * Both print buttons need a chosen macAddress and show a toast otherwise. tv_tsc first stores
     * a fixed sample PrintBean, then calls clickPrint(1); tv_esc calls clickPrint(2) without
     * setting one; tv_right rescans.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tsc) {
            if (TextUtils.isEmpty(macAddress)) {
                Toast.makeText(GPPrinterConnActivity.this, "请配对蓝牙设备", Toast.LENGTH_SHORT).show();
                return;
            }
            PrintBean printBean = new PrintBean();
            printBean.setBatchTaskName("测试打印");
            printBean.setTotalboxCode(1);
            printBean.setOrderNoteno("12345");
            printBean.setShopName("测试店铺");
            printBean.setUserName("测试");
            setPrintBean(printBean);
            clickPrint(1);
        } else if (v.getId() == R.id.tv_esc) {
            if (TextUtils.isEmpty(macAddress)) {
                Toast.makeText(GPPrinterConnActivity.this, "请配对蓝牙设备", Toast.LENGTH_SHORT).show();
                return;
            }
            clickPrint(2);
        } else if (v.getId() == R.id.tv_right) {
            discoveryDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so it does not outlive the window; discovery is then
        // cancelled and the receiver registered in onCreate is released.
        if (progersssDialog != null && progersssDialog.isShowing()) {
            progersssDialog.dismiss();
        }
        if (mBluetoothAdapter != null) {
            // 停止查找设备
            mBluetoothAdapter.cancelDiscovery();
        }
        if (mFindBlueToothReceiver != null) {
            // 释放Receiver
            unregisterReceiver(mFindBlueToothReceiver);
        }
        // Settles the promise routeToPrinterSetting parked, with the saved printer.
        Promise promise = DataHolder.getInstance().getPromise();
        if (promise != null) {
            WritableMap map = Arguments.createMap();
            map.putString("address", Utils.getBluetoothId(this));
            map.putString("name", Utils.getBluetoothName(this));
            promise.resolve(map);
            // Clearing the holder after resolving means a later destroy finds no promise and does
            // not settle it again.
            DataHolder.getInstance().setPromise(null);
        }
    }

    //在有startActivityForResult()的intent跳转时返回调用
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_ENABLE_BT is handled; other request codes go no further than super.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // 当 enable bluetooth 返回
                if (resultCode == RESULT_OK) {
                    // Location was not asked for while Bluetooth was off.
                    checkPermissions();
                    // The scan starts at once, even while the location request just made is still
                    // pending; a grant later scans again from onRequestPermissionsResult.
                    discoveryDevice();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(this, R.string.bluetooth_is_not_enabled, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * When the system says a rationale should be shown, a dialog explains the need and the request
     * is made only on 确定; otherwise the request is made straight away. Either way the outcome
     * arrives in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("权限申请")
                    .setMessage("从Android 6.0之后，想要扫描低功率蓝牙设备，应用需要拥有访问设备位置的权限。这是因为Bluetooth beacons蓝牙信标，可用于确定手机和用户的位置。但本应用不会使用到您的位置信息，开启此权限只是为了扫描到蓝牙设备。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(GPPrinterConnActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_CODE_PERMISSION_LOCATION);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            //已授权则开始搜索，否则提示跳转设置
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                discoveryDevice();
            } else {
                // On denial, the dialog offers to open this app's details screen in system
                // settings, built from the package name, where the permission can be granted.
                new android.app.AlertDialog.Builder(this).setTitle("权限申请")
                        .setMessage("扫描蓝牙失败，缺少位置权限，请跳转设置开启位置权限。")
                        .setPositiveButton("跳转设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", GPPrinterConnActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                GPPrinterConnActivity.this.startActivity(intent);
                            }
                        })
                        .show();
            }

        }
    }
}
