/*
 * Builds the authentication headers for each request and keeps the clock offset that corrects
 * their timestamp. The sign is a SHA-256 hex digest over the method, the encoded path and query,
 * the corrected time, the token and the body. The offset (server time minus phone time, in ms) is
 * persisted by saveOffset, which is fed two ways. loadUnixTimeAsyn reads the Date header from the
 * UA address on a background thread. checkUnixTimeSync reuses a Date recorded by onServerDate, if
 * one arrived recently. getOffset reads the stored value on every header build, so a sync only
 * affects headers built after it.
 */
package com.mirito.networkauthentication;

import android.text.TextUtils;
import android.util.Log;

import com.mirito.network.NetworkConfig;
import com.mirito.network.manager.NetworkManager;
import com.selrara.ystorage.YStorage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口鉴权：签名请求头与服务器校时
 */
public class NetworkAuthenticationManager {
    private static final String TAG = "NetworkAuthentication";
    /**
     * Only the first entry is read, as the fallback address in loadUnixTimeAsyn.
     */
    public static final String[] BASE_URL_ONLINE = {"https://uagateway.example/himalaya-ApiService-UA2/"};
    /**
     * Header names filled by getAuthenticationHeader; the token header is added only when the
     * token is non-empty.
     */
    public static final String HEADER_TEL_CURRENT_TIME = "telCurrentTimeMillis";
    public static final String HEADER_TOKEN = "token";
    public static final String HEADER_UNIX_TIME = "unixTime";
    public static final String HEADER_SIGN = "sign";
    /**
     * 419 后可用于校时的响应时间的有效期
     */
    private static final long DATE_FRESH_MILLIS = 30 * 1000;

    /**
     * Built lazily by getOkHttpClient under the class lock and shared by every caller.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Server time and the local time it was recorded at, both written by onServerDate;
     * lastServerTimeAt stays 0 until a parsable Date arrives, and checkUnixTimeSync reads 0 as no
     * recorded time.
     */
    private static volatile long lastServerTime;
    private static volatile long lastServerTimeAt;

    /**
     * 鉴权请求头：telCurrentTimeMillis、token（非空时）、unixTime（校时后的毫秒）、sign
     * （SHA-256 of "METHOD\n路径?参数\nunixTime\ntoken\n" + 请求体）
     */
    public static Map<String, String> getAuthenticationHeader(String method, String url, String body, String token) throws Exception {
        // A null body stays null, so nothing past the token line is hashed; a String body is
        // hashed as its UTF-8 bytes.
        return getAuthenticationHeader(method, url, body == null ? null : body.getBytes(StandardCharsets.UTF_8), token);
    }

