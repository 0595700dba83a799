/*
 * Robolectric tests, rendered with native graphics, that add a text sticker with the board's
 * add-text button and then work it through its action menu, its bitmap layout, its touch callback
 * and the two action dialogs. The helpers chain together as follows. addText clicks the button and
 * takes the root's last child. menu opens the sticker's menu dialog, presses one of its buttons
 * and returns the newest popup. shown, holds and ink read back what the sticker's ImageView
 * displays. Every test starts from a freshly built activity.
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
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/** Adding a text sticker, its menu, and the rules under them: rebuildBitmap's line layout and the action dialogs' codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerJobsTest {
    private MainActivity main;
    private ViewGroup root;

    @Before
    public void start() {
        // savedColor is a static that outlives each activity, so it is reset before building a new
        // one. Without this, a colour stored by btnGetColor in an earlier test would carry over.
        AppGlobals.savedColor = Color.WHITE;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = main.findViewById(R.id.root);
    }

    /**
     * Runs the main looper's queued tasks, so work posted by a click has finished before anything
     * is asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Relies on the newly added sticker being appended as the root's last child.
     */
    private TextStickerView addText() {
        main.findViewById(R.id.btnAddText).performClick();
        idle();
        return (TextStickerView) root.getChildAt(root.getChildCount() - 1);
    }

    private static Bitmap shown(TextStickerView s) {
        return ((BitmapDrawable) s.imageView.getDrawable()).getBitmap();
    }

    /**
     * The returned popup is only meaningful for buttons that open one (colour and font); other
     * callers ignore it.
     */
    private PopupWindow menu(TextStickerView s, int button) {
        s.findViewById(R.id.layout_customimg_img_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
        return shadowOf(main.getApplication()).getLatestPopupWindow();
    }

    /**
     * Matches exact ARGB values, so anti-aliased edge pixels of a blended shade never count as a
     * hit.
     */
    private static boolean holds(Bitmap b, int colour) {
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == colour) return true;
        return false;
    }

    /** Box of the inked pixels in rows [top, bottom): {minX, maxX, minY, maxY}. */
    private static int[] ink(Bitmap b, int top, int bottom) {
        // Starting at MAX_VALUE and -1 means a band with no ink leaves minX greater than maxX.
        // Rows are scanned top-down, so maxY is simply the last inked row; for example, ink on
        // rows 3 and 7 gives minY 3 and maxY 7.
        int[] box = {Integer.MAX_VALUE, -1, Integer.MAX_VALUE, -1};
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (Color.alpha(b.getPixel(x, y)) != 0)
                    box = new int[]{Math.min(box[0], x), Math.max(box[1], x), Math.min(box[2], y), y};
        return box;
    }

    @Test
    public void addTextPutsTextHereStickerOnBoard() {
        TextStickerView s = addText();
        assertEquals("Text here", s.text);
        // The whole board is drawn into an offscreen bitmap of the root's size, so the check
        // covers what the board actually renders.
        Bitmap board = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(board));
        assertTrue(holds(board, Color.MAGENTA));
    }

    @Test
    public void textMenuEditsRecoloursChangesFontBringsToFrontAndRemoves() {
        TextStickerView s = addText();
        // The one-line height is kept so the two-line edit below can be shown to grow the bitmap.
        int oneLine = shown(s).getHeight();
        menu(s, R.id.btnEdit);
        EditText edit = s.findViewById(R.id.editText);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("Line one\nLine two");
        // Sending DONE is what commits the edit: it stores the text, rebuilds a taller bitmap and
        // shows the image again.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Line one\nLine two", s.text);
        assertTrue(shown(s).getHeight() > oneLine);
        assertEquals(View.VISIBLE, s.imageView.getVisibility());

        View colours = menu(s, R.id.btnColor).getContentView();
        ColorPicker picker = colours.findViewById(R.id.picker);
        picker.setColor(Color.BLUE);
        // The picker recolours the sticker as soon as setColor is called, before btnGetColor is
        // pressed. The check compares against picker.getColor() so it holds whatever exact colour
        // the picker reports.
        assertTrue(holds(shown(s), picker.getColor()));
        assertFalse(holds(shown(s), Color.MAGENTA));
        colours.findViewById(R.id.btnGetColor).performClick();
        assertEquals(picker.getColor(), AppGlobals.savedColor);

        // The width before the font change; switching to the first font must change it.
        int width = shown(s).getWidth();
        RecyclerView list = menu(s, R.id.btnFont).getContentView().findViewById(R.id.recycleView);
        assertEquals(2, list.getChildCount());
        assertEquals("DejaVuSansMono DejaVuSerif",
                ((TextView) list.getChildAt(0)).getText() + " " + ((TextView) list.getChildAt(1)).getText());
        list.getChildAt(0).performClick();
        assertNotEquals(width, shown(s).getWidth());

        // A second sticker sits on top, so bringing s to the front has to move it above another
        // view. Removing s must then leave that other view in place.
        TextStickerView other = addText();
        menu(s, R.id.btnBringtoFront);
        assertSame(s, root.getChildAt(root.getChildCount() - 1));
        menu(s, R.id.btnRemove);
        assertEquals(-1, root.indexOfChild(s));
        assertNotEquals(-1, root.indexOfChild(other));
    }

    /**
     * Sets the text directly and rebuilds. It returns "WxH" so a single comparison checks both
     * sides at once.
     */
    private static String size(TextStickerView s, String text) {
        s.text = text;
        s.rebuildBitmap();
        return shown(s).getWidth() + "x" + shown(s).getHeight();
    }

    @Test
    public void rebuildBitmapStacksLinesTopDownTracksWidestLineAndPadsEachSide() {
        TextStickerView s = addText();
        // Empty text yields a bitmap of padding alone on both axes. Trailing newlines add no empty
        // line: "\n" matches "" and "Wi\n" matches "Wi".
        assertEquals(s.paddingPx + "x" + s.paddingPx, size(s, ""));
        assertEquals(size(s, ""), size(s, "\n"));
        assertEquals(size(s, "Wi"), size(s, "Wi\n"));

        Rect narrow = new Rect(), wide = new Rect();
        s.textPaint.getTextBounds("i", 0, 1, narrow);
        s.textPaint.getTextBounds("WWWWWW", 0, 6, wide);
        s.text = "i\nWWWWWW";
        s.rebuildBitmap();
        Bitmap b = shown(s);
        // The height is each line's bound height, plus one lineSpacing between the two lines, plus
        // paddingPx in total. For example, bounds of 20 and 18 with spacing 8 and padding 16 give
        // 62.
        assertEquals(narrow.height() + wide.height() + s.lineSpacing + s.paddingPx, b.getHeight());
        // The split row falls in the middle of the gap between the lines (top half-padding, first
        // line, half the spacing), so each band holds exactly one line's ink.
        int split = s.halfPadding + narrow.height() + s.lineSpacing / 2;
        int[] top = ink(b, 0, split), bottom = ink(b, split, b.getHeight());
        // The "i" band must be far narrower than the wide line, while the "WWWWWW" band spans its
        // full bound width within 2 px. The last check keeps at least 2 px of un-inked margin at
        // the top, left, right and bottom.
        assertTrue(top[1] - top[0] < wide.width() / 3);
        assertTrue(bottom[1] - bottom[0] >= wide.width() - 2);
        assertTrue(top[2] >= 2 && bottom[0] >= 2 && bottom[1] < b.getWidth() - 2 && bottom[3] < b.getHeight() - 2);
    }

    @Test
    public void releasedTextStickerReportsToItsCallback() {
        TextStickerView s = addText();
        List<TextStickerView> got = new ArrayList<>();
        s.setTouchCallback(new TouchCallback() {
            public void setCurrentView(StickerItemView view) {}
            public void onTextViewSelected(TextStickerView view) { got.add(view); }
        });
        // A drag with dx 0 is a tap; releasing it must report the sticker exactly once to
        // onTextViewSelected.
        TouchTest.drag(s, 0);
        assertEquals(Arrays.asList(s), got);
        // With the activity itself as the callback, releasing a text sticker must leave its
        // currentView null.
        s.setTouchCallback(main);
        TouchTest.drag(s, 0);
        assertNull(main.currentView);
    }

    /**
     * Shows the dialog and presses one button. Exactly one code must arrive and the dialog must
     * close; the list is then cleared for the next round.
     */
    private static void press(Dialog dialog, List<Integer> got, int button, int code) {
        dialog.show();
        dialog.findViewById(button).performClick();
        assertEquals(Arrays.asList(code), got);
        assertFalse(dialog.isShowing());
        got.clear();
    }

    @Test
    public void actionDialogsSendTheirOwnCodesAndClose() {
        List<Integer> got = new ArrayList<>();
        // Array order is the expected code: btnEdit sends 0 and btnFont sends 4. The photo dialog
        // numbers its own buttons, so btnRemove sends 1 here but 0 there.
        int[] text = {R.id.btnEdit, R.id.btnRemove, R.id.btnBringtoFront, R.id.btnColor, R.id.btnFont};
        for (int code = 0; code < text.length; code++) {
            TextViewActionDialog dialog = new TextViewActionDialog(main);
            dialog.setListener(got::add);
            press(dialog, got, text[code], code);
        }
        int[] photo = {R.id.btnRemove, R.id.btnBringtoFront, R.id.btnVflip};
        for (int code = 0; code < photo.length; code++) {
            StickerActionDialog dialog = new StickerActionDialog(main);
            dialog.setListener(got::add);
            press(dialog, got, photo[code], code);
        }
    }
}
