/*
 * Opens SaveActivity with the intent MainActivity starts from btnSave after a text sticker is
 * added. Save writes one timestamped PNG of the board into sdcard/LOA and passes it to the media
 * scanner. Share sends it through a chooser, the wallpaper receives the board bitmap, and crop
 * goes through CropActivity and back. A shadow records the wallpaper bitmap in place of the system
 * one, and a failed save can be retried.
 */
package com.bralazo.visionboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.*;

import com.google.android.gms.ads.AdView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;

/** The save screen as btnSave opens it, and the banners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SaveJobsTest.Wallpaper.class)
public class SaveJobsTest {
    /** The system wallpaper: Robolectric 4.18.1's own shadow fails to load on SDK 35 (it names an SDK 36 class). */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static, so the test can read the bitmap after setBitmap returns; start() clears it.
         */
        static Bitmap current;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            current = bitmap;
        }
    }

    /**
     * Relative to the working directory. start() deletes its files so each test counts only its
     * own saves.
     */
    private final File folder = new File("sdcard/LOA");
    private MainActivity main;

    @Before
    public void start() {
        AppGlobals.resultBitmap = null;
        Wallpaper.current = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (File old : saved()) old.delete();
    }

    /**
     * Also sets main, which bannerSitsInAdvLayoutOnBothScreens reads afterwards.
     */
    private SaveActivity openFromBoard() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnAddText).performClick();
        main.findViewById(R.id.btnSave).performClick();
        return Robolectric.buildActivity(SaveActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File[] saved() {
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    private static Bitmap decode(File png) {
        return BitmapFactory.decodeFile(png.getPath());
    }

    @Test
    public void saveScreenSavesOnceSharesSetsWallpaperCropsAndFinishes() throws Exception {
        SaveActivity save = openFromBoard();
        Bitmap board = AppGlobals.resultBitmap;
        click(save, R.id.btnSave);
        assertEquals(1, saved().length);
        File png = saved()[0];
        assertTrue(png.getName().matches("LOA_\\d{8}_\\d{6}\\.png"));
        Bitmap written = decode(png);
        // The PNG has the board capture's exact width and height.
        assertEquals(board.getWidth() + "x" + board.getHeight(), written.getWidth() + "x" + written.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.getAbsolutePath()));
        png.delete();
        // With the first file deleted, a second save writes nothing, so an unchanged image is
        // saved only once.
        click(save, R.id.btnSave);
        assertEquals(0, saved().length);

        click(save, R.id.btnShare);
        Intent chooser = shadowOf(save).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream's path ends with the file first saved, so share reuses that file
        // rather than saving again.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/" + png.getPath()));

        click(save, R.id.btnSetWallpaper);
        // assertSame shows that the wallpaper receives the board bitmap object itself.
        assertSame(board, Wallpaper.current);

        click(save, R.id.btnCrop);
        ShadowActivity.IntentForResult crop = shadowOf(save).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Done in CropActivity replaces resultBitmap, which shows that the save screen's crop
        // intent carries the "crop" extra.
        click(Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get(), R.id.btnCropDone);
        Bitmap cropped = AppGlobals.resultBitmap;
        assertTrue(cropped.getWidth() < board.getWidth());
        shadowOf(save).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertSame(cropped, ((BitmapDrawable) ((ImageView) save.findViewById(R.id.imageView)).getDrawable()).getBitmap());
        // After a crop, save writes again: one new file at the cropped width.
        click(save, R.id.btnSave);
        assertEquals(1, saved().length);
        assertEquals(cropped.getWidth(), decode(saved()[0]).getWidth());

        click(save, R.id.btnFinish);
        assertTrue(save.isFinishing());
    }

    @Test
    public void aFailedSaveIsReportedAndCanBeTriedAgain() throws Exception {
        SaveActivity save = openFromBoard();
        // Replacing the folder with a plain file makes the save fail and show the toast. Deleting
        // that file lets the retry write one PNG.
        folder.delete();
        assertTrue(folder.createNewFile());
        click(save, R.id.btnSave);
        assertEquals("Photo not saved", ShadowToast.getTextOfLatestToast());
        folder.delete();
        click(save, R.id.btnSave);
        assertEquals(1, saved().length);
    }

    @Test
    public void bannerSitsInAdvLayoutOnBothScreens() {
        SaveActivity save = openFromBoard();
        // main was set by openFromBoard, so both screens come from the same flow.
        for (Activity screen : new Activity[]{main, save}) {
            LinearLayout strip = screen.findViewById(R.id.advLayout);
            assertTrue(strip.getChildAt(strip.getChildCount() - 1) instanceof AdView);
        }
    }
}
