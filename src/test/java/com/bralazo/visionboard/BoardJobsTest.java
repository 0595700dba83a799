/*
 * Drives MainActivity's board through its own buttons. Each frame button opens a list of two
 * items. Picking an item from frame 1 paints the board background and closes the list, while
 * frames 2 to 8 each add one sticker on top. The guide opens a dialog showing the bundled guide
 * page. Save hides the editing handles and panels, then captures the board. Each frame's mapping
 * is checked by comparing pixels against the centre pixel of magazine/<n>/1.png.
 */
package com.bralazo.visionboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Frames and stickers from the library, the guide, finishing the board, and the frame-folder mapping. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardJobsTest {
    private MainActivity main;
    private ViewGroup root;
    private RecyclerView list;

    @Before
    public void start() {
        // Resets shared statics, so a label or bitmap left by another test cannot affect this one.
        AppGlobals.photoLabel = "PHOTO";
        AppGlobals.resultBitmap = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = main.findViewById(R.id.root);
        list = main.findViewById(R.id.recycleView);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Renders the board's current view tree at its laid-out size, for comparison with the colours
     * and captures under test.
     */
    private Bitmap board() {
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        return b;
    }

    private static int middle(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private int colourOf(int folder) {
        return middle(AppGlobals.loadAssetBitmap(main, "magazine/" + folder + "/1.png"));
    }

    /** Taps frame button n, then the list's first item; returns the board's top child. */
    private View pick(int n) {
        // Looks up btnframe<n> by name at runtime, so the loop reaches all eight buttons. An
        // unknown name gives id 0, and findViewById would then return null.
        main.findViewById(main.getResources().getIdentifier("btnframe" + n, "id", main.getPackageName())).performClick();
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Expects exactly two rows bound in the list for every frame.
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();
        idle();
        return root.getChildAt(root.getChildCount() - 1);
    }

    private static int stickerColour(View sticker) {
        return middle(((BitmapDrawable) ((ImageView) sticker.findViewById(R.id.layout_customimg_img_src)).getDrawable()).getBitmap());
    }

    @Test
    public void frame1ItemsBecomeBackgroundAndEachOtherFrameAddsItsOwnItemsAsStickers() {
        for (int n = 1; n <= 8; n++) {
            int children = root.getChildCount();
            View top = pick(n);
            // Frame 1 changes the board itself, so the child count stays the same; every other
            // frame adds one view on top.
            assertEquals(n == 1 ? children : children + 1, root.getChildCount());
            if (n == 1) assertEquals(View.INVISIBLE, list.getVisibility());
            // For frame 1, pixel (2,2) of the rendered board must match the asset, which holds
            // only while nothing covers that corner.
            assertEquals(colourOf(n), n == 1 ? board().getPixel(2, 2) : stickerColour(top));
        }
    }

    @Test
    public void guideShowsGuidePageAndCloseDismissesIt() {
        main.findViewById(R.id.btnGuide).performClick();
        idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // The WebView is shadowed, so the test reads the last loaded URL rather than any rendered
        // page content.
        assertEquals("file:///android_asset/guide.html", shadowOf((WebView) guide.findViewById(R.id.wv)).getLastLoadedUrl());
        guide.findViewById(R.id.btnClose).performClick();
        idle();
        assertFalse(guide.isShowing());
        // After close, no fragment tagged "Guide" remains, so the dialog was removed and not
        // merely hidden.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Guide"));
    }

    @Test
    public void saveHidesHandlesAndPanelsAndOpensSaveScreenWithBoardCapture() {
        // Adding text and opening the photo panel puts a sticker handle and a panel on screen, so
        // save has something to hide.
        main.findViewById(R.id.btnAddText).performClick();
        main.findViewById(R.id.btnPhoto).performClick();
        idle();
        TextStickerView text = (TextStickerView) root.getChildAt(root.getChildCount() - 2);
        View menu = text.findViewById(R.id.layout_customimg_img_menu);
        assertTrue(menu.isShown());

        main.findViewById(R.id.btnSave).performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertNull(text.findViewById(R.id.layout_customimg_rl_text).getBackground());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.relativeLayoutPhoto).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(SaveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // sameAs compares pixels. The capture stored at save time must equal a fresh render made
        // after the handles, background and panels were hidden.
        assertTrue(board().sameAs(AppGlobals.resultBitmap));
    }
}
