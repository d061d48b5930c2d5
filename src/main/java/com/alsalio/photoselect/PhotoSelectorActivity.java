/*
 * Grid picker over the device's images and videos. It first requests read permission (media
 * permissions from Android 13, external storage before that), loads the media store when granted,
 * and closes with a toast when denied. Taps toggle items in mChecked, which the adapter reads to
 * tick cells and the send label counts. Send returns the checked items and the origin checkbox
 * state with RESULT_OK. The permission answer reaches the listener only because
 * onRequestPermissionsResult forwards it to XPermissionUtils.
 */
package com.alsalio.photoselect;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsalio.AlsaLioUtil;
import com.alsalio.R;
import com.alsalio.activity.BaseActivity;
import com.alsalio.permission.XPermissionUtils;
import com.alsalio.photoselect.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images and videos of the media store, newest first; send hands them back in the bundle
 * alsalio_send_bundle (alsalio_send_photo, alsalio_send_is_origin).
 */
public class PhotoSelectorActivity extends BaseActivity {
    /**
     * Request code that XPermissionUtils matches when the system answers the read request.
     */
    private static final int REQUEST_READ = 10;
    /**
     * All media rows in cursor order, filled by load.
     */
    private final List<LocalMedia> mMedia = new ArrayList<>();
    /**
     * Checked items in tap order; it is an ArrayList because putParcelableArrayList requires one.
     */
    private final ArrayList<LocalMedia> mChecked = new ArrayList<>();
    private BaseAdapter mAdapter;
    private TextView mSend;
    private CheckBox mOrigin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alsalio_activity_photo_selector);
        mSend = findViewById(R.id.alsalio_photo_send);
        mOrigin = findViewById(R.id.alsalio_photo_origin);
        GridView grid = findViewById(R.id.alsalio_photo_grid);
        mAdapter = new MediaAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalMedia media = mMedia.get(position);
                // Toggle: remove returns false when the item is absent, and the item is then
                // added. LocalMedia does not override equals, so this matches the same instance;
                // it works because both lists hold the objects from mMedia.
                if (!mChecked.remove(media)) {
                    mChecked.add(media);
                }
                mAdapter.notifyDataSetChanged();
                mSend.setText(getString(R.string.alsalio_photo_send, mChecked.size()));
            }
        });
        // The label starts at zero; the string resource takes the count as its argument.
        mSend.setText(getString(R.string.alsalio_photo_send, 0));
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("alsalio_send_photo", mChecked);
                bundle.putBoolean("alsalio_send_is_origin", mOrigin.isChecked());
                setResult(RESULT_OK, new Intent().putExtra("alsalio_send_bundle", bundle));
                finish();
            }
        });
        // From Android 13 the storage permission no longer covers media, so image and video reads
        // are requested separately.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // When everything is already granted, the listener runs right here inside onCreate and
        // load follows immediately.
        XPermissionUtils.requestPermissions(this, REQUEST_READ, permissions, new XPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                load();
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                // Any denial, a permanent one included, closes the picker without setting a
                // result.
                Toast.makeText(PhotoSelectorActivity.this, R.string.photo_denied, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void load() {
        // Column order matters: index 0 is the file path and index 1 the MIME type, as the loop
        // reads them.
        String[] columns = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE};
        // Two placeholders bound to the image and video media types, so audio and other files are
        // left out.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), columns,
                selection, args, MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            // A null cursor skips the loop; an exception is only logged and keeps the rows read so
            // far.
            while (cursor != null && cursor.moveToNext()) {
                mMedia.add(new LocalMedia(cursor.getString(0), cursor.getString(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a failure as well, so the grid shows whatever rows were collected.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what delivers the answer to the listener registered in onCreate.
        XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMedia.size();
        }

        @Override
        public Object getItem(int position) {
            return mMedia.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; the image, the video badge and the check are all reset
            // below, so no cell keeps the previous item's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(PhotoSelectorActivity.this).inflate(R.layout.alsalio_item_photo, parent, false);
            }
            LocalMedia media = mMedia.get(position);
            AlsaLioUtil.loadInto(PhotoSelectorActivity.this, media.getPath(), R.drawable.alsalio_defualt_default,
                    R.drawable.alsalio_defualt_default, (ImageView) convertView.findViewById(R.id.alsalio_photo_image));
            // The video badge shows only when isPictureType maps the MIME type to 2.
            convertView.findViewById(R.id.alsalio_photo_video).setVisibility(
                    AlsaLioUtil.isPictureType(media.getPictureType()) == 2 ? View.VISIBLE : View.GONE);
            ((CheckBox) convertView.findViewById(R.id.alsalio_photo_check)).setChecked(mChecked.contains(media));
            return convertView;
        }
    }
}
