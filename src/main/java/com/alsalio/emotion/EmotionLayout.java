/*
 * Inflates its layout into itself and wires two grids that the tab buttons show one at a time. The
 * emoji grid's adapter is backed by the EMOJI array. The sticker grid shares mStickers with the
 * inner StickerAdapter, and loadStickers refills that list from disk. The EditText and the
 * listener are optional, can be attached at any time, and are checked at the moment of each tap.
 */
package com.alsalio.emotion;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsalio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emotion panel: an emoji grid (a tap types the emoji into the attached input at its cursor)
 * and a sticker tab with the stickers LQREmotionKit copied (a tap reports the sticker's file).
 */
public class EmotionLayout extends LinearLayout {
    private static final String[] EMOJI = {"😀", "😁", "😂", "😊", "😍", "😘", "😜", "😎", "😭", "😡",
            "😱", "👍", "👎", "👏", "🙏", "💪", "🌹", "❤", "🎉", "☕"};
    private final GridView mEmojiGrid;
    private final GridView mStickerGrid;
    private final View mAddView;
    private final View mSettingView;
    private final List<File> mStickers = new ArrayList<>();
    private EditText mEditText;
    private IEmotionSelectedListener mListener;

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.alsalio_emotion_layout, this);
        mEmojiGrid = findViewById(R.id.alsalio_emotion_emoji_grid);
        mStickerGrid = findViewById(R.id.alsalio_emotion_sticker_grid);
        mAddView = findViewById(R.id.alsalio_emotion_add);
        mSettingView = findViewById(R.id.alsalio_emotion_setting);
        // The adapter wraps EMOJI itself, so a tapped position indexes EMOJI directly.
        mEmojiGrid.setAdapter(new ArrayAdapter<>(context, R.layout.alsalio_item_emoji, Arrays.asList(EMOJI)));
        mEmojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insert(EMOJI[position]);
            }
        });
        mStickerGrid.setAdapter(new StickerAdapter());
        mStickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mStickers holds the sorted sticker files of all categories in one list, so a
                // grid position matches its index.
                File sticker = mStickers.get(position);
                if (mListener != null) {
                    // The category is the name of the sticker's folder, and the sticker name is
                    // its file name with the extension.
                    mListener.onStickerSelected(sticker.getParentFile().getName(), sticker.getName(), sticker.getAbsolutePath());
                }
            }
        });
        findViewById(R.id.alsalio_emotion_tab_emoji).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmojiGrid.setVisibility(VISIBLE);
                mStickerGrid.setVisibility(GONE);
            }
        });
        findViewById(R.id.alsalio_emotion_tab_sticker).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stickers are reread from disk on every tap of this tab, which picks up files
                // added since the last load.
                loadStickers();
                mEmojiGrid.setVisibility(GONE);
                mStickerGrid.setVisibility(VISIBLE);
            }
        });
    }

    private void insert(String emoji) {
        if (mEditText != null) {
            Editable text = mEditText.getText();
            // With no selection, getSelectionStart gives -1, which is clamped to 0 so the emoji
            // goes at the start. With the cursor at 5 in hello, start and end are both 5 and the
            // emoji is appended; with 1 to 3 selected, those characters are replaced.
            int start = Math.max(0, mEditText.getSelectionStart());
            // end never precedes start, so replace always gets an ordered range.
            int end = Math.max(start, mEditText.getSelectionEnd());
            text.replace(start, end, emoji);
        }
        // The listener hears about the emoji even when no input is attached.
        if (mListener != null) {
            mListener.onEmojiSelected(emoji);
        }
    }

    private void loadStickers() {
        mStickers.clear();
        String root = LQREmotionKit.getEmotionPath();
        // Until LQREmotionKit.init has set a path, or when the folder cannot be listed, the
        // sticker list stays empty.
        File[] categories = root == null ? null : new File(root).listFiles();
        if (categories != null) {
            Arrays.sort(categories);
            // Categories and files are sorted, so the order stays the same between loads; an entry
            // that is not a directory lists as null and is skipped.
            for (File category : categories) {
                File[] files = category.listFiles();
                if (files != null) {
                    Arrays.sort(files);
                    mStickers.addAll(Arrays.asList(files));
                }
            }
        }
        ((BaseAdapter) mStickerGrid.getAdapter()).notifyDataSetChanged();
    }

    public void attachEditText(EditText editText) {
        mEditText = editText;
    }

    public void setEmotionSelectedListener(IEmotionSelectedListener listener) {
        mListener = listener;
    }

    public void setEmotionAddVisiable(boolean visible) {
        mAddView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEmotionSettingVisiable(boolean visible) {
        mSettingView.setVisibility(visible ? VISIBLE : GONE);
    }

    private class StickerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mStickers.size();
        }

        @Override
        public Object getItem(int position) {
            return mStickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, and the bitmap is decoded from its file on every bind.
            ImageView view = convertView != null ? (ImageView) convertView
                    : (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.alsalio_item_sticker, parent, false);
            view.setImageBitmap(BitmapFactory.decodeFile(mStickers.get(position).getAbsolutePath()));
            return view;
        }
    }
}