    public static Map<String, String> getAuthenticationHeader(String method, String url, byte[] body, String token) throws Exception {
        // The raw phone time is sent as is in telCurrentTimeMillis, while unixTime adds the stored
        // offset; e.g. phone time 1000000 with offset -1500 gives unixTime 998500.
        long telCurrentTimeMillis = System.currentTimeMillis();
        String unixTime = String.valueOf(telCurrentTimeMillis + getOffset());
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, so the call fails before
        // any header is built.
        HttpUrl httpUrl = HttpUrl.get(url);
        String path = httpUrl.encodedPath() + (httpUrl.encodedQuery() == null ? "" : "?" + httpUrl.encodedQuery());
        // A null token is signed as an empty line, the same as an empty token, and in both cases
        // no token header is sent.
        token = token == null ? "" : token;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The method is upper-cased with Locale.ROOT, so "post" signs the same as "POST" whatever
        // the device locale; the body bytes follow the token line with no separator.
        digest.update((method.toUpperCase(Locale.ROOT) + "\n" + path + "\n" + unixTime + "\n" + token + "\n").getBytes(StandardCharsets.UTF_8));
        if (body != null) {
            digest.update(body);
        }
        StringBuilder sign = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, giving a 64-character sign; %02x
        // keeps leading zeros, so 0x0a becomes "0a".
        for (byte b : digest.digest()) {
            sign.append(String.format("%02x", b));
        }
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_TEL_CURRENT_TIME, String.valueOf(telCurrentTimeMillis));
        if (!TextUtils.isEmpty(token)) {
            headers.put(HEADER_TOKEN, token);
        }
        headers.put(HEADER_UNIX_TIME, unixTime);
        headers.put(HEADER_SIGN, sign.toString());
        return headers;
    }

    /**
     * 不带鉴权拦截的公用 client
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        // Built once with 10-second connect and read timeouts; the synchronized method keeps two
        // threads from each building a client.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * 网络库收到的响应时间（Date 头）
     */
    public static void onServerDate(String date) {
        // The raw value is wrapped in a one-entry Headers so that OkHttp's HTTP date parser reads
        // it; a null or unparsable value yields null and leaves the last recorded time untouched.
        Date serverDate = date == null ? null : okhttp3.Headers.of("Date", date).getDate("Date");
        if (serverDate != null) {
            // Local time is taken when the Date is parsed, so it pairs with that server time when
            // checkUnixTimeSync later computes the offset.
            lastServerTimeAt = System.currentTimeMillis();
            lastServerTime = serverDate.getTime();
        }
    }

    /**
     * 用刚收到的响应时间校时，没有时返回 false
     */
    public static boolean checkUnixTimeSync() {
        long at = lastServerTimeAt;
        // No recorded Date, or one older than DATE_FRESH_MILLIS, means no sync; e.g. a Date
        // recorded 31 seconds ago returns false and leaves the stored offset unchanged.
        if (at == 0 || System.currentTimeMillis() - at > DATE_FRESH_MILLIS) {
            return false;
        }
        // The offset is taken against the local time at receipt, not now, so the wait since the
        // response doesn't enter it.
        saveOffset(lastServerTime, at, "419校时");
        return true;
    }

    /**
     * 后台请求 UA 地址（应用保存的 AuthUrl，没有时 BASE_URL_ONLINE 第一个）的服务器时间并校时
     */
    public static void loadUnixTimeAsyn() {
        NetworkConfig config = NetworkManager.getInstance().getInitializeConfig();
        // With no initialize config the storage read is skipped and the fallback address is used;
        // a stored AuthUrl is used as it is.
        String authUrl = config == null ? null : YStorage.getString(config.getNoHttpConfig().getContext(), "AuthUrl");
        final String url = authUrl == null ? BASE_URL_ONLINE[0] : authUrl;
        // A plain thread keeps the blocking execute off the caller's thread; nothing is returned,
        // and the offset simply changes once the response arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response; any status code is accepted, since only
                // the Date header is read.
                try (Response response = getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    Date date = response.headers().getDate("Date");
                    if (date != null) {
                        // Local time is read after execute returns, so the offset is measured
                        // against the moment of receipt.
                        saveOffset(date.getTime(), System.currentTimeMillis(), "启动校时");
                    }
                } catch (Exception e) {
                    // Failures are only logged, and the previously stored offset stays in use.
                    Log.e(TAG, "loadUnixTimeAsyn: " + e.getMessage());
                }
            }
        }).start();
    }

    private static void saveOffset(long serverTime, long telTime, String source) {
        // E.g. server time 1000500 against phone time 1000000 stores 500, which getOffset later
        // adds to the phone time.
        long offset = serverTime - telTime;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        NetworkAuthenticationSPUtils.getInstance().putString(NetworkAuthenticationSPUtils.CacheName.UNIX_TIME_OFFSET.name, String.valueOf(offset));
        // The remark is a readable record of the last sync; this class never reads it back.
        NetworkAuthenticationSPUtils.getInstance().putString(NetworkAuthenticationSPUtils.CacheName.UNIX_TIME_REMARKS.name,
                source + " 服务器时间:" + format.format(new Date(serverTime)) + " 手机时间:" + format.format(new Date(telTime)) + " 偏移:" + offset + "ms");
    }

    private static long getOffset() {
        try {
            // A missing value comes back as empty text, which fails to parse, so the offset falls
            // back to 0.
            return Long.parseLong(NetworkAuthenticationSPUtils.getInstance().getString(NetworkAuthenticationSPUtils.CacheName.UNIX_TIME_OFFSET.name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
