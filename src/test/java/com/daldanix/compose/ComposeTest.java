/*
 * Drives the composer end to end under Robolectric: the main screen's button opens a gallery
 * screen, and its Next or a camera shot leads to a post screen that shares to a channel on the
 * stub server. Each test starts signed in from setUp, with every needed permission granted and a
 * simulated GPS fix. Gallery pictures are real JPEG files registered in GalleryProvider, which is
 * installed as the MediaStore authority. Tests move between screens by taking each started intent
 * from the shadow and building the next activity from it. Tests that need a refusal deny the
 * permission again after setUp.
 */
package com.daldanix.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.StubServerRule;
import com.daldanix.beem.AboutActivity;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.asynch.tasks.LoginTask;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.GetArticleRequestParam;
import com.daldanix.beem.model.darkside.Article;
import com.daldanix.beem.model.darkside.ParagraphArray;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.core.views.MentionableTextView;
import com.plumillonforge.android.chipview.ChipView;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The composer the main screen opens: photo, crop, camera, place, and the shared post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest {

    /**
     * The stub server stands in for the backend for the sign-in, venues, mentions, upload and
     * article calls.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The main screen from signIn; every test opens the composer from it.
     */
    private SliderWrapperActivity feed;

    /** A JPEG of one colour in the device's gallery, as the media scanner adds it. */
    public static File picture(String name, int width, int height, int color, long dateAdded) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole bitmap is one colour, so any pixel shows which picture ended up in a later
        // screen.
        bitmap.eraseColor(color);
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registering the file is what makes the gallery screen list it; dateAdded sets the order,
        // and the picture with the larger value is listed first.
        GalleryProvider.add(app, file, "Camera", dateAdded);
        return file;
    }

    /** The device stands by Kilkenny Castle. */
    public static Location setLocation() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.6506);
        here.setLongitude(-7.2490);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled before the fix is simulated, so the fix is delivered through an active
        // provider.
        shadowOf(manager).simulateLocation(here);
        return here;
    }

    /** Signs Anna in as the app does, then opens the main screen on the Community channel. */
    public static SliderWrapperActivity signIn() throws Exception {
        // The in-memory gallery is installed before any picture is added, because picture()
        // inserts through the content resolver.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        AppCache.getInstance().setArticleSliceLastClick(0);
        // Login data is cleared, so the wait below can only end on the data this sign-in stores.
        AppCache.getInstance().setLoginData(null);
        AppSettings.setUserEmail("anna.byrne@dairy.example");
        // The login runs asynchronously with an AboutActivity as its host, so the next line polls
        // until login data appears.
        LoginTask.Execute(Robolectric.buildActivity(AboutActivity.class).setup().get());
        StubServerRule.await(() -> AppCache.getInstance().getLoginData() != null);
        // The channel is chosen before the main screen is built, so the screen opens on that
        // channel.
        AppSettings.setCatId("13");
        // Building the main screen only after login means it starts with login data already
        // cached.
        return Robolectric.buildActivity(SliderWrapperActivity.class).setup().get();
    }

    @Before
    public void setUp() throws Exception {
        // Granting all five permissions keeps prompts off the default path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is set before sign-in, so the post screen's venue lookup near the device has a
        // location.
        setLocation();
        feed = signIn();
    }

    /** The main screen's BeemIt button opens the gallery screen. */
    private ComposeMediaActivity openComposer() {
        feed.findViewById(R.id.beemItCircleButton).performClick();
        // getNextStartedActivity removes the intent from the queue, so each tap's intent is read
        // only once.
        return Robolectric.buildActivity(ComposeMediaActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
    }

    /** Gallery screen, then Next with the newest picture. */
    private ComposePostActivity openPostScreen() throws Exception {
        // Added after signIn, so this is the only gallery picture and the one Next takes.
        picture("harbour.jpg", 900, 600, Color.BLUE, 1000);
        ComposeMediaActivity media = openComposer();
        media.onTapNext(null);
        return Robolectric.buildActivity(ComposePostActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
    }

    private static String chip(ChipView chips, int index) {
        TextView text = chips.getChildAt(index).findViewById(android.R.id.text1);
        // A chip is either a layout holding an android.R.id.text1 TextView or a TextView itself;
        // with no text1 inside, the child is cast and read directly.
        return (text != null ? text : (TextView) chips.getChildAt(index)).getText().toString();
    }

    /** Forgets the activities started so far, the permission prompt among them. */
    private static void forgetStarted(Activity activity) {
        // The loop body is empty because each call removes one queued entry; it ends when the
        // queue returns null.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
    }

    private static void touch(View view, int action, float x) {
        // Down time, event time and meta state are 0 and y is fixed at 10, so only x and the
        // action differ between calls, enough to express a horizontal swipe or a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock and runs the tasks that fall due in that span,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void galleryPickCropAndNext() throws Exception {
        File older = picture("older.jpg", 800, 600, Color.RED, 1000);
        // This picture is portrait, 600 by 900, and has the later dateAdded (2000 against 1000),
        // so it is listed first and shown large.
        File newer = picture("newer.jpg", 600, 900, Color.BLUE, 2000);
        ComposeMediaActivity media = openComposer();

        GridView grid = media.findViewById(R.id.galleryGrid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("newest first, and shown large", newer.getPath(), media.m_originalImage);
        // With newest first, grid child 1 is the older, red picture.
        grid.getChildAt(1).performClick();
        // Lets the work the tap posted on the main looper run before the shown picture is checked.
        idleFor(500);
        assertEquals(older.getPath(), media.m_originalImage);

        // a tap on the large picture crops it square in android-crop's screen
        media.m_galleryPhoto.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up at the same point with no move in between count as a tap, not a swipe.
        media.m_galleryPhoto.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Tapping the large picture starts android-crop's screen for a result, under
        // Crop.REQUEST_CROP.
        IntentForResult crop = shadowOf(media).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Done is clicked again on each poll, because the crop screen may not yet have loaded its
        // image; the wait ends once the screen is finishing.
        StubServerRule.await(() -> {
            cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return cropper.isFinishing();
        });
        // Hands the cropper's result code and intent back to the gallery screen, as the system
        // delivers an activity result.
        shadowOf(media).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        BitmapFactory.Options cropped = new BitmapFactory.Options();
        // Reading only the bounds gives the cropped file's size without decoding its pixels.
        cropped.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(media.m_selectedPhotoPath, cropped);
        assertEquals(cropped.outWidth, cropped.outHeight);
        // The red picture is 800 by 600, so a square cut from it is at most 600 a side; strictly
        // below 600 means the crop was smaller than the full height.
        assertTrue(cropped.outWidth < 600);

        media.onTapNext(null);
        Intent next = shadowOf(media).getNextStartedActivity();
        assertEquals(ComposePostActivity.class.getName(), next.getComponent().getClassName());
        // The post screen receives a file path in the "file" extra, not a bitmap.
        Bitmap square = BitmapFactory.decodeFile(next.getStringExtra("file"));
        assertEquals(640, square.getWidth());
        assertEquals(640, square.getHeight());
        // The centre pixel (320, 320) of the 640 square must be strongly red and weakly blue;
        // these margins allow for JPEG compression error.
        assertTrue("the red picture", Color.red(square.getPixel(320, 320)) > 200 && Color.blue(square.getPixel(320, 320)) < 60);
    }

    @Test
    public void cameraPhotoOpensTheComposer() throws Exception {
        ComposeMediaActivity media = openComposer();
        media.onTapPhoto(null);
        IntentForResult camera = shadowOf(media).getNextStartedActivityForResult();
        // The camera is started for a result under CameraAccess.REQUEST_PHOTO.
        assertEquals(CameraAccess.REQUEST_PHOTO, camera.requestCode);
        SquareCameraActivity shot = Robolectric.buildActivity(SquareCameraActivity.class, camera.intent).setup().get();
        // The camera screen's result goes back to the gallery screen, which then starts the post
        // screen with the shot.
        shadowOf(media).receiveResult(camera.intent, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());

        ComposePostActivity post = Robolectric.buildActivity(ComposePostActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
        assertEquals(640, post.m_selectedPhoto.getWidth());
        // The first shot is stored as square_temp.jpg in the app's files directory.
        assertEquals(new File(media.getFilesDir(), "square_temp.jpg").getPath(), post.m_filepath);

        // a photo taken again on the compose screen is the one that will be shared
        SystemClock.sleep(10);
        post.onTapPhoto(null);
        camera = shadowOf(post).getNextStartedActivityForResult();
        shot = Robolectric.buildActivity(SquareCameraActivity.class, camera.intent).setup().get();
        shadowOf(post).receiveResult(camera.intent, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        // After the retake, the post screen's path follows the data Uri of the new result instead
        // of the earlier temp file.
        assertEquals(shadowOf(shot).getResultIntent().getData().getPath(), post.m_filepath);
    }

    @Test
    public void cameraStartsOnlyWhenEveryPermissionIsGranted() throws Exception {
        // Only the microphone is refused, after setUp granted everything.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ComposeMediaActivity media = openComposer();
        media.onTapPhoto(null);
        PermissionsRequest ask = shadowOf(media).getLastRequestedPermission();
        // The composer asks for the missing permission as part of one request; RECORD_AUDIO sits
        // at index 1 of the four requested permissions.
        assertEquals(Manifest.permission.RECORD_AUDIO, ask.requestedPermissions[1]);
        // The prompt is dropped from the queue, so the checks below see only what the permission
        // answers start.
        forgetStarted(media);
        int granted = PackageManager.PERMISSION_GRANTED;
        // Three grants and one denial must start nothing.
        media.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{granted, PackageManager.PERMISSION_DENIED, granted, granted});
        assertNull("microphone refused", shadowOf(media).getNextStartedActivityForResult());
        media.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{granted, granted, granted, granted});
        // With all four granted, the camera starts right away for a result.
        assertEquals(CameraAccess.REQUEST_PHOTO, shadowOf(media).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void previewWithoutGalleryIgnoresSwipeAndTap() throws Exception {
        // Without read access the gallery cannot be listed, so the large preview has no picture.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ComposeMediaActivity media = openComposer();
        forgetStarted(media);
        // Moves from x 100 to x 50, a leftward swipe, then taps at x 10.
        touch(media.m_galleryPhoto, MotionEvent.ACTION_DOWN, 100);
        touch(media.m_galleryPhoto, MotionEvent.ACTION_MOVE, 50);
        touch(media.m_galleryPhoto, MotionEvent.ACTION_UP, 50);
        touch(media.m_galleryPhoto, MotionEvent.ACTION_DOWN, 10);
        touch(media.m_galleryPhoto, MotionEvent.ACTION_UP, 10);
        assertNull(media.m_selectedPhoto);
        // With no picture shown, the tap must not start the crop screen.
        assertNull("nothing to crop", shadowOf(media).getNextStartedActivityForResult());
    }

    /** Feedback without cached login data, a video that is gone, and the screen left at once. */
    @Test
    public void composerOpensAndClosesWithoutLoginDataVideoOrPlace() throws Exception {
        // a device's player throws on stop() before it is prepared
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Login data is cleared, so the screen must open without cached login data.
        AppCache.getInstance().setLoginData(null);
        // The feedback flag is set and the video path names a file that was never written.
        Intent intent = new Intent(app, ComposePostActivity.class).putExtra("is_giving_feedback", true)
                .putExtra("video", new File(app.getFilesDir(), "gone.mp4").getPath());
        // The screen is only created and started, never resumed, so the surface callbacks are
        // driven by hand below.
        ActivityController<ComposePostActivity> screen = Robolectric.buildActivity(ComposePostActivity.class, intent).create().start();
        SurfaceHolder holder = ((SurfaceView) screen.get().findViewById(R.id.playerView)).getHolder();
        screen.get().surfaceCreated(holder);
        // The surface is destroyed right after it is created, before any player is prepared; with
        // the ASSERT behaviour any call in an invalid state fails the test.
        screen.get().surfaceDestroyed(holder);
        screen.stop();
        // Stopping the screen leaves no player held.
        assertNull(screen.get().m_player);
    }

    @Test
    public void venuesNearTheDeviceAreSingleChoiceChips() throws Exception {
        ComposePostActivity post = openPostScreen();
        LocationChipView places = post.findViewById(R.id.locationChipView);
        // Venue chips fill in after the stub server answers, so the check waits for the first
        // chip.
        StubServerRule.await(() -> places.getChildCount() > 0);
        // The first chip is the venue nearest the simulated fix.
        assertEquals("nearest first", "Kilkenny Castle", chip(places, 0));
        assertEquals("Kilkenny Design Centre", chip(places, 1));

        places.getChildAt(0).performClick();
        // Chips are single choice: choosing the second clears the first, so only one venue is ever
        // selected.
        places.getChildAt(1).performClick();
        assertEquals("Kilkenny Design Centre", post.m_selectedLocation.getName());
        assertFalse(places.getChildAt(0).isSelected());
        places.getChildAt(1).performClick();
        // Tapping the selected chip again leaves no venue selected.
        assertNull("a second tap takes the place away", post.m_selectedLocation);
    }

    @Test
    public void postWithPhotoAndPlaceShowsInTheChannel() throws Exception {
        ComposePostActivity post = openPostScreen();
        MentionableTextView message = post.findViewById(R.id.messageTextView);
        ChipView hashtags = post.findViewById(R.id.hashtagChipView);
        message.setText("Picnic at the castle #summer #lunch");
        // Each hashtag in the message becomes a chip in the order typed, followed by a "+" chip
        // that adds a tag.
        assertEquals("summer lunch +", chip(hashtags, 0) + " " + chip(hashtags, 1) + " " + chip(hashtags, 2));
        hashtags.getChildAt(1).performClick();
        // Two taps on the lunch chip take #lunch out of the message text.
        hashtags.getChildAt(1).performClick();
        assertEquals("Picnic at the castle #summer", message.getText().toString());
        // With lunch gone, child 1 is the "+" chip, which opens a dialog with a text field.
        hashtags.getChildAt(1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("sun!");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // The tag typed as "sun!" becomes the chip "sun": the exclamation mark is not kept.
        assertEquals("sun", chip(hashtags, 1));

        message.append(" with @Bri");
        // The cursor is moved to the end so the mention lookup reads the "@" word just typed.
        message.setSelection(message.length());
        ListView mentions = post.findViewById(R.id.messageMentions);
        // Lets a delayed mention lookup run before the suggestion list is polled.
        idleFor(1000);
        StubServerRule.await(() -> mentions.getAdapter() != null && mentions.getAdapter().getCount() > 0);
        // Choosing the first suggestion puts the mention into the message.
        shadowOf(mentions).performItemClick(0);

        ChipView channels = post.findViewById(R.id.channelChipView);
        assertEquals("Community", chip(channels, 0));
        // The Community channel chosen in signIn is preselected, so the post goes there without a
        // tap.
        assertTrue(channels.getChildAt(0).isSelected());
        LocationChipView places = post.findViewById(R.id.locationChipView);
        StubServerRule.await(() -> places.getChildCount() > 0);
        places.getChildAt(0).performClick();

        post.onTapShare(null);
        // String.valueOf turns a missing message into the text "null" instead of throwing, so the
        // wait keeps polling until the "sent" dialog shows.
        StubServerRule.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("sent"));
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your message was sent to Community.", shadowOf(sent).getMessage().toString());
        // Confirming the dialog leads back to the main screen, which is built from the intent it
        // starts.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);

        // back on the feed, the Community channel lists the post first, with its photo and place
        SliderWrapperActivity home = Robolectric.buildActivity(SliderWrapperActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
        ListView articles = home.findViewById(R.id.scrollView);
        StubServerRule.await(() -> articles.getAdapter() != null && articles.getAdapter().getCount() > 0);
        Article article = (Article) articles.getAdapter().getItem(0);
        // Only the start of the heading is checked, since the inserted mention's text follows it.
        assertTrue(article.getHeading(), article.getHeading().startsWith("Picnic at the castle #summer #sun with "));
        // The image URL points into the stub server's upload path, so the photo was uploaded with
        // the post.
        assertTrue(article.getImage_url(), article.getImage_url().contains("/upload/"));
        StringBuilder body = new StringBuilder();
        // The article body is fetched directly through the main screen's API, joining each
        // paragraph's content with a newline.
        for (ParagraphArray paragraph : home.getBeemServerApi().getArticle(new GetArticleRequestParam(article.getArticle_id(), null)).getResult().getParagraph_array()) {
            body.append(paragraph.getContent()).append('\n');
        }
        // The chosen venue's name is part of the article body.
        assertTrue(body.toString(), body.toString().contains("Kilkenny Castle"));
        assertTrue(body.toString(), body.toString().contains("uid:102"));
    }
}
