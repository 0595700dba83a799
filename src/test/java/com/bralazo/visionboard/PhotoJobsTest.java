/*
 * Exercises MainActivity's photo tools end to end with native graphics. A content provider
 * registered under the media authority answers path lookups for the gallery and the camera. A
 * generated PNG, blue with a red top-left quarter, makes orientation readable at known pixels.
 * AsyncTask work runs inline, so each click completes before the assertions. The tests cover
 * loading, panel and list toggling, rotate and flip, crop through CropActivity, fixed positioning,
 * the sticker menu, colour effects, and the sample-size and path helpers.
 */
package com.bralazo.visionboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The photo jobs (load, panels, rotate, flip, crop, fix, sticker menu, effects), driven through
 * MainActivity's own views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {
    /** Answers media queries as the device's media store does: the DATA column of one row. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so a test can change what the next query returns. setUp resets both fields
         * because statics outlive each test.
         */
        static String[] columns = {MediaStore.Images.Media.DATA};
        static String path;

        public boolean onCreate() { return true; }
        /**
         * A null path gives an empty cursor, and replaced columns give a cursor without DATA, so
         * one provider yields each lookup case the tests need.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (path != null) cursor.addRow(new Object[]{path});
            return cursor;
        }
        public String getType(Uri u) { return null; }
        /**
         * Stores nothing and hands back the given URI with id 9 appended, which the camera test
         * expects as the capture's output location.
         */
        public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "9"); }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static final int RED = Color.rgb(200, 50, 50);
    private MainActivity activity;
    private RelativeLayout board;

    @Before
    public void setUp() {
        MediaStoreProvider.columns = new String[]{MediaStore.Images.Media.DATA};
        MediaStoreProvider.path = null;
        // Makes AsyncTasks run synchronously on the caller. tearDown restores the default executor
        // so later tests are unaffected.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        board = (RelativeLayout) activity.findViewById(R.id.root);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /** A blue photo with a red top-left quarter, written as a PNG. */
    static String photo(int w, int h) throws Exception {
        // For photo(40, 30), pixels x 0..19 and y 0..14 are red and the rest are blue.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < w / 2; x++) {
            for (int y = 0; y < h / 2; y++) bitmap.setPixel(x, y, RED);
        }
        // The name depends only on the width, so two photos of equal width share one file in the
        // working directory, and the later write replaces the earlier.
        File file = new File("photo" + w + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static Bitmap shown(View sticker) {
        ImageView image = (ImageView) sticker.findViewById(R.id.layout_customimg_img_src);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Relies on the loaded photo being currentView once the looper is idle.
     */
    private StickerItemView load(int w, int h) throws Exception {
        activity.loadPhoto(photo(w, h));
        idle();
        return activity.currentView;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void galleryAndCameraLoadTheChosenPhotoAsCurrentSticker() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.path = photo(2000, 1200);
        int children = board.getChildCount();
        click(R.id.btnGallery);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(children + 1, board.getChildCount());
        Bitmap bitmap = shown(activity.currentView);
        // A 2000x1200 pick comes back smaller than full width but no smaller than 960x540, so the
        // gallery load decodes with a reduced sample size.
        assertTrue(bitmap.getWidth() >= 960 && bitmap.getHeight() >= 540 && bitmap.getWidth() < 2000);
        StickerItemView loaded = activity.currentView;
        assertSame(board, loaded.getParent());

        // An empty file cannot be decoded. The second pick must leave both the child count and the
        // current sticker unchanged.
        File text = new File("not-a-photo.png");
        new FileOutputStream(text).close();
        MediaStoreProvider.path = text.getAbsolutePath();
        click(R.id.btnGallery);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals(children + 1, board.getChildCount());
        assertSame(loaded, activity.currentView);

        // The camera writes into the entry it was given and returns no data.
        click(R.id.btnCamera);
        // EXTRA_OUTPUT is the URI that insert returned. The 40x30 photo shown afterwards therefore
        // comes from querying that URI, not from the result intent.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        assertEquals("content://media/external/images/media/9", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        MediaStoreProvider.path = photo(40, 30);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(children + 2, board.getChildCount());
        assertEquals(40, shown(activity.currentView).getWidth());
    }

    @Test
    public void pathimageExtraPutsThePhotoOnTheBoardAtStart() throws Exception {
        // The "pathimage" extra alone puts the photo on the board as the current sticker during
        // startup.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("pathimage", photo(40, 30));
        MainActivity started = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(40, shown(started.currentView).getWidth());
        assertSame(started.findViewById(R.id.root), started.currentView.getParent());
    }

    @Test
    public void photoPanelAndFrameListOpenAndClose() throws Exception {
        View panel = activity.findViewById(R.id.relativeLayoutPhoto);
        View list = activity.findViewById(R.id.recycleView);
        click(R.id.btnPhoto);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(R.id.btnPhoto);
        // The panel turns invisible only after delayed main-looper work, so the looper clock is
        // advanced by 2.1 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.INVISIBLE, panel.getVisibility());

        click(R.id.btnPhoto);
        click(R.id.ibhide);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.INVISIBLE, panel.getVisibility());

        click(R.id.btnPhoto);
        click(R.id.btnframe2);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A single touch-down on the board area closes both the panel and the frame list at once,
        // with no delay.
        activity.findViewById(R.id.content_photo).dispatchTouchEvent(TouchTest.event(0, 5, 5));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());

        StickerItemView sticker = load(40, 30);
        click(R.id.btnPhoto);
        click(R.id.btnframe3);
        // Dragging a sticker also closes both the panel and the frame list.
        TouchTest.drag(sticker, 5);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void rotateAndFlipTurnAndMirrorTheCurrentPhoto() throws Exception {
        StickerItemView sticker = load(40, 30);
        load(60, 20);
        // A zero-distance drag makes the first sticker current again, so rotate acts on it and not
        // on the later 60x20 photo.
        TouchTest.drag(sticker, 0);
        click(R.id.btnRotate);
        Bitmap turned = shown(sticker);
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // Turning the 40x30 photo gives 30x40, and the red corner lands at top right (29,0), which
        // is a clockwise turn.
        assertEquals(RED, turned.getPixel(29, 0));

        // Horizontal flip brings red back to the top left, with blue at the top right. Vertical
        // flip then moves red to the bottom left (0,39).
        click(R.id.btnHflip);
        assertEquals(RED, shown(sticker).getPixel(0, 0));
        assertEquals(Color.BLUE, shown(sticker).getPixel(29, 0));
        click(R.id.btnVflip);
        assertEquals(RED, shown(sticker).getPixel(0, 39));
        assertEquals(Color.BLUE, shown(sticker).getPixel(0, 0));
    }

    @Test
    public void cropShowsTheCroppedPartOfTheSticker() throws Exception {
        StickerItemView sticker = load(200, 100);
        click(R.id.btnCrop);
        // The bitmap handed to CropActivity is held before cropping, so the result can be compared
        // with it.
        Bitmap rendering = AppGlobals.sourceBitmap;
        Intent crop = shadowOf(activity).getNextStartedActivity();
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        idle();
        cropper.findViewById(R.id.btnCropDone).performClick();
        assertTrue(cropper.isFinishing());
        // CropActivity is built separately from the started intent, and its result is delivered by
        // hand. The sticker then shows the very bitmap that CropActivity stored in sourceBitmap.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        Bitmap cropped = shown(sticker);
        assertSame(AppGlobals.sourceBitmap, cropped);
        assertTrue(cropped.getWidth() < rendering.getWidth() && cropped.getHeight() < rendering.getHeight());
    }

    @Test
    public void fixedStickersNoLongerFollowTouches() throws Exception {
        StickerItemView first = load(40, 30);
        // The activity's button and a sticker's own btnfixpos both stop drags, leaving translation
        // at 0 after a 50-pixel drag. The sticker's button also hides its menu handle.
        activity.fixPositionButton.performClick();
        assertEquals("Photo is fixed position", ShadowToast.getTextOfLatestToast());
        TouchTest.drag(first, 50);
        assertEquals(0f, first.getTranslationX(), 0f);

        StickerItemView second = load(40, 30);
        second.findViewById(R.id.btnfixpos).performClick();
        assertEquals(View.INVISIBLE, second.findViewById(R.id.layout_customimg_img_menu).getVisibility());
        TouchTest.drag(second, 50);
        assertEquals(0f, second.getTranslationX(), 0f);
    }

    /**
     * Opens the sticker's menu dialog, taps one of its buttons, and lets queued work run.
     */
    private void menuAction(StickerItemView sticker, int button) {
        sticker.findViewById(R.id.layout_customimg_img_menu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle();
    }

    @Test
    public void stickerMenuRemovesBringsToFrontAndFlips() throws Exception {
        StickerItemView first = load(40, 30);
        StickerItemView second = load(40, 30);
        menuAction(first, R.id.btnBringtoFront);
        // Bring to front makes the sticker the board's last child, so it is drawn on top.
        assertSame(first, board.getChildAt(board.getChildCount() - 1));

        // After the menu's btnVflip, the red quarter sits at the top right and the top-left pixel
        // is blue.
        menuAction(second, R.id.btnVflip);
        Bitmap flipped = shown(second);
        assertEquals(RED, flipped.getPixel(flipped.getWidth() - 1, 0));
        assertEquals(Color.BLUE, flipped.getPixel(0, 0));

        menuAction(second, R.id.btnRemove);
        // indexOfChild returns -1 once the sticker has left the board.
        assertEquals(-1, board.indexOfChild(second));
    }

    private Bitmap effect(int button) {
        click(button);
        return shown(activity.currentView);
    }

    /**
     * Reads the button's fill colour, which tells the active effect button apart from the others.
     */
    private static int color(View button) {
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void effectsFilterTheCurrentPhotoWithoutStacking() throws Exception {
        load(8, 8);
        // On the 8x8 photo, (0,0) and (3,3) are red and (7,7) is blue.
        Bitmap grey = effect(R.id.editor_btnGreyscale);
        int g = grey.getPixel(0, 0);
        assertTrue(Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g));
        View greyButton = activity.findViewById(R.id.editor_btnGreyscale);
        View originalButton = activity.findViewById(R.id.editor_btnOriginal);
        assertNotEquals(color(greyButton), color(originalButton));

        // Each effect is compared with the unfiltered RED, not the previous effect's output, which
        // is how the test shows effects do not stack.
        int red = effect(R.id.editor_btnChannelMixRed).getPixel(0, 0);
        assertTrue(Color.red(red) > Color.red(RED));
        assertEquals(Color.green(RED), Color.green(red));
        assertTrue(Color.green(effect(R.id.editor_btnChannelMixGreen).getPixel(7, 7)) > 0);
        assertTrue(Color.blue(effect(R.id.editor_btnChannelMixBlue).getPixel(0, 0)) > Color.blue(RED));
        assertTrue(Color.red(effect(R.id.editor_btnGlow).getPixel(0, 0)) > Color.red(RED));
        // Edge detection turns the flat red corner pure black.
        assertEquals(Color.BLACK, effect(R.id.editor_btnEdge).getPixel(0, 0));
        int sharpened = effect(R.id.editor_btnSharpen).getPixel(3, 3);
        assertTrue(Color.red(sharpened) > Color.red(RED) && Color.blue(sharpened) < Color.blue(RED));

        // Original restores exact RED. Afterwards grey and glow share the unselected colour, while
        // the original button keeps a different one.
        assertEquals(RED, effect(R.id.editor_btnOriginal).getPixel(0, 0));
        assertEquals(color(greyButton), color(activity.findViewById(R.id.editor_btnGlow)));
        assertNotEquals(color(greyButton), color(originalButton));
    }

    @Test
    public void sampleSizeKeepsBothSidesAtTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 against 960x540 gives 4, decoding to 1000x750, since 8 would give 500x375,
        // below the request.
        assertEquals(4, MainActivity.calculateInSampleSize(options, 960, 540));
        options.outWidth = 2000;
        options.outHeight = 500;
        // 2000x500 is already shorter than 540, so there is no reduction and the result is 1.
        assertEquals(1, MainActivity.calculateInSampleSize(options, 960, 540));
        options.outWidth = 500;
        // 500x500 is below the request on both sides, and the result stays 1 rather than scaling
        // up.
        assertEquals(1, MainActivity.calculateInSampleSize(options, 960, 540));
        assertNull(MainActivity.rotateBitmap(null, 90));
    }

    @Test
    public void pathFromUriFailuresGiveAnEmptyPath() {
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Without the provider the query fails, with it registered there is no row, and with
        // another column there is no DATA. Each case gives an empty string.
        assertEquals("", activity.getPathFromUri(uri));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        assertEquals("", activity.getPathFromUri(uri));
        MediaStoreProvider.columns = new String[]{"other"};
        MediaStoreProvider.path = "/x.png";
        assertEquals("", activity.getPathFromUri(uri));
    }
}
