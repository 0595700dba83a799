package com.bralazo.visionboard;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class MediaScanner {
    /**
     * Asks the system's media scanner to index the file, so galleries list it.
     */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
