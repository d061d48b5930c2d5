/*
 * Drives printing to one Bluetooth label or receipt printer held in DeviceConnFactoryManager's
 * slot printerId. initPrint registers the broadcast receiver and restores the saved printer MAC
 * and name. A print call then reuses a live connection, reopens one from that MAC, or opens
 * BluetoothDeviceList so a device can be picked, and the picker's result flows through
 * onActivityResult into openDevice. Each print job is queued on the shared ThreadPool, checks the
 * connection again, then runs after a one-second delay on a new single-thread scheduler, sending
 * TSC labels from printBean or an ESC receipt. Connection broadcasts update App's connectType,
 * dismiss the loading dialog and, on success, save the device for later runs.
 */
package com.gprinter;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.gprinter.data.DealerPrintData;
import com.gprinter.data.PrintBean;
import com.reactlibrary.print.R;

import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base activity for picking a Bluetooth printer and sending TSC or ESC jobs to the connection slot
 * printerId; subclasses call initPrint before printing.
 */
public class PrinterActivity extends FragmentActivity {
    /**
     * Set to this activity in onCreate and read by the receiver to reach the screen's views.
     */
    protected Activity mContext;
    /**
     * 连接状态断开
     */
    private static final int CONN_STATE_DISCONN = 0x007;
    /**
     * 使用打印机指令错误
     */
    private static final int PRINTER_COMMAND_ERROR = 0x008;
    /**
     * 没有找到指定打印机
     */
    private static final int CONN_PRINTER = 0x12;
    private static final int CONN_MOST_DEVICES = 0x11;

    /**
     * Application context set in initPrint; the handler's toast and the App.getInstance calls use
     * it, so it stays null until initPrint runs.
     */
    public Context mAppContext;
    /**
     * Index into DeviceConnFactoryManager's array of connections; every build, open, send and
     * close in this class uses this one slot.
     */
    public int printerId = 0;
    /**
     * Empty means no printer has been chosen, and btnReceiptPrint then opens the device picker
     * instead of connecting. It is filled from saved settings in initPrint or from the picker's
     * result.
     */
    public String macAddress = "";
    public String macName = "";

    /**
     * Loading dialog built in onCreate; the receiver dismisses it when a connection ends, succeeds
     * or fails, checking isShowing first.
     */
    protected Dialog progersssDialog;
    /**
     * Only assigned in the handler's 137 branch, and onDestroy stops the pool only when this is
     * set.
     */
    private ThreadPool threadPool;
    /**
     * Remaining continuous prints: every scheduled job subtracts one, and a printer-state
     * broadcast prints again only while this is above zero.
     */
    private int counts;
    /**
     * Label data for TSC jobs; while it is null those jobs send nothing. sendReceiptWithResponse
     * changes its box code as it prints.
     */
    private PrintBean printBean;
    private DealerPrintData dealerPrintData;

