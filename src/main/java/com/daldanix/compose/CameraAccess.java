/*
 * Launches the in-app square camera for a photo or a video once camera, audio and both storage
 * permissions are all granted, and otherwise requests all four and resumes the launch when the
 * host activity forwards the permission result here. Permission flags and the gotoCompose choice
 * are kept in static fields, so they are shared by every caller, and the most recent takePhoto
 * call decides what a later photo launch sends. Capture results return to the calling activity
 * under the public request codes.
 */
package com.daldanix.compose;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Camera access class. Perform Camera functions and allows for requesting
 * any permissions.
 * <br>
 * Call {@link #takePhoto(Activity)} to launch the camera
 * <br>
 * <br>
 * {@code onRequestPermissionsResult(Activity, int, String[], int[])} must be
 * called in
 * {@link Activity#onRequestPermissionsResult(int, String[], int[])}
 * <br>
 * The cases {@code CAM_CODE} and {@code VID_CODE} will contain the camera
 * request results
 * <br>
 * <br>
 * Check {@link #REQUEST_PHOTO} or {@link #REQUEST_VIDEO} for success in
 * {@link Activity#onActivityResult(int, int, Intent)}
 * <br>
 * <br>
 * {@code squareBitmap(Bitmap, int)} crops the {@link Bitmap} around its
 * center to a square image and scales it to the given size.
 * <br>
 */

public class CameraAccess {

    /**
     * Refreshed on each take call and set to true once a forwarded request comes back fully
     * granted.
     */
    private static boolean cameraPermission;
    private static boolean audioPermission;
    private static boolean readPermission;
    private static boolean writePermission;

    /**
     * Private request codes that tell the permission callback whether to resume a photo launch or
     * a video launch.
     */
    private static final int CAM_CODE = 222;
    private static final int VID_CODE = 333;
    public static final int REQUEST_PHOTO = 123;
    public static final int REQUEST_VIDEO = 124;

    /**
     * Kept across the permission round trip so that takePic, when called from the callback, still
     * sends the caller's choice.
     */
    private static boolean gotoCompose;

    public static void takePhoto(Activity activity) {
        // Callers that omit the flag get true.
        takePhoto(activity, true);
    }

    public static void takePhoto(Activity activity, boolean gotoCompose) {
        CameraAccess.gotoCompose = gotoCompose;

        cameraPermission = (ContextCompat.checkSelfPermission(activity, Manifest
                .permission.CAMERA)) == PackageManager.PERMISSION_GRANTED;

        audioPermission = (ContextCompat.checkSelfPermission(activity, Manifest
                .permission.RECORD_AUDIO)) == PackageManager.PERMISSION_GRANTED;

        writePermission = (ContextCompat.checkSelfPermission(activity, Manifest
                .permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED;

        readPermission = (ContextCompat.checkSelfPermission(activity, Manifest
                .permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED;

        // The two conditions are exact opposites, so exactly one branch runs: launch now, or
        // request permissions and launch later from the callback.
        if (cameraPermission && audioPermission && readPermission &&
                writePermission) {
            takePic(activity);
        }
        if (!cameraPermission || !audioPermission || !readPermission ||
                !writePermission) {
            // All four permissions are requested even if only one is missing.
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    CAM_CODE);
        }
    }

    /**
     * The gotoCompose extra is read back from the static field, not passed in.
     */
    private static void takePic(Activity activity) {
        Intent intent = new Intent(activity, SquareCameraActivity.class);
        intent.putExtra("mode", SquareCameraActivity.MODE_PHOTO);
        intent.putExtra("gotoCompose", gotoCompose);
        activity.startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * Same permission gate as takePhoto, but with VID_CODE so the callback resumes a video launch.
     */
    public static void takeVideo(Activity activity) {
        cameraPermission = (ContextCompat.checkSelfPermission(activity, Manifest
                .permission.CAMERA)) == PackageManager.PERMISSION_GRANTED;

        audioPermission = (ContextCompat.checkSelfPermission(activity, Manifest
                .permission.RECORD_AUDIO)) == PackageManager.PERMISSION_GRANTED;

        writePermission = (ContextCompat.checkSelfPermission(activity, Manifest
                .permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED;

        readPermission = (ContextCompat.checkSelfPermission(activity, Manifest
                .permission.READ_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED;

        if (cameraPermission && audioPermission && readPermission &&
                writePermission) {
            takeVid(activity);
        }
        if (!cameraPermission || !audioPermission || !readPermission ||
                !writePermission) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    VID_CODE);
        }
    }

    private static void takeVid(Activity activity) {
        // The video launch sets only the mode extra.
        Intent intent = new Intent(activity, SquareCameraActivity.class);
        intent.putExtra("mode", SquareCameraActivity.MODE_VIDEO);
        activity.startActivityForResult(intent, REQUEST_VIDEO);
    }

    /**
     * Must be forwarded from the activity's own permission callback. The camera starts only when
     * every requested permission is granted, and an empty array from a cancelled request launches
     * nothing.
     */
    public static void onRequestPermissionsResult(final Activity activity,
            int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        // Any other request code falls through untouched, so a host can forward every permission
        // result here.
        switch (requestCode) {
            case CAM_CODE:
                if (allGranted(grantResults)) {
                    cameraPermission = audioPermission = readPermission =
                            writePermission = true;
                    takePic(activity);
                }
                break;
            case VID_CODE:
                if (allGranted(grantResults)) {
                    cameraPermission = audioPermission = readPermission =
                            writePermission = true;
                    takeVid(activity);
                }
                break;
        }
    }

    /**
     * False on an empty array or on any denial, for example [GRANTED, DENIED] returns false while
     * [GRANTED, GRANTED] returns true.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    /**
     * Crops a centred square whose side is the shorter edge, then scales it. For a 400x300 bitmap
     * the x offset is 200 - 150 = 50, so the crop is 300x300 at (50, 0). A square input takes the
     * first branch with offset 0.
     */
    public static Bitmap squareBitmap(Bitmap bmp, int size) {
        if (bmp.getWidth() >= bmp.getHeight()) {
            bmp = Bitmap.createBitmap(
                    bmp,
                    bmp.getWidth() / 2 - bmp.getHeight() / 2,
                    0,
                    bmp.getHeight(),
                    bmp.getHeight()
            );

        } else {
            bmp = Bitmap.createBitmap(
                    bmp,
                    0,
                    bmp.getHeight() / 2 - bmp.getWidth()/2,
                    bmp.getWidth(),
                    bmp.getWidth()
            );
        }
        // Filter false scales without bilinear filtering, so the result is size x size pixels
        // whatever the crop side was.
        bmp = Bitmap.createScaledBitmap(bmp, size, size, false);
        return bmp;
    }
}
