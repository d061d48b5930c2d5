/*
 * Sends calls to the YjpComVoice module through the app's ReactInstanceManager and judges the
 * replies and side effects through Robolectric shadows of text-to-speech, the vibrator, the media
 * player and the activity launcher. Each test passes a method name and a JSON argument array to
 * call, and reads back JSON text holding a resolve object. The TextToSpeech comes from the
 * ChineseToSpeech singleton, so tests compare spoken-text counts before and after a call rather
 * than expecting an empty list. A test turns Chinese support on by registering Locale.CHINA with
 * the shadow engine; without it, prompts go to the synthesizer instead.
 */
package com.reactlibrary.yjp.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.facebook.react.ReactInstanceManager;
import com.iflytek.cloud.SpeechSynthesizer;
import com.reactlibrary.yjp.voice.utils.ChineseToSpeech;
import com.zenderix.ejpscancode.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class YjpComVoiceModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReactInstanceManager bridge;

    @Before
    public void setUp() {
        // The cast requires the test application to be MainApplication, whose instance manager
        // carries every call. Setting the ringer to normal first makes speech the default path for
        // tests that do not change the ringer.
        bridge = ((MainApplication) app).mReactInstanceManager;
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * Arguments are JSON array text, e.g. "[false,\"x\"]", and the result is JSON text such as
     * {"resolve":{"isSpeakChinese":true}}.
     */
    private String call(String method, String args) {
        return bridge.call("YjpComVoice", method, args).getResult();
    }

    private TextToSpeech tts() {
        return ChineseToSpeech.getInstance().getTextToSpeech();
    }

    private long[] pattern() {
        // Returns the last vibration pattern the shadow vibrator recorded, or null when nothing
        // vibrated.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    @Test
    public void isSpeakChineseAsksTheSystemAsTheSdkReportsNoVersion() {
        assertEquals("{\"resolve\":{\"isSpeakChinese\":false}}", call("isSpeakChinese", "[]"));
        // The answer turns true only once Locale.CHINA is registered with the shadow engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        assertEquals("{\"resolve\":{\"isSpeakChinese\":true}}", call("isSpeakChinese", "[]"));
    }

    @Test
    public void promptFollowsTheRingerMode() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Counted first because the singleton engine may already hold text spoken by earlier
        // calls.
        int before = shadowOf(tts()).getSpokenTextList().size();
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // In silent mode the prompt neither vibrates nor speaks, even with true as its first
        // argument.
        call("voicePrompt", "[true,\"静音\"]");
        assertNull(pattern());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        call("voicePrompt", "[false,\"振动\"]");
        // Vibrate mode gives the pattern 100, 0, 100, 500 ms and still speaks nothing, as the next
        // check confirms.
        assertArrayEquals(new long[]{100, 0, 100, 500}, pattern());
        assertEquals(before, shadowOf(tts()).getSpokenTextList().size());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        call("voicePrompt", "[false,\"入库成功\"]");
        assertEquals("入库成功", shadowOf(tts()).getLastSpokenText());
        call("voicePrompt", "[false,\"warn\"]"); // no default sound yet: nothing plays
        // Registers the default notification sound with a 300 ms duration and no preparation
        // delay, so a player can be prepared for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        for (String keyword : Arrays.asList("warn", "fail", "success")) {
            call("voicePrompt", "[false,\"" + keyword + "\"]");
        }
        // Each of the three keywords creates exactly one player instead of speaking.
        assertEquals(3, sounds.size());
        // Only the earlier plain-text prompt added spoken text. The keyword prompts added none,
        // including the one made before the sound was registered.
        assertEquals(before + 1, shadowOf(tts()).getSpokenTextList().size());
    }

    @Test
    public void stopThenSpeakAgain() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        call("voicePrompt", "[false,\"第一条\"]");
        call("stopSpeak", "[]");
        // Stopping halts speech without shutting the engine down, so the next prompt reuses the
        // same instance.
        assertTrue(shadowOf(tts()).isStopped());
        assertFalse(shadowOf(tts()).isShutdown());
        call("voicePrompt", "[false,\"第二条\"]");
        assertEquals("第二条", shadowOf(tts()).getLastSpokenText());
    }

    @Test
    public void withoutSystemChineseTheSynthesizerSpeaksAndStops() {
        // No Chinese locale is registered here, which sends prompts to the synthesizer instead of
        // TextToSpeech.
        int before = shadowOf(tts()).getSpokenTextList().size();
        call("voicePrompt", "[false,\"货位错误\"]");
        SpeechSynthesizer synthesizer = SpeechSynthesizer.getSynthesizer();
        assertEquals("货位错误", synthesizer.getText());
        // The synthesizer is set for the local engine with the xiaoyan voice loaded from two asset
        // files, and speed, pitch and volume are all 50.
        assertEquals("local", synthesizer.getParameter("engine_type"));
        assertEquals("xiaoyan", synthesizer.getParameter("voice_name"));
        assertEquals("file:///android_asset/tts/common.jet;file:///android_asset/tts/xiaoyan.jet",
                synthesizer.getParameter("tts_res_path"));
        for (String key : Arrays.asList("speed", "pitch", "volume")) {
            assertEquals("50", synthesizer.getParameter(key));
        }
        assertTrue(synthesizer.isSpeaking());
        call("stopSpeak", "[]");
        // stopSpeak ends synthesis, and a new prompt starts it again with the new text.
        assertFalse(synthesizer.isSpeaking());
        call("voicePrompt", "[false,\"再来\"]");
        assertEquals("再来", synthesizer.getText());
        assertTrue(synthesizer.isSpeaking());
        assertEquals(before, shadowOf(tts()).getSpokenTextList().size());
    }

    @Test
    public void goToOpensTheLinkFromTheCurrentActivity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host registers it as the current activity, and goTo starts the view intent
        // from that activity.
        bridge.onHostResume(host, null);
        call("goTo", "[\"https://example.com/help\"]");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());
    }
}
