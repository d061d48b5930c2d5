package com.alsalio.emotion;

/**
 * A tap in the emotion panel: an emoji, or a sticker with its category, name and file path.
 */
public interface IEmotionSelectedListener {
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath);
}
