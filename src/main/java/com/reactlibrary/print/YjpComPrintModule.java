/*
 * Bridges a Gprinter Bluetooth printer to React Native JavaScript, which builds a print job step
 * by step and then sends it. For receipts, initPrinrter() starts a new job in the static esc and
 * the ESC add* methods append commands to it. For labels, initPrinrterTSC() starts a job in the
 * static tsc and the label add* methods append to that. print() and printTSC() connect to the
 * printer saved under the "BluetoothId" preference when the manager in slot id is missing or not
 * connected, then queue the job and send it one second later if the printer reports the matching
 * command set. The other methods open the device pickers, scan or list devices, switch Bluetooth,
 * and report the saved printer, state and connect type through promises. Enum arguments arrive
 * from JS as numbers or strings and are matched by reflection to the library constants whose
 * getValue() equals them.
 */
package com.reactlibrary.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.gprinter.App;
import com.gprinter.BluetoothDeviceList;
import com.gprinter.Constant.ConnectType;
import com.gprinter.DeviceConnFactoryManager;
import com.gprinter.DeviceConnFactoryManager.CONN_METHOD;
import com.gprinter.GPPrinterConnActivity;
import com.gprinter.GPPrinterManager;
import com.selrara.permission.PermissionUtils;
import com.gprinter.PrinterCommand;
import com.gprinter.ThreadFactoryBuilder;
import com.gprinter.ThreadPool;
import com.gprinter.Utils;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.HEIGHT_ZOOM;
import com.gprinter.command.EscCommand.HRI_POSITION;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.gprinter.command.EscCommand.WIDTH_ZOOM;
import com.gprinter.command.LabelCommand;
import com.gprinter.command.LabelCommand.BARCODETYPE;
import com.gprinter.command.LabelCommand.BITMAP_MODE;
import com.gprinter.command.LabelCommand.CODEPAGE;
import com.gprinter.command.LabelCommand.DENSITY;
import com.gprinter.command.LabelCommand.DIRECTION;
import com.gprinter.command.LabelCommand.EEC;
import com.gprinter.command.LabelCommand.FONTMUL;
import com.gprinter.command.LabelCommand.FONTTYPE;
import com.gprinter.command.LabelCommand.FOOT;
import com.gprinter.command.LabelCommand.MIRROR;
import com.gprinter.command.LabelCommand.READABEL;
import com.gprinter.command.LabelCommand.RESPONSE_MODE;
import com.gprinter.command.LabelCommand.ROTATION;
import com.selrara.permission.PermissionCallback;
import com.html2bitmap.BitmapGeneratingAsyncTask;
import com.html2bitmap.BitmapGeneratingAsyncTask.Callback;
import com.html2bitmap.content.WebViewContent;
import com.yanzhenjie.permission.checker.StrictChecker;
import com.yanzhenjie.permission.runtime.Permission;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The bridge builds this module with its ReactApplicationContext. The job buffers, the slot index
 * and the saved MAC live in static fields, so every instance of the module shares them and they
 * outlast any one instance.
 */
public class YjpComPrintModule extends ReactContextBaseJavaModule {

  /**
   * Slot index into DeviceConnFactoryManager.getDeviceConnFactoryManagers() that every connect,
   * state and print call here reads. Nothing in this class assigns it, so all of them address slot
   * 0.
   */
  private static int id;
  /**
   * ESC receipt job being built. initPrinrter() replaces it, the ESC add* methods append to it,
   * and print() captures the current object when it queues the send.
   */
  private static EscCommand esc;
  /**
   * Label job being built, with the same life cycle through initPrinrterTSC(), the label add*
   * methods and printTSC().
   */
  private static LabelCommand tsc;

  /**
   * MAC last read from the "BluetoothId" preference. print(), printTSC() and getConnectType() each
   * reload it before they connect with it.
   */
  private static String macAddress;
  /**
   * Decremented on the scheduler thread by each send task that print() or printTSC() runs.
   */
  private int counts;
  private final ReactApplicationContext reactContext;

  public YjpComPrintModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    // Called only for its effect, with the result discarded, so App.getInstance has run with this
    // context before any bridge method reads connectType.
    App.getInstance(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript finds the module under this string in NativeModules, so every JS call site
    // depends on it staying the same.
    return "YjpComPrintModule";
  }

  /**
   * Opens GPPrinterConnActivity and never settles the promise itself; it only parks the promise so
   * that it can be settled from outside this method. With no current activity the call does
   * nothing.
   */
  @ReactMethod
  public void routeToPrinterSetting(ReadableMap options, Promise promise) {
    final Activity activity = getCurrentActivity();
    if (activity != null) {
      // The promise is stored before startActivity so it is already in the holder when the new
      // screen starts. A second call replaces any promise still parked there.
      DataHolder.getInstance().setPromise(promise);
      Intent intent = new Intent(activity, GPPrinterConnActivity.class);
      // Each colour key is forwarded only when present in options. A missing key leaves that extra
      // unset rather than passing null.
      if (options.hasKey("titleBgColor")) {
        intent.putExtra("titleBgColor", options.getString("titleBgColor"));
      }
      if (options.hasKey("buttonBgColor")) {
        intent.putExtra("buttonBgColor", options.getString("buttonBgColor"));
      }
      if (options.hasKey("titleTextColor")) {
        intent.putExtra("titleTextColor", options.getString("titleTextColor"));
      }
      if (options.hasKey("buttonTextColor")) {
        intent.putExtra("buttonTextColor", options.getString("buttonTextColor"));
      }
      activity.startActivity(intent);
    }
  }

  /**
   * Same hand-off as routeToPrinterSetting(), but it opens BluetoothDeviceList and forwards only
   * the two button colours.
   */
  @ReactMethod
  public void routeToDialogPrinterSetting(ReadableMap options, Promise promise) {
    final Activity activity = getCurrentActivity();
    if (activity != null) {
      DataHolder.getInstance().setPromise(promise);
      Intent intent = new Intent(activity, BluetoothDeviceList.class);
      if (options.hasKey("buttonBgColor")) {
        intent.putExtra("buttonBgColor", options.getString("buttonBgColor"));
      }
      if (options.hasKey("buttonTextColor")) {
        intent.putExtra("buttonTextColor", options.getString("buttonTextColor"));
      }
      activity.startActivity(intent);
    }
  }

