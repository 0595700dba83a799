/*
 * Shows the edited image held in AppGlobals.resultBitmap and offers crop, save, share,
 * set-as-wallpaper and finish. isSaved and imagePath are shared state. saveImage sets both, and
 * the share and wallpaper tasks call saveImage only while isSaved is false, so they reuse a file
 * that was saved before or passed in through the launching intent. Returning from CropActivity
 * clears isSaved, so the next action writes a new file. Each action runs as an AsyncTask: a
 * progress dialog appears in onPreExecute, the file work runs in doInBackground, and the UI result
 * comes in onPostExecute.
 */
package com.bralazo.visionboard;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class SaveActivity extends AppCompatActivity implements View.OnClickListener {
    Button cropButton;
    Button saveButton;
    Button shareButton;
    Button finishButton;
    ImageView previewView;
    private Button wallpaperButton;
    private InterstitialAd interstitialAd;
    /**
     * Relative path of the last saved PNG, used to build the share URI; it comes from saveImage or
     * from the "path" extra.
     */
    private String imagePath;
    /**
     * Request code that onActivityResult matches to recognise the return from CropActivity.
     */
    private int cropRequestCode = 150;
    /**
     * True once the current image exists on disk; it gates every call to saveImage except the one
     * in SaveTask.
     */
    public boolean isSaved = false;
    int targetWidth;
    int targetHeight;

    public SaveActivity() {
        targetWidth = 540;
        targetHeight = 960;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        AppGlobals.addBannerAd((LinearLayout) findViewById(R.id.advLayout));
        interstitialAd = AppGlobals.createInterstitialAd(this);
        previewView = (ImageView) findViewById(R.id.imageView);
        // The preview shows the shared bitmap directly, and onActivityResult sets it again after a
        // crop.
        previewView.setImageBitmap(AppGlobals.resultBitmap);
        saveButton = (Button) findViewById(R.id.btnSave);
        cropButton = (Button) findViewById(R.id.btnCrop);
        shareButton = (Button) findViewById(R.id.btnShare);
        finishButton = (Button) findViewById(R.id.btnFinish);
        wallpaperButton = (Button) findViewById(R.id.btnSetWallpaper);
        wallpaperButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Any extras bundle marks the image as saved; imagePath takes the "path" extra, which is
        // null when that key is absent.
        if (getIntent().getExtras() != null) {
            imagePath = getIntent().getStringExtra("path");
            isSaved = true;
        }
    }

    private void saveImage() throws IOException {
        // The name has one-second resolution, and FileOutputStream replaces an existing file, so
        // two saves within the same second end up as one file.
        String imageFileName = "LOA_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File folder = new File("sdcard/LOA/");
        if (!folder.exists()) {
            // mkdir creates only the LOA level, and its result is not checked; if the folder is
            // missing afterwards, the FileOutputStream below throws.
            folder.mkdir();
        }
        imagePath = "sdcard/LOA/" + imageFileName + ".png";
        FileOutputStream fileOutputStream = new FileOutputStream(imagePath);
        // PNG is lossless, so Android ignores the quality argument of 100.
        AppGlobals.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        fileOutputStream.flush();
        fileOutputStream.close();
        MediaScanner.scanFile(this, new File(imagePath));
        // Any IOException above propagates to the calling task before this line, so a failed write
        // leaves isSaved false.
        isSaved = true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the crop request, whatever its resultCode, clears isSaved and reloads
        // the preview from AppGlobals.resultBitmap.
        if (requestCode == cropRequestCode) {
            isSaved = false;
            previewView.setImageBitmap(AppGlobals.resultBitmap);
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btnSetWallpaper) {
            new WallpaperTask().execute();
            return;
        }
        if (view.getId() == R.id.btnFinish) {
            finish();
            Random random = new Random();
            // nextInt(10) > 6 holds for 7, 8 and 9, so the interstitial shows on about 3 finishes
            // in 10.
            if (random.nextInt(10) > 6) {
                interstitialAd.show();
            }
            return;
        }
        switch (view.getId()) {
            case R.id.btnCrop:
                Intent intent = new Intent(this, CropActivity.class);
                intent.putExtra("crop", "crop");
                startActivityForResult(intent, cropRequestCode);
                return;
            case R.id.btnSave:
                // isSaved flips only once the file is written, so taps made while a save is still
                // running start another SaveTask.
                if (!isSaved) {
                    new SaveTask().execute();
                    return;
                }
                return;
            case R.id.btnShare:
                new ShareTask().execute();
                return;
            default:
                return;
        }
    }

    /**
     * Saves the image if needed off the UI thread, then offers it through a share chooser.
     */
    class ShareTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        ShareTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SaveActivity.this);
            progressDialog.setMessage("Sharing progress...");
            progressDialog.show();
        }

        /**
         * Runs off the UI thread. A save that already happened is reused; a failed one leaves
         * isSaved false and nothing is shared.
         */
        protected Void shareInBackground(Void... params) {
            try {
                if (!isSaved) {
                    saveImage();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onShareFinished(Void bitmap) {
            super.onPostExecute(bitmap);
            progressDialog.dismiss();
            // isSaved is read here on the UI thread after doInBackground has set it.
            if (!isSaved) {
                Toast.makeText(SaveActivity.this, "Photo not saved", Toast.LENGTH_LONG).show();
                return;
            }
            // An empty VM policy lets the file:// URI below be handed to other apps
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + imagePath));
            // The text attached to the share is a Play Store link built from this app's package
            // name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
        }

        @Override
        protected Void doInBackground(Void... params) {
            return shareInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onShareFinished(result);
        }
    }

    /**
     * Saves the image if needed, then installs it as the device wallpaper.
     */
    class WallpaperTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        WallpaperTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SaveActivity.this);
            progressDialog.setMessage("Setting wallpaper progress...");
            progressDialog.show();
        }

        protected Void setWallpaperInBackground(Void... params) {
            try {
                if (!isSaved) {
                    saveImage();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The wallpaper is always set from AppGlobals.resultBitmap, not from the file, so it is
         * applied even when the save in the background failed.
         */
        protected void onWallpaperFinished(Void bitmap) {
            super.onPostExecute(bitmap);
            progressDialog.dismiss();
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {
                // setBitmap runs on the UI thread here.
                wallpaperManager.setBitmap(AppGlobals.resultBitmap);
                Toast.makeText(SaveActivity.this, "Set wallpaper successful", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(SaveActivity.this, "Set wallpaper failed", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return setWallpaperInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onWallpaperFinished(result);
        }
    }

    /**
     * Writes the image on a background thread and reports the outcome in a toast.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        SaveTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SaveActivity.this);
            progressDialog.setMessage("Saving progress...");
            progressDialog.show();
        }

        /**
         * Unlike the other two tasks, this one does not check isSaved, because onClick already
         * starts it only while isSaved is false.
         */
        protected Void saveInBackground(Void... params) {
            try {
                saveImage();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * isSaved stays false when saveImage threw, so the Save button can try again.
         */
        protected void onSaveFinished(Void bitmap) {
            super.onPostExecute(bitmap);
            progressDialog.dismiss();
            if (!isSaved) {
                Toast.makeText(SaveActivity.this, "Photo not saved", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(SaveActivity.this, "Photo is saved to sdcard/LOA/", Toast.LENGTH_LONG).show();
            // The shared AppGlobals.busy flag is set only after a successful save.
            AppGlobals.busy = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaveFinished(result);
        }
    }
}
