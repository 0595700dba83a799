/*
 * Shows a focusable popup holding a colour wheel linked to saturation/value, opacity, saturation
 * and value bars. Each colour change the picker reports recolours the owning sticker's text paint
 * and rebuilds its bitmap at once. The button only copies the current colour into
 * AppGlobals.savedColor and closes the popup.
 */
package com.bralazo.visionboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class ColorPickerPopup extends PopupWindow {
    private PopupWindow popup;
    Context context;
    TextStickerView owner;
    int pickedColor = Color.WHITE;
    private View anchor;

    public ColorPickerPopup(View anchor, TextStickerView owner) {
        this.owner = owner;
        this.anchor = anchor;
        context = anchor.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.color_picker_layout, null);
        // A separate PopupWindow holds the inflated layout, and show() displays this inner window.
        popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setContentView(layout);
        final ColorPicker picker = (ColorPicker) layout.findViewById(R.id.picker);
        SVBar svBar = (SVBar) layout.findViewById(R.id.svbar);
        OpacityBar opacityBar = (OpacityBar) layout.findViewById(R.id.opacitybar);
        SaturationBar saturationBar = (SaturationBar) layout.findViewById(R.id.saturationbar);
        ValueBar valueBar = (ValueBar) layout.findViewById(R.id.valuebar);
        Button btnGetColor = (Button) layout.findViewById(R.id.btnGetColor);
        btnGetColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The owner's paint already carries this colour from the change listener, so this
                // only records it for later reads of AppGlobals.savedColor.
                AppGlobals.savedColor = picker.getColor();
                popup.dismiss();
            }
        });
        // Links the bars to the wheel so that their adjustments feed into picker.getColor().
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);
        // Records the starting colour as the old centre colour; its display is switched off at the
        // end of the constructor.
        picker.setOldCenterColor(picker.getColor());
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Reads picker.getColor() rather than the callback argument. rebuildBitmap is
                // needed because changing the paint alone leaves the already drawn bitmap
                // unchanged.
                owner.textPaint.setColor(picker.getColor());
                owner.rebuildBitmap();
            }
        });
        // hide the old colour in the centre of the picker
        picker.setShowOldCenterColor(false);
    }


    public void show() {
        int[] location = new int[2];
        // Get the x, y location of the clicked view on screen
        anchor.getLocationOnScreen(location);

        // The PopupWindow is displayed in the centre of the anchor's window
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
