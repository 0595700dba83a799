/*
 * Checks the editor's first screen. The board is visible, and the photo panel and frame list start
 * invisible. The toolbar and every effect button are shown, and the last child of the banner strip
 * is an AdView.
 */
package com.bralazo.visionboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void editorStartsWithBoardToolbarEffectsAndBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_photo).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.relativeLayoutPhoto).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.recycleView).getVisibility());
        int[] shown = {R.id.btnPhoto, R.id.btnAddText, R.id.btnGuide, R.id.btnSave,
                R.id.editor_btnOriginal, R.id.editor_btnGreyscale, R.id.editor_btnChannelMixBlue,
                R.id.editor_btnChannelMixGreen, R.id.editor_btnChannelMixRed, R.id.editor_btnEdge,
                R.id.editor_btnSharpen, R.id.editor_btnGlow};
        // isShown also needs every ancestor to be visible, so this fails if any containing bar
        // starts hidden.
        for (int id : shown) {
            assertTrue(activity.findViewById(id).isShown());
        }
        LinearLayout banner = (LinearLayout) activity.findViewById(R.id.advLayout);
        // Only the last child is checked, so other views may sit before the banner in advLayout.
        assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof AdView);
    }
}
