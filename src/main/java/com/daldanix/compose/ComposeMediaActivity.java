/*
 * Shows the device's images as a grid under a large preview, where the user picks an image by
 * tapping a cell or swiping the preview, crops it by tapping the preview, or takes a new photo or
 * video. Next then writes the 640-pixel square preview to a private JPEG and hands its path to
 * ComposePostActivity. Selection state is shared between the grid, the swipe handler and the
 * activity results: m_originalImage holds the full-size source path, m_originalImagePosition holds
 * its index in the adapter list, and m_selectedPhoto holds the square preview that gets posted.
 * The grid grows from a 100dp strip to full height on the first scroll and shrinks on back or on
 * selection. Loading the gallery waits for read-storage permission, and every permission result is
 * also forwarded to CameraAccess so camera launches can resume.
 */
package com.daldanix.compose;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soundcloud.android.crop.Crop;
import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.beemit.GalleryAlbumElement;
import com.daldanix.beem.model.beemit.GalleryElement;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.utils.ImageCache;
import com.daldanix.beem.utils.MediaStoreThumbnailsImageFetcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ComposeMediaActivity extends AbstractActivity {

    /**
     * Request code for the read-storage prompt; it differs from the camera codes 222 and 333, so
     * the shared callback can tell the requests apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE =
            1;
    GridView m_galleryGrid;
    ImageView m_galleryPhoto;
    /**
     * Full-size path of the current image, used as the crop source. After a crop it still points
     * to the original, while m_selectedPhotoPath points to the cropped file.
     */
    String m_originalImage;
    Uri m_croppedPhoto, m_takenPhoto;

    /**
     * Index into the adapter's list. It is -1 after a camera photo, so the next swipe goes to
     * index 0 and a backward swipe does nothing.
     */
    int m_originalImagePosition;
    /**
     * Null until a decodable image is chosen; onTapNext does nothing while it is null.
     */
    Bitmap m_selectedPhoto;
    String m_selectedPhotoPath;

    /**
     * The closed height is 100dp in pixels. The open height is stored as the extra height added on
     * opening, so with density 2 and a 900px grid the closed height is 200 and the open extra is
     * 700.
     */
    int m_openGalleryHeight, m_closeGalleryHeight;
    boolean m_galleryOpen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_media_activity);

        LoginData loginData = AppCache.getInstance().getLoginData();
        // Missing login data counts as video disabled, so the video button is hidden.
        boolean videoEnabled = loginData != null
                && loginData.getVideo_enabled() == 1;
        if (!videoEnabled) {
            ImageView button = (ImageView) findViewById(R.id.button_video);
            button.setVisibility(View.GONE);
        }

        m_galleryPhoto = (ImageView) findViewById(R.id.galleryPhoto);

        m_galleryGrid = (GridView) findViewById(R.id.galleryGrid);

        m_selectedPhoto = null;

        m_galleryOpen = false;

        // Measured after the first layout, when the grid's real height is known. The listener then
        // removes itself so that later layouts, including those requested by the animations, do
        // not recompute the heights from an already collapsed grid.
        m_galleryGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final float scale = getResources().getDisplayMetrics
                        ().density;
                m_openGalleryHeight = m_galleryGrid.getHeight();
                m_closeGalleryHeight = (int) (100 * scale);
                m_openGalleryHeight -= m_closeGalleryHeight;

                ViewGroup.LayoutParams params = m_galleryGrid
                        .getLayoutParams();
                params.height = m_closeGalleryHeight;

                m_galleryGrid.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
        });

        m_galleryGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll that starts while the grid is closed opens it. The flag keeps a
                // second scroll from restarting the animation.
                if (scrollState != SCROLL_STATE_IDLE && !m_galleryOpen) {
                    m_galleryOpen = true;
                    //OPEN TRANSITION
                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Grows linearly from the closed height. With the example numbers, at
                            // interpolatedTime 0.5 the height is 200 + 350 = 550.
                            m_galleryGrid.getLayoutParams().height = m_closeGalleryHeight
                                    + (int) (m_openGalleryHeight * interpolatedTime);
                            m_galleryGrid.requestLayout();
                        }

                        @Override
                        public boolean willChangeBounds() {
                            // Tells the animation framework that this animation changes the view's
                            // bounds, since it resizes the grid through its layout params.
                            return true;
                        }
                    };

                    a.setDuration(400);

                    m_galleryGrid.startAnimation(a);
                }
            }
        });

        /* Move selected image */
        m_galleryPhoto.setOnTouchListener(new View.OnTouchListener() {
            // Touch state lives in the listener and lasts from one down event to the next.
            float startPointX, startPointY;
            boolean isOnClick;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_MASK strips the pointer-index bits so that the cases compare against
                // plain action values.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN: {

                        startPointX = event.getX();
                        startPointY = event.getY();
                        isOnClick = true;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        // Only the first move after a down event is read, so one gesture moves at
                        // most one image. A first move of 4 pixels or less still ends the tap
                        // without changing the image.
                        if (isOnClick) {
                            isOnClick = false;
                            // calc delta from the initial down event and start trans
                            float deltaX = startPointX - event.getX();

                            // A positive delta means the finger moved left, which selects the next
                            // image.
                            if (deltaX > 4) {
                                selectNext();
                            } else if (deltaX < -4) {
                                selectPrev();
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A down event followed by up or cancel with no move in between counts as
                        // a tap and opens the cropper.
                        if (isOnClick) {
                            isOnClick = false;
                            onTapImage(m_galleryPhoto);
                        }
                        break;
                }

                // Consuming every event keeps the following move and up events coming to this
                // listener.
                return true;
            }
        });

        checkGalleryPermissions();
    }

    @Override
    public void onResume() {
        // The inherited isBackgrounded flag is cleared before the base class's onResume runs.
        isBackgrounded = false;
        super.onResume();
    }

    /**
     * If the grid is open, back collapses it and the activity stays; otherwise back finishes the
     * activity. setupSelectedImage also calls this with a null view to collapse the grid.
     */
    public void onTapBack(View v) {
        if (m_galleryOpen) {
            m_galleryOpen = false;

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Runs the open animation in reverse, from closed + open extra down to the
                    // closed height.
                    m_galleryGrid.getLayoutParams().height = m_closeGalleryHeight
                            + (int) (m_openGalleryHeight * (1 - interpolatedTime));
                    m_galleryGrid.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setDuration(400);

            m_galleryGrid.startAnimation(a);
        } else {
            finish();
        }
    }

    public void onTapNext(View v) {
        if (m_selectedPhoto != null) {
            createImageFromBitmap(m_selectedPhoto, "square_temp.jpg");
            Intent intent = new Intent(this, ComposePostActivity.class);
            // openFileOutput writes into getFilesDir, so this path names the file that was just
            // written.
            intent.putExtra("file", new File(getFilesDir(), "square_temp.jpg").getAbsolutePath());
            startActivity(intent);
        }
    }

    void selectNext() {
        ComposeMediaAdapter adapter = (ComposeMediaAdapter) m_galleryGrid.getAdapter();
        // Stops at the last item instead of wrapping around; without a loaded gallery there is none.
        if (adapter != null && m_originalImagePosition < adapter.imagesPaths.size() - 1) {
            m_originalImagePosition++;
            // Updating m_originalImage makes a later crop start from the newly shown image.
            m_originalImage = adapter.imagesPaths.get(m_originalImagePosition).getImagePath();
            setupSelectedImage(m_originalImage);
        }
    }

    void selectPrev() {
        // Does nothing at index 0 or at -1, the index left after a camera photo.
        if (m_originalImagePosition > 0) {
            m_originalImagePosition--;
            ComposeMediaAdapter adapter = (ComposeMediaAdapter) m_galleryGrid.getAdapter();
            m_originalImage = adapter.imagesPaths.get(m_originalImagePosition).getImagePath();
            setupSelectedImage(m_originalImage);
        }
    }

    /**
     * Compresses to JPEG at quality 95 in memory, then writes the bytes to a private app file,
     * replacing any earlier file of that name. It returns the file name, or null if any step
     * throws.
     */
    public String createImageFromBitmap(Bitmap bitmap, String fileName) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
            FileOutputStream fo = openFileOutput(fileName, MODE_PRIVATE);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }

    /**
     * Queries the MediaStore files table for image rows, newest first, and groups them by bucket
     * id in order of first appearance, skipping rows whose file no longer exists. For rows A1 in
     * bucket X, B1 in Y and A2 in X, the result is album X with [A1, A2] followed by album Y with
     * [B1].
     */
    @SuppressLint("NewApi")
    public List<GalleryAlbumElement> getAlbums() {

        List<GalleryAlbumElement> galleryAlbumElements = new ArrayList<GalleryAlbumElement>();

        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.TITLE};

        Uri galleryImageUri = MediaStore.Files.getContentUri("external");
        String selectionMediaType = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        CursorLoader cursorLoader = new CursorLoader(this, galleryImageUri, projection, selectionMediaType, null, sortOrder);
        // Calling loadInBackground directly runs the query on the calling thread.
        Cursor cursor = cursorLoader.loadInBackground();

        int count = cursor.getCount();

        // Parallel to galleryAlbumElements: the bucket id at index i belongs to the album at index
        // i, and the lookup below depends on that.
        List<String> listOfAllAlbums = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            Integer thumbnail_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String src = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File srcFile = new File(src);
            if (srcFile.exists()) {
                String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String orientationtxt = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                Float orientation = null;
                // Orientation stays null when the column is null.
                if (orientationtxt != null)
                    orientation = Float.valueOf(orientationtxt);
                GalleryAlbumElement galleryAlbumElement;

                if (!listOfAllAlbums.contains(albumId)) {
                    galleryAlbumElement = new GalleryAlbumElement();
                    galleryAlbumElement.setAlbumId(albumId);
                    galleryAlbumElement.setAlbumName(albumName);

                    galleryAlbumElements.add(galleryAlbumElement);

                    listOfAllAlbums.add(albumId);
                } else {
                    galleryAlbumElement = galleryAlbumElements.get(listOfAllAlbums.indexOf(albumId));
                }

                GalleryElement beemItGalleryElement = new GalleryElement();
                beemItGalleryElement.setImagePath(src);
                beemItGalleryElement.setThumbnailId(thumbnail_id);
                beemItGalleryElement.setOrientation(orientation);

                galleryAlbumElement.addBeemItGalleryElement(beemItGalleryElement);
            }
        }
        cursor.close();
        return galleryAlbumElements;
    }

    /**
     * Flattens the albums into one list, album by album, so the grid shows albums in order of
     * their newest image and each album newest first. Each call builds a new fetcher and adapter
     * and replaces the old ones. setFirst selects the first image; the camera path passes false so
     * the new photo stays selected.
     */
    private void fetchGallery(boolean setFirst) {
        List<GalleryAlbumElement> albumList = getAlbums();

        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(this, "beem-cache-gallery");
        // The thumbnail cache takes a quarter of the memory cache budget.
        cacheParams.setMemCacheSizePercent(0.25f);
        MediaStoreThumbnailsImageFetcher mImageFetcher =
                new MediaStoreThumbnailsImageFetcher(this, m_galleryGrid.getColumnWidth());
        mImageFetcher.addImageCache(getSupportFragmentManager(),
                cacheParams);
        mImageFetcher.setImageFadeIn(false);

        List<GalleryElement> list = new ArrayList<>();
        for (GalleryAlbumElement item : albumList) {
            list.addAll(item.getBeemItGalleryElements());
        }
        ComposeMediaAdapter galleryAdapter = new ComposeMediaAdapter(this,
                list);
        // The fetcher is set before the adapter is attached, because getView uses it without a
        // null check.
        galleryAdapter.setmImageFetcher(mImageFetcher);
        m_galleryGrid.setAdapter(galleryAdapter);

        if (list.size() > 0 && setFirst) {
            m_originalImagePosition = 0;
            m_originalImage = list.get(0).getImagePath();
            setupSelectedImage(m_originalImage);
        }
    }

    private void checkGalleryPermissions() {
        // With permission the gallery loads at once; without it, loading happens in
        // onRequestPermissionsResult after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            fetchGallery(true);
        } else {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                AlertDialog.Builder alert_dialog_builder = new AlertDialog
                        .Builder(this);
                alert_dialog_builder.setMessage(R.string
                        .dialog_pictures_body);
                alert_dialog_builder.setPositiveButton(R.string.ok, null);
                alert_dialog_builder.create().show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            // MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is an
            // app-defined int constant. The callback method gets the
            // result of the request.
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded first so that camera and video requests resume. CameraAccess ignores code 1,
        // and the switch below ignores the camera codes.
        CameraAccess.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    fetchGallery(true);

                }
                return;
            }
        }
    }

    /**
     * Records the path, decodes it, squares it to 640 pixels and shows it, then collapses the grid
     * if it is open. If decoding fails, m_selectedPhoto becomes null, so Next does nothing until
     * another image decodes, and the view keeps whatever it last displayed.
     */
    public void setupSelectedImage(String path) {
        this.m_selectedPhotoPath = path;
        m_selectedPhoto = BitmapFactory.decodeFile(path);

        if (m_selectedPhoto == null) {
            return;
        }

        m_selectedPhoto = CameraAccess.squareBitmap(m_selectedPhoto, 640);

        m_galleryPhoto.setImageBitmap(m_selectedPhoto);

        if (m_galleryOpen) {
            onTapBack(null);
        }
    }

    /**
     * Crops the full-size original rather than the 640px preview and writes the result to the
     * private file selectedPhoto; the result arrives in onActivityResult. With no image shown
     * there is nothing to crop.
     */
    public void onTapImage(View v) {
        if (m_originalImage == null) {
            return;
        }
        Uri source = Uri.fromFile(new File(m_originalImage));
        // A fixed private file name, so each crop overwrites the previous one.
        m_croppedPhoto = Uri.fromFile(getFileStreamPath("selectedPhoto"));
        Crop.of(source, m_croppedPhoto).asSquare().start(this);
    }

    /**
     * A finished crop shows the cropped file while m_originalImage stays on the source, so
     * cropping again starts from the full original. A camera photo reloads the gallery without
     * selecting its first entry, selects the returned photo and goes straight to Next. Any other
     * result, including a video, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            setupSelectedImage(m_croppedPhoto.getPath());
        } else if (requestCode == CameraAccess.REQUEST_PHOTO &&
                resultCode == RESULT_OK) {
            fetchGallery(false);

            m_takenPhoto = data.getData();
            m_originalImage = m_takenPhoto.getPath();
            // -1 marks the photo as outside the grid list; see the field comment for how swipes
            // treat it.
            m_originalImagePosition = -1;
            setupSelectedImage(m_originalImage);

            onTapNext(null);
        }
    }

    public void onTapPhoto(View v) {
        CameraAccess.takePhoto(this);
    }

    public void onTapVideo(View v) {
        CameraAccess.takeVideo(this);
    }

    /**
     * Adapts the flat image list to grid cells. selectNext and selectPrev read imagesPaths
     * directly, so the list order defines swipe order.
     */
    private class ComposeMediaAdapter extends BaseAdapter {

        private AbstractActivity context;
        private List<GalleryElement> imagesPaths;

        private MediaStoreThumbnailsImageFetcher mImageFetcher;

        ComposeMediaAdapter(AbstractActivity context, List<GalleryElement>
                imagesPaths) {
            this.context = context;
            this.imagesPaths = imagesPaths;
        }

        @Override
        public int getCount() {
            return imagesPaths.size();
        }

        @Override
        public Object getItem(int i) {
            return imagesPaths.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            RelativeLayout frame;

            // Reuses a recycled cell when the grid offers one and inflates a new one otherwise.
            if (view == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                frame = (RelativeLayout) inflater.inflate(R.layout
                        .compose_media_cell, null);
            } else {
                frame = (RelativeLayout) view;
            }

            ImageView imageView = (ImageView) frame.findViewById(R.id.image);

            // Set square sizing
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    imageView.getLayoutParams();
            // Setting the height to the column width makes every cell square.
            params.height = m_galleryGrid.getColumnWidth();
            imageView.setLayoutParams(params);

            final String imagePath = imagesPaths.get(i).getImagePath();

            mImageFetcher.loadImage(imagesPaths.get(i), imageView);

            // The click listener is rebound on every call because a recycled cell may have shown a
            // different position.
            addOnClickOnFrame(frame, imagePath,
                    i);

            return frame;
        }

        private void addOnClickOnFrame(final RelativeLayout frame,
                                       final String imagePath,
                                       final int position) {
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long now = System.currentTimeMillis();
                    // A 500 ms debounce that reads and stores the last click time in the AppCache
                    // singleton. For example, a click at 1000 is accepted and stored, a click at
                    // 1300 is ignored, and a click at 1600 is accepted.
                    if (now - AppCache.getInstance()
                            .getArticleSliceLastClick() > 500) {
                        AppCache.getInstance().setArticleSliceLastClick(now);
                        // Shrinks the cell to 95% and back, since REVERSE with one repeat gives
                        // two 200 ms passes. The pivot sits a sixth of the screen width from the
                        // cell's left and top edges.
                        Animation anim = new ScaleAnimation(
                                1f, 0.95f, // Start and end values for the X axis scaling
                                1f, 0.95f, // Start and end values for the Y axis scaling
                                Animation.ABSOLUTE, context.getScreenWidth() / 6, // Pivot point of X scaling
                                Animation.ABSOLUTE, context.getScreenWidth() / 6); // Pivot point of Y scaling
                        anim.setDuration(200);
                        anim.setRepeatMode(Animation.REVERSE);
                        anim.setRepeatCount(1);

                        // Setup an AnimationListener to listen for
                        // when the animation ends
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The selection changes only when the animation ends, about 400 ms
                                // after the tap.
                                m_originalImagePosition = position;
                                m_originalImage = imagePath;
                                setupSelectedImage(imagePath);
                            }
                        });
                        frame.startAnimation(anim);
                    }
                }
            });
        }

        void setmImageFetcher(MediaStoreThumbnailsImageFetcher mImageFetcher) {
            this.mImageFetcher = mImageFetcher;
        }
    }
}