  /**
   * Scanning starts only once the LOCATION permission group is granted. The promise goes to
   * GPPrinterManager.startScan, which settles it, and on refusal only a toast is shown.
   */
  @ReactMethod
  public void getDeviceList(final Promise promise) {
    final Activity activity = getCurrentActivity();
    if (activity != null) {
      // 判断是否开启地理位置权限
      PermissionUtils permissionUtils = new PermissionUtils();
      // The text is the reason shown to the user. The callback decides whether the scan runs,
      // depending on which of its three branches fires.
      permissionUtils.requestPermissionNoTip(activity, "请开启定位权限，否则无法正常使用该功能！", new PermissionCallback() {
        @Override
        public void onSuccess() {
          GPPrinterManager.getInstance().startScan(getCurrentActivity(), promise);
        }

        @Override
        public void onComeback() {
          // On onComeback the group is checked again with StrictChecker instead of relying on the
          // earlier outcome, and the scan runs only if that check passes.
          StrictChecker checker = new StrictChecker();
          if (checker.hasPermission(getCurrentActivity(), Permission.Group.LOCATION)) {
            GPPrinterManager.getInstance().startScan(getCurrentActivity(), promise);
          } else {
            Toast.makeText(getCurrentActivity(), "您未开启定位权限，无法正常使用该功能！", Toast.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onCancel() {
          // Refusal shows a toast and leaves the promise unsettled. The JS side should not wait on
          // it without a timeout.
          Toast.makeText(getCurrentActivity(), "您未开启定位权限，无法正常使用该功能！", Toast.LENGTH_SHORT).show();
        }
      }, Permission.Group.LOCATION);
    }
  }

  /**
   * Delegates entirely to GPPrinterManager, which receives the promise and is the one that settles
   * it.
   */
  @ReactMethod
  public void getPairedDevices(final Promise promise) {
    GPPrinterManager.getInstance().getPairedDevices(promise);
  }

  /**
   * Connects slot id to the given MAC over Bluetooth without reading or writing preferences. The
   * parameter hides the static macAddress field, so that field keeps its previous value.
   */
  @ReactMethod
  public void openDevice(String macAddress) {
    // 打开端口
    new DeviceConnFactoryManager.Build()
        .setId(id)
        .setConnMethod(CONN_METHOD.BLUETOOTH)
        .setMacAddress(macAddress)
        .build();
    // The builder registers the manager in the static array, so this lookup finds the one just
    // built. This path calls openPort(), while print(), printTSC() and getConnectType() call
    // openPorts().
    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
  }

  /**
   * 判断已保存的打印机是否在已配对设备中
   */
  public boolean isPrinteronnect() {
    // Returns true only when a bonded device's address equals the saved "BluetoothId". Nothing is
    // paired or reached over the air here; this only reads the bond list.
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
    // A null or empty bond set skips the loop and returns false. A null saved id also never
    // matches, because equals(null) is false.
    if ((pairedDevices != null) && (pairedDevices.size() > 0)) {
      for (BluetoothDevice device : pairedDevices) {
        // 判断是否为已保存的打印机
        if (device.getAddress()
            .equals(SharedPreferencesTools.getSPInstance(this.reactContext).getSharedPreferences()
                .get("BluetoothId"))) {
          // The loop returns at the first match, so duplicate addresses in the set do not matter.
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 返回打印机
   */
  @ReactMethod
  public void getPrinterName(Promise promise) {
    // 判断是否已经存在打印机
    String printerName =
        TextUtils.isEmpty(SharedPreferencesTools.getSPInstance(this.reactContext)
            .getSharedPreferences().get("BluetoothName")) ? "无打印机" :
            SharedPreferencesTools.getSPInstance(this.reactContext).getSharedPreferences()
                .get("BluetoothName");
    // printerName is the saved "BluetoothName", or the literal "无打印机" when that value is null or
    // empty. JS receives { result: name } either way.
    WritableMap map = Arguments.createMap();
    map.putString("result", printerName);
    promise.resolve(map);
  }

  /**
   * 返回打印机信息
   */
  @ReactMethod
  public void getPrinterInfo(Promise promise) {
    // Packs the saved MAC, the saved name and App's connectType into one JSON string, so JS must
    // parse result before reading its fields.
    try {
      WritableMap map = Arguments.createMap();
      JSONObject object;
      Map<String, Object> hashMap = new HashMap<String, Object>();
      hashMap.put("macAddress",
          SharedPreferencesTools.getSPInstance(this.reactContext).getSharedPreferences()
              .get("BluetoothId"));
      hashMap.put("macName",
          SharedPreferencesTools.getSPInstance(this.reactContext).getSharedPreferences()
              .get("BluetoothName"));
      // Appending "" turns the int into text, so an int of 2 is stored as "2" and JS sees a
      // string, not a number.
      hashMap.put("connectType", App.getInstance(this.reactContext).connectType + "");
      object = new JSONObject(hashMap);
      // The JSON string is built from the HashMap, so the order of its keys is not fixed.
      map.putString("result", object.toString());
      promise.resolve(map);
    } catch (Exception e) {
      Log.d("@@@@@", "--getPrinterInfo--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * 打开或关闭蓝牙
   */
  @ReactMethod
  public void openBlueTooth(boolean isOpen, Promise promise) {
    // The resolved boolean is the return value of enable() or disable(), taken at once. It does
    // not wait for the adapter to finish changing state.
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    boolean isOpened = false;

    if (isOpen) {
      isOpened = adapter.enable();
    } else {
      isOpened = adapter.disable();
    }
    WritableMap map = Arguments.createMap();
    map.putBoolean("result", isOpened);
    promise.resolve(map);
  }

  /**
   * 判断蓝牙是否打开
   */
  @ReactMethod
  public void checkBlueToothState(Promise promise) {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // Reports only whether the adapter is on, not whether a printer is connected. Use
    // checkPrinterState() or getConnectType() for that.
    boolean isOpen = adapter.isEnabled();
    WritableMap map = Arguments.createMap();
    map.putBoolean("result", isOpen);
    promise.resolve(map);
  }

  /**
   * 判断打印机状态
   */
  @ReactMethod
  public void checkPrinterState(Promise promise) {
    WritableMap map = Arguments.createMap();
    // Resolves { result: status } with the string from getPrinterState(), where "" means no
    // manager or no status yet.
    map.putString("result", getPrinterState());
    promise.resolve(map);
  }

  /**
   * Not a bridge method. It is also read by checkPrinterState() and always returns a non-null
   * string.
   */
  public String getPrinterState() {
    // A null status, or no manager in slot id yet, is mapped to "".
    String status = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null ? null
        : DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getStatus();
    if (status == null) {
      status = "";
    }
    return status;
  }

  /**
   * 包含功能：
   * <ul>
   * <li>在每条打印作业开始处，执行一次初始化打印机</li>
   * </ul>
   */
  @ReactMethod
  public void initPrinrter() {
    try {
      // A fresh EscCommand is created on every call, so commands appended for the previous receipt
      // are dropped here. Until this runs once esc is null, and every ESC add* call throws inside
      // its try and only logs.
      esc = new EscCommand();
      // The initialise command is the first command in each ESC job, ahead of anything the add*
      // methods append.
      esc.addInitializePrinter();
    } catch (Exception e) {
      Log.d("@@@@@", "--initPrinrter--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  @Override
  public void onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy();
    // Runs when the React bridge is torn down, so the receiver registered by the scan is
    // unregistered with it.
    GPPrinterManager.getInstance().unregisterReceiver();
  }

  /**
   * Sends the ESC job without settling any promise. JS cannot tell from this call whether the send
   * happened, because every failure path only logs.
   */
  @ReactMethod
  public void print() {
    // The MAC is reloaded on each print so that a printer chosen since the last call is used for a
    // new connection.
    macAddress = SharedPreferencesTools.getSPInstance(this.reactContext)
        .getSharedPreferences().get("BluetoothId");
    // 打开端口
    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null
        || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {

      // With no live connection and no saved MAC the method returns before queueing anything, so
      // the job stays in esc unsent.
      if (TextUtils.isEmpty(macAddress)) {
        Log.d("@@@@@", "--print-- macAddress is null" + macAddress);
        return;
      }
      // This rebuilds the slot's manager for the saved MAC. openPorts() then starts the
      // connection, and the queued task below rechecks getConnState() before sending.
      new DeviceConnFactoryManager.Build()
          .setId(id)
          .setConnMethod(CONN_METHOD.BLUETOOTH)
          .setMacAddress(macAddress)
          .build();
      DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPorts();
    }

    // The job built so far is the one sent, even if initPrinrter() starts the next one meanwhile.
    final EscCommand job = esc;
    // 连接上后进行打印功能实现
    ThreadPool.getInstantiation().addTask(new Runnable() {
      @Override
      public void run() {
        // The connection is checked again when the task runs, not when it is queued. If the port
        // has not connected by then, the task ends and this job is not sent.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null
            && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
          // The factory is passed both to the executor and to newThread. The scheduled work is the
          // run() of the Thread object it creates, executed on the executor's own thread.
          ThreadFactoryBuilder threadFactoryBuilder =
              new ThreadFactoryBuilder("MainActivity_sendContinuity_Timer");
          // A new single-thread scheduler is created for every print call; shut down once it is
          // given the job, its thread ends after the send.
          ScheduledExecutorService scheduledExecutorService =
              new ScheduledThreadPoolExecutor(1,
                  threadFactoryBuilder);
          // The one-second delay happens after the pool task starts, so the bytes go out at least
          // 1000 ms after print() is called.
          scheduledExecutorService
              .schedule(threadFactoryBuilder.newThread(new Runnable() {
                @Override
                public void run() {
                  counts--;
                  // Sends only when the connected printer reports ESC. A printer in label mode
                  // gets nothing from this path and the mismatch is only logged.
                  if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id]
                      .getCurrentPrinterCommand() == PrinterCommand.ESC) {
                    if (job != null) {
                      try {
                        // The status query is appended to the same object that initPrinrter()
                        // created. Calling print() again without a new initPrinrter() resends
                        // everything built so far, with one more query added.
                        job.addQueryPrinterStatus();

                        Vector<Byte> datas = job.getCommand();

                        // The whole accumulated command vector is sent in one call through the
                        // slot's manager.
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id]
                            .sendDataImmediately(datas);
                      } catch (Exception e) {
                        Log.d("@@@@@", "--print--" + e.getMessage());
                        String errorString = e.getMessage();
                      }
                    } else {
                      Log.d("@@@@@", "--print-- esc is null");
                    }
                  } else {
                    Log.d("@@@@@", "--print-- getCurrentPrinterCommand is error");
                  }
                }
              }), 1000, TimeUnit.MILLISECONDS);
          // shutdown() right after schedule() lets the task already scheduled still run, and the
          // thread ends once it finishes.
          scheduledExecutorService.shutdown();
        }
      }
    });
  }

  /**
   * 打印并换行
   */
  @ReactMethod
  public void addPrintAndLineFeed() {
    try {
      // Like every ESC add* method, this appends to the current esc and depends on initPrinrter()
      // having run. Any exception is logged and the job is left as it was.
      esc.addPrintAndLineFeed();
    } catch (Exception e) {
      Log.d("@@@@@", "--addPrintAndLineFeed--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * 选择对齐方式
   *
   * @param justification 对齐方式，对应 JUSTIFICATION 的值
   */
  @ReactMethod
  public void addSelectJustification(int justification) {
    try {
      // The int is narrowed to a byte, then matched against JUSTIFICATION values, so 1 becomes
      // (byte)1. If no constant matches, null is passed to the library.
      esc.addSelectJustification(byteToEnum(JUSTIFICATION.class, (byte) justification));
    } catch (Exception e) {
      Log.d("@@@@@", "--addSelectJustification--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * Linear search over the enum's constants, calling each one's getValue() by reflection. It
   * returns the first constant whose value equals the boxed byte, or null when none does or the
   * enum has no getValue().
   */
  public <T extends Enum<T>> T byteToEnum(Class<T> clazz, byte flag) {
    T res = null;
    try {
      for (T o : clazz.getEnumConstants()) {
        Object invoke = clazz.getMethod("getValue").invoke(o);
        // The comparison is Byte.equals, so it matches only when getValue() returns a byte. A
        // constant whose value is boxed as Integer never matches here, even when the number is the
        // same.
        if (invoke.equals(flag)) {
          res = o;
          break;
        }
      }
    } catch (Exception e) {
      Log.d("@@@", "byteToEnum: " + e.getMessage());
      e.printStackTrace();
    }
    return res;
  }

  /**
   * Same search as byteToEnum but compares with an Integer. It fits enums whose getValue() returns
   * int; for example, intToEnum(DENSITY.class, 8) returns the DENSITY constant with value 8, or
   * null.
   */
  public <T extends Enum<T>> T intToEnum(Class<T> clazz, int flag) {
    T res = null;
    try {
      for (T o : clazz.getEnumConstants()) {
        Object invoke = clazz.getMethod("getValue").invoke(o);
        // A getValue() that returns a byte or short boxes to a different wrapper type, so it never
        // equals the Integer flag and the result is null.
        if (invoke.equals(flag)) {
          res = o;
          break;
        }
      }
    } catch (Exception e) {
      Log.d("@@", "intToEnum: " + e.getMessage());
      e.printStackTrace();
    }
    return res;
  }

  /***************************************************
   * 选择打印模式（字体、加粗、倍高、倍宽、下划线）
   *
   * @param font 字体，对应 FONT 的值
   * @param emphasized 加粗，对应 ENABLE 的值
   * @param doubleHeight 倍高，对应 ENABLE 的值
   * @param doubleWidth 倍宽，对应 ENABLE 的值
   * @param underline 下划线，对应 ENABLE 的值
   ************************************************/
  @ReactMethod
  public void addSelectPrintModes(int font, int emphasized, int doubleHeight, int doubleWidth,
      int underline) {
    try {
      // Each of the five arguments is converted separately. One value with no matching constant
      // passes null for that slot alone while the others still convert.
      esc.addSelectPrintModes(byteToEnum(FONT.class, (byte) font),
          byteToEnum(ENABLE.class, (byte) emphasized), byteToEnum(ENABLE.class, (byte) doubleHeight),
          byteToEnum(ENABLE.class, (byte) doubleWidth), byteToEnum(ENABLE.class, (byte) underline));
    } catch (Exception e) {
      Log.d("@@@@@", "--addSelectPrintModes--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * 打印文本
   */
  @ReactMethod
  public void addText(String text) {
    try {
      // The text goes to the ESC job as given; this method does not add a line feed.
      // addPrintAndLineFeed() is the call that advances the paper.
      esc.addText(text);
    } catch (Exception e) {
      Log.d("@@@@@", "--addText--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 选择字符横向和纵向放大倍数
   ************************************************/
  @ReactMethod
  public void addSetCharcterSize(final int widthZoom, final int heightZoom) {
    try {
      // Both zoom arguments go through the byte cast and ENUM match, so they must be the
      // constants' raw values, not multipliers the library does not define.
      esc.addSetCharcterSize(byteToEnum(WIDTH_ZOOM.class, (byte) widthZoom),
          byteToEnum(HEIGHT_ZOOM.class, (byte) heightZoom));
    } catch (Exception e) {
      Log.d("@@@@@", "--addSetCharcterSize--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 选择打印一维条码时 HRI 字符的打印位置
   **************************************************/
  @ReactMethod
  public void addSelectPrintingPositionForHRICharacters(int position) {
    try {
      // The position is matched against HRI_POSITION values through byteToEnum, so an unknown
      // number passes null.
      esc.addSelectPrintingPositionForHRICharacters(byteToEnum(HRI_POSITION.class, (byte) position));
    } catch (Exception e) {
      Log.d("@@@@@", "--addSelectPrintingPositionForHRICharacters--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置条码宽度
   **************************************************/
  @ReactMethod
  public void addSetBarcodeWidth(int width) {
    try {
      // The cast keeps the low 8 bits, so 200 becomes -56 and 256 becomes 0 before reaching the
      // library.
      esc.addSetBarcodeWidth((byte) width);
    } catch (Exception e) {
      Log.d("@@@@@", "--addSetBarcodeWidth--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设定条码高度
   **************************************************/
  @ReactMethod
  public void addSetBarcodeHeight(int height) {
    try {
      // The height is narrowed the same way, so values above 127 arrive negative, for example 128
      // becomes -128.
      esc.addSetBarcodeHeight((byte) height);
    } catch (Exception e) {
      Log.d("@@@@@", "--addSetBarcodeHeight--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * Print Barcode CODE128
   */
  @ReactMethod
  public void addCODE128(String code) {
    try {
      // The code string is passed unchanged and the library encodes it as CODE128.
      esc.addCODE128(code);
    } catch (Exception e) {
      Log.d("@@@@@", "--addCODE128--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置横向和纵向移动单位
   *
   * @param horizontal 水平移动单位
   * @param vertical 垂直移动单位
   */
  @ReactMethod
  public void addSetHorAndVerMotionUnits(int horizontal, int vertical) {
    try {
      // Both units are narrowed to byte, so each should stay within -128..127 to arrive unchanged.
      esc.addSetHorAndVerMotionUnits((byte) horizontal, (byte) vertical);
    } catch (Exception e) {
      Log.d("@@@@@", "--addSetHorAndVerMotionUnits--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置打印绝对位置
   */
  @ReactMethod
  public void addSetAbsolutePrintPosition(int distance) {
    try {
      // Narrowed to short, so 70000 arrives as 4464 (70000 − 65536). Values up to 32767 pass as
      // given.
      esc.addSetAbsolutePrintPosition((short) distance);
    } catch (Exception e) {
      Log.d("@@@@@", "--addSetAbsolutePrintPosition--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * 包含功能：
   * <ul>
   * <li>在每条TSC打印作业开始处，执行一次初始化打印机</li>
   * </ul>
   */
  @ReactMethod
  public void initPrinrterTSC() {
    try {
      // Only replaces tsc with an empty LabelCommand and, unlike initPrinrter(), adds no command.
      // Size, gap and clear commands must come from the add* calls that follow.
      tsc = new LabelCommand();
    } catch (Exception e) {
      Log.d("@@@@@", "--initPrinrterTSC--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * Label counterpart of print(). It uses the same MAC reload, reconnect, recheck and one-second
   * send, but reads tsc and requires the printer to report TSC.
   */
  @ReactMethod
  public void printTSC() {
    macAddress = SharedPreferencesTools.getSPInstance(this.reactContext)
        .getSharedPreferences().get("BluetoothId");
    // 打开端口
    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null
        || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
      if (TextUtils.isEmpty(macAddress)) {
        Log.d("@@@@@", "--printTSC-- macAddress is null" + macAddress);
        return;
      }
      new DeviceConnFactoryManager.Build()
          .setId(id)
          .setConnMethod(CONN_METHOD.BLUETOOTH)
          .setMacAddress(macAddress)
          .build();
      DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPorts();
    }

    // The job built so far is the one sent, even if initPrinrterTSC() starts the next one meanwhile.
    final LabelCommand job = tsc;
    // 连接上后进行打印功能实现
    ThreadPool.getInstantiation().addTask(new Runnable() {
      @Override
      public void run() {
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null
            && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
          ThreadFactoryBuilder threadFactoryBuilder =
              new ThreadFactoryBuilder("MainActivity_sendContinuity_Timer");
          ScheduledExecutorService scheduledExecutorService =
              new ScheduledThreadPoolExecutor(1,
                  threadFactoryBuilder);
          scheduledExecutorService
              .schedule(threadFactoryBuilder.newThread(new Runnable() {
                @Override
                public void run() {
                  counts--;
                  // Sends only when the connected printer reports TSC. An ESC-mode printer gets
                  // nothing from this path and the mismatch is only logged.
                  if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id]
                      .getCurrentPrinterCommand() == PrinterCommand.TSC) {// 標籤型
                    if (job != null) {
                      try {
                        // As in print(), the status query is appended to the shared tsc object, so
                        // a second printTSC() without initPrinrterTSC() sends the earlier commands
                        // again.
                        job.addQueryPrinterStatus();

                        Vector<Byte> datas = job.getCommand();

                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id]
                            .sendDataImmediately(datas);
                      } catch (Exception e) {
                        Log.d("@@@@@", "--printTSC--" + e.getMessage());
                        String errorString = e.getMessage();
                      }
                    } else {
                      Log.d("@@@@@", "--printTSC-- esc is null");
                    }
                  } else {
                    Log.d("@@@@@", "--printTSC-- getCurrentPrinterCommand is error");
                  }
                }
              }), 1000, TimeUnit.MILLISECONDS);
          scheduledExecutorService.shutdown();
        }
      }
    });
  }

  @ReactMethod
  public void clrCommand() {
    try {
      // Works on the same tsc object that printTSC() will capture. Before initPrinrterTSC() it
      // throws and only logs.
      tsc.clrCommand();
    } catch (Exception e) {
      Log.d("@@@@@", "--clrCommand--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * 设置标签间隙
   *
   * @param gap 间隙
   */
  @ReactMethod
  public void addGap(int gap) {
    try {
      // The gap is passed through as an int without narrowing or an enum lookup.
      tsc.addGap(gap);
    } catch (Exception e) {
      Log.d("@@@@@", "--addGap--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * 设置标签尺寸
   *
   * @param width 标签宽度
   * @param height 标签长度
   */
  @ReactMethod
  public void addSize(int width, int height) {
    try {
      // Width and height go to the library unchanged, so their units are whatever
      // LabelCommand.addSize expects.
      tsc.addSize(width, height);
    } catch (Exception e) {
      Log.d("@@@@@", "--addSize--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * 打开钱箱
   *
   * @param foot 脚位，对应 FOOT 的值
   * @param ontime t1
   * @param offtime t2
   */
  @ReactMethod
  public void addCashdrwer(int foot, int ontime, int offtime) {
    try {
      // The foot is matched through intToEnum against FOOT values, while the on and off times pass
      // through as plain ints.
      tsc.addCashdrwer(intToEnum(FOOT.class, foot), ontime, offtime);
    } catch (Exception e) {
      Log.d("@@@@@", "--addCashdrwer--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置偏移量
   **************************************************/
  @ReactMethod
  public void addOffset(int offset) {
    try {
      tsc.addOffset(offset);
    } catch (Exception e) {
      Log.d("@@@@@", "--addOffset--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置打印浓度
   **************************************************/
  @ReactMethod
  public void addDensity(int density) {
    try {
      // The density is matched through intToEnum, so it must equal a DENSITY constant's value
      // exactly, or null is passed.
      tsc.addDensity(intToEnum(DENSITY.class, density));
    } catch (Exception e) {
      Log.d("@@@@@", "--addDensity--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置打印方向以及是否镜像
   **************************************************/
  @ReactMethod
  public void addDirection(int direction, int mirror) {
    try {
      // Direction and mirror are looked up separately in their own enums. A mismatch in one does
      // not affect the other.
      tsc.addDirection(intToEnum(DIRECTION.class, direction), intToEnum(MIRROR.class, mirror));
    } catch (Exception e) {
      Log.d("@@@@@", "--addDirection--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置参照点（标签打印起始点的坐标）
   **************************************************/
  @ReactMethod
  public void addReference(int x, int y) {
    try {
      tsc.addReference(x, y);
    } catch (Exception e) {
      Log.d("@@@@@", "--addReference--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置 SHIFT 偏移
   **************************************************/

  @ReactMethod
  public void addShif(int shift) {
    try {
      tsc.addShif(shift);
    } catch (Exception e) {
      Log.d("@@@@@", "--addShif--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 清除图像缓存
   **************************************************/

  @ReactMethod
  public void addCls() {
    try {
      tsc.addCls();
    } catch (Exception e) {
      Log.d("@@@@@", "--addCls--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 走纸命令
   **************************************************/
  @ReactMethod
  public void addFeed(int dots) {
    try {
      tsc.addFeed(dots);
    } catch (Exception e) {
      Log.d("@@@@@", "--addFeed--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 回纸
   **************************************************/
  @ReactMethod
  public void addBackFeed(int dots) {
    try {
      tsc.addBackFeed(dots);
    } catch (Exception e) {
      Log.d("@@@@@", "--addBackFeed--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 换页走纸
   **************************************************/

  @ReactMethod
  public void addFormFeed() {
    try {
      tsc.addFormFeed();
    } catch (Exception e) {
      Log.d("@@@@@", "--addFormFeed--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 移动到初始位置
   **************************************************/

  @ReactMethod
  public void addHome() {
    try {
      tsc.addHome();
    } catch (Exception e) {
      Log.d("@@@@@", "--addHome--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 打印标签
   **************************************************/

  @ReactMethod
  public void addPrint(int n) {
    try {
      // Passes only n to addPrint. addPrint2 below calls the two-argument overload with m and n in
      // that order.
      tsc.addPrint(n);
    } catch (Exception e) {
      Log.d("@@@@@", "--addPrint1--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  @ReactMethod
  public void addPrint2(int m, int n) {
    try {
      tsc.addPrint(m, n);
    } catch (Exception e) {
      Log.d("@@@@@", "--addPrint2--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置代码页
   **************************************************/

  @ReactMethod
  public void addCodePage(int codepage) {
    try {
      // The code page must equal a CODEPAGE value as an int, or null is passed.
      tsc.addCodePage(intToEnum(CODEPAGE.class, codepage));
    } catch (Exception e) {
      Log.d("@@@@@", "--addCodePage--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 控制打印机蜂鸣器
   **************************************************/

  @ReactMethod
  public void addSound(int level, int interval) {
    try {
      tsc.addSound(level, interval);
    } catch (Exception e) {
      Log.d("@@@@@", "--addSound--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置走纸长度限制
   **************************************************/

  @ReactMethod
  public void addLimitFeed(int n) {
    try {
      tsc.addLimitFeed(n);
    } catch (Exception e) {
      Log.d("@@@@@", "--addLimitFeed--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 自检打印
   **************************************************/
  @ReactMethod
  public void addSelfTest() {
    try {
      tsc.addSelfTest();
    } catch (Exception e) {
      Log.d("@@@@@", "--addSelfTest--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 打印线条
   **************************************************/

  @ReactMethod
  public void addBar(int x, int y, int width, int height) {
    try {

      tsc.addBar(x, y, width, height);
    } catch (Exception e) {
      Log.d("@@@@@", "--addBar--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 打印文字
   */
  @ReactMethod
  public void addText7(int x, int y, String fonttype, int rotation, int xmul, int ymul,
      String text) {
    try {
      // The font type is matched as a string through stringToEnum, while rotation and both
      // multipliers are matched as ints. Any one that has no match is passed as null on its own.
      tsc.addText(x, y, stringToEnum(FONTTYPE.class, fonttype),
          intToEnum(ROTATION.class, rotation),
          intToEnum(FONTMUL.class, xmul), intToEnum(FONTMUL.class, ymul), text);
    } catch (Exception e) {
      Log.d("@@@@@", "--addText7--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * Same reflective search as the other two helpers, but it compares with String.equals. The match
   * is exact and case-sensitive, and a null flag never matches.
   */
  public <T extends Enum<T>> T stringToEnum(Class<T> clazz, String flag) {
    T res = null;
    try {
      for (T o : clazz.getEnumConstants()) {
        Object invoke = clazz.getMethod("getValue").invoke(o);
        // Only constants whose getValue() returns a String can match, since equals on a String
        // returns false for any other type.
        if (invoke.equals(flag)) {
          res = o;
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }


  /***************************************************
   * 打印一维条码
   **************************************************/
  @ReactMethod
  public void add1DBarcode7(int x, int y, String code_type, int height, int read_position,
      int rotation, String content) {
    try {
      // The barcode type comes from a string and the readable position and rotation come from
      // ints. The seven-argument form leaves the narrow and wide bar widths to the library.
      tsc.add1DBarcode(x, y, stringToEnum(BARCODETYPE.class, code_type), height,
          intToEnum(READABEL.class, read_position), intToEnum(ROTATION.class, rotation),
          content);
    } catch (Exception e) {
      Log.d("@@@@@", "--add1DBarcode7--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  @ReactMethod
  public void add1DBarcode9(int x, int y, String code_type, int height, int read_position,
      int rotation, int narrow, int wide, String content) {
    try {
      // Same as add1DBarcode7 but also passes the narrow and wide bar widths through unchanged.
      tsc.add1DBarcode(x, y, stringToEnum(BARCODETYPE.class, code_type), height,
          intToEnum(READABEL.class, read_position), intToEnum(ROTATION.class, rotation),
          narrow, wide, content);
    } catch (Exception e) {
      Log.d("@@@@@", "--add1DBarcode9--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 打印矩形
   **************************************************/

  @ReactMethod
  public void addBox(int xs, int ys, int xe, int ye, int linethickness) {
    try {
      tsc.addBox(xs, ys, xe, ye, linethickness);
    } catch (Exception e) {
      Log.d("@@@@@", "--addBox--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  // 清除指定区域 ERASE
  @ReactMethod
  public void addErase(int x, int y, int x_width, int y_width) {
    try {
      tsc.addErase(x, y, x_width, y_width);
    } catch (Exception e) {
      Log.d("@@@@@", "--addErase--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  // 反白指定区域 REVERSE
  @ReactMethod
  public void addReverse(int x, int y, int x_width, int y_width) {
    try {
      tsc.addReverse(x, y, x_width, y_width);
    } catch (Exception e) {
      Log.d("@@@@@", "--addReverse--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  // 打印二维码，level 对应 EEC 的值
  @ReactMethod
  public void addQRCode(int x, int y, String level, int cell_width,
      int rotation, String content) {
    try {
      // The error-correction level is a string matched against EEC, while the cell width and
      // content pass through unchanged.
      tsc.addQRCode(x, y, stringToEnum(EEC.class, level), cell_width,
          intToEnum(ROTATION.class, rotation),
          content);
    } catch (Exception e) {
      Log.d("@@@@@", "--addQRCode--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  @ReactMethod
  public void addQueryPrinterType() {
    try {
      // Query commands like this one are only appended to tsc. They go out with the rest of the
      // job when printTSC() runs, not on their own.
      tsc.addQueryPrinterType();
    } catch (Exception e) {
      Log.d("@@@@@", "--addQueryPrinterType--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  @ReactMethod
  public void addQueryPrinterStatus() {
    try {
      tsc.addQueryPrinterStatus();
    } catch (Exception e) {
      Log.d("@@@@@", "--addQueryPrinterStatus--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  @ReactMethod
  public void addResetPrinter() {
    try {
      tsc.addResetPrinter();
    } catch (Exception e) {
      Log.d("@@@@@", "--addResetPrinter--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  @ReactMethod
  public void addQueryPrinterLife() {
    try {
      tsc.addQueryPrinterLife();
    } catch (Exception e) {
      Log.d("@@@@@", "--addQueryPrinterLife--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  @ReactMethod
  public void addQueryPrinterMemory() {
    try {
      tsc.addQueryPrinterMemory();
    } catch (Exception e) {
      Log.d("@@@@@", "--addQueryPrinterMemory--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  @ReactMethod
  public void addQueryPrinterFile() {
    try {
      tsc.addQueryPrinterFile();
    } catch (Exception e) {
      Log.d("@@@@@", "--addQueryPrinterFile--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  @ReactMethod
  public void addQueryPrinterCodePage() {
    try {
      tsc.addQueryPrinterCodePage();
    } catch (Exception e) {
      Log.d("@@@@@", "--addQueryPrinterCodePage--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 启动/停止剥纸器功能
   **************************************************/

  @ReactMethod
  public void addPeel(int enable) {
    try {
      // The flag goes through the byte cast and ENABLE match, the same conversion the ESC
      // print-mode flags use.
      tsc.addPeel(byteToEnum(ENABLE.class, (byte) enable));
    } catch (Exception e) {
      Log.d("@@@@@", "--addPeel--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 启动/停止撕纸功能
   **************************************************/

  @ReactMethod
  public void addTear(int enable) {
    try {
      tsc.addTear(byteToEnum(ENABLE.class, (byte) enable));
    } catch (Exception e) {
      Log.d("@@@@@", "--addTear--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 启动/停止切刀功能
   */
  @ReactMethod
  public void addCutter(int enable) {
    try {
      tsc.addCutter(byteToEnum(ENABLE.class, (byte) enable));
    } catch (Exception e) {
      Log.d("@@@@@", "--addCutter--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 批量切割
   **************************************************/

  @ReactMethod
  public void addCutterBatch() {
    try {
      tsc.addCutterBatch();
    } catch (Exception e) {
      Log.d("@@@@@", "--addCutterBatch--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置切割片数
   */

  @ReactMethod
  public void addCutterPieces(int pieces) {
    try {
      // Narrowed to short, so counts above 32767 wrap; for example 40000 becomes -25536.
      tsc.addCutterPieces((short) pieces);
    } catch (Exception e) {
      Log.d("@@@@@", "--addCutterPieces--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 启用/停用重印
   */

  @ReactMethod
  public void addReprint(int enable) {
    try {
      tsc.addReprint(byteToEnum(ENABLE.class, (byte) enable));
    } catch (Exception e) {
      Log.d("@@@@@", "--addReprint--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * 启用/停用面板打印按键
   */
  @ReactMethod
  public void addPrintKey(int enable) {
    try {
      tsc.addPrintKey(byteToEnum(ENABLE.class, (byte) enable));
    } catch (Exception e) {
      Log.d("@@@@@", "--addPrintKey--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 局部切刀
   **************************************************/

  @ReactMethod
  public void addPartialCutter(int enable) {
    try {
      tsc.addPartialCutter(byteToEnum(ENABLE.class, (byte) enable));
    } catch (Exception e) {
      Log.d("@@@@@", "--addPartialCutter--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /***************************************************
   * 设置状态返回模式
   **************************************************/

  @ReactMethod
  public void addQueryPrinterStatus1(String mode) {
    try {
      // The response mode is matched by string against RESPONSE_MODE, which is why it has its own
      // name rather than overloading addQueryPrinterStatus.
      tsc.addQueryPrinterStatus(stringToEnum(RESPONSE_MODE.class, mode));
    } catch (Exception e) {
      Log.d("@@@@@", "--addQueryPrinterStatus1--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  // 用户自定义指令

  @ReactMethod
  public void addUserCommand(String command) {
    try {
      // The command string is handed to the library without any check or conversion.
      tsc.addUserCommand(command);
    } catch (Exception e) {
      Log.d("@@@@@", "--addUserCommand--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * 将文字生成图片后打印
   *
   * @param x X坐标
   * @param y Y坐标
   * @param w 内容过多，自动换行所占宽度
   * @param h 内容过多，自动换行所占高度
   * @param text 需要打印的内容
   */
  @ReactMethod
  public void addTextBold(int x, int y, int rotation, int w, int h, String text) {
    try {
      // The text is first drawn into a w×h bitmap with the current activity as context, and that
      // image is added rather than a printer font command.
      Bitmap bitmap = Utils.createBitmap(this.getCurrentActivity(), text, w, h);
      // Rotation is passed as a raw int to this addBitmap overload. There is no BITMAP_MODE lookup
      // or width argument here.
      this.tsc.addBitmap(x, y, rotation, bitmap);
    } catch (Exception e) {
      Log.d("@@@@@", "--addTextBold--" + e.getMessage());
      String errorString = e.getMessage();
    }

  }

  /**
   * 打印 drawable 资源图片
   *
   * @param x X坐标
   * @param y Y坐标
   * @param nWidth 图片宽度
   * @param mode 图片处理算法
   * @param name 资源名
   */
  @ReactMethod
  public void addBitmap(int x, int y, int nWidth, int mode, String name) {
    try {
      // A null or empty name skips the call entirely, so nothing is added and nothing is logged.
      if (!TextUtils.isEmpty(name)) {
        Bitmap bitmap = getBitmapByName(name);
        this.tsc.addBitmap(x, y, intToEnum(BITMAP_MODE.class, mode), nWidth,
            bitmap);
      }
    } catch (Exception e) {
      Log.d("@@@@@", "--addBitmap--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }

  /**
   * 画图片
   *
   * @param x X坐标
   * @param y Y坐标
   * @param mode 图片处理算法
   * @param nWidth 图片宽度
   * @param name 资源名
   */

  @ReactMethod
  public void addBitmapByMethod(int x, int y, int nWidth, int mode, String name) {
    try {
      if (!TextUtils.isEmpty(name)) {
        Bitmap bitmap = getBitmapByName(name);
        // Same lookup and arguments as addBitmap(), but it calls LabelCommand.addBitmapByMethod
        // instead of addBitmap.
        tsc.addBitmapByMethod(x, y, intToEnum(BITMAP_MODE.class, mode), nWidth,
            bitmap);
      }
    } catch (Exception
        e) {
      Log.d("@@@@@", "--addBitmap--" + e.getMessage());
      String errorString = e.getMessage();
    }
  }


  /**
   * 将图片或 HTML 转成图片后画出
   *
   * @param x X坐标
   * @param y Y坐标
   * @param nWidth 图片宽度
   * @param mode 图片处理算法
   * @param html 图片地址、HTML 地址或 HTML 内容
   */

  @ReactMethod
  public void addHtml(int x, int y, int nWidth, int mode, String html,
      final Promise promise) {
    try {

      // The branch is chosen by suffix, and the match is case-sensitive, so "logo.PNG" falls
      // through to the HTML branches. The promise is resolved only from the async callbacks once
      // the image exists, so JS should await it before printTSC().
      if (html.endsWith(".png") || html.endsWith(".jpg") || html.endsWith(".jpeg")) {
        // 加载图片后回调
        Utils.returnBitMap(html, new Handler(Looper.getMainLooper()) {
          @Override
          public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is bound to the main Looper, so the bitmap is added to tsc on the main
            // thread.
            Bitmap bitmap = (Bitmap) msg.obj;
            tsc.addBitmapByMethod(x, y,
                intToEnum(BITMAP_MODE.class, mode), nWidth, bitmap);
            // The resolved value is the string "1", not a map with "result" like the query
            // methods.
            promise.resolve("1");
          }
        });
      } else {
        // html图片
        WebViewContent content = null;
        // A string ending in ".html" is loaded as a URL. Any other string is rendered as HTML
        // markup, for example "<b>Hi</b>".
        if (html.endsWith(".html")) {
          content = WebViewContent.url(new URL(html));
        } else {
          // WebViewContent.html takes the string itself as the page content, so plain text without
          // tags is rendered as a page too.
          content = WebViewContent.html(html);
        }
        // 生成图片后回调执行
        new BitmapGeneratingAsyncTask(this.reactContext, content, new Callback() {
          @Override
          public void done(final Bitmap bitmap) {
            Log.d("@@@@@", "--bitmap--" + bitmap);
            // The bitmap rendered from the page is added with the same x, y, mode and width as the
            // image branch.
            tsc.addBitmapByMethod(x, y,
                intToEnum(BITMAP_MODE.class, mode), nWidth, bitmap);
            promise.resolve("1");
          }
        }).execute();
      }
    } catch (Exception
        e) {
      Log.d("@@@@@", "--addHtml--" + e.getMessage());
      String errorString = e.getMessage();
      // Only failures thrown synchronously reach here, such as a malformed URL in the ".html"
      // branch. They reject with code "" and message "0".
      promise.reject("", "0");
    }

  }

  /**
   * 获取连接打印机方式
   */
  @ReactMethod
  public void getConnectType(Promise promise) {
    // This also starts a connection when one is missing, so it is not a read-only query.
    macAddress = SharedPreferencesTools.getSPInstance(this.reactContext)
        .getSharedPreferences().get("BluetoothId");
    WritableMap map = Arguments.createMap();
    // A live manager in slot id sets connectType to the 已连接 value at once.
    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null
        && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
      App.getInstance(this.reactContext).connectType = ConnectType.已连接.connectType;
    } else if (!TextUtils.isEmpty(macAddress)) {
      new DeviceConnFactoryManager.Build()
          .setId(id)
          .setConnMethod(CONN_METHOD.BLUETOOTH)
          .setMacAddress(macAddress)
          .build();
      // With a saved MAC but no live connection, the port is opened and connectType is left as it
      // was. The value resolved later is whatever App holds after the delay.
      DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPorts();
    } else {
      // Without a saved MAC there is nothing to connect to, so connectType is set to the 未连接
      // value.
      App.getInstance(this.reactContext).connectType = ConnectType.未连接.connectType;
    }
    // new Handler() binds to the calling thread's Looper, so the delayed read runs back on that
    // thread.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        WritableMap map = Arguments.createMap();
        // connectType is read when the 150 ms delay ends, not when the method is called, and
        // resolved as an int under "result".
        map.putInt("result", App.getInstance(reactContext).connectType);
        promise.resolve(map);

      }
    }, 150);

  }

  /**
   * Resolves a drawable by name within the app's own package.
   */
  public Bitmap getBitmapByName(String name) {
    // 获取资源id
    int drawId = this.reactContext.getResources().getIdentifier(
        name,
        "drawable",
        this.reactContext.getPackageName());
    // getIdentifier returns 0 when no drawable has that name, and that 0 is what gets passed to
    // decodeResource here.
    return BitmapFactory.decodeResource(this.reactContext.getApplicationContext().getResources(),
        drawId);
  }
}
