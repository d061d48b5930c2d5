/*
 * Drives YDeviceModule through the launched app and checks its answers against values set on
 * Robolectric shadows. These cover Wi-Fi and network state, SIM state and permissions, settings
 * intents, process restart, and sound and speech that depend on the ringer. Most methods reply
 * with a resolve object, which result reads. isHaveSim answers through callback 0 instead and is
 * read as raw text. The after-hook stops speech so an engine started by one test is not left
 * running into the next.
 */
package com.selrara.ydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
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

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeCall;
import com.selrara.BridgeTestBase;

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

    /**
     * Reads resolve.result as text, so booleans come back as "true" or "false".
     */
    private String result(String method) throws Exception {
        return resolved("YDeviceModule", method, "[]").get("result").toString();
    }

    @Test
    public void deviceFactsComeFromBuildPackageWifiAndNetwork() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // getDeviceInfo reports the address set here as the Wi-Fi MAC under bssid, while ssid
        // stays the shadow's "<unknown ssid>".
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:01");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.3.27"));
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is active, so getIPAddress reports the connection's address.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        String facts = resolved("YDeviceModule", "getDeviceInfo", "[]").toString();
        assertEquals("{\"brand\":\"" + Build.BRAND + "\",\"deviceOSVersion\":\"" + Build.VERSION.RELEASE + "\",\"cpuInfo\":\""
                + Build.CPU_ABI + "\",\"deviceOS\":\"Android\",\"ssid\":\"<unknown ssid>\",\"bssid\":\"aa:bb:cc:dd:ee:01\"}", facts);
        assertEquals(Build.BRAND + Build.MODEL, result("getDeviceModel"));
        // Version name 1.3.2 and code 1302 come from the built package.
        assertEquals("1.3.2 1302", result("getAppVersion") + " " + result("getVersionCode"));
        assertEquals("192.168.3.27", result("getIPAddress"));
        assertEquals("false", result("isLessThan7AndVivo"));
        // The old device id is the same on repeated calls.
        assertEquals(result("getOldDeviceId"), result("getOldDeviceId"));
        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network the IP address is an empty string.
        assertEquals("", result("getIPAddress"));
    }

    @Test
    public void simCheckAnswersBySimStateAndFalseWhenRefused() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With the permission already granted, the module reads the SIM state without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // READY answers true and ABSENT answers false, each as the first argument of callback 0.
        assertEquals("{\"callback\":0,\"args\":[true]}", call("YDeviceModule", "isHaveSim", "[]"));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("{\"callback\":0,\"args\":[false]}", call("YDeviceModule", "isHaveSim", "[]"));

        // Denying the permission makes the module request it, and refusing then turns that request
        // down.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        NativeCall refused = refusing("YDeviceModule", "isHaveSim", "[]", Manifest.permission.READ_PHONE_STATE);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请开启获取设备信息权限", shadowOf(tip).getMessage().toString());
        // Declining the tip dialog settles the pending call with false.
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(refused::isSettled);
        assertEquals("{\"callback\":0,\"args\":[false]}", refused.getResult());
    }

    @Test
    public void systemActionsOpenSettingsAndRestart() throws Exception {
        call("YDeviceModule", "gotoAppSetting", "[]");
        // A settings name becomes an android.settings.* action, so WIFI_SETTINGS opens
        // android.settings.WIFI_SETTINGS.
        call("YDeviceModule", "goToSetting", "[\"WIFI_SETTINGS\"]");
        assertEquals(Arrays.asList(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.getPackageName())).toUri(0),
                new Intent("android.settings.WIFI_SETTINGS").toUri(0)), screens.takeOutside());
        // With activity checking on, starting an intent that nothing handles fails, so an unknown
        // page name shows the failure toast instead.
        shadowOf(app).checkActivities(true);
        call("YDeviceModule", "goToSetting", "[\"NO_SUCH_PAGE\"]");
        assertEquals("跳转失败，请尝试重启应用再试...", ShadowToast.getTextOfLatestToast());

        Activity before = screens.top();
        call("YDeviceModule", "restartApp", "[]");
        // restartApp kills the current process and brings up a new top activity with
        // FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNotEquals(before, screens.top());
        assertTrue((screens.top().getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().onHostDestroy(screens.top());
        // After onHostDestroy there is no current activity, so gotoAppSetting starts nothing.
        call("YDeviceModule", "gotoAppSetting", "[]");
        assertTrue(screens.takeOutside().isEmpty());
    }

    @Test
    public void soundFollowsTheRingerAndSpeechComesBackAfterStop() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        call("YDeviceModule", "voiceSystem", "[2]"); // no default sound yet: nothing plays
        call("YDeviceModule", "voicePrompt", "[false,\"warn\"]");
        // Registering the default notification sound with a 300 ms duration lets a player be
        // prepared for it from here on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        String notification = "[2]";

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Silent mode neither vibrates nor plays. Vibrate mode gives the pattern 100, 0, 100, 500
        // ms with no player, as the next check shows.
        call("YDeviceModule", "voiceSystem", notification);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        call("YDeviceModule", "voiceSystem", notification);
        assertEquals("[100, 0, 100, 500] 0", Arrays.toString(shadowOf(vibrator).getPattern()) + " " + players.size());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        call("YDeviceModule", "voiceSystem", notification);
        // In normal mode, argument 2 starts a player on the default notification URI.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, players.get(0).getSourceUri());

        call("YDeviceModule", "voicePrompt", "[false,\"warn\"]");
        // The warn keyword prompt plays a sound the same way, adding a second player.
        assertEquals(2, players.size());
        call("YDeviceModule", "voicePrompt", "[true,\"请扫描下一件\"]");
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("请扫描下一件", speech.getLastSpokenText());
        call("YDeviceModule", "stopSpeak", "[]");
        // stopSpeak shuts the engine down here, so the next prompt has to create a new instance.
        assertTrue(speech.isShutdown());
        call("YDeviceModule", "voicePrompt", "[false,\"库位错误\"]");
        ShadowTextToSpeech again = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The new instance speaks the later prompt and is not shut down.
        assertEquals("库位错误 false", again.getLastSpokenText() + " " + again.isShutdown());
    }
}