    /**
     * True once initPrint has registered the receiver. onDestroy unregisters only then, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private boolean isPrinterRegiest = false;

    /**
     * Created with the activity through the no-argument Handler constructor, so messages posted
     * from pool and scheduler threads are handled on that thread's looper, where toasts can be
     * shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONN_STATE_DISCONN:
                    // An empty slot is skipped; otherwise the port for printerId is closed after a
                    // Bluetooth disconnect.
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].closePort(printerId);
                    }
                    break;
                case PRINTER_COMMAND_ERROR:
                    Utils.toast(mAppContext, getString(R.string.str_choice_printer_command));
                    break;
                case CONN_PRINTER:
                    Utils.toast(PrinterActivity.this, getString(R.string.str_cann_printer));
                    break;
                // Reads the Ip and Port strings from the message's data bundle; Port must parse as
                // a decimal int, or Integer.parseInt throws NumberFormatException on the handler's
                // thread.
                case 137://蓝牙打印
                  String  ip = msg.getData().getString("Ip");
                  String  port = msg.getData().getString("Port");
                    //打开端口
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                            .setIp(ip)
                            .setId(printerId)
                            .setPort(Integer.parseInt(port))
                            .build();
                    // The open runs on the shared pool, off the handler's thread. The pool is kept
                    // in threadPool so that onDestroy can stop it.
                    threadPool = ThreadPool.getInstantiation();
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].openPort();
                        }
                    });
                    break;
            }
        }
    };



    /**
     * 初始化打印监听
     */
    public void initPrint() {
        // Must run before any print call, because mAppContext and the receiver registration are
        // both set up here.
        mAppContext = getApplicationContext();
        App.getInstance(mAppContext);
        // Only the connect-state and printer-state actions have cases in the receiver; any other
        // action falls through its switch.
        IntentFilter intentFilter = new IntentFilter("com.android.example.USB_PERMISSION");
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction("action_query_printer_state");
        intentFilter.addAction("action_connect_state");
        registerReceiver(receiver, intentFilter);
        isPrinterRegiest = true;

        // Restores the printer that the receiver saved after a successful connection, so a print
        // can reconnect without the picker.
        macAddress = Utils.getBluetoothId(mAppContext);
        macName = Utils.getBluetoothName(mAppContext);
    }


    /**
     * 对外调用的打印入口
     *
     * @param type 1: TSC 指令打印, 2: ESC 指令打印
     */
    public void clickPrint(int type) {
        // A type other than 1 or 2 still queues a job and lowers counts, but it sends nothing.
        btnReceiptPrint(type);
    }


