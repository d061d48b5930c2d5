package com.mirito.deviceid2.lib.bean;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import com.mirito.deviceid2.lib.provider.ProviderUtil;
import com.mirito.deviceid2.lib.tools.Constants;
import com.mirito.deviceid2.lib.tools.Crypto;
import com.mirito.deviceid2.lib.tools.ElkPresenter;
import com.mirito.deviceid2.lib.tools.GsonTools;
import com.mirito.deviceid2.lib.tools.PermissionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Snapshot of device, network, SIM and app facts gathered once in the constructor. Every field is
 * a String or a list so the whole object serialises as plain values. Each collector swallows its
 * own failures and yields "", "0", null or an empty list, so one missing permission or service
 * does not stop the rest.
 */
public class SecurityVerification implements Serializable {


    /**
     * 上次获取的设备 id
     */
    public String lastDeviceId;
    /**
     * 上次获取的设备 client id
     */
    public String clientId;
    /**
     * os名称   Android
     */
    public String deviceOS;
    /**
     * os 版本
     */
    public String deviceOSVersion;

    /**
     * 品牌
     */
    public String brand;

    /**
     * 手机型号
     */
    public String model;
    /**
     * 开机时间戳（毫秒）
     */
    public String bootTime;
    /**
     * cpu信息（ABI）
     */
    public String cpuInfo;
    /**
     * 外部存储总容量
     */
    public String diskInfo;
    /**
     * 内存信息
     */
    public String ramInfo;
    /**
     * rom 信息
     */
    public String romInfo;
    /**
     * 连接的wifi名
     */
    public String ssid;
    /**
     * wifi的mac地址
     */
    public String bssid;
    /**
     * appCode
     */
    public String appCode;
    /**
     * 此次校验的时间戳
     */
    public String verifyTime;
    /**
     * App版本号
     */
    public String appVersion;
    /**
     * SDK版本号
     */
    public String sdkVersion;
    /**
     * 蓝牙MAC地址
     */
    public String abtmac;
    /**
     * 指定的已安装app列表
     */
    public List<AppBean> apps;
    /**
     * Android ID
     */

    public String adid;

    /**
     * 输入法
     */
    public String input;

    /**
     * 系统总运行内存
     */
    public String mem;
    /**
     * 集成电路卡识别码（固化在手机SIM卡中）
     */
    public String iccid;
    /**
     * 扫描到的WiFi列表（JSON）
     * 内容为 信号强度,SSID
     */
    public String aps;

    /**
     * 是否安装了Xposed Installer
     */
    public String axposed;

    /**
     * band：基带版本
     */
    public String band;

    /**
     * 返回手机当前亮度
     */
    public String brightness;

    /**
     * 当前基站信息
     */
    public String cell;

    /**
     * CPU 内核数
     */
    public String cpuCount;
    /**
     * 国际移动用户识别码（固化在手机SIM卡中）
     */
    public String imsi;

    /**
     *  设备IMEI
     */
    public String imei;

    /**
     * 其他应用id渠道（md5）
     */
    public List<FileMD5Bean> third_ids;

    /**
     * yjp 设备id
     */
    public List<DeviceInfo> yjp_ids;

    /**
     * Accepts only names made of "cpu" followed by digits, such as "cpu0" or "cpu7". Sibling
     * entries like "cpufreq" or "cpuidle" are rejected so they are not counted as cores. A bare
     * "cpu" also passes because the digit loop runs zero times.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path;
            if (pathname != null) {
                path = pathname.getName();
            } else {
                path = "";
            }

            if (!TextUtils.isEmpty(path) && path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Fields are filled in declaration order. verifyTime is taken midway, so it is slightly later
     * than bootTime. The brightness value is only meaningful when the context is an Activity.
     */
    public SecurityVerification(Context context, String lastDeviceId, String client, String appCode, int version) {
        this.lastDeviceId = lastDeviceId;
        this.clientId = client;
        this.deviceOS = "Android";
        this.deviceOSVersion = Build.VERSION.RELEASE;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        // Derived by subtracting uptime from the wall clock, so it shifts if the user changes the
        // system time.
        this.bootTime = String.valueOf(bootTime());
        this.cpuInfo = getCPU();
        this.diskInfo = diskInfo();
        this.ramInfo = ramInfo(context);
        this.romInfo = romInfo();
        this.ssid = ssid(context);
        this.bssid = bssid(context);
        this.appCode = appCode;
        this.verifyTime = String.valueOf(System.currentTimeMillis());
        this.appVersion = String.valueOf(version);
        this.sdkVersion = "1.2.9";
        this.abtmac = abtmac(context);
        this.apps = apps(context);
        this.adid = adid(context);
        this.input = input(context);
        this.mem = mem();
        this.iccid = iccid(context);
        this.aps = aps(context);
        this.axposed = String.valueOf(axposed(context));
        this.band = band(context);
        this.brightness = String.valueOf(brightness(context));
        this.cell = cell(context);
        this.cpuCount = String.valueOf(cpuCount());
        this.imsi = imsi(context);
        this.imei = imei(context);
        this.third_ids = getFileMD5(context);
        this.yjp_ids = yjp_ids(context);
    }

