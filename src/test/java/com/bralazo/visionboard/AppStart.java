/*
 * Builds MainActivity through Robolectric's full create, start and resume cycle, draws its
 * window's decor view into an ARGB bitmap with native graphics, and writes that bitmap out as a
 * PNG at full quality. It asserts nothing; its only product is the image and the printed path.
 */
package com.bralazo.visionboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does and writes its screen to screenshots/MainActivity.png
 * under target/ ("mvn -q test -Dtest=AppStart"; plain "mvn test" skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is non-zero only once setup() has
        // measured it; createBitmap rejects a zero side.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the process working directory, one level up, and mkdirs creates
        // the folder when it is missing.
        File out = new File("../screenshots/MainActivity.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out.getCanonicalPath());
    }
}
