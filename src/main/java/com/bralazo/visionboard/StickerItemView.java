/*
 * A sticker placed on a parent RelativeLayout. It inflates an image with a menu button and a fix
 * button, and hands its own touches to a TransformTouchListener, which reports release and
 * visibility changes back to this view. The menu opens a StickerActionDialog whose codes remove,
 * reorder or flip the sticker. The fix button hides the controls and detaches touch handling,
 * which freezes the sticker in place. Only the five-argument constructor calls setupViews; the
 * two-argument one leaves every child view field null.
 */
package com.bralazo.visionboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class StickerItemView extends RelativeLayout implements View.OnClickListener, StickerActionDialog.ActionListener, TransformTouchListener.VisibilityListener, TouchReleaseListener {
    private Context context;
    private ImageView fixButton;
    private boolean fixVisible = false;
    private RelativeLayout parentLayout;
    private ImageView menuButton;
    /**
     * Lower bounds, in pixels, that resizeImage and setImageAssets compare against the drawable's
     * intrinsic size.
     */
    private int minHeight;
    private int minWidth;
    private ImageView sourceImage;
    private FrameLayout textFrame;
    private TouchCallback touchCallback;

    public StickerItemView(Context context, int minW, int minH, RelativeLayout parentLayout, boolean fixVisible) {
        this(context, null);
        this.parentLayout = parentLayout;
        this.minWidth = minW;
        this.minHeight = minH;
        this.fixVisible = fixVisible;
        setupViews(context);
    }

    public StickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example with 200x200 minimums: 800x600 becomes 210x210 (minimum + 10 each); 800x150 becomes
     * width 300 with height wrapped; 150x400 becomes width wrapped with height 300.
     */
    private void resizeImage(int width, int height) {
        LayoutParams params = (LayoutParams) sourceImage.getLayoutParams();
        if (width < minWidth || height < minHeight) {
            if (width >= minWidth && height < minHeight) {
                params.width = 300;
                params.height = LayoutParams.WRAP_CONTENT;
            } else {
                params.width = LayoutParams.WRAP_CONTENT;
                params.height = 300;
            }
        } else {
            params.width = width - (width - minWidth - 10);
            params.height = height - (height - minHeight - 10);
        }
        sourceImage.setLayoutParams(params);
    }

    private void setupViews(Context context) {
        this.context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sticker_item_layout, this, true);
        menuButton = (ImageView) findViewById(R.id.layout_customimg_img_menu);
        sourceImage = (ImageView) findViewById(R.id.layout_customimg_img_src);
        // Every image is given a minimum of 500x500 pixels, whatever its drawable size.
        sourceImage.setMinimumWidth(500);
        sourceImage.setMinimumHeight(500);
        fixButton = (ImageView) findViewById(R.id.btnfixpos);
        fixButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_fix));
        fixButton.setOnClickListener(this);
        textFrame = (FrameLayout) findViewById(R.id.layout_customimg_rl_text);
        if (fixVisible) {
            fixButton.setVisibility(VISIBLE);
        } else {
            fixButton.setVisibility(INVISIBLE);
        }
        Drawable drawable = getResources().getDrawable(R.drawable.ic_layouttext_menu);
        // The border starts on and then follows onVisibilityChanged: it is cleared when the
        // listener reports visible and restored when it reports not visible.
        Drawable border = getResources().getDrawable(R.drawable.item_menu_layout_border);
        menuButton.setImageDrawable(drawable);
        textFrame.setBackgroundDrawable(border);
        TransformTouchListener transformTouchListener = new TransformTouchListener(menuButton);
        setOnTouchListener(transformTouchListener);
        // Touch release and visibility changes come back to onRelease and onVisibilityChanged on
        // this view.
        transformTouchListener.setReleaseListener(this);
        transformTouchListener.setVisibilityListener(this);
        menuButton.setOnClickListener(this);
        invalidate();
    }

    public void disableTouch() {
        setOnTouchListener(null);
    }

    /**
     * The codes match StickerActionDialog's: 1 brings the sticker to the front, 2 flips it, and
     * any other value, including 0, removes it from parentLayout.
     */
    public void onAction(int action) {
        switch (action) {
            case 1:
                bringToFront();
                return;
            case 2:
                // Caching is switched on only long enough to snapshot the image as drawn; the
                // flipped copy then replaces the image.
                sourceImage.setDrawingCacheEnabled(true);
                Bitmap flippedBitmap = BitmapFlipper.flip(sourceImage.getDrawingCache(), 2);
                sourceImage.setDrawingCacheEnabled(false);
                sourceImage.setImageBitmap(flippedBitmap);
                return;
            default:
                parentLayout.removeView(this);
                return;
        }
    }

    public void onVisibilityChanged(boolean visible) {
        Drawable drawable = visible ? null : getResources().getDrawable(R.drawable.item_menu_layout_border);
        textFrame.setBackgroundDrawable(drawable);
    }

    /**
     * After this call the controls stay hidden until the view is set up again; nothing here shows
     * them again.
     */
    public void hideControls() {
        textFrame.setBackgroundDrawable(null);
        menuButton.setVisibility(View.INVISIBLE);
        fixButton.setVisibility(INVISIBLE);
    }

    /**
     * When a callback has been set, it is told this sticker is the current one after each touch
     * release.
     */
    public void onRelease() {
        if (touchCallback != null) {
            touchCallback.setCurrentView(this);
        }
    }

    /**
     * Unlike the flip in onAction, caching is left on here, and the view's cache bitmap is
     * returned.
     */
    public Bitmap getBitmap() {
        sourceImage.setDrawingCacheEnabled(true);
        return sourceImage.getDrawingCache();
    }

    /**
     * The fix button and the menu button are the only views that have this listener, so every
     * other click comes from the menu.
     */
    public void onClick(View view) {
        if (view == fixButton) {
            hideControls();
            setOnTouchListener(null);
            return;
        }
        StickerActionDialog dialog = new StickerActionDialog(context);
        dialog.setListener(this);
        dialog.show();
    }

    public void setImageAssets(int sourceId) {
        try {
            sourceImage.setImageResource(sourceId);
            // An image smaller than both minimums keeps its layout size; one that reaches either
            // minimum goes through resizeImage.
            if (sourceImage.getDrawable().getIntrinsicHeight() < minHeight && sourceImage.getDrawable().getIntrinsicWidth() < minWidth) {
                return;
            }
            resizeImage(sourceImage.getDrawable().getIntrinsicWidth(), sourceImage.getDrawable().getIntrinsicHeight());
        } catch (Exception e) {
        }
    }

    public void setImageBitmap(Bitmap image) {
        try {
            sourceImage.setImageBitmap(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored callback that onRelease notifies; it stays null unless set.
     */
    public void setTouchCallback(TouchCallback cb) {
        touchCallback = cb;
    }
}
