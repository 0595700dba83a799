/*
 * A title-less dialog with three buttons for a sticker. Each click reports a code to the listener
 * (0 remove, 1 bring to front, 2 flip) and then closes the dialog. setListener must be called
 * before any button is tapped, because onClick calls the listener without a null check.
 */
package com.bralazo.visionboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class StickerActionDialog extends Dialog implements View.OnClickListener {
    private ActionListener listener;
    private LinearLayout removeButton;
    private LinearLayout bringToFrontButton;
    private LinearLayout flipButton;

    public interface ActionListener {
        void onAction(int action);
    }

    public StickerActionDialog(Context context) {
        super(context);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * The branches are independent ifs; dismiss runs after every click.
     */
    public void onClick(View v) {
        if (v == removeButton) {
            listener.onAction(0);
        }
        if (v == bringToFrontButton) {
            listener.onAction(1);
        }
        if (v == flipButton) {
            listener.onAction(2);
        }
        dismiss();
    }

    /**
     * Runs when setContentView in onCreate installs the layout, so the button fields are null
     * until the dialog is first shown.
     */
    public void onContentChanged() {
        super.onContentChanged();
        removeButton = (LinearLayout) findViewById(R.id.btnRemove);
        bringToFrontButton = (LinearLayout) findViewById(R.id.btnBringtoFront);
        flipButton = (LinearLayout) findViewById(R.id.btnVflip);
        removeButton.setOnClickListener(this);
        bringToFrontButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sticker_action);
    }
}
