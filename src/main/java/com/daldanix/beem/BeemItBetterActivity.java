/*
 * Composes and sends a short post with optional photo, location text and category. The photo Uri
 * and location live in the AppCache singleton rather than in fields, so they survive trips to the
 * camera and location screens. onPause writes the location into the cache, and onResume rebuilds
 * the image and location views from it. The camera path runs takePic, then onActivityResult, then
 * onResume, which calls setupSelectedImage. The send button builds an AddCommunityArticleTaskParam
 * from the text, location, image Uri and selectedCategory, then clears the cached draft. The back
 * button clears it the same way and closes the screen.
 */
package com.daldanix.beem;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanix.beem.adapter.BeemItGalleryAdapter;
import com.daldanix.beem.asynch.tasks.AddCommunityArticleTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.listener.beemit.BeemItGalleryOnGalleryItemClickListener;
import com.daldanix.beem.model.beemit.AddCommunityArticleTaskParam;
import com.daldanix.beem.model.beemit.GalleryAlbumElement;
import com.daldanix.beem.model.beemit.GalleryElement;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.ImageCache;
import com.daldanix.beem.utils.ImageUtils;
import com.daldanix.beem.utils.MediaStoreThumbnailsImageFetcher;
import com.daldanix.beem.utils.Utils;
import com.daldanix.core.BeemFont;
import com.daldanix.core.views.MentionableTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * getScreenWidth, screenWidth, getHelveticaNeueTypeface and preventFullScreen are not declared
 * here and come from AbstractActivity or its supertypes.
 */
public class BeemItBetterActivity extends AbstractActivity
{

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, which then fills the
     * gallery.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Used only as a permission request code. The camera intent itself uses request code 1, which
     * arrives through onActivityResult, a different callback, so the two never meet.
     */
    private static final int CAM_CODE = 2;
    /**
     * Collapsed or opened by setting its height: 0 hides it, 200 dp shows it.
     */
    View frame_gallery;
    ImageView image_attached;
    TextView label_location;
    private MentionableTextView inputPost;

    /**
     * Starts from the launching intent and is changed later by a category pick. createTitle reads
     * it, so it must be set before createTitle runs.
     */
    boolean isGivingFeedback;