    /**
     * Example: now = 1,000,000 ms and elapsedRealtime = 400,000 ms gives a boot time of 600,000
     * ms.
     */
    private long bootTime() {
        try {
            return System.currentTimeMillis() - SystemClock.elapsedRealtime();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Returns "0" when external storage is not mounted and "" on any failure, so callers can tell
     * the two cases apart.
     */
    private String diskInfo() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                // The long getters exist from API 18. Older devices fall back to the int variants,
                // which can overflow on very large volumes.
                long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? sf.getBlockSizeLong() : sf.getBlockSize();
                long blockCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? sf.getBlockCountLong() : sf.getBlockCount();
                // Total capacity, not free space. For example, 4096-byte blocks × 15,000,000
                // blocks = 61,440,000,000 bytes.
                long totalBytes = blockSize * blockCount;
                return String.valueOf(totalBytes);
            } else return "0";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the raw text after the colon for the first line whose key matches, for example
     * "3809876 kB" for "MemTotal". Returns null if the key is absent or the file cannot be read.
     * The key is used as a regex, so callers must pass a literal without pattern metacharacters.
     */
    public static String getFieldFromMeminfo(String key) throws IOException {
        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"));
            String searchString = key + "\\s*:\\s*(.*)";
            Pattern pattern = Pattern.compile(searchString);

            try {
                String line;
                Matcher matcher;
                do {
                    line = br.readLine();
                    if (line == null) {
                        return null;
                    }

                    matcher = pattern.matcher(line);
                } while (!matcher.matches());

                return matcher.group(1);
            } finally {
                // Closes the reader on every path, including the early null return at end of file.
                br.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Total RAM in bytes as reported by ActivityManager. This differs from mem(), which returns
     * the /proc/meminfo text in kB.
     */
    private String ramInfo(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return String.valueOf(mi.totalMem);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Total capacity of the data partition, computed the same way as diskInfo but always
     * attempted, since internal storage needs no mount check.
     */
    private String romInfo() {
        try {
            File rootDir = Environment.getDataDirectory();
            StatFs sf = new StatFs(rootDir.getPath());
            long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? sf.getBlockSizeLong() : sf.getBlockSize();
            long blockCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? sf.getBlockCountLong() : sf.getBlockCount();
            long totalBytes = blockSize * blockCount;
            return String.valueOf(totalBytes);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the connected Wi-Fi name without quotes, or null when it is unknown. On API 27 the
     * name is read from the active NetworkInfo extra info. All other levels use WifiManager.
     */
    private String ssid(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String ssid = null;

        try {
            // This range contains only API 27, so the inner equality check always holds here.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // API 27 上通过 NetworkInfo 的 extraInfo 获取 SSID
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                    if (ctx.getApplicationContext() != null) {
                        ConnectivityManager connectManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectManager != null) {
                            NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
                            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                                ssid = networkInfo.getExtraInfo();
                            }
                        }
                    }
                }
            } else {
                if (ctx.getApplicationContext() != null) {
                    WifiManager wifiman = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiman != null) {
                        WifiInfo winfo = wifiman.getConnectionInfo();
                        if (winfo != null) {
                            ssid = winfo.getSSID();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // WifiManager wraps SSIDs in double quotes and reports "<unknown ssid>" without location
        // access. The filter strips the quotes and maps the placeholder to null.
        return this.filterSSID(ssid);
    }


    /**
     * Reads the access point MAC and reuses the SSID filter only for its null/blank handling and
     * quote stripping.
     */
    private String bssid(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String ssid = null;

        try {
            if (ctx.getApplicationContext() != null) {
                WifiManager wifiman = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiman != null) {
                    WifiInfo winfo = wifiman.getConnectionInfo();
                    if (winfo != null) {
                        ssid = winfo.getBSSID();
                    }
                }
            }
        } catch (Exception e) {
        }

        return this.filterSSID(ssid);
    }

    /**
     * Null, blank or "unknown ssid" text yields null. Otherwise every double quote is removed.
     */
    private String filterSSID(String ssid) {
        return !this.IsNull(ssid) && !ssid.contains("unknown ssid") ? ssid.replace("\"", "") : null;
    }

    private boolean IsNull(String ipt) {
        return ipt == null || ipt.trim().length() == 0;
    }

    /**
     * Joins the primary and secondary ABI with "_", for example "armeabi-v7a_armeabi". If only one
     * is set, it is returned alone with no separator.
     */
    private String getCPU() {
        StringBuffer sbCPU = new StringBuffer();
        if (!this.IsNull(Build.CPU_ABI)) {
            sbCPU.append(Build.CPU_ABI);
        }

        if (!this.IsNull(Build.CPU_ABI2)) {
            if (!this.IsNull(sbCPU.toString())) {
                sbCPU.append("_");
            }

            sbCPU.append(Build.CPU_ABI2);
        }

        return sbCPU.toString();
    }

    //获取蓝牙地址
    public String abtmac(Context context) {
        String address = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                address = bluetoothAdapter.getAddress();
            } else {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                address = bluetoothAdapter.getAddress();
            }
        } catch (Exception e) {
        }
        // Recent Android returns the fixed placeholder "02:00:00:00:00:00" instead of the real
        // address. In that case, and when the address is empty (also with no Bluetooth or no
        // right to it), the secure setting is tried instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (TextUtils.isEmpty(address) || TextUtils.equals(address, "02:00:00:00:00:00")) {
                address = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
            }
        }
        return address;
    }

    //获取Android设备id
    public String adid(Context context) {
        // ANDROID_ID is looked up through Settings.System with a Secure key name. The returned
        // value depends on the platform resolving that key.
        return android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

    }

    //获取指定的app列表信息
    public List<AppBean> apps(Context context) {
        // Only packages from Constants.PackageNames are probed. Names are stored encrypted and
        // decrypted per entry. Packages that are not installed throw NameNotFoundException and are
        // silently skipped, so the list holds installed ones only.
        List<AppBean> mSecurityVerificationDTOs = new ArrayList<>();
        PackageManager mPackageManager = context.getPackageManager();
        for (String packageName : Constants.PackageNames) {
            try {
                PackageInfo packageInfo = mPackageManager.getPackageInfo(Crypto.decrypt(packageName), 0);
                AppBean mAppBean = new AppBean();
                mAppBean.firstInstallTime = String.valueOf(packageInfo.firstInstallTime);
                mAppBean.packageName = packageInfo.packageName;
                // Stored as "1" or "0" rather than a boolean so every AppBean field stays a
                // string.
                boolean isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                mAppBean.isSystemApp = String.valueOf(isSystemApp ? 1 : 0);
                mAppBean.versionCode = String.valueOf(packageInfo.versionCode);
                mAppBean.versionName = packageInfo.versionName;
                mAppBean.lastUpdateTime = String.valueOf(packageInfo.lastUpdateTime);
                mSecurityVerificationDTOs.add(mAppBean);
            } catch (Exception e) {
            }
        }
        return mSecurityVerificationDTOs;
    }

    public static class AppBean {
        public String firstInstallTime;
        public String packageName;
        public String isSystemApp;
        public String versionCode;
        public String versionName;
        public String lastUpdateTime;
    }

    public static class FileMD5Bean {
        public String path;
        public String md5;

        public FileMD5Bean(String path, String md5) {
            this.path = path;
            this.md5 = md5;
        }

        @Override
        public String toString() {
            return "FileMD5Bean{" +
                    "path='" + path + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }


    /**
     * Joins the arguments' string forms with commas, for example (42, "home") gives "42,home".
     * Null elements appear as "null". An empty argument list gives "".
     */
    public String getString(Object... params) {
        StringBuffer sb = new StringBuffer();
        if (params == null) {
            return "";
        }
        for (Object item : params) {
            sb.append(item + ",");
        }
        // Removes only the trailing separator. Commas inside items are kept because lastIndexOf
        // finds the one appended after the final item.
        if (sb.toString().contains(",")) {
            return sb.substring(0, sb.toString().lastIndexOf(","));
        } else {
            return sb.toString();
        }
    }


    //系统总运行内存
    public String mem() {
        // Holds the value string, for example "3809876 kB", or null when /proc/meminfo lacks the
        // key.
        String totalMem = "";
        try {
            totalMem = getFieldFromMeminfo("MemTotal");
        } catch (Exception e) {
        }
        return totalMem;
    }

    /**
     * The input method labels joined with commas, for example "Gboard,拼音"; "" when there are none.
     */
    public String input(Context mContext) {
        String joined = "";
        List<String> labels = new ArrayList<>();
        try {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> ims = imm.getInputMethodList();
            for (InputMethodInfo method : ims) {
                CharSequence inputMethod = method.loadLabel(mContext
                        .getPackageManager());
                if (inputMethod != null) {
                    labels.add(inputMethod.toString());
                }
            }
            joined = getString(labels.toArray());
        } catch (Exception e) {
        }
        return joined;
    }

    //集成电路卡识别码（固化在手机SIM卡中）
    public String iccid(Context context) {
        // Returns null without READ_PHONE_STATE, "" if the lookup throws, otherwise whatever the
        // telephony service reports.
        String simSerialNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            simSerialNumber = tm.getSimSerialNumber();
        } catch (Exception e) {
        }
        return simSerialNumber;
    }

    //扫描到的WiFi列表
    public String aps(Context context) {
        // Each entry is "level,SSID", with level on a 0–99 scale from calculateSignalLevel. The
        // list is returned as a JSON array string, or null on failure, for example when scan
        // results are null.
        List<String> maps = null;
        try {
            maps = new ArrayList<>();
            String aps;
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (ScanResult item : scanResults) {
                if (item == null) {
                    continue;
                }
                // The second argument is the number of levels, so -50 dBm maps to a high value
                // near 99 and weak signals map toward 0.
                int strength = WifiManager.calculateSignalLevel(item.level, 100);
                String id = item.SSID;
                aps = getString(strength, id);
                maps.add(aps);
            }
            return GsonTools.objectToJson(maps);
        } catch (Exception e) {
            return null;
        }
    }

    //检测是否安装了Xposed Installer
    public boolean axposed(Context context) {
        boolean isAxposed = false;
        try {
            Process process = Runtime.getRuntime().exec("pm list package -3");
            BufferedReader br = null;
            br = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                // Blank lines are skipped without testing.
                if (TextUtils.isEmpty(line)) {}
                else if (line.contains("de.robv.android.xposed.installer")) {
                    isAxposed = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return isAxposed;
    }


    //基带版本
    public String band(Context context) {
        // Reads the baseband property through reflection on the hidden SystemProperties class. "no
        // message" is returned when the property is unset, and "" when reflection fails.
        String band = "";
        Class<?> cl;
        try {
            cl = Class.forName("android.os.SystemProperties");
            Object invoker = cl.newInstance();
            Method getProperty = cl.getMethod("get", new Class[] { String.class,
                    String.class });
            Object result = getProperty.invoke(invoker, new Object[] {
                    "gsm.version.baseband", "no message" });
            band = (String) result;
        } catch (Exception e) {
        }
        return band;
    }

    //当前亮度
    public float brightness(Context context) {
        try {
            Window mWindow = ( (Activity) context).getWindow();
            return mWindow.getAttributes().screenBrightness;
        } catch (Exception ex) {
            return 0;
        }
    }

    //当前基站信息
    public String cell(Context context) {
        String cidType = "";
        int cid = 0;
        int lac = 0;
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = telManager.getCellLocation();
            // The phone type decides which CellLocation subclass the cast expects. CDMA uses
            // network id and base station id in place of lac and cid.
            boolean isCdma = telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
            if (isCdma) {
                CdmaCellLocation cdmaCell = ( CdmaCellLocation) cellLocation;
                lac = cdmaCell.getNetworkId();
                cid = cdmaCell.getBaseStationId();
                int SystemId = cdmaCell.getSystemId();
                if (SystemId != -1) {
                    cidType = "cdma";
                } else {
                    cidType = "unknown";
                }
            } else {
                GsmCellLocation gsm = ( GsmCellLocation) cellLocation;
                lac = gsm.getLac();
                cid = gsm.getCid();
                int psc = gsm.getPsc();
                if (psc != -1) {
                    // The label "gms" is what the type field carries for GSM cells and must stay
                    // as is for consumers of this string.
                    cidType = "gms";
                } else {
                    cidType = "unknown";
                }
            }
            return getString("lac:" + lac, "cid:" + cid, "type:" + cidType);
        } catch (Exception e) {
            return "";
        }
    }

    //CPU 内核数
    public int cpuCount() {
        int cpuCount = 1;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        try {
            // listFiles returns null when the directory is unreadable. The resulting exception
            // keeps the default of 1.
            cpuCount = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
        } catch (Exception e) {
        }
        return cpuCount;
    }


    //国际移动用户识别码（固化在手机SIM卡中）
    public String imsi(Context context) {
        String subscriberId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            subscriberId = tm.getSubscriberId();
        } catch (Exception e) {
        }
        return subscriberId;
    }


    //设备IMEI
    public String imei(Context context) {
        // From API 26 getImei needs READ_PHONE_STATE and returns null without it. Older levels
        // call getDeviceId with no explicit check, relying on the catch.
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                imei = telephonyManager.getImei();
            } else {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * Returns null without storage permission or when the root cannot be listed. Otherwise it
     * hashes matching ID files found at the storage root and one level below.
     */
    private List<FileMD5Bean> getFileMD5(Context context) {
        if (!PermissionUtil.hasStoragePermission(context)) {
            return null;
        }

        // The size check uses ">", so up to 21 entries can be collected, not 20.
        int fileCount = 20;
        List<FileMD5Bean> list = new ArrayList<>();
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = sdcardDir.getPath();
        File[] files = sdcardDir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (list.size() > fileCount) {
                break;
            }
            String filePath = f.getPath();
            if (isIdFile(f)) {
                // Paths are stored relative to the storage root, for example "/folder/guid", by
                // removing the root prefix.
                list.add(new FileMD5Bean(filePath.replace(path, ""), getMD5(f)));
            }
            File[] fs = f.listFiles();
            if (fs == null) {
                continue;
            }
            for (File fi : fs) {
                if (list.size() > fileCount) {
                    break;
                }
                String filePath1 = fi.getPath();
                if (isIdFile(fi)) {
                    list.add(new FileMD5Bean(filePath1.replace(path, ""), getMD5(fi)));
                }
            }
        }
        return list;
    }

    /**
     * Hex MD5 of the file content, lowercase and zero-padded to 32 characters. Returns null if the
     * file cannot be read.
     */
    public static String getMD5(File file) {
        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            byte[] b = md.digest();
            StringBuilder builder = new StringBuilder(b.length * 2);
            for (int i = 0; i < b.length; i++) {
                int v = b[i] & 0xff;
                // Bytes below 16 would otherwise give one hex digit and shorten the string.
                if (v < 16) {
                    builder.append('0');
                }
                builder.append(Integer.toHexString(v));
            }
            return builder.toString();
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Matches by path suffix only, so names such as "myguid" also match, and directories with
     * these names are included.
     */
    private boolean isIdFile(File fi) {
        if (fi == null) {
            return false;
        }
        String realPath = fi.getAbsolutePath();
        boolean isFile = realPath.endsWith("guid") ||
                realPath.endsWith("cuid") ||
                realPath.endsWith("cuid2") ||
                realPath.endsWith("acid") ||
                realPath.endsWith("uuid") ||
                realPath.endsWith("deviceid") ||
                realPath.endsWith("cucom");
        return isFile;
    }

    /**
     * Queries providers of the same decrypted package list. Any package whose name fails to
     * decrypt is dropped and logged. Each non-null DeviceId becomes one entry tagged with its
     * package. Failures are reported through ElkPresenter and leave the list partial or empty,
     * never null.
     */
    private List<DeviceInfo> yjp_ids(Context context) {
        List<DeviceInfo> list = new ArrayList<>();
        try {
            List<String> packNames = new ArrayList<>();
            for (String pack : Constants.PackageNames) {
                try {
                    packNames.add(Crypto.decrypt(pack));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Map<String, List<DeviceId>> map = ProviderUtil.querys(context, packNames);
            if (map != null) {
                for (String name : map.keySet()) {
                    List<DeviceId> deviceIds = map.get(name);
                    if (deviceIds != null && deviceIds.size() > 0) {
                        for (DeviceId deviceId : deviceIds) {
                            if (deviceId != null) {
                                DeviceInfo info = new DeviceInfo();
                                info.packageName = name;
                                info.deviceidstr = deviceId.toString();
                                list.add(info);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ElkPresenter.exp(e);
        }
        return list;
    }

    private class DeviceInfo {
        public String packageName;
        public String deviceidstr;

        @Override
        public String toString() {
            return "DeviceInfo{" +
                    "packageName='" + packageName + '\'' +
                    ", deviceidstr='" + deviceidstr + '\'' +
                    '}';
        }
    }
}
