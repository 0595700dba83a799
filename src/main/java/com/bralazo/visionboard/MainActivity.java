/*
 * Runs a portrait, full-screen board editor. Photos from the gallery, the camera, the launching
 * intent or bundled asset folders become movable stickers on a root layout, alongside text
 * stickers and an optional background image. One photo sticker at a time is the target: its
 * unfiltered bitmap is held in currentBitmap, rotate, flip and crop replace that bitmap, and a
 * background task filters it into effectBitmap for display. Sticker touches switch the target
 * through setCurrentView, and results from the gallery, camera, crop and library screens return
 * through onActivityResult. Saving hides sticker controls, captures the layout into a shared
 * global and opens a save screen, while a shared busy flag decides whether back asks before
 * quitting.
 */
package com.bralazo.visionboard;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the single click listener for the tool buttons, as the callback that touched stickers
 * report to, and as the receiver of the update checker's results.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, TouchCallback, UpdateChecker.UpdateListener {


    //effect buttons
    ImageButton channelMixBlueButton;
    ImageButton channelMixGreenButton;
    ImageButton channelMixRedButton;
    ImageButton edgeButton;
    ImageButton greyscaleButton;
    ImageButton sharpenButton;
    ImageButton originalButton;
    ImageButton glowButton;
    ImageButton guideButton;
    ImageButton saveButton;
    /**
     * Each frame button fills the horizontal strip with one asset folder; the first treats a
     * tapped image as the background, the others add it as a sticker.
     */
    ImageButton frame1Button;
    ImageButton frame2Button;
    ImageButton frame3Button;
    ImageButton frame4Button;
    ImageButton frame5Button;
    ImageButton frame6Button;
    ImageButton frame7Button;
    ImageButton frame8Button;
    /**
     * The board itself: every sticker is added as a child, and its drawing cache becomes the saved
     * picture.
     */
    RelativeLayout rootLayout;

    /**
     * Request codes that onActivityResult compares to tell the camera, gallery, crop and library
     * results apart.
     */
    private int cameraRequestCode = 100;
    /**
     * Media store entry created just before the camera starts; the camera result is read back from
     * it, not from the returned intent.
     */
    private Uri cameraUri;
    private int galleryRequestCode = 101;

    ImageView cameraButton;
    ImageView galleryButton;
    ImageView rotateButton;
    ImageView cropButton;
    ImageView horizontalFlipButton;
    ImageView verticalFlipButton;
    ImageView fixPositionButton;

    /**
     * photoView and contentPhoto are looked up by the same view id, so both refer to the
     * background image view.
     */
    ImageView photoView;
    private ImageView contentPhoto;
    ImageButton photoButton;
    ImageButton hideButton;
    ImageButton addTextButton;
    RelativeLayout photoLayout;
    /**
     * Target of rotate, flip, crop, fix and the effects; replaced by loadPhoto and by
     * setCurrentView.
     */
    StickerItemView currentView;

    /**
     * Unfiltered bitmap of currentView. Effects read it but never write it, so the next rotate or
     * flip starts from the unfiltered image.
     */
    private Bitmap currentBitmap;
    /**
     * Last filter result, written on the background thread and shown on currentView in
     * onPostExecute.
     */
    private Bitmap effectBitmap;
    /**
     * Id of the highlighted effect button; starts as the original button so the first selectButton
     * call has something to unhighlight.
     */
    private int selectedButtonId;
    private int screenWidth;
    private int screenHeight;
    /**
     * Bounds of 960 by 540 used both to subsample decoded photos and to size stickers made by
     * loadPhoto.
     */
    int photoWidth = 240 * 4;
    int photoHeight = 135 * 4;
    private int cropRequestCode = 102;
    /**
     * Every photo and text sticker added, kept so saveImage can hide their controls before
     * capturing the board.
     */
    private List<StickerItemView> photoViews = new ArrayList<>();
    private List<TextStickerView> textViews = new ArrayList<>();
    RecyclerView recyclerView;
    MagazineAdapter adapter = new MagazineAdapter();
    private int libraryRequestCode = 150;
    /**
     * Asset paths relative to "magazine/" that back the adapter; rebuilt on each frame button
     * press.
     */
    private List<String> frameImagePaths = new ArrayList<>();
    /**
     * Created in onCreate and shown on some exits from onBackPressed.
     */
    private InterstitialAd interstitialAd;

    /**
     * Picks a power-of-two subsampling factor that keeps the decoded image at least as large as
     * requested in both dimensions. For a 4000x3000 image and 960x540: halves are 2000 and 1500;
     * factor 2 gives 1000 and 750, both still above, so it becomes 4; then 500 and 375 fail, so 4
     * is returned and the decode is 1000x750. An image already within either bound returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Both halves must still exceed their bound for doubling to continue, which is what
            // keeps the final size at or above the request.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns a new bitmap turned by the given angle, with filtering on; a quarter turn swaps
     * width and height. A null bitmap yields null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return bitmap == null ? null : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes a file in two passes so a large photo is never loaded at full size; a path that
     * cannot be decoded yields null, which loadPhoto checks.
     */
    public static Bitmap decodeSampledBitmap(String imagePath,int reqWidth,int reqHeight)
    {
        //First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options=new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth and
        // outHeight for the size calculation.
        BitmapFactory.decodeFile(imagePath,options);
        //Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        //Decode bitmap with inSampleSize set
        options.inJustDecodeBounds=false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Resolves a content Uri to a file path by reading the media store DATA column, which holds
     * the file system path of the image.
     */
    public String getPathFromUri(Uri imageUri)
    {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        String path = "";
        try (Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null))
        {
            // getColumnIndexOrThrow throws when the column is absent, landing in the empty catch
            // below.
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        }
        catch (Exception e)
        {
        }
        // Any failure, including a missing cursor row or column, leaves the empty starting path,
        // so callers get an empty string rather than an exception.
        return path;
    }

    /**
     * Sets the background image behind all stickers and hides the frame strip it was picked from.
     */
    public void showBitmap(Bitmap bitmap)
    {
        contentPhoto.setImageBitmap(bitmap);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called back by a touched sticker. The view set here is the one rotate, flip, crop, fix and
     * the effects act on. Each photo sticker keeps its unfiltered bitmap in its tag while another
     * one is current, and that bitmap becomes currentBitmap again when it is touched.
     */
    @Override
    public void setCurrentView(StickerItemView view) {
        // The outgoing view's bitmap must be parked in its tag before currentView is reassigned,
        // or it would be lost.
        currentView.setTag(currentBitmap);
        currentView = view;
        // A view whose tag was never set gives a null currentBitmap, and rotate, flip and the
        // effects then do nothing.
        currentBitmap = (Bitmap) view.getTag();
    }

    /**
     * Rotate, flip, crop and the effects act on photo stickers only, so a released text sticker
     * leaves the current one as it is.
     */
    @Override
    public void onTextViewSelected(TextStickerView view) {
    }

    /**
     * Decodes a photo file, subsampled toward photoWidth by photoHeight, into a new sticker that
     * becomes the editing target.
     */
    public void loadPhoto(String path)
    {
        Log.d("MainActivity",path);
        Bitmap bm = decodeSampledBitmap(path,photoWidth,photoHeight);
        // A path that cannot be decoded adds nothing to the layout and keeps the current target.
        if(bm!=null)
        {
            // The previous target keeps its bitmap in its tag, so touching it later restores it
            // through setCurrentView.
            if(currentView!=null)
                currentView.setTag(currentBitmap);
            currentView = new StickerItemView(this,photoWidth,photoHeight,rootLayout,true);
            currentView.setImageBitmap(bm);
            rootLayout.addView(currentView);
            photoViews.add(currentView);
            currentBitmap = bm;
            // Stickers from loadPhoto register this activity as their touch callback, which is how
            // they become the target again.
            currentView.setTouchCallback(this);
            rootLayout.invalidate();
            // Keeps the photo tool panel above the sticker just added.
            photoLayout.bringToFront();
        }
    }

    /**
     * Adds a bitmap as a sticker of its own size without making it the target or setting a touch
     * callback, so the editing tools do not reach it; a null bitmap adds nothing.
     */
    public void addPhoto(Bitmap bitmap)
    {
        if(bitmap!=null) {
            StickerItemView eachView = new StickerItemView(this, bitmap.getWidth(), bitmap.getHeight(), rootLayout, false);
            eachView.setImageBitmap(bitmap);
            // Offsets the sticker by an eighth of the screen; on a 1080x1920 screen that is 135
            // across and 240 down.
            eachView.setTranslationY(screenHeight/8);
            eachView.setTranslationX(screenWidth/8);
            photoViews.add(eachView);
            rootLayout.addView(eachView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results carry the image Uri in data; with no data nothing is loaded. The camera
        // writes the photo to cameraUri and usually returns no data.
        if (data != null && requestCode == galleryRequestCode) {
            loadPhoto(getPathFromUri(data.getData()));
        }
        // The result intent is not needed here because the photo was written to cameraUri.
        if (requestCode == cameraRequestCode) {
            loadPhoto(getPathFromUri(cameraUri));
        }
        // The crop branch of onClick put the target's bitmap in AppGlobals.sourceBitmap before
        // starting the crop screen; whatever that global holds now is shown on the target and
        // becomes its bitmap.
        if (requestCode == cropRequestCode) {
            currentView.setImageBitmap(AppGlobals.sourceBitmap);
            currentView.invalidate();
            rootLayout.invalidate();
            currentBitmap = AppGlobals.sourceBitmap;
        }
        if(requestCode==libraryRequestCode && data!=null)
        {
            // The library result carries an integer under "imageid" (default 0), handed to
            // BitmapCache.take; the bitmap, if not null, is added as a sticker.
            addPhoto(BitmapCache.take(data.getIntExtra("imageid",0)));
        }
    }

    @Override
    public void onBackPressed() {
        // busy is true until a tool clears it, so an untouched board leaves at once and a changed
        // board asks first.
        if (!AppGlobals.busy) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("Photo not saved. Are your sure quit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                            // nextInt(10) gives 0 to 9 and only 7, 8 and 9 pass, so the
                            // interstitial shows on about three exits in ten.
                            Random rnd = new Random();
                            int r = rnd.nextInt(10);
                            if(r>6)
                                interstitialAd.show();
                        }
                    })
                    .setNeutralButton("Save", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Save keeps the activity open and goes to the save screen; No just
                            // closes the dialog.
                            saveImage();
                        }
                    })
                    .setNegativeButton("No", null)
                    .create().show();
        } else {
            super.onBackPressed();
            Random rnd = new Random();
            int r = rnd.nextInt(10);
            if(r>6)
                interstitialAd.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Effect buttons are matched by identity and only run when a target bitmap exists; their
        // ids match no case below, so the switch does nothing for them.
        if (currentBitmap != null) {
            if (v == channelMixBlueButton || v == channelMixGreenButton || v == greyscaleButton || v == channelMixRedButton || v == edgeButton || v == originalButton || v == sharpenButton || v == glowButton) {
                new EffectTask().execute(v);
            }
        }
        Intent intent;
        // Buttons that start or change content set AppGlobals.busy to false so that back asks
        // before quitting.
        switch (v.getId()) {
            case R.id.ibhide:
                hideFramePanel();
                break;
            case R.id.btnAddText:
                AppGlobals.busy=false;
                hideFramePanel();
                TextStickerView textStickerView = new TextStickerView(this,rootLayout);
                rootLayout.addView(textStickerView);
                textViews.add(textStickerView);
                break;
            case R.id.btnPhoto:
                AppGlobals.busy=false;
                // The photo button toggles the tool panel: a shown panel slides out, a hidden one
                // slides in from the right over two seconds.
                if (photoLayout.isShown()) {
                    hideFramePanel();
                } else {
                    photoLayout.setVisibility(View.VISIBLE);
                    photoLayout.bringToFront();
                    YoYo.with(Techniques.SlideInRight)
                            .duration(2000)
                            .playOn(photoLayout);
                }
                break;
            case R.id.btnGallery:
                AppGlobals.busy=false;
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, galleryRequestCode);
                break;
            case R.id.btnCamera:
                AppGlobals.busy=false;
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without an output the camera returns only a thumbnail, so it is given a new
                // media store entry to write the photo into.
                cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, cameraRequestCode);
                break;

            case R.id.btnRotate:
                if (currentBitmap != null) {
                    // The rotated bitmap replaces currentBitmap, so repeated presses turn the
                    // photo a further 90 degrees each time.
                    currentBitmap = rotateBitmap(currentBitmap, 90);
                    currentView.setImageBitmap(currentBitmap);
                    currentView.invalidate();
                    rootLayout.invalidate();
                }
                break;
            case R.id.btnCrop:
                // getBitmap is read from the sticker view, so the crop screen starts from what
                // that sticker currently shows, including any effect.
                if(currentView==null)
                    return;
                currentView.setDrawingCacheEnabled(true);
                // Shared with the crop screen through AppGlobals; onActivityResult reads the same
                // field back.
                AppGlobals.sourceBitmap = currentView.getBitmap();
                currentBitmap = AppGlobals.sourceBitmap;
                intent = new Intent(this, CropActivity.class);
                startActivityForResult(intent, cropRequestCode);
                break;
            case R.id.btnHflip:
                if (currentBitmap != null) {
                    // The horizontal button passes 2 and the vertical one 1 to BitmapFlipper.flip;
                    // the result replaces currentBitmap like a rotation.
                    currentBitmap = BitmapFlipper.flip(currentBitmap, 2);
                } else {
                    break;
                }
                currentView.setImageBitmap(currentBitmap);
                currentView.invalidate();
                rootLayout.invalidate();
                break;
            case R.id.btnVflip:
                if (currentBitmap != null) {
                    currentBitmap = BitmapFlipper.flip(currentBitmap, 1);
                } else {
                    break;
                }
                currentView.setImageBitmap(currentBitmap);
                currentView.invalidate();
                rootLayout.invalidate();
                break;
            case R.id.btnfixpos:
                if(currentView!=null)
                {
                    // Locks the target sticker where it is; there is no matching unlock in this
                    // class.
                    currentView.disableTouch();
                    Toast.makeText(this,"Photo is fixed position",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnSave:
                saveImage();
                break;
            case R.id.btnframe1:
                AppGlobals.busy=false;
                // "BG" makes a tapped strip image become the background through showBitmap; the
                // other frame buttons set "PHOTO" so it becomes a sticker.
                AppGlobals.photoLabel="BG";
                try {
                    // The list is cleared first because loadFrameImages only appends, and
                    // notifyDataSetChanged must follow the load for the strip to show the new
                    // folder.
                    frameImagePaths.clear();
                    loadFrameImages("FRAME1");
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hideFramePanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe2:
                // An IOException from listing the assets leaves the strip hidden and the panel
                // open, since the steps after the load are skipped.
                AppGlobals.photoLabel="PHOTO";
                AppGlobals.busy=false;
                try {
                    frameImagePaths.clear();
                    loadFrameImages("FRAME2");
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hideFramePanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe3:
                AppGlobals.photoLabel="PHOTO";
                AppGlobals.busy=false;
                try {
                    frameImagePaths.clear();
                    loadFrameImages("FRAME3");
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hideFramePanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe4:
                AppGlobals.photoLabel="PHOTO";
                AppGlobals.busy=false;
                try {
                    frameImagePaths.clear();
                    loadFrameImages("FRAME4");
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hideFramePanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe5:
                AppGlobals.photoLabel="PHOTO";
                AppGlobals.busy = false;
                try {
                    frameImagePaths.clear();
                    loadFrameImages("FRAME5");
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hideFramePanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe6:
                AppGlobals.photoLabel="PHOTO";
                AppGlobals.busy = false;
                try {
                    frameImagePaths.clear();
                    loadFrameImages("FRAME6");
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hideFramePanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe7:
                AppGlobals.photoLabel="PHOTO";
                AppGlobals.busy = false;
                try {
                    frameImagePaths.clear();
                    loadFrameImages("FRAME7");
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hideFramePanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnframe8:
                AppGlobals.photoLabel="PHOTO";
                AppGlobals.busy = false;
                try {
                    frameImagePaths.clear();
                    loadFrameImages("FRAME8");
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.bringToFront();
                    hideFramePanel();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content, so this order
        // is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        // initViews can load a photo from the launching intent, so the layout must already be set.
        initViews();
        AppGlobals.addBannerAd((LinearLayout) findViewById(R.id.advLayout));
        this.interstitialAd = AppGlobals.createInterstitialAd(this);
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        // Screen size is only used by addPhoto to offset new stickers.
        screenWidth = dMetrics.widthPixels;
        screenHeight = dMetrics.heightPixels;
        // An untouched board exits without the quit/save prompt.
        AppGlobals.busy = true;
        // The checker reports back through onUpdateAvailable or onWrongPackage.
        UpdateChecker.builder(this).setListener(this).buildAndCheck();
    }

    @Override
    public void onUpdateAvailable(String packageName) {
        // Both checker callbacks lead to the same store dialog with different messages.
        showStoreDialog("A new version is available. Please update.", packageName);
    }

    @Override
    public void onWrongPackage(String packageName) {
        showStoreDialog("Please get the original app from the store.", packageName);
    }

    /**
     * Offers one button, which opens the store page for the given package through an ACTION_VIEW
     * intent; dismissing the dialog does nothing.
     */
    private void showStoreDialog(String message, final String packageName) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("Open store", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                })
                .create().show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadFrameImages(String frameType) throws IOException {
        int folder = 0;
        if(frameType.equals("FRAME1"))
            folder = 1;
        else if(frameType.equals("FRAME2"))
            folder = 2;
        else if(frameType.equals("FRAME3"))
            folder = 3;
        else if(frameType.equals("FRAME4"))
            folder = 4;
        else if(frameType.equals("FRAME5"))
            folder = 5;
        else if(frameType.equals("FRAME6"))
            folder = 6;
        else if(frameType.equals("FRAME7"))
            folder = 7;
        else
            folder = 8;
        // Throws IOException when the asset folder cannot be listed, which the frame cases in
        // onClick catch.
        String[] magazineImages = getAssets().list("magazine/"+folder);
        for (int i = 0; i < magazineImages.length; i++)
            this.frameImagePaths.add(folder+"/"+magazineImages[i]);
    }

    /**
     * Moves the highlight from the previously selected effect button to the new one; EffectTask
     * posts it to the UI thread because it touches views.
     */
    private void selectButton(int id) {
        findViewById(selectedButtonId).setBackgroundResource(R.drawable.custom_button_transparent);
        findViewById(id).setBackgroundResource(R.drawable.custom_button);
        selectedButtonId = id;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void initViews() {
        recyclerView = (RecyclerView)findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setAdapter(adapter);
        // Any message sent to this shared handler hides the tool panel and the frame strip;
        // returning false leaves the message to the handler's own handling.
        AppGlobals.uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                photoLayout.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        contentPhoto = (ImageView)findViewById(R.id.content_photo);
        // Touching the background hides both panels; returning false does not consume the touch.
        contentPhoto.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                photoLayout.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        saveButton = (ImageButton) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
        frame1Button = (ImageButton)findViewById(R.id.btnframe1);
        frame1Button.setOnClickListener(this);
        frame2Button = (ImageButton)findViewById(R.id.btnframe2);
        frame2Button.setOnClickListener(this);
        frame3Button = (ImageButton)findViewById(R.id.btnframe3);
        frame3Button.setOnClickListener(this);
        frame4Button = (ImageButton)findViewById(R.id.btnframe4);
        frame4Button.setOnClickListener(this);
        frame5Button = (ImageButton)findViewById(R.id.btnframe5);
        frame5Button.setOnClickListener(this);
        frame6Button = (ImageButton)findViewById(R.id.btnframe6);
        frame6Button.setOnClickListener(this);
        frame7Button = (ImageButton)findViewById(R.id.btnframe7);
        frame7Button.setOnClickListener(this);
        frame8Button = (ImageButton)findViewById(R.id.btnframe8);
        frame8Button.setOnClickListener(this);
        guideButton = (ImageButton)findViewById(R.id.btnGuide);
        guideButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GuideFragment guide = new GuideFragment();
                guide.show(getSupportFragmentManager(),"Guide");
            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        photoView = (ImageView) findViewById(R.id.content_photo);
        cameraButton = (ImageView) findViewById(R.id.btnCamera);
        galleryButton = (ImageView) findViewById(R.id.btnGallery);
        cropButton = (ImageView) findViewById(R.id.btnCrop);
        horizontalFlipButton = (ImageView) findViewById(R.id.btnHflip);
        verticalFlipButton = (ImageView) findViewById(R.id.btnVflip);
        rotateButton = (ImageView) findViewById(R.id.btnRotate);
        rotateButton.setOnClickListener(this);
        photoButton = (ImageButton) findViewById(R.id.btnPhoto);
        photoButton.setOnClickListener(this);
        photoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPhoto);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        horizontalFlipButton.setOnClickListener(this);
        verticalFlipButton.setOnClickListener(this);
        channelMixBlueButton = (ImageButton) findViewById(R.id.editor_btnChannelMixBlue);
        channelMixBlueButton.setOnClickListener(this);
        channelMixGreenButton = (ImageButton) findViewById(R.id.editor_btnChannelMixGreen);
        channelMixGreenButton.setOnClickListener(this);
        channelMixRedButton = (ImageButton) findViewById(R.id.editor_btnChannelMixRed);
        channelMixRedButton.setOnClickListener(this);
        edgeButton = (ImageButton) findViewById(R.id.editor_btnEdge);
        edgeButton.setOnClickListener(this);
        greyscaleButton = (ImageButton) findViewById(R.id.editor_btnGreyscale);
        greyscaleButton.setOnClickListener(this);
        sharpenButton = (ImageButton) findViewById(R.id.editor_btnSharpen);
        sharpenButton.setOnClickListener(this);
        originalButton = (ImageButton) findViewById(R.id.editor_btnOriginal);
        originalButton.setOnClickListener(this);
        glowButton = (ImageButton)findViewById(R.id.editor_btnGlow);
        glowButton.setOnClickListener(this);
        // Seeds the highlight with the original button so the first effect choice has a previous
        // button to reset.
        selectedButtonId = originalButton.getId();
        hideButton = (ImageButton)findViewById(R.id.ibhide);
        hideButton.setOnClickListener(this);
        addTextButton = (ImageButton)findViewById(R.id.btnAddText);
        addTextButton.setOnClickListener(this);
        fixPositionButton = (ImageView)findViewById(R.id.btnfixpos);
        fixPositionButton.setOnClickListener(this);
        // When the launching intent has extras, its "pathimage" string is loaded as the first
        // photo sticker.
        Intent intent = getIntent();
        if(intent.getExtras()!=null)
        {
            String imagePath = getIntent().getStringExtra("pathimage");
            loadPhoto(imagePath);
        }
    }

    /**
     * Sticker controls and panels are hidden first so the captured drawing cache shows only the
     * board's content, which is passed to the save screen through AppGlobals.resultBitmap.
     */
    private void saveImage() {
        for(StickerItemView eachView : photoViews) {
            eachView.hideControls();
        }
        for(TextStickerView eachTextView : textViews) {
            eachTextView.hideControls();
        }
        photoLayout.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        rootLayout.setDrawingCacheEnabled(true);
        AppGlobals.resultBitmap = rootLayout.getDrawingCache();
        Intent intent = new Intent(this, SaveActivity.class);
        startActivity(intent);
    }

    /**
     * Only a visible panel is animated; it slides out over 2000 ms and is set invisible after the
     * same delay, so it stays in place until the animation ends.
     */
    private void hideFramePanel()
    {
        if(photoLayout.isShown()) {
            YoYo.with(Techniques.SlideOutLeft)
                    .duration(2000)
                    .playOn(photoLayout);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    photoLayout.setVisibility(View.INVISIBLE);
                }
            }, 2000);
        }
    }

    /**
     * Applies the chosen filter off the UI thread with a progress dialog; the filter always reads
     * currentBitmap, so effects replace each other rather than stacking.
     */
    private class EffectTask extends AsyncTask<View, Void, Void>
    {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(MainActivity.this);
            this.progressDialog.setMessage("Processing...");
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
        }

        /**
         * Runs on a background thread, so the button highlight and toasts are posted with
         * runOnUiThread while the filter runs here.
         */
        protected Void doInBackground(final View... views) {
            runOnUiThread(new Runnable() {
                public void run() {
                    selectButton(views[0].getId());
                }
            });
            // The original button shows currentBitmap unchanged, undoing any filter.
            if (views[0] == originalButton) {
                effectBitmap = currentBitmap;
            } else if (views[0] == greyscaleButton) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, "GrayScale effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Each filter result goes to effectBitmap only; currentBitmap keeps the
                    // unfiltered image.
                    effectBitmap = ImageFilters.grayscale(currentBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (views[0] == channelMixBlueButton) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, "Mix Blue effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    effectBitmap = ImageFilters.blueTint(currentBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (views[0] == channelMixRedButton) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, "Mix Red effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    effectBitmap = ImageFilters.redTint(currentBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (views[0] == channelMixGreenButton) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, "Mix Green effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    effectBitmap = ImageFilters.greenTint(currentBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (views[0] == edgeButton) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, "Edge effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    effectBitmap = ImageFilters.edge(currentBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (views[0] == sharpenButton) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, "Sharpen effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    effectBitmap = ImageFilters.sharpen(currentBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (views[0] == channelMixRedButton) {
                try {
                    effectBitmap = ImageFilters.redTint(currentBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if (views[0] == glowButton)
            {
                try
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Glow effect", Toast.LENGTH_LONG).show();
                        }
                    });
                    effectBitmap = ImageFilters.glow(currentBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Back on the UI thread, the filtered bitmap is shown on the target and the progress
         * dialog closed.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            currentView.setImageBitmap(effectBitmap);
            currentView.invalidate();
            rootLayout.invalidate();
            this.progressDialog.dismiss();
        }
    }


    /**
     * Feeds the horizontal strip from the activity's frameImagePaths; callers change that list
     * directly and must call notifyDataSetChanged afterwards.
     */
    class MagazineAdapter extends RecyclerView.Adapter<MagazineAdapter.ItemViewHolder>{

        @Override
        public MagazineAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(MagazineAdapter.ItemViewHolder holder, int position) {
            bindItemHolder(holder,position);
        }

        @Override
        public int getItemCount() {
            // Zero entries, as before any frame button is pressed, leave the strip empty.
            return frameImagePaths.size();
        }

        /**
         * Holds the single image view from the item_select layout.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            public ItemViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView)itemView.findViewById(R.id.imageView);
            }
        }

        public MagazineAdapter.ItemViewHolder createItemHolder(ViewGroup parent, int viewType)
        {
            View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select,parent,false);
            return new MagazineAdapter.ItemViewHolder(listItem);
        }

        /**
         * Binds a strip entry: a thumbnail for display, and a click that loads the full asset and
         * routes it by photoLabel.
         */
        public void bindItemHolder(MagazineAdapter.ItemViewHolder holder, final int position)
        {
            Ion.with(holder.imageView).placeholder(R.mipmap.ic_launcher).load("file:///android_asset/magazine/"+frameImagePaths.get(position));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same "magazine/" relative path is loaded full size for the board, as
                    // background when photoLabel is "BG" and as a sticker otherwise.
                    Bitmap bitmap = AppGlobals.loadAssetBitmap(getApplicationContext(),"magazine/"+frameImagePaths.get(position));
                    if(AppGlobals.photoLabel.equals("BG")) {
                        showBitmap(bitmap);
                    }
                    else
                        addPhoto(bitmap);
                }
            });
        }

    }
}
