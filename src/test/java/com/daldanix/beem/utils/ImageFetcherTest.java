/*
 * Loads pictures through ImageFetcher and CircleImageFetcher into image views of a Robolectric
 * FragmentActivity, with native graphics so bitmaps hold real pixels. Each fetcher gets an
 * ImageCache, registered through the activity's fragment manager, before loadImage is called. The
 * test then polls the view until the background result has been delivered on the main looper. The
 * first test follows one URL through the network, disk and memory paths; the second decodes a
 * local PNG file and checks the circle cut.
 */
package com.daldanix.beem.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldanix.beem.R;
import com.daldanix.beem.view.RecyclingImageView;
import com.daldanix.StubServerRule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Pictures reaching the screens' image views through the fetchers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Encodes a 40 by 40 bitmap filled with one colour as lossless PNG, so a decoded pixel keeps
     * that colour exactly.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Lets the worker finish and the main looper deliver its result. */
    private static void awaitImage(ImageView view) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // that a result the worker posted gets applied to the view.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no image arrived", view.getDrawable());
    }

    /** A feed row as the screens have it: the image and, beside it, its spinner. */
    private static RecyclingImageView rowImage(FragmentActivity activity) {
        FrameLayout row = new FrameLayout(activity);
        RecyclingImageView image = new RecyclingImageView(activity);
        ProgressBar spinner = new ProgressBar(activity);
        // The test later finds the spinner through the image's parent, so it is added as the
        // image's sibling under this id.
        spinner.setId(R.id.spinner);
        row.addView(image);
        row.addView(spinner);
        return image;
    }

    @Test
    public void servedImageReachesTheRowOnceFromNetworkThenFromTheCaches() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String url = stub.server.getBaseUrl() + "img/team.png?w=40&h=40";
        int served = 0;
        // The screen is made twice, as after a restart, the second time with the server gone:
        // the second fetcher finds the file on disk.
        for (int screen = 0; screen < 2; screen++) {
            // Both passes use the same cache name, so the second fetcher opens the disk cache the
            // first one filled.
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity, "beem-cache");
            cacheParams.setMemCacheSizePercent(0.15f);
            ImageFetcher fetcher = new ImageFetcher(activity, 100);
            fetcher.addImageCache(activity.getSupportFragmentManager(), cacheParams);
            fetcher.setImageFadeIn(true);

            RecyclingImageView image = rowImage(activity);
            fetcher.loadImage(url, image);
            awaitImage(image);
            // With fade-in on, the view holds a TransitionDrawable whose second layer carries the
            // loaded bitmap.
            Bitmap shown = ((BitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1)).getBitmap();
            assertEquals(255, Color.alpha(shown.getPixel(20, 20)));
            if (screen == 0) {
                // The first pass records the served colour and then stops the server, so the
                // second pass can succeed only from the disk cache, with the same centre colour.
                served = shown.getPixel(20, 20);
                stub.server.stop();
            }
            assertEquals(served, shown.getPixel(20, 20));
            // Once the image is set, the sibling spinner is left INVISIBLE.
            assertEquals(View.INVISIBLE, ((View) image.getParent()).findViewById(R.id.spinner).getVisibility());

            // Another row of the same screen gets it from memory at once.
            RecyclingImageView again = rowImage(activity);
            fetcher.loadImage(url, again);
            // There is no wait here, so the drawable has to be present right after loadImage,
            // which holds only when the bitmap comes from the memory cache.
            assertNotNull(again.getDrawable());
        }
    }

    @Test
    public void circleFetcherCutsTheImageIntoACircle() throws Exception {
        // The picture is read from a temporary file's file URI, so this test needs no server.
        File file = File.createTempFile("pic", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.BLUE));
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CircleImageFetcher fetcher = new CircleImageFetcher(activity, 256);
        fetcher.addImageCache(activity.getSupportFragmentManager(), new ImageCache.ImageCacheParams(activity, "beem-image-cache"));
        // Fade-in off puts a plain BitmapDrawable in the view, which the cast below relies on.
        fetcher.setImageFadeIn(false);

        ImageView view = new ImageView(activity);
        fetcher.loadImage(file.toURI().toString(), view);
        awaitImage(view);
        Bitmap circle = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A fully transparent corner beside an opaque centre shows that the pixels outside the
        // circle were cleared.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(255, Color.alpha(circle.getPixel(20, 20)));
    }
}
