/*
 * Offers two buttons, each starting a system capture intent that writes to a file chosen here. The
 * photo button uses a file from AlsaLioUtil.cameaFile, and the video button a timestamped .mp4 in
 * the video directory. capture remembers that file in mFile and passes its Uri as the output.
 * onActivityResult returns the file's path to the caller, keyed by the request code, and closes
 * the screen.
 */
package com.alsalio.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.alsalio.AlsaLioUtil;
import com.alsalio.R;
import com.alsalio.activity.BaseActivity;

import java.io.File;

/**
 * Takes a picture or a short video with the system camera and hands it back in the bundle
 * alsalio_send_bundle: send_small_aideo "picture" with bitmap_data, or "small_video" with
 * yjpimkeyVideoPath.
 */
public class AlsaLioCameraActivity extends BaseActivity {
    private static final int PHOTO = 1;
    private static final int VIDEO = 2;
    private static final int VIDEO_SECONDS = 10;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alsalio_activity_camera);
        findViewById(R.id.alsalio_camera_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(MediaStore.ACTION_IMAGE_CAPTURE, AlsaLioUtil.cameaFile(AlsaLioCameraActivity.this), PHOTO);
            }
        });
        findViewById(R.id.alsalio_camera_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(AlsaLioUtil.getDirectoryPath(AlsaLioCameraActivity.this, "video"),
                        System.currentTimeMillis() + ".mp4");
                capture(MediaStore.ACTION_VIDEO_CAPTURE, file, VIDEO);
            }
        });
    }

    private void capture(String action, File file, int requestCode) {
        mFile = file;
        Uri uri = AlsaLioUtil.getOutputMediaFileUri(this, file);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The ten-second limit is put on both intents, the photo one included.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_SECONDS);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A capture that did not return RESULT_OK, or an mFile never set in this instance, ends
        // the screen with RESULT_CANCELED and no data.
        if (resultCode != RESULT_OK || mFile == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        // Any request code other than PHOTO is handled as a video.
        if (requestCode == PHOTO) {
            bundle.putString("send_small_aideo", "picture");
            bundle.putString("bitmap_data", mFile.getAbsolutePath());
        } else {
            bundle.putString("send_small_aideo", "small_video");
            bundle.putString("yjpimkeyVideoPath", mFile.getAbsolutePath());
        }
        // Only the path is returned; the file stays where capture placed it.
        setResult(RESULT_OK, new Intent().putExtra("alsalio_send_bundle", bundle));
        finish();
    }
}
