package com.daldanix.compose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the square camera screen (the camera is a device): in photo mode it "takes" a
 * square JPEG at once and returns RESULT_OK with its file Uri in the result's data; it records no
 * video, so video mode returns RESULT_CANCELED.
 */
public class SquareCameraActivity extends Activity {

    public static final int MODE_PHOTO = 0;
    public static final int MODE_VIDEO = 1;

    private static final int SIZE = 640;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("mode", MODE_PHOTO) != MODE_PHOTO) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap photo = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(70, 130, 180));
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
