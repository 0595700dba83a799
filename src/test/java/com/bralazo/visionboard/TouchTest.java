/*
 * Robolectric tests that load a 200x100 photo as the current sticker and then feed hand-built
 * MotionEvents to the board or to the sticker. They check that a one-finger drag translates the
 * sticker, that two fingers scale and rotate it within limits, that a tap toggles its menu button
 * and border, and that releasing it makes it current. The static event and drag helpers are shared
 * with TextStickerJobsTest.
 */
package com.bralazo.visionboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Touches on a photo sticker, given to the board as the screen gives them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchTest {
    private MainActivity activity;
    private RelativeLayout board;
    private StickerItemView sticker;

    static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now, with no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Two pointers (ids 0 and 1) at the given places. */
    static MotionEvent event(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The ids are set equal to the pointer indexes, so index 1 in the action codes below
        // refers to pointer id 1.
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        // Two pointers, with no meta or button state, precision 1, and zero for device, edge
        // flags, source and flags.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Down at (60,50), a horizontal move of dx and up, sent straight to the view; dx 0 makes this
     * a tap. The trailing idle lets posted work finish.
     */
    static void drag(View view, float dx) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 60, 50));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60 + dx, 50));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 60 + dx, 50));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        board = (RelativeLayout) activity.findViewById(R.id.root);
        activity.loadPhoto(PhotoJobsTest.photo(200, 100));
        // The sticker is read from currentView right after loadPhoto, which makes the new photo
        // current.
        sticker = activity.currentView;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Spreads or turns two fingers on the board, from (60,50)-(100,50) to the given places, as long as a hand takes. */
    private void pinch(float x0, float y0, float x1, float y1) {
        board.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 60, 50));
        // The second finger lands at (100,50); its pointer index is packed into the action above
        // ACTION_POINTER_INDEX_SHIFT.
        board.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 50, 100, 50));
        // Advances the looper clock by 400 ms between the second finger going down and the move,
        // so the gesture is not instantaneous.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        board.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x0, y0, x1, y1));
        board.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x1, y1));
        board.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x0, y0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragPinchAndTwistMoveScaleAndRotateTheSticker() {
        board.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 60, 50));
        board.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 90, 70));
        board.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 90, 70));
        // The translation equals the finger's travel: (60,50) to (90,70) gives (30,20).
        assertEquals(30f, sticker.getTranslationX(), 0.01f);
        assertEquals(20f, sticker.getTranslationY(), 0.01f);

        sticker.setTranslationX(0);
        sticker.setTranslationY(0);
        View menu = sticker.findViewById(R.id.layout_customimg_img_menu);
        int menuShown = menu.getVisibility();
        // The fingers start 40 apart and end 80 apart on the same horizontal line, so the scale is
        // 80/40 = 2 and the rotation stays 0.
        pinch(40, 50, 120, 50);
        assertEquals(2f, sticker.getScaleX(), 0.01f);
        assertEquals(0f, sticker.getRotation(), 0.01f);
        assertEquals(menuShown, menu.getVisibility());

        sticker.setScaleX(1);
        sticker.setScaleY(1);
        // The fingers stay 40 apart, so the scale remains 1. Their line turns from horizontal to
        // vertical with y pointing down, so the rotation is 90 degrees.
        pinch(80, 30, 80, 70);
        assertEquals(90f, sticker.getRotation(), 0.5f);
        assertEquals(1f, sticker.getScaleX(), 0.01f);
    }

    @Test
    public void scaleStaysWithinItsLimits() {
        // A spread of 400/40 = 10 is capped at 6. A pinch of 2/40 = 0.05 is raised to 0.1. The
        // scale is reset in between so the second pinch starts from 1.
        pinch(-100, 50, 300, 50);
        assertEquals(6f, sticker.getScaleX(), 0.01f);
        sticker.setScaleX(1);
        sticker.setScaleY(1);
        pinch(79, 50, 81, 50);
        assertEquals(0.1f, sticker.getScaleX(), 0.01f);
    }

    @Test
    public void shortTapTogglesMenuButtonAndBorder() {
        View menu = sticker.findViewById(R.id.layout_customimg_img_menu);
        View border = sticker.findViewById(R.id.layout_customimg_rl_text);
        // Starting from the state after loading, the first tap hides the menu button and removes
        // the border background; the second tap brings both back.
        drag(sticker, 0);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertNull(border.getBackground());
        drag(sticker, 0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(true, border.getBackground() != null);
    }

    @Test
    public void releasingAPhotoStickerMakesItCurrent() throws Exception {
        // Loading a second photo makes that photo current. This way the assertion shows it is the
        // release of the first sticker that sets currentView back.
        activity.loadPhoto(PhotoJobsTest.photo(40, 30));
        drag(sticker, 0);
        assertSame(sticker, activity.currentView);
    }
}