    /**
     * Sent with each post. It stays null when createTitle returns early for missing login data.
     */
    private Category selectedCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beem_it_better);
        // Absent extra means a normal post, not feedback.
        isGivingFeedback = getIntent().getBooleanExtra("is_giving_feedback", false);

        inputPost = (MentionableTextView) findViewById(R.id.input_post);
        // Suggestions for @-mentions are shown in this separate list view.
        inputPost.setList((ListView) findViewById(R.id.input_post_mentions));
        inputPost.setTypeface(getHelveticaNeueTypeface());
        if (isGivingFeedback)
        {
            inputPost.setHint(R.string.enter_your_feedback);
        }
        //toggle frame_gallery (by changing layout params height)
        frame_gallery = findViewById(R.id.frame_gallery);
        // The params object is changed in place before the first layout, so the gallery starts
        // collapsed. toggleGallery reads this same zero height to decide to open it on the first
        // tap.
        LayoutParams lparams = frame_gallery.getLayoutParams();
        lparams.height = 0;


        //click on gallery button
        ImageView button_gallery = (ImageView) findViewById(R.id.button_gallery);
        button_gallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleGallery();
            }
        });

        //click on camera button
        ImageView button_camera = (ImageView) findViewById(R.id.button_camera);
        button_camera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Runtime permission checks exist only from API 23 (M). Older versions skip the
                // check and open the camera at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (ContextCompat.checkSelfPermission(BeemItBetterActivity.this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED)
                    {
                        takePic();
                    }
                    else
                    {
                        // On a grant, onRequestPermissionsResult handles CAM_CODE by calling
                        // takePic, so the user does not have to tap again.
                        ActivityCompat.requestPermissions(BeemItBetterActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            CAM_CODE);
                    }
                }
                else
                {
                    takePic();
                }
            }
        });
        //click on location button
        ImageView button_location = (ImageView) findViewById(R.id.button_location);
        button_location.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(BeemItBetterActivity.this, BeemItLocationActivity.class);
                // onActivityResult compares against the same integer resource to recognise the
                // returned location.
                startActivityForResult(intent, getResources().getInteger(R.integer.open_beem_it_location_activity_request));

            }
        });

        //close activity / back button
        final ImageView button_back = (ImageView) findViewById(R.id.button_back);
        button_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                button_back.setBackgroundResource(R.drawable.gobackbutton_pressed);
                //Cancel this BeemIt!
                AppCache.getInstance().setBeemItBody(null);
                inputPost.setText(null);
                AppCache.getInstance().setBeemItLocation(null);
                // Clearing the label matters as well as the cache, because onPause runs after
                // finish and writes the label text back into the cache. An empty label is stored
                // as null.
                label_location.setText(null);
                AppCache.getInstance().setBeemItImageCaptureUri(null);
                finish();
            }
        });

        //image
        image_attached = (ImageView) findViewById(R.id.image_attached);
        // The image and location views stay hidden until onResume finds cached values to show.
        image_attached.setVisibility(View.GONE);

        //location
        label_location = (TextView) findViewById(R.id.label_location);
        label_location.setTypeface(getHelveticaNeueTypeface());
        label_location.setVisibility(View.GONE);

        // Order matters. createTitle needs isGivingFeedback and inputPost set up, and
        // createBeemItButton reads inputPost's current text.
        createTitle();

        createBeemItButton();

        // The gallery list is filled right away if storage permission is already held, otherwise
        // after the user grants it.
        checkGalleryPermissions();
    }

    /**
     * Must run only after the camera permission is settled, as the click handler and
     * onRequestPermissionsResult ensure.
     */
    private void takePic()
    {
        {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // A millisecond timestamp keeps each capture's title distinct.
            String fileName = "tmp_beem_it_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            // The inserted, still empty MediaStore row gives the camera app a content Uri to write
            // into. The Uri is cached so it outlives this activity going to the background.
            AppCache.getInstance().setBeemItImageCaptureUri(getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppCache.getInstance().getBeemItImageCaptureUri());
            try
            {
                // Request code 1 must match the check in onActivityResult. With no camera app
                // installed, the cached Uri of the empty row is cleared and the stack trace
                // printed.
                startActivityForResult(intent, 1);
            }
            catch (ActivityNotFoundException e)
            {
                AppCache.getInstance().setBeemItImageCaptureUri(null);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // save location into cache
        String _loc = label_location.getText().toString();
        // An empty label is cached as null so onResume hides the label instead of showing an empty
        // one.
        if (_loc == null || _loc.length() <= 0)
        {
            _loc = null;
        }
        AppCache.getInstance().setBeemItLocation(_loc);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        preventFullScreen();
        // After a camera result the cached Uri is a file Uri, so its encoded path is a real file
        // path. If that file is missing, nothing here changes.
        if (AppCache.getInstance().getBeemItImageCaptureUri() != null)
        {
            File selectedImageFile = new File(AppCache.getInstance().getBeemItImageCaptureUri().getEncodedPath());
            if (selectedImageFile.exists())
            {
                // Both decode bounds are 96.25% of the screen width. For example, a 1080 px screen
                // gives 1039 after the int cast.
                Bitmap bm = ImageUtils.decodeFile(AppCache.getInstance().getBeemItImageCaptureUri().getEncodedPath(),
                    (int) (getScreenWidth() * 0.9625),
                    (int) (getScreenWidth() * 0.9625));
                setupSelectedImage(bm);
            }
        }
        else
        {
            // With no cached image, the attached view is hidden.
            setupSelectedImage(null);
        }
        // The location screen's result is cached in onActivityResult before this runs, so a new
        // pick shows here.
        if (AppCache.getInstance().getBeemItLocation() != null)
        {
            label_location.setText(AppCache.getInstance().getBeemItLocation());
            label_location.setVisibility(View.VISIBLE);
        }
        else
        {
            label_location.setText("");
            label_location.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Cancelled or failed results are ignored, except that a cancelled camera leaves no
        // picture: the Uri takePic cached points at an empty row.
        if (resultCode != RESULT_OK)
        {
            if (requestCode == 1)
            {
                AppCache.getInstance().setBeemItImageCaptureUri(null);
            }
            return;
        }
        // Read from the same resource used when the location screen was started.
        int locationRequestCode = getResources().getInteger(R.integer.open_beem_it_location_activity_request);
        if (requestCode == 1)
        {
            onActivityResultPickFromCamera();
        }
        else if (requestCode == locationRequestCode)
        {
            // Guards against a result that carries no intent or no extras.
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null)
            {
                String location = extras.getString(getResources().getString(R.string.location));
                // Only non-blank text replaces the shown location. It is cached too, as onResume,
                // which runs next, shows the cached location.
                if (StringUtils.hasText(location))
                {
                    label_location.setText(location);
                    AppCache.getInstance().setBeemItLocation(location);
                }
            }

        }

    }

    /**
     * Turns the cached content Uri into a file Uri, because onResume and setupSelectedImage open
     * the image through a file path.
     */
    private void onActivityResultPickFromCamera()
    {

        if (AppCache.getInstance().getBeemItImageCaptureUri() != null)
        {
            String[] projection = {
                MediaStore.Images.Media.DATA
            };

            // Asks only for the DATA column, which holds the stored file's path for the row the
            // camera filled.
            Cursor cursor = managedQuery(AppCache.getInstance().getBeemItImageCaptureUri(), projection, // Which
                // columns
                // to
                // return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause (default order)
            // Relies on the row having been written. The first row of the result is taken as the
            // picture.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            String _path = cursor.getString(column_index);

            // Replaces the content Uri in the cache. From here on, the draft image is addressed by
            // its file path.
            AppCache.getInstance().setBeemItImageCaptureUri(Uri.fromFile(new File(_path)));

        }
    }

    //toggle gallery
    private void toggleGallery()
    {

        LayoutParams lparams = frame_gallery.getLayoutParams();
        // Converts 200 dp to pixels. For example, density 2.0 gives 400 px and density 3.0 gives
        // 600 px.
        float scale = getResources().getDisplayMetrics().density;
        // A zero height means collapsed, so the same button alternately opens and closes the
        // gallery.
        if (lparams.height == 0)
        {
            lparams.height = (int) (200 * scale);
        }
        else
        {
            lparams.height = 0;
        }
        frame_gallery.setLayoutParams(lparams);

    }

    /**
     * Called when an image is attached, so the gallery does not cover the preview.
     */
    private void hideGallery()
    {
        LayoutParams lparams = frame_gallery.getLayoutParams();

        lparams.height = 0;

        frame_gallery.setLayoutParams(lparams);
    }

    /**
     * Opens the gallery to the same 200 dp height toggleGallery uses.
     */
    private void showGallery()
    {
        LayoutParams lparams = frame_gallery.getLayoutParams();
        float scale = getResources().getDisplayMetrics().density;
        lparams.height = (int) (200 * scale);
        frame_gallery.setLayoutParams(lparams);

    }

    //beem it button
    private void createBeemItButton()
    {
        // The send button is a TextView that is enabled and recoloured instead of swapped for
        // another view.
        final TextView beemItTextButton = (TextView) findViewById(R.id.button_beemit);
        beemItTextButton.setTypeface(getHelveticaNeueTypeface());

        // Sets the starting state from text already in the field. hasText needs at least one
        // non-whitespace character.
        if (StringUtils.hasText(inputPost.getText()))
        {
            beemItTextButton.setEnabled(true);
            beemItTextButton.setTextColor(AppSettings.getSentimentPositiveColor().intValue());
        }
        else
        {
            beemItTextButton.setTextColor(getResources().getColor(R.color.grey_235));
            beemItTextButton.setEnabled(false);
        }

        // Keeps the button in step with typing after the initial check.
        inputPost.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Tests length only, so whitespace-only text enables the button here even though
                // the initial hasText check would not.
                if (s.length() > 0)
                {
                    beemItTextButton.setEnabled(true);
                    beemItTextButton.setTextColor(AppSettings.getSentimentPositiveColor().intValue());
                }
                else
                {
                    beemItTextButton.setTextColor(getResources().getColor(R.color.grey_235));
                    beemItTextButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        beemItTextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //handle beem it
                String beemItText = inputPost.getTextWithParsedUsers();

                // May be null, giving a post without an image.
                Uri imageCaptureUri = AppCache.getInstance().getBeemItImageCaptureUri();

                // Location is appended after a blank line. For example, "Lunch" with location
                // "Cafe" becomes "Lunch\n\nCafe".
                if (StringUtils.hasText(label_location.getText()))
                {
                    beemItText = beemItText + "\n\n" + label_location.getText();
                }

                // The title is passed as an empty string, and the category may be null when no
                // login data was present.
                AddCommunityArticleTaskParam postCommunityArticleTaskParam = new AddCommunityArticleTaskParam(imageCaptureUri, "", beemItText, selectedCategory);
                new AddCommunityArticleTask(BeemItBetterActivity.this).execute(postCommunityArticleTaskParam);
                // clear after beem it
                AppCache.getInstance().setBeemItBody(null);
                // The draft is cleared right after the task is started. The parameter object
                // already holds the text and Uri, and the screen stays open for a new post.
                inputPost.setText(null);
                AppCache.getInstance().setBeemItLocation(null);
                label_location.setText(null);
                AppCache.getInstance().setBeemItImageCaptureUri(null);
            }
        });

        beemItTextButton.setTypeface(getHelveticaNeueTypeface());
        // Text size in pixels scales with screen width. For example, 1080 px gives about 49 px.
        beemItTextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() / 22);

    }

    /**
     * One entry in the category picker, either a non-selectable header or a selectable category.
     */
    private class CatRow
    {
        /**
         * Returned by toString, which is what ArrayAdapter writes into cat_row_text.
         */
        public String text;
        /**
         * Header rows are styled differently and ignored when tapped.
         */
        public boolean header;
        public Category cat; // null for header rows
        @Override
        public String toString()
        {
            return text;
        }
    }

    /**
     * Adds header styling and a source icon on top of ArrayAdapter's default text binding.
     */
    private class CatArrayAdapter extends ArrayAdapter<CatRow>
    {

        public CatArrayAdapter(Context context, int layoutId, int textViewId, CatRow[] array)
        {
            super(context, layoutId, textViewId, array);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The super call inflates or reuses cat_row and fills the text. The cast needs that
            // layout's root to be a RelativeLayout.
            RelativeLayout view = (RelativeLayout) super.getView(position, convertView, parent);
            TextView text = (TextView) view.findViewById(R.id.cat_row_text);
            ImageView icon = (ImageView) view.findViewById(R.id.cat_row_icon);

            CatRow row = getItem(position);
            // Views are recycled, so both branches set every attribute, or a reused header view
            // would keep its style on a normal row.
            if (row.header)
            {
                text.setBackgroundColor(0xff808080);
                text.setTypeface(BeemFont.HelveticaNeueBoldTypeface());
                text.setTextColor(0xffffffff);
                text.setTextSize(16);
                text.setGravity(Gravity.LEFT);
            }
            else
            {
                text.setBackgroundColor(0xffffffff);
                text.setTypeface(BeemFont.HelveticaNeueTypeface());
                text.setTextColor(0xff808080);
                text.setTextSize(24);
                text.setGravity(Gravity.CENTER);
            }

            // Header rows carry no category, so they get no icon.
            if (row.cat == null)
            {
                icon.setVisibility(View.GONE);
            }
            else
            {
                Drawable drawable = null;
                // The category's external system picks one of three icons. A value with no case
                // leaves drawable null, so the icon is visible but empty.
                switch (row.cat.getExternalSystem())
                {
                    case Beem:
                        drawable = getResources().getDrawable(R.drawable.beem_icon);
                        break;
                    case Yammer:
                        drawable = getResources().getDrawable(R.drawable.yammer_icon);
                        break;
                    case Chatter:
                        drawable = getResources().getDrawable(R.drawable.chatter_icon);
                        break;
                }
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(drawable);
            }
            return view;
        }
    }

    /**
     * Counts selectable categories, including subcategories. The dialog click handler reads it
     * after createTitle has finished.
     */
    int validCount = 0;

    /**
     * Picks the initial category, sets the title text, and builds the category picker dialog. The
     * title opens the picker on tap.
     */
    private void createTitle()
    {
        // Without login data, the title is left unset and selectedCategory stays null.
        if (AppCache.getInstance().getLoginData() == null)
        {
            return;
        }

        final TextView beemItCategoryTextView = (TextView) findViewById(R.id.label_title);

        // Feedback mode always uses the login's feedback category and builds no picker.
        if (isGivingFeedback)
        {
            selectedCategory = AppCache.getInstance().getLoginData().getFeedbackCategory();
            beemItCategoryTextView.setText(selectedCategory.getCategory_name());

        }
        else
        {
            // Starts from the current category. If it is not enabled for posting, the first
            // enabled top-level category replaces it, and later ones cannot. If none is enabled,
            // the current category stays.
            selectedCategory = AppCache.getInstance().getCurrentCategory();
            Category[] currentCategories = AppCache.getInstance().getLoginData().getCurrentCategories();

            validCount = 0;
            for (int i = 0; i < currentCategories.length; i++)
            {
                Category category = currentCategories[i];
                if (category.beem_it_enabled)
                {
                    if (!selectedCategory.beem_it_enabled)
                    {
                        selectedCategory = category;
                    }
                    validCount++;
                }
            }

            // lazy (brute force, slow) - fill array twice, once to count valid categories
            ArrayList<CatRow> cats = new ArrayList<CatRow>();
            // The list opens with a "select category" header.
            CatRow row = new CatRow();
            row.text = getString(R.string.select_category);
            row.header = true;
            row.cat = null;
            cats.add(row);

            // The count is restarted so the second pass counts top-level and subcategory rows
            // together.
            validCount = 0;
            for (int i = 0; i < currentCategories.length; i++)
            {
                Category category = currentCategories[i];
                if (category.beem_it_enabled)
                {
                    row = new CatRow();
                    row.text = category.getCategory_name();
                    row.header = false;
                    row.cat = category;
                    cats.add(row);
                    validCount++;
                }
            }

            // Each top-level category with subcategories adds a header named after it, followed by
            // its enabled subcategories.
            for (int i = 0; i < currentCategories.length; i++)
            {
                Category category = currentCategories[i];
                Category[] subcategories = category.getSubcategories();
                if (subcategories != null)
                {
                    ArrayList<CatRow> subcats = new ArrayList<CatRow>();
                    row = new CatRow();
                    row.text = category.getCategory_name();
                    row.header = true;
                    row.cat = null;
                    subcats.add(row);

                    for (int j = 0; j < subcategories.length; j++)
                    {
                        Category subcategory = subcategories[j];
                        if (subcategory.beem_it_enabled)
                        {
                            row = new CatRow();
                            row.text = subcategory.getCategory_name();
                            row.header = false;
                            row.cat = subcategory;
                            subcats.add(row);
                            validCount++;
                        }
                    }
                    // A size above 1 means at least one subcategory besides the header. For
                    // example, subcategories [x enabled, y disabled] add a header and x, while an
                    // all-disabled group adds nothing.
                    if (subcats.size() > 1)
                    {
                        cats.addAll(subcats);
                    }
                }
            }
            // Rows go into an array so the click handler can index them by the same position the
            // adapter showed.
            final CatRow[] categoriesNames = cats.toArray(new CatRow[0]);

            beemItCategoryTextView.setTypeface(getHelveticaNeueTypeface());

            ArrayAdapter<CatRow> adapter = new CatArrayAdapter(BeemItBetterActivity.this, R.layout.cat_row, R.id.cat_row_text, categoriesNames);
            AlertDialog.Builder builder = new AlertDialog.Builder(BeemItBetterActivity.this);
            // A header tap changes nothing.
            builder.setAdapter(adapter, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // which is the adapter position, and it matches the array index because the
                    // adapter was built from this array.
                    CatRow row = categoriesNames[which];
                    if (!row.header)
                    {
                        selectedCategory = row.cat;

                        // The ▼ suffix marks the title as tappable when there is at least one
                        // choice.
                        if(validCount > 0)
                        {
                            beemItCategoryTextView.setText(row.text + " ▼");
                        }
                        else
                        {
                            beemItCategoryTextView.setText(row.text);
                        }

                        // The chosen category decides feedback mode, which switches both the hint
                        // and the flag.
                        if (selectedCategory.isFeedback())
                        {
                            inputPost.setHint(R.string.enter_your_feedback);
                            isGivingFeedback = true;
                        }
                        else
                        {
                            inputPost.setHint(R.string.what_would_you_like_to_beem_about);
                            isGivingFeedback = false;
                        }
                    }
                }
            });

            final AlertDialog dialog = builder.create();

            beemItCategoryTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.show();
                }
            });

            // With no enabled categories the title shows the fallback name with no arrow, though a
            // tap still opens the dialog.
            if(validCount > 0)
            {
                beemItCategoryTextView.setText(selectedCategory.getCategory_name() + " ▼");
            }
            else
            {
                beemItCategoryTextView.setText(selectedCategory.getCategory_name());
            }
            // With two or more choices the picker opens at once. With exactly one, it stays closed
            // until the title is tapped.
            if (validCount > 1)
            {
                dialog.show();
            }
        }
    }

    /**
     * Returns image albums grouped by bucket id, in first-seen order. Images are queried newest
     * first, so album 0 holds the most recent picture, and each album lists its images newest
     * first.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public List<GalleryAlbumElement> getAlbums()
    {
        List<GalleryAlbumElement> listAlbums = new ArrayList<GalleryAlbumElement>();
        String[] columns =
            {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.TITLE
            };

        Cursor cursor = null;
        // Calling loadInBackground directly runs the query on the current thread. Older versions
        // use managedQuery.
        if (Utils.hasHoneycomb())
        {
            CursorLoader cursorLoader = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
            cursor = cursorLoader.loadInBackground();
        }
        else
        {
            cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        }

        int count = cursor.getCount();

        List<String> albumIds = new ArrayList<String>();
        // Row positions are visited one by one, and only rows whose file still exists on disk are
        // kept.
        for (int i = 0; i < count; i++)
        {
            cursor.moveToPosition(i);

            Integer id = cursor.getInt((cursor.getColumnIndex(MediaStore.Images.Media._ID)));
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File file = new File(path);
            // Skips rows whose file was deleted, so no element points at a missing path.
            if (file.exists() == false)
            {
                continue;
            }
            String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            String orientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
            Float fOrientation = null;
            if (orientation != null)
            {
                fOrientation = Float.valueOf(orientation);
            }

            GalleryAlbumElement galleryAlbumElement = null;

            // albumIds runs parallel to listAlbums, so a bucket's index in one is its album's
            // index in the other.
            if (albumIds.contains(bucketId) == false)
            {
                galleryAlbumElement = new GalleryAlbumElement();
                galleryAlbumElement.setAlbumId(bucketId);
                galleryAlbumElement.setAlbumName(bucketName);
                listAlbums.add(galleryAlbumElement);
                albumIds.add(bucketId);
            }
            else
            {
                // An existing bucket reuses its album, found by the parallel index.
                int index = albumIds.indexOf(bucketId);
                galleryAlbumElement = listAlbums.get(index);
            }
            GalleryElement beemItGalleryElement = new GalleryElement();
            beemItGalleryElement.setImagePath(path);
            beemItGalleryElement.setThumbnailId(id);
            beemItGalleryElement.setOrientation(fOrientation);
            galleryAlbumElement.addBeemItGalleryElement(beemItGalleryElement);
        }

        return listAlbums;
    }

    /**
     * Fills the gallery list with the album at index 0, the one holding the newest picture. The
     * fetcher is given a quarter of screenWidth, for example 270 for a 1080 px screen.
     */
    private void fetchGallery()
    {
        List<GalleryAlbumElement> albums = getAlbums();

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "beem-cache-gallery");
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25%
        // of app memory

        MediaStoreThumbnailsImageFetcher mImageFetcher = new MediaStoreThumbnailsImageFetcher(this, screenWidth / 4);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);

        GalleryAlbumElement element;
        List<GalleryElement> beemItGalleryElements = null;
        // With no images, the adapter gets an empty list instead of a null one.
        if (albums.size() == 0)
        {
            beemItGalleryElements = new ArrayList<GalleryElement>();
        }
        else
        {
            // The album's elements are copied into a new list before being given to the adapter.
            element = albums.get(0);
            beemItGalleryElements = new ArrayList<GalleryElement>(element.getBeemItGalleryElements());
        }
        BeemItGalleryAdapter adapter = new BeemItGalleryAdapter(this, R.layout.beem_it_gallery_row, beemItGalleryElements);
        BeemItGalleryOnGalleryItemClickListener galleryItemListener = new BeemItGalleryOnGalleryItemClickListener(this);
        adapter.setOnGalleryItemClickListener(galleryItemListener);
        adapter.setmImageFetcher(mImageFetcher);
        ListView galleryListView = (ListView) findViewById(R.id.list_gallery);
        galleryListView.setAdapter(adapter);
    }

    /**
     * When permission is missing, the gallery stays empty until onRequestPermissionsResult reports
     * a grant. A denial leaves it empty.
     */
    private void checkGalleryPermissions()
    {
        /*
    			* Albums are fetched as soon as the activity starts. If permission
    			* was not granted originally we ask for it and start everything
    			* from onRequestPermissionsResult
    			*/
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED)
        {
            fetchGallery();
        }
        else
        {
            // The explanation dialog has no handler and does not delay the request, which is made
            // right after it opens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response!
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.dialog_pictures_body);
                builder.setPositiveButton(R.string.ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

            // MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is an
            // app-defined int constant. The callback method gets the
            // result of the request.
        }
    }

    /**
     * Each request code re-runs the action that needed the permission. A denial or a cancelled
     * request, which returns empty arrays, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            // Only the first result is checked, because the request asked for one permission.
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    // permission was granted
                    fetchGallery();

                }
                return;
            }
            // On a grant the picture is taken at once. This is the last case, so no break is
            // needed.
            case CAM_CODE:
            {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    takePic();

                }
            }
        }
    }

    /**
     * Public, and called from onResume. For a non-null bitmap, the cached image Uri must already
     * be a file Uri, because its path is read for EXIF data and then replaced.
     */
    public void setupSelectedImage(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            try
            {
                // "Orientation" is the EXIF orientation tag. A missing tag reads as
                // ORIENTATION_UNDEFINED.
                int orientation = new ExifInterface(AppCache.getInstance().getBeemItImageCaptureUri().getEncodedPath()).getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);

                Matrix matrix = new Matrix();
                matrix.postRotate(ImageUtils.exifToDegrees(orientation));

                // On an IOException the bitmap keeps its decoded orientation and processing
                // continues.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // reduce size
            String filemanagerstring = Environment.getExternalStorageDirectory().toString();
            // The same file name in the external storage root is reused, so each attached image
            // overwrites the last one.
            File selectedImagePath = new File(filemanagerstring, "beem_upload.jpeg");
            FileOutputStream out = null;
            // Caps the longer side at 640 px before writing the JPEG at quality 95.
            bitmap = bitmapWithMaxDimension(bitmap, 640);
            try
            {
                out = new FileOutputStream(selectedImagePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                        out = null;
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Points the draft at the processed copy, which is what the send button uploads. This
            // happens even if writing the file failed.
            AppCache.getInstance().setBeemItImageCaptureUri(Uri.fromFile(selectedImagePath));
        }

        // A null bitmap clears the preview, and the branch below hides it.
        image_attached.setImageBitmap(bitmap);

        if (bitmap == null)
        {
            image_attached.setVisibility(View.GONE);
        }
        else
        {
            hideGallery();
            image_attached.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the bitmap itself when both sides are within the limit. Otherwise it scales the
     * longer side to the limit, keeps the aspect ratio, and returns a new bitmap.
     */
    Bitmap bitmapWithMaxDimension(Bitmap bitmap, float maxDimension)
    {
        float width = 0;
        float height = 0;

        height = bitmap.getHeight();
        width = bitmap.getWidth();

        // A size exactly at the limit, such as 640x480, passes through unchanged.
        if (height <= maxDimension && width <= maxDimension)
        {
            return bitmap; // no resize needed
        }

        // A square image, for example 1000x1000, becomes 640x640.
        if (height == width)
        {
            height = width = maxDimension;
        }
        else if (height > width)
        {
            // Portrait: 960 wide by 1280 high gives width 640 / 1280 * 960 = 480, so the result is
            // 480x640.
            width = maxDimension / height * width;
            height = maxDimension;
        }
        else
        {
            // Landscape: 1280 wide by 960 high gives height 960 * (640 / 1280) = 480, so the
            // result is 640x480.
            height = height * (maxDimension / width);
            width = maxDimension;
        }

        // Sizes are rounded to whole pixels. Filtering is off, so scaling is faster but rougher.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width), Math.round(height), false);
        return bitmap;
    }
}