    /**
     * Makes sure a connection exists, then prints. With no live connection and no saved MAC it
     * marks the state unconnected, shows a toast and opens the picker, so this call prints
     * nothing. With a saved MAC it builds and opens a Bluetooth connection in slot printerId
     * first.
     */
    public void btnReceiptPrint(final int type) {
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] == null
                || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
            if (TextUtils.isEmpty(macAddress)) {
                App.getInstance(mAppContext).connectType = Constant.ConnectType.未连接.connectType;
                Utils.toast(PrinterActivity.this, getString(R.string.str_cann_printer));
                btnBluetoothConn();
                return;
            }
            new DeviceConnFactoryManager.Build()
                    .setId(printerId)
                    .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                    .setMacAddress(macAddress)
                    .build();
            // openPort queues the open on the ThreadPool worker, so it ends before the task below
            // checks the connected state.
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].openPort();
        }
        // The connection is checked again inside the task; if opening failed, the job is dropped
        // without notice and counts is not lowered.
        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run() {
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
                    final ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder("MainActivity_sendContinuity_Timer");
                    // A new single-thread scheduler is created for every job; shut down once it is
                    // given the job, its thread ends after the send.
                    final ScheduledExecutorService continuityPrintService = new ScheduledThreadPoolExecutor(1, threadFactoryBuilder);
                    // The Thread returned by newThread is passed to schedule as a Runnable, so the
                    // scheduler's own worker calls its run method after the 1000 ms delay.
                    continuityPrintService.schedule(threadFactoryBuilder.newThread(new Runnable() {
                        @Override
                        public void run() {
                            // Lowered once per job, whether or not anything is sent.
                            counts = counts - 1;
                            // Type 1 needs a TSC printer and a set printBean, and type 2 needs an
                            // ESC printer. A mismatched command set posts PRINTER_COMMAND_ERROR so
                            // that the toast runs on the handler's thread.
                            if (type == 1) {
                                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.TSC) {
                                    if (printBean != null) {
                                        sendReceiptWithResponse(printBean);
                                    }
                                } else {
                                    mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();
                                }
                            } else if (type == 2) {
                                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                                    sendReceiptWithResponseESC();
                                } else {
                                    mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();
                                }
                            }
                        }
                    }), 1000, TimeUnit.MILLISECONDS);
                    continuityPrintService.shutdown();
                }
            }
        });

    }


    /**
     * 连接蓝牙
     */
    public void btnBluetoothConn() {
        // The pick comes back in onActivityResult under request code CONN_PRINTER.
        Intent serverIntent = new Intent(this, BluetoothDeviceList.class);
        startActivityForResult(serverIntent, CONN_PRINTER);
    }

    /**
     * Prints one label per box, with box codes running from 1 to getTotalboxCode inclusive, each
     * rendered by PrintSplitUtil and sent at once. A total of 3 sends boxes 1, 2 and 3, and a
     * total of 0 sends nothing. Any exception ends the loop, so later boxes are skipped and only a
     * debug log remains.
     */
    void sendReceiptWithResponse(PrintBean printBean) {
        try {
            for (int i = 1; i <= printBean.getTotalboxCode(); ++i) {
                // Changes the shared bean, so after the loop it holds the last box code.
                printBean.setBoxCode(i);
                Vector<Byte> data = PrintSplitUtil.getPrintBitmapLab(this, printBean);
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(data);
            }
        } catch (Exception e) {
            Log.d("@@@@@", "--sendReceiptWithResponse--" + e.getMessage());
            e.getMessage();
        }
    }

    void sendReceiptWithResponseESC() {
        try {
            Vector<Byte> data = PrintSplitUtil.getPrintESC();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(data);
        } catch (Exception e) {
            Log.d("@@@@@", "--sendReceiptWithResponse--" + e.getMessage());
            e.getMessage();
        }

    }

    /*打印票据*/
    public void btnPrintDealer() {

        // Unlike btnReceiptPrint, this never reconnects from the saved MAC. Without a live
        // connection it marks the state unconnected, shows a toast and opens the picker.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {

        } else {
            Utils.toast(this, getString(R.string.str_cann_printer));
            App.getInstance(mAppContext).connectType = Constant.ConnectType.未连接.connectType;
            btnBluetoothConn();
            return;
        }

        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run() {
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
                    final ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder("MainActivity_sendContinuity_Timer");
                    final ScheduledExecutorService continuityPrintService = new ScheduledThreadPoolExecutor(1, threadFactoryBuilder);
                    continuityPrintService.schedule(threadFactoryBuilder.newThread(new Runnable() {
                        @Override
                        public void run() {
                            counts = counts - 1;
                            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.TSC) {
                                if (dealerPrintData != null) {
                                    // The static type of dealerPrintData selects the
                                    // DealerPrintData overload, not the PrintBean label loop.
                                    sendReceiptWithResponse(dealerPrintData);
                                }
                            } else {
                                mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();
                            }
                        }
                    }), 1000, TimeUnit.MILLISECONDS);
                    // shutdown keeps the job already scheduled, because
                    // ScheduledThreadPoolExecutor runs existing delayed tasks after shutdown by
                    // default.
                    continuityPrintService.shutdown();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker started by btnBluetoothConn is handled. The
        // chosen address and name replace the current ones and a connection is opened, but nothing
        // prints until another print call.
        if (resultCode == Activity.RESULT_OK && requestCode == CONN_PRINTER) {
            macAddress = data.getStringExtra("address");

            macName = data.getStringExtra("name");
            openDevice();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progersssDialog = DialogUtils.createLoadingDialog(PrinterActivity.this, "连接中");
        this.mContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ports are closed and the pool is stopped only when initPrint has run.
        if (isPrinterRegiest) {
            unregisterReceiver(receiver);
            DeviceConnFactoryManager.closeAllPort();
            if (threadPool != null) {
                threadPool.stopThreadPool();
            }
        }
    }

    /**
     * Connection-state codes are DeviceConnFactoryManager's CONN_STATE_ values. The
     * mContext casts require that the runtime class is a GPPrinterConnActivity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The connect-state case reads the state and id extras, which both default to -1. A
            // broadcast without an id therefore never matches the default printerId of 0 on
            // disconnect.
            String action = intent.getAction();
            switch (action) {
                case "action_connect_state":
                    int state = intent.getIntExtra("state", -1);
                    int deviceId = intent.getIntExtra("id", -1);
                    switch (state) {
                        case DeviceConnFactoryManager.CONN_STATE_DISCONNECT://连接断开
                            if (progersssDialog != null && progersssDialog.isShowing()) {
                                progersssDialog.dismiss();
                            }
                            // Only a disconnect of this activity's own slot resets connectType and
                            // the list; the other states apply whatever id they carry.
                            if (printerId == deviceId) {
                                App.getInstance(mAppContext).connectType = Constant.ConnectType.未连接.connectType;
                                ((GPPrinterConnActivity) mContext).adapter.setData("未连接");
                            }
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTING://连接中
                            App.getInstance(mAppContext).connectType = Constant.ConnectType.连接中.connectType;
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTED://已连接
                            App.getInstance(mAppContext).connectType = Constant.ConnectType.已连接.connectType;
                            // These saved values are what initPrint reads back on later runs.
                            Utils.setBluetoothId(mAppContext, macAddress);
                            Utils.setBluetoothName(mAppContext, macName);
                            if (progersssDialog != null && progersssDialog.isShowing()) {
                                progersssDialog.dismiss();
                            }
                            ((GPPrinterConnActivity) mContext).tvDefaultPrinter.setText(macName);
                            ((GPPrinterConnActivity) mContext).adapter.setData(macAddress);
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_FAILED://连接失败
                            App.getInstance(mAppContext).connectType = Constant.ConnectType.连接失败.connectType;
                            if (progersssDialog != null && progersssDialog.isShowing()) {
                                progersssDialog.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case "action_query_printer_state":
                    // A printer-state broadcast continues a run of prints only while counts is
                    // positive and printBean is set, and each continuation lowers counts by one.
                    if (counts > 0) {
                        if (printBean == null) {
                            return;
                        }
                        sendContinuityPrint(printBean);
                    }
                    break;
                case "android.bluetooth.device.action.ACL_DISCONNECTED"://蓝牙断开
                    if (progersssDialog != null && progersssDialog.isShowing()) {
                        progersssDialog.dismiss();
                    }
                    // The port is closed on the handler's thread rather than inside the receiver.
                    mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
                    break;
            }
        }
    };


    /**
     * Replaces slot printerId with a Bluetooth connection to macAddress and opens it. macAddress
     * must already be set, as onActivityResult does.
     */
    public void openDevice() {
        new DeviceConnFactoryManager.Build()
                .setId(printerId)
                .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                .setMacAddress(macAddress)
                .build();
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].openPort();
    }

    /**
     * Works like a type 1 print in btnReceiptPrint, but a non-TSC printer is skipped without the
     * error toast, and the given bean is sent without a null check.
     */
    private void sendContinuityPrint(PrintBean printBean) {
        ThreadPool.getInstantiation().addTask(new Runnable() {
            @Override
            public void run() {
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
                    final ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder("MainActivity_sendContinuity_Timer");
                    final ScheduledExecutorService continuityPrintService = new ScheduledThreadPoolExecutor(1, threadFactoryBuilder);
                    continuityPrintService.schedule(threadFactoryBuilder.newThread(new Runnable() {
                        @Override
                        public void run() {
                            counts = counts - 1;
                            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.TSC) {
                                sendReceiptWithResponse(printBean);
                            }
                        }
                    }), 1000, TimeUnit.MILLISECONDS);
                    continuityPrintService.shutdown();
                }
            }
        });
    }

    /**
     * Must be set before a type 1 print or continuous printing.
     */
    public void setPrintBean(PrintBean printBean) {
        this.printBean = printBean;
    }

    public void setDealerPrintData(DealerPrintData dealerPrintData) {
        this.dealerPrintData = dealerPrintData;
    }

    /*经销商数据的打印尚未实现*/
    void sendReceiptWithResponse(DealerPrintData data) {}
}
