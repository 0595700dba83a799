/*
 * Lists every file in the app's "fonts" asset folder in a two-column grid inside a focusable
 * popup. Each entry is labelled by its file name without extension and drawn in that typeface.
 * Tapping an entry loads the same asset as a typeface into the owning sticker's text paint,
 * rebuilds the sticker bitmap and dismisses the popup. The names are read once in the constructor,
 * before the adapter is attached.
 */
package com.bralazo.visionboard;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontPickerPopup extends PopupWindow {
    int selectedIndex = -1;
    private PopupWindow popup;
    Context context;
    TextStickerView owner;
    private View anchor;
    private RecyclerView fontList;
    private List<String> fontNames = new ArrayList<>();
    private FontAdapter adapter;

    /**
     * Reads the enclosing popup's fontNames list, so the list's contents at bind time decide what
     * each row shows.
     */
    class FontAdapter extends RecyclerView.Adapter {
        Context context;

        public FontAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getItemCount() {
            return fontNames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindFont((FontViewHolder) viewHolder, position);
        }

        /**
         * Each name must contain a dot. The label is cut at the last dot, so "my.font.ttf" shows
         * as "my.font"; with no dot, lastIndexOf gives -1 and substring(0, -1) throws.
         */
        public void bindFont(FontViewHolder fontViewHolder, final int position) {
            fontViewHolder.titleView.setText(fontNames.get(position).substring(0, fontNames.get(position).lastIndexOf(".")));
            // A Typeface is created from "fonts/" plus the listed name on every bind and again on
            // tap, matching the folder passed to list().
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontNames.get(position));
            fontViewHolder.titleView.setTypeface(font);
            fontViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    owner.textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontNames.get(position)));
                    owner.rebuildBitmap();
                    // Dismisses the inner popup, the one show() displays.
                    popup.dismiss();
                }
            });
        }

        public FontViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_item, parent, false);
            return new FontViewHolder(view);
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            View rootView;

            public FontViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.txtTitle);
                rootView = itemView;
            }
        }

    }

    public FontPickerPopup(View anchor, TextStickerView owner) {
        this.owner = owner;
        this.anchor = anchor;
        context = anchor.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.font_piker_layout, null);
        popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setContentView(layout);
        fontList = (RecyclerView) layout.findViewById(R.id.recycleView);
        // Two columns; setHasFixedSize tells the RecyclerView that item changes do not alter its
        // own size.
        fontList.setLayoutManager(new GridLayoutManager(context, 2));
        fontList.setHasFixedSize(true);
        adapter = new FontAdapter(context);
        // If listing the folder fails, the error is printed and the grid shows no entries.
        try {
            loadFontNames();
        } catch (IOException e) {
            e.printStackTrace();
        }

        fontList.setAdapter(adapter);

    }

    /**
     * Appends in the order the asset manager returns; names are not sorted or deduplicated, and a
     * second call would add each one again.
     */
    private void loadFontNames() throws IOException {
        String[] fontStrings = context.getAssets().list("fonts");
        for (int i = 0; i < fontStrings.length; i++) {
            fontNames.add(fontStrings[i]);
        }
    }

    public void show() {
        int[] location = new int[2];
        // Get the x, y location of the clicked view on screen
        anchor.getLocationOnScreen(location);

        // The PopupWindow is displayed in the centre of the anchor's window
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

}
