/*
 * A draggable, pinchable text sticker placed in a RelativeLayout. Its text is drawn line by line
 * into a bitmap shown by an ImageView, and rebuildBitmap must run after any change to text or
 * textPaint for that change to appear. The colour and font popups change textPaint directly and
 * then call it. A TransformTouchListener on the whole sticker moves, scales and rotates it and
 * toggles the menu button. The menu button opens TextViewActionDialog, whose action ids edit,
 * delete, raise, recolour or change the font.
 */
package com.bralazo.visionboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

public class TextStickerView extends RelativeLayout implements View.OnClickListener, TextViewActionDialog.TextActionListener, TouchReleaseListener, TransformTouchListener.VisibilityListener {

    Context context;
    private LinearLayout textContainer;
    private ImageView menuButton;
    public Paint textPaint = new TextPaint();
    public Rect textBounds = new Rect();
    public String text = "Text here";
    public int paddingPx;
    public int halfPadding;
    public int lineSpacing;
    private float textSize;
    private EditText editText;
    Bitmap textBitmap;
    public ImageView imageView;
    private RelativeLayout parentLayout;
    private TouchCallback touchCallback;

    /**
     * The layout passed in should be the one the sticker is added to, since delete removes it from
     * there.
     */
    public TextStickerView(Context context, RelativeLayout relativeLayout) {
        super(context);
        this.parentLayout = relativeLayout;
        this.context = context;
        // Sizes scale from 20 dp: at density 2.0, paddingPx = 40, halfPadding = 20, lineSpacing =
        // 10 and textSize = 68.
        paddingPx = dpToPx(20);
        halfPadding = paddingPx / 2;
        lineSpacing = halfPadding / 2;
        textSize = paddingPx * 1.7f;
        textPaint.setColor(Color.MAGENTA);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Filling and stroking with width 3 thickens each glyph beyond its plain fill.
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(3);

        // initViews must come first, since rebuildBitmap draws into the imageView it looks up.
        initViews(this.context);
        rebuildBitmap();
    }


    private void initViews(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.textview_item_layout, this, true);

        menuButton = (ImageView) findViewById(R.id.layout_customimg_img_menu);
        imageView = (ImageView) findViewById(R.id.layout_customimg_img_src);
        editText = (EditText) findViewById(R.id.editText);
        textContainer = (LinearLayout) findViewById(R.id.layout_customimg_rl_text);

        menuButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_layouttext_menu));
        textContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_menu_layout_border));

        // The menu button is the view the listener shows and hides on short taps and
        // counter-rotates so that it stays upright.
        TransformTouchListener transformTouchListener = new TransformTouchListener(menuButton);

        setOnTouchListener(transformTouchListener);

        transformTouchListener.setVisibilityListener(this);

        transformTouchListener.setReleaseListener(this);
        menuButton.setOnClickListener(this);
        invalidate();
    }

    public void hideControls() {
        textContainer.setBackgroundDrawable(null);
        menuButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAction(int actionId) {
        switch (actionId) {
            // Swaps the rendered image for the EditText, prefilled with the current text, and
            // forces the soft keyboard open; the editor listener is replaced on each edit.
            case 0: // edit text
                editText.setText(this.text);
                editText.setVisibility(View.VISIBLE);
                editText.setFocusable(true);
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();

                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // Only the Done action commits: the text is replaced, the bitmap rebuilt
                        // and the image shown again. Returning false leaves the editor's own
                        // handling of the action in place.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            text = editText.getText().toString();
                            rebuildBitmap();
                            editText.setVisibility(GONE);
                            imageView.setVisibility(VISIBLE);
                            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                        }
                        return false;
                    }
                });

                imageView.setVisibility(View.INVISIBLE);
                break;
            case 3: // pick colour
                new ColorPickerPopup(this, this).show();
                break;
            case 4: // pick font
                new FontPickerPopup(this, this).show();
                break;
            case 2: // bring to front
                bringToFront();
                break;
            case 1: // delete
                parentLayout.removeView(this);
                break;

        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // true arrives after the listener has hidden the menu button, so the border goes with it;
        // false restores both.
        textContainer.setBackgroundDrawable(isVisible ? null : getResources().getDrawable(R.drawable.item_menu_layout_border));
    }


    /**
     * Rounds half up: 20 dp at density 1.5 is 30.5, giving 30.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }


    public void rebuildBitmap() {
        // Frees the previous bitmap's pixel memory before a new one is made.
        if (textBitmap != null) {
            textBitmap.recycle();
            textBitmap = null;
        }
        // split drops trailing empty lines. Empty text, or text of line breaks alone, yields one
        // empty line and a padding-only bitmap.
        String[] lines = text.split("\n");
        if (lines.length == 0)
            lines = new String[]{""};
        // textBounds starts as the first line's box, measured from the baseline. Each later line
        // moves its right edge only when that line is wider, and adds its height plus lineSpacing
        // to the bottom.
        textPaint.getTextBounds(lines[0], 0, lines[0].length(), textBounds);

        Rect lineBounds = new Rect();
        for (int i = 1; i < lines.length; ++i) {
            textPaint.getTextBounds(lines[i], 0, lines[i].length(), lineBounds);
            if (lineBounds.width() > textBounds.width())
                textBounds.set(textBounds.left,
                        textBounds.top, lineBounds.right, textBounds.bottom);

            textBounds.bottom += lineBounds.height() + lineSpacing;
        }

        textBitmap = Bitmap.createBitmap(textBounds.width() + paddingPx, textBounds.height() + paddingPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        // Lines are drawn bottom-up. With the numbers above and halfPadding 20, the last line's
        // baseline is at y = 120 and the first line's at 120 - 50 = 70.
        int y = textBounds.height() + halfPadding;
        for (int i = lines.length; --i >= 0; ) {
            canvas.drawText(lines[i], halfPadding, y, textPaint);

            textPaint.getTextBounds(lines[i], 0, lines[i].length(), lineBounds);

            y -= (lineBounds.height() + lineSpacing);
        }
        imageView.setImageBitmap(textBitmap);
        imageView.invalidate();
    }


    @Override
    public void onRelease() {
        // The callback is optional; without one a release does nothing here.
        if (touchCallback != null)
            touchCallback.onTextViewSelected(this);
    }

    @Override
    public void onClick(View view) {
        // A new dialog is created on each tap of the menu button, and this sticker receives its
        // action id.
        TextViewActionDialog dialog = new TextViewActionDialog(view.getContext());
        dialog.setListener(this);
        dialog.show();
    }

    public void setTextFromInput(EditText input) throws UnsupportedEncodingException {
        this.text = input.getText().toString();
        rebuildBitmap();
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }
}
