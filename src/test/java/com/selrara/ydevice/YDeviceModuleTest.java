package com.selrara.ydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.NativeCall;
import com.selrara.BridgeTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YDeviceModuleTest extends BridgeTestBase {

    @After
    public void releaseSpeech() {
        screens.call("YDeviceModule", "stopSpeak", "[]");
    }

    private JSONObject device(String method) throws Exception {
        return resolved("YDeviceModule", method, "[]");
    }

    @Test
    public void deviceFactsComeFromBuildWifiAndNetwork() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:01");
        shadowOf(info).setSSID("store-ap");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.3.27"));
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        JSONObject facts = device("getDeviceInfo");
        assertEquals(Build.BRAND, facts.getString("brand"));
        assertEquals(Build.VERSION.RELEASE, facts.getString("deviceOSVersion"));
        assertEquals("Android", facts.getString("deviceOS"));
        assertEquals("aa:bb:cc:dd:ee:01", facts.getString("bssid"));
        assertTrue(facts.getString("ssid").contains("store-ap"));
        assertEquals(Build.BRAND + Build.MODEL, device("getDeviceModel").getString("result"));
        assertEquals(Build.VERSION.RELEASE, device("getSystemVersion").getString("result"));
        assertEquals("1.3.2", device("getAppVersion").getString("result"));
        assertEquals(1302, device("getVersionCode").getInt("result"));
        assertEquals("192.168.3.27", device("getIPAddress").getString("result"));
        String id = device("getOldDeviceId").getString("result");
        assertTrue(id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(id, device("getOldDeviceId").getString("result"));
        int statusBar = app.getResources().getDimensionPixelSize(app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(statusBar, device("getStatusBarHeight").getInt("result"));
        assertFalse(device("isLessThan7AndVivo").getBoolean("result"));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("", device("getIPAddress").getString("result"));
    }

    @Test
    public void simCheckAnswersBySimStateAndFalseWhenRefused() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("{\"callback\":0,\"args\":[true]}", call("YDeviceModule", "isHaveSim", "[]"));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("{\"callback\":0,\"args\":[false]}", call("YDeviceModule", "isHaveSim", "[]"));

        // refused for good: the tip offers the settings page, and cancelling it answers false
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        NativeCall refused = refusing("YDeviceModule", "isHaveSim", "[]", Manifest.permission.READ_PHONE_STATE);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请开启获取设备信息权限", shadowOf(tip).getMessage().toString());
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(refused::isSettled);
        assertEquals("{\"callback\":0,\"args\":[false]}", refused.getResult());
    }

    @Test
    public void systemActionsOpenSettingsAndRestart() throws Exception {
        call("YDeviceModule", "gotoAppSetting", "[]");
        call("YDeviceModule", "goToSetting", "[\"WIFI_SETTINGS\"]");
        assertEquals(Arrays.asList(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName())).toUri(0),
                new Intent("android.settings.WIFI_SETTINGS").toUri(0)), screens.takeOutside());
        shadowOf(app).checkActivities(true);
        call("YDeviceModule", "goToSetting", "[\"NO_SUCH_PAGE\"]");
        assertEquals("跳转失败，请尝试重启应用再试...", ShadowToast.getTextOfLatestToast());

        Activity before = screens.top();
        call("YDeviceModule", "restartApp", "[]");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNotEquals(before, screens.top());
        assertEquals(before.getClass(), screens.top().getClass());
        assertTrue((screens.top().getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void soundFollowsTheRingerAndSpeechComesBackAfterStop() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        call("YDeviceModule", "voiceSystem", "[" + RingtoneManager.TYPE_NOTIFICATION + "]");
        assertTrue(players.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        call("YDeviceModule", "voiceSystem", "[" + RingtoneManager.TYPE_NOTIFICATION + "]");
        assertTrue(players.isEmpty());
        assertEquals("[100, 0, 100, 500]", Arrays.toString(shadowOf(vibrator).getPattern()));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        call("YDeviceModule", "voiceSystem", "[" + RingtoneManager.TYPE_NOTIFICATION + "]");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, players.get(0).getSourceUri());

        call("YDeviceModule", "voicePrompt", "[false, \"warn\"]");
        assertEquals(2, players.size());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        call("YDeviceModule", "voicePrompt", "[true, \"请扫描下一件\"]");
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("请扫描下一件", speech.getLastSpokenText());
        call("YDeviceModule", "stopSpeak", "[]");
        assertTrue(speech.isShutdown());
        call("YDeviceModule", "voicePrompt", "[false, \"库位错误\"]");
        ShadowTextToSpeech again = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNotEquals(speech, again);
        assertEquals("库位错误", again.getLastSpokenText());
    }
}
