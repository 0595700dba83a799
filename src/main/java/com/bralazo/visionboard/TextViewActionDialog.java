/*
 * A title-less dialog with five text actions. Each click reports a code to the listener (0 edit, 1
 * remove, 2 bring to front, 3 color, 4 font) and then closes the dialog. These codes differ from
 * StickerActionDialog's, where remove is 0, so each listener must use its own dialog's numbering.
 * setListener must be called before any tap, because onClick calls the listener without a null
 * check.
 */
package com.bralazo.visionboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class TextViewActionDialog extends Dialog implements View.OnClickListener {
    private LinearLayout bringToFrontButton;
    private LinearLayout colorButton;
    private LinearLayout editButton;
    private TextActionListener listener;
    private LinearLayout removeButton;
    private LinearLayout fontButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_textview_action);
    }

    public TextViewActionDialog(Context context) {
        super(context);
    }

    public void setListener(TextActionListener listener) {
        this.listener = listener;
    }

    public void onClick(View view) {
        if (view == editButton) {
            listener.onAction(0);
        }
        if (view == removeButton) {
            listener.onAction(1);
        }
        if (view == bringToFrontButton) {
            listener.onAction(2);
        }
        if (view == colorButton) {
            listener.onAction(3);
        }
        if (view == fontButton) {
            listener.onAction(4);
        }
        // Every click dismisses the dialog, including one on a view that matches none of the
        // branches above.
        dismiss();
    }

    public interface TextActionListener {
        void onAction(int action);
    }

    /**
     * Called when setContentView installs the layout, so the button fields are null until onCreate
     * has run.
     */
    public void onContentChanged() {
        super.onContentChanged();
        removeButton = (LinearLayout) findViewById(R.id.btnRemove);
        bringToFrontButton = (LinearLayout) findViewById(R.id.btnBringtoFront);
        editButton = (LinearLayout) findViewById(R.id.btnEdit);
        colorButton = (LinearLayout) findViewById(R.id.btnColor);
        fontButton = (LinearLayout) findViewById(R.id.btnFont);
        removeButton.setOnClickListener(this);
        bringToFrontButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
    }
}
