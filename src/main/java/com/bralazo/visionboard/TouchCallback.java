package com.bralazo.visionboard;

/**
 * Told by a sticker when a touch on it is released.
 */
public interface TouchCallback {
    void setCurrentView(StickerItemView view);

    void onTextViewSelected(TextStickerView view);
}
