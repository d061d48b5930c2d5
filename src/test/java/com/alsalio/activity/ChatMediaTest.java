/*
 * Drives the chat screen's media flows end to end under Robolectric: camera photos, picked photos
 * and videos, emoji and stickers, held voice recording, in-app video capture, chosen files,
 * downloads of file and video rows, copy, call and retry on rows, and an image passed in at entry.
 * Each test opens the chat through the base class and triggers an input. It hands any activity
 * result back by hand, then waits for the /im/upload and /im/send requests the mock server
 * records. The helpers here build files of a set size or real JPEGs, and read back the msgType of
 * each send and the filename of the n-th multipart upload.
 */
package com.alsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alsalio.AlsaLioUtil;
import com.alsalio.R;
import com.alsalio.camera.AlsaLioCameraActivity;
import com.alsalio.muchat.bean.ChatMessage;
import com.alsalio.muchat.bean.RQInitMessage;
import com.alsalio.photoselect.PhotoSelectorActivity;
import com.zenderix.ejpscancode.start.PhoneMedia;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest extends ChatTestBase {

    /**
     * Permissions go on the application shadow, so the chat and the camera and picker screens it
     * starts all see them.
     */
    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Makes a zero-filled file of exactly size bytes in the cache folder; setLength also shrinks
     * an existing file, so reusing a name resets its length. Content doesn't matter where only
     * length is checked, as in the 30_000_000 versus 29_999_999 cases below.
     */
    private File file(String name, long size) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /**
     * Writes a real, decodable JPEG of the given pixel size, creating parent folders first,
     * because paths under the files folder such as alsalio/camera may not exist yet.
     */
    private File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** msgType of each /im/send, after waiting for n of them. */
    private List<String> sentTypes(int n) throws Exception {
        // Waits first because sends complete off the main thread; types come back in request
        // order, so callers that can't rely on order sort them.
        await(() -> count("send") >= n);
        List<String> types = new ArrayList<>();
        for (JSONObject body : bodies("send")) types.add(body.getString("msgType"));
        return types;
    }

    /**
     * Finds the index-th /im/upload request (0 is the first) and cuts the multipart filename out
     * of its body, or returns null when there are fewer uploads. The body buffer is cloned so
     * reading it leaves the recorded request intact for later calls. The lock matches the
     * dispatcher, which adds requests from the server thread.
     */
    private String uploadedName(int index) {
        synchronized (requests) {
            for (RecordedRequest r : requests) {
                // index is only decremented on upload paths, so other requests never count toward
                // the position.
                if (r.getPath().equals("/im/upload") && index-- == 0) {
                    String body = r.getBody().clone().readUtf8();
                    // The +10 skips the ten characters of filename=" so that, for a header
                    // filename="sticker_2.png", the substring is sticker_2.png up to the closing
                    // quote.
                    int at = body.indexOf("filename=\"") + 10;
                    return body.substring(at, body.indexOf('"', at));
                }
            }
        }
        return null;
    }

    /**
     * Grid item 1 must start an image capture whose output Uri comes from a file provider. The
     * test writes a 2560x1280 JPEG at the path that Uri maps to, then delivers RESULT_OK. It
     * expects one image send whose msgData is the upload's URL. A second capture that is cancelled
     * must not add an upload.
     */
    @Test
    public void cameraPhotoIsScaledUploadedAndSent() throws Exception {
        grant(Manifest.permission.CAMERA);
        open(chatIntent());
        clickGrid(1);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zenderix.ejpscancode.udeskfileprovider", output.getAuthority());
        // The result intent carries no data (null below), so the photo has to exist at the output
        // path before the result is delivered.
        jpeg(new File(app.getFilesDir(), "alsalio/camera/" + output.getLastPathSegment()), 2560, 1280);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("image"), sentTypes(1));
        JSONObject sent = bodies("send").get(0);
        assertEquals("http://files/f1.jpg", sent.getString("msgData"));
        // Waits until the first row shows the mark the activity sets after a successful send, so
        // the row has been updated from the send answer.
        await(() -> rows().get(0).equals(" |未读"));
        File scaled = new File(app.getCacheDir(), uploadedName(0));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaled.getPath(), bounds);
        // 2560x1280 scaled to a longest side of 1280 gives 1280x640; only the larger side is
        // asserted, so either orientation passes.
        assertEquals(1280, Math.max(bounds.outWidth, bounds.outHeight));
        clickGrid(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Idles before counting so any stray upload from the cancelled capture would already have
        // reached the server.
        idleFor(300);
        assertEquals(1, count("upload"));
    }

    /**
     * The picker lists the four files in PhoneMedia.FILES, and all four get selected. big.mp4, at
     * 30_000_000 bytes, triggers the too-large toast. Exactly two sends, one image and one video,
     * and two uploads follow, so only two of the four files go out.
     */
    @Test
    public void picksPhotosAndVideosUntilOneIsTooLarge() throws Exception {
        // FILES is static, so it is cleared before filling to drop entries left by earlier tests.
        PhoneMedia.FILES.clear();
        PhoneMedia.FILES.addAll(Arrays.asList(jpeg(new File(app.getCacheDir(), "p1.jpg"), 10, 10), file("v1.mp4", 100),
                file("big.mp4", 30_000_000), file("p2.jpg", 10)));
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        open(chatIntent());
        clickGrid(2);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.alsalio_photo_grid);
        assertEquals(4, grid.getAdapter().getCount());
        // A null view is enough for performItemClick to reach the grid's item listener; each of
        // the four cells is clicked once in turn.
        for (int i = 0; i < 4; i++) grid.performItemClick(null, i, i);
        picker.findViewById(R.id.alsalio_photo_send).performClick();
        assertTrue(picker.isFinishing());
        // The picker is built on its own, not started by the chat, so its result code and intent
        // are copied into the chat's pending request by hand.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(activity.getString(R.string.alsalio_file_to_large), lastToast());
        List<String> types = sentTypes(2);
        // Send order between the image and the video isn't asserted; sorting makes the comparison
        // independent of it.
        types.sort(null);
        assertEquals(Arrays.asList("image", "video"), types);
        idleFor(300);
        assertEquals(2, count("upload"));
    }

    /**
     * The emoji button opens the emotion panel. With "ab" in the input and the cursor at 1, the
     * first emoji is inserted at the cursor, giving "a" + emoji + "b". The sticker tab holds three
     * stickers, and tapping the second uploads sticker_2.png and sends it as an image.
     */
    @Test
    public void emojiGoesIntoTheInputAndAStickerIsSent() throws Exception {
        open(chatIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alsalio_emoji_img).getVisibility());
        click(R.id.alsalio_emoji_img);
        assertTrue(activity.findViewById(R.id.alsalio_emotion_view).isShown());
        EditText input = activity.findViewById(R.id.alsalio_bottom_input);
        input.setText("ab");
        input.setSelection(1);
        GridView emoji = activity.findViewById(R.id.alsalio_emotion_emoji_grid);
        emoji.performItemClick(null, 0, 0);
        assertEquals("a" + emoji.getAdapter().getItem(0) + "b", input.getText().toString());
        click(R.id.alsalio_emotion_tab_sticker);
        GridView stickers = activity.findViewById(R.id.alsalio_emotion_sticker_grid);
        assertEquals(3, stickers.getAdapter().getCount());
        stickers.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("image"), sentTypes(1));
        assertEquals("sticker_2.png", uploadedName(0));
    }

    /**
     * Grid item 5 opens the in-app camera screen, whose video button starts a system video
     * capture. The test creates the output file and registers a 4x4 frame for it at time 0 with
     * the metadata retriever shadow. Results are passed back through both activities by hand. The
     * chat then sends one video message and writes a thumbnail file for that video path.
     */
    @Test
    public void smallVideoFromTheCameraScreenIsSentWithItsFrame() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        open(chatIntent());
        clickGrid(5);
        IntentForResult start = shadowOf(activity).getNextStartedActivityForResult();
        AlsaLioCameraActivity camera = Robolectric.buildActivity(AlsaLioCameraActivity.class, start.intent).setup().get();
        camera.findViewById(R.id.alsalio_camera_video).performClick();
        IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File video = new File(app.getFilesDir(), "alsalio/video/" + output.getLastPathSegment());
        // The file only has to exist; the frame the code extracts comes from the shadow registered
        // on the next line.
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        shadowOf(activity).receiveResult(start.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(Arrays.asList("video"), sentTypes(1));
        assertTrue(AlsaLioUtil.getThumbnailFile(app, video.getPath()).exists());
    }

    /**
     * Tapping the voice icon swaps the text input for the hold-to-talk button. A press and release
     * with no clock time between them shows the record error toast. A hold across three seconds of
     * advanced clock sends an audio message with duration 3 and an .amr upload. Tapping the icon
     * again brings the text input back.
     */
    @Test
    public void holdingTheVoiceButtonRecordsAndSends() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        open(chatIntent());
        click(R.id.alsalio_img_audio);
        View button = activity.findViewById(R.id.alsalio_audio_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.alsalio_bottom_input).getVisibility());
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(100);
        assertEquals(activity.getString(R.string.alsalio_im_record_error), lastToast());
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moves the shadow clock that SystemClock reads while the button is held; the 3 s shows up
        // as duration 3 in the send body.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Arrays.asList("audio"), sentTypes(1));
        assertEquals(3, bodies("send").get(0).getInt("duration"));
        assertTrue(uploadedName(0).endsWith(".amr"));
        click(R.id.alsalio_img_audio);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alsalio_bottom_input).getVisibility());
    }

    @Test
    public void tappingAVoiceRowPlaysPausesAndEnds() throws Exception {
        // Every media source reports a length of 2000 ms with no preparation delay, so playback
        // ends by itself once the looper clock passes two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        answers.put("file/1/v.amr", "voice-bytes");
        answers.put("history", "{code:0,current:1,records:[{id:1,sender:'agent',msgType:'audio',duration:2,msgData:'"
                + server.url("/im/file/1/v.amr") + "'}]}");
        open(chatIntent());
        // Adapter position 1 is the single history row, matching row 0 in rows(), which also
        // starts after the list's first child.
        ChatMessage voice = (ChatMessage) list().getAdapter().getItem(1);
        // First tap starts playback, second pauses, third resumes; the last await lasts until the
        // 2000 ms length has run out on the looper clock.
        tap(0, false);
        await(voice::isPlaying);
        tap(0, false);
        assertFalse(voice.isPlaying());
        tap(0, false);
        assertTrue(voice.isPlaying());
        await(() -> !voice.isPlaying());
    }

    private void chooseFile(File file) {
        clickGrid(6);
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("*/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * A zero-byte file gives the not-exist toast and 30_000_000 bytes the too-large toast, with no
     * row added; 29_999_999 bytes is accepted. Uploads answer two seconds late, so tapping the
     * state mark of limit.pdf while it uploads leaves that row with the failed mark. On mobile
     * network a file send first asks in a popup, and no row is added until it is confirmed.
     */
    @Test
    public void filesAreCheckedForSizeAndCanBeCancelled() throws Exception {
        answers.put("upload", "SLOW {code:0,data:{url:'http://files/a.pdf'}}");
        open(chatIntent());
        chooseFile(file("empty.pdf", 0));
        assertEquals(activity.getString(R.string.alsalio_file_not_exist), lastToast());
        chooseFile(file("huge.pdf", 30_000_000));
        assertEquals(activity.getString(R.string.alsalio_file_to_large), lastToast());
        assertEquals(0, rows().size());
        chooseFile(file("limit.pdf", 29_999_999));
        while (list().getAdapter().getCount() < 2) shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        // Builds the view for adapter position 1 directly, which is the limit.pdf message.
        View limit = list().getAdapter().getView(1, null, list());
        assertTrue(rowText(limit).startsWith("limit.pdf\n"));
        limit.findViewById(R.id.alsalio_item_state).performClick();
        assertTrue(rows().get(0).endsWith("|发送失败"));
        chooseFile(file("a.pdf", 2000));
        assertEquals(Arrays.asList("file"), sentTypes(1));
        assertEquals("a.pdf", bodies("send").get(0).getString("fileName"));
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        chooseFile(file("b.pdf", 10));
        assertEquals(activity.getString(R.string.alsalio_gps_tips), popupTitle());
        assertEquals(2, rows().size());
        popup().getContentView().findViewById(R.id.alsalio_confirm_positive).performClick();
        assertEquals(Arrays.asList("file", "file"), sentTypes(2));
        // isPictureType gives 1 for image/png and 2 for video/mp4; audio/amr and null sum to 0.
        assertEquals(0, AlsaLioUtil.isPictureType("audio/amr") + AlsaLioUtil.isPictureType(null));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(AlsaLioUtil.isPictureType("image/png"), AlsaLioUtil.isPictureType("video/mp4")));
    }

    /**
     * History holds a 5-byte file, a video and a file whose download answers 404. On mobile
     * network a file tap first shows a confirm popup, and after confirming, the file is saved as
     * files/alsalio/file/a.txt. The video tap saves under files/alsalio/video and writes a
     * thumbnail from the frame registered for its URL. Back on Wi-Fi, tapping the missing file
     * fails and its text returns to name and size only.
     */
    @Test
    public void fileAndVideoRowsDownloadAndShowProgress() throws Exception {
        String file = server.url("/im/file/1/a.txt").toString();
        String video = server.url("/im/file/2/v.mp4").toString();
        String missing = server.url("/im/file/3/gone.txt").toString();
        answers.put("file/1/a.txt", "hello");
        answers.put("file/2/v.mp4", "video");
        answers.put("file/3/gone.txt", "HTTP 404");
        answers.put("history", "{code:0,current:1,records:[{id:1,sender:'agent',msgType:'file',fileName:'a.txt',fileSize:5,msgData:'"
                + file + "'},{id:2,sender:'agent',msgType:'video',msgData:'" + video + "'},{id:3,sender:'agent',msgType:'file',"
                + "fileName:'gone.txt',msgData:'" + missing + "'}]}");
        ShadowMediaMetadataRetriever.addFrame(video, new HashMap<>(), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        open(chatIntent());
        tap(0, false);
        assertEquals(activity.getString(R.string.alsalio_gps_downfile_tips), popupTitle());
        popup().getContentView().findViewById(R.id.alsalio_confirm_positive).performClick();
        File saved = new File(app.getFilesDir(), "alsalio/file/a.txt");
        await(saved::exists);
        tap(1, false);
        await(() -> new File(app.getFilesDir(), "alsalio/video/v.mp4").exists());
        await(() -> AlsaLioUtil.getThumbnailFile(app, video).exists());
        // Posts progress by hand: arg1 is the percent and obj the message URL, and the row whose
        // URL matches shows "40%".
        activity.getHandler().obtainMessage(ChatActivity.MessageWhat.ChangeFileProgress, 40, 0, missing).sendToTarget();
        assertEquals("gone.txt\n0 B  40%", rows().get(2));
        // The size text comes from fileSize, so a.txt shows 5 B; gone.txt has no fileSize and
        // shows 0 B.
        assertEquals("a.txt\n5 B  100%", rows().get(0));
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        tap(2, false);
        await(() -> rows().get(2).equals("gone.txt\n0 B"));
    }

    /**
     * A long press on a text bubble shows a popup whose first child copies the whole text to the
     * clipboard. Tapping a bubble with a phone number needs the call permission: a denied result
     * shows the denied toast, and once granted the tap starts ACTION_CALL with a tel: Uri. A
     * presenter file send fails while uploads answer 500; tapping its state mark after the answer
     * changes retries it, for two uploads in all.
     */
    @Test
    public void rowsCopyCallAndRetry() throws Exception {
        answers.put("history", "{code:0,current:1,records:[{id:1,sender:'agent',msgType:'text',msgData:'call 13812345678'}]}");
        answers.put("upload", "HTTP 500");
        open(chatIntent());
        row(0).findViewById(R.id.alsalio_item_bubble).performLongClick();
        TextView copy = (TextView) ((android.view.ViewGroup) popup().getContentView()).getChildAt(0);
        assertEquals(activity.getString(R.string.alsalio_copy), copy.getText().toString());
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("call 13812345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(0, false);
        // The permission result is delivered directly because no permission dialog runs under the
        // test.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.call_denied), lastToast());
        grant(Manifest.permission.CALL_PHONE);
        tap(0, false);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13812345678", call.getDataString());
        activity.getPresenter().sendFileMessage(file("r.txt", 10).getPath());
        await(() -> rows().get(1).endsWith("|发送失败"));
        answers.put("upload", "{code:0,data:{url:'http://files/r.txt'}}");
        // mark=true taps the state mark instead of the bubble; on a failed row that starts the
        // retry.
        tap(1, true);
        await(() -> rows().get(1).endsWith("|未读"));
        assertEquals(2, count("upload"));
        assertEquals("http://files/r.txt", bodies("send").get(0).getString("msgData"));
    }

    /**
     * An init message of type 2 with a JPEG path goes to doEntryChat from a plain host activity,
     * and the intent the SDK starts from that host is the one opened. The init message reaches the
     * chat only through that intent, and the chat sends the image once opened.
     */
    @Test
    public void anOpeningImageIsSentAfterTheHistory() throws Exception {
        RQInitMessage init = new RQInitMessage();
        init.setType(2);
        init.setData(jpeg(new File(app.getCacheDir(), "shot.jpg"), 20, 20).getPath());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk().doEntryChat(host, merchant, config, init);
        open(shadowOf(host).getNextStartedActivity());
        assertEquals(Arrays.asList("image"), sentTypes(1));
        assertEquals("shot.jpg", uploadedName(0));
    }
}
