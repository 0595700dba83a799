/*
 * A dialog fragment that shows the bundled guide page in a WebView, with a close button that
 * dismisses the dialog. onCreateView only inflates the layout, and onViewCreated then wires the
 * WebView and the button.
 */
package com.bralazo.visionboard;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

public class GuideFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_guide_fragment_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views exist only once inflation in onCreateView has finished, so both lookups happen
        // here and not earlier.
        super.onViewCreated(view, savedInstanceState);
        ((WebView) view.findViewById(R.id.wv)).loadUrl("file:///android_asset/guide.html");
        ((Button) view.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
