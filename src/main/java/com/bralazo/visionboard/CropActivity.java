package com.bralazo.visionboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;

/**
 * Crops the bitmap in AppGlobals.resultBitmap when started with the "crop" extra (SaveActivity),
 * else the one in AppGlobals.sourceBitmap (MainActivity). The button puts the cropped part back in
 * the same slot; back leaves the slot as it was.
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {
    private CropImageView cropImageView;
    private boolean cropResult;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropResult = getIntent().hasExtra("crop");
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setImageBitmap(cropResult ? AppGlobals.resultBitmap : AppGlobals.sourceBitmap);
        ((Button) findViewById(R.id.btnCropDone)).setOnClickListener(this);
    }

    public void onClick(View view) {
        if (cropResult) {
            AppGlobals.resultBitmap = cropImageView.getCroppedImage();
        } else {
            AppGlobals.sourceBitmap = cropImageView.getCroppedImage();
        }
        setResult(RESULT_OK);
        finish();
    }
}
