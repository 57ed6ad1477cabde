/*
 * Composes and sends a community post: a message with mentions and hashtags, a channel, an
 * optional venue, and a photo or a muted, looping video preview. onCreate reads the intent extras
 * and the cached login data, shows the media and wires three chip rows. The channel and venue
 * click listeners write into fields that onTapShare reads when it uploads. The hashtag row is
 * rebuilt from the message text on every edit, and its view tag marks a mode where tapping a
 * hashtag deletes it. The video player lives only while the preview surface exists.
 */
package com.daldanix.compose;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;
import com.plumillonforge.android.chipview.OnChipClickListener;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.foursquare.Venue;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.core.views.MentionableTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComposePostActivity extends AbstractActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener
{
    /**
     * Non-null only between a successful surfaceCreated and the next surfaceDestroyed; a failed
     * setup leaves it null.
     */
    MediaPlayer m_player;
    File m_selectedVideo;
    /**
     * Decoded from m_filepath, or after a camera result the squared photo; shown only when no
     * video is given.
     */
    Bitmap m_selectedPhoto;
    ImageView m_selectedPhotoImageView;
    /**
     * Path of the file sent as the post's photo; onActivityResult replaces it with the camera
     * file.
     */
    String m_filepath;
    String m_filepathVideo;
    SurfaceView m_selectedVideoView;
    LocationChipView m_locationChipView;
    ChipView m_channelChipView;
    ChipView m_hashtagChipView;
    /**
     * Set by a venue chip click; while null, onTapShare sends no location name.
     */
    Venue m_selectedLocation;
    /**
     * Starts as the default channel chosen in setupChannelChips and is replaced by each channel
     * chip click.
     */
    Category m_selectedCategory;
    MentionableTextView m_messageTextView;
    ListView m_messageMentions;
    /**
     * Comes from the "is_giving_feedback" extra and changes both the message hint and the default
     * channel.
     */
    boolean m_isGivingFeedback;
    ImageView m_videoButton;
    Uri m_takenPhoto;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_post_activity);
        m_isGivingFeedback = getIntent().getBooleanExtra("is_giving_feedback", false);
        // The "file" path is decoded as a bitmap even when a "video" path is also given, and it is
        // the file passed to the upload in onTapShare until a photo is taken on this screen.
        m_filepath = getIntent().getStringExtra("file");
        m_filepathVideo = getIntent().getStringExtra("video");
        m_selectedPhotoImageView = (ImageView) findViewById(R.id.selectedPhoto);
        m_messageTextView = (MentionableTextView) findViewById(R.id.messageTextView);
        m_messageMentions = (ListView) findViewById(R.id.messageMentions);
        m_channelChipView = (ChipView) findViewById(R.id.channelChipView);
        m_locationChipView = (LocationChipView) findViewById(R.id.locationChipView);
        m_hashtagChipView = (ChipView) findViewById(R.id.hashtagChipView);
        m_videoButton = (ImageView) findViewById(R.id.videoButton);
        m_selectedVideoView = (SurfaceView) findViewById(R.id.playerView);

        LoginData loginData = AppCache.getInstance().getLoginData();
        boolean videoEnabled = false;
        // Video is offered only when cached login data exists and reports video_enabled as 1;
        // otherwise the button is removed from the layout with GONE.
        if (loginData != null && loginData.getVideo_enabled() == 1)
        {
            videoEnabled = true;
        }

        if (!videoEnabled)
        {
            m_videoButton.setVisibility(View.GONE);
        }

        m_messageTextView.setList(m_messageMentions);

        if (m_isGivingFeedback)
        {
            m_messageTextView.setHint(R.string.enter_your_feedback);
        }

        if (m_filepath != null || m_filepathVideo != null)
        {
            // With a video path, the surface view takes the image view's place and playback waits
            // for surfaceCreated, since the player needs a live surface to draw on. The bitmap is
            // still decoded here but not shown.
            if(m_filepathVideo != null) {
                m_selectedVideo = new File(m_filepathVideo);
                m_selectedPhoto = BitmapFactory.decodeFile(m_filepath);
                m_selectedVideoView.setVisibility(View.VISIBLE);
                m_selectedVideoView.getHolder().addCallback(ComposePostActivity.this);
                m_selectedPhotoImageView.setVisibility(View.GONE);

            } else {
                // decodeFile returns null for a path it can't decode, which leaves the preview
                // empty.
                m_selectedPhoto = BitmapFactory.decodeFile(m_filepath);
                m_selectedPhotoImageView.setImageBitmap(m_selectedPhoto);

            }
        }

        // These run last because they read fields set above; setupChannelChips, for one, depends
        // on m_isGivingFeedback.
        setupChannelChips();
        setupLocationChips();
        setupHashtagChips();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        try
        {
            // Playback is muted, loops and keeps the screen on; it is started only from
            // onPrepared.
            m_player = new MediaPlayer();
            m_player.setScreenOnWhilePlaying(true);
            m_player.setDisplay(surfaceHolder);
            m_player.setDataSource(m_selectedVideo.getAbsolutePath());
            m_player.setLooping(true);
            m_player.setVolume(0f, 0f);
            m_player.setOnPreparedListener(this);
            m_player.prepare();

        }
        catch (Exception e)
        {
            // Any setup or prepare failure is printed and the player released. The preview then
            // stays blank, and the screen keeps working.
            e.printStackTrace();
            if (m_player != null)
            {
                m_player.release();
                m_player = null;
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        // The only place playback starts, once the data source set in surfaceCreated is prepared.
        mediaPlayer.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        // Stop, reset, then release, in that order. Clearing the field makes the next
        // surfaceCreated build a new player instead of touching a released one. A failed setup
        // left no player.
        if (m_player == null)
        {
            return;
        }
        m_player.stop();
        m_player.reset();
        m_player.release();
        m_player = null;

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The location client connects with the activity's start; onStop disconnects it before the
        // base class stops.
        m_locationChipView.onStart();
    }

    @Override
    protected void onStop()
    {
        m_locationChipView.onStop();
        super.onStop();
    }

    @Override
    public void onResume()
    {
        // The base class's flag is cleared before its own onResume runs.
        isBackgrounded = false;
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Every permission result goes to both handlers; the location view acts only on its own
        // request code.
        CameraAccess.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        m_locationChipView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 123 with RESULT_OK is handled. The new photo replaces the preview and
        // is the file onTapShare uploads.
        if (requestCode == CameraAccess.REQUEST_PHOTO && resultCode == RESULT_OK)
        {
            // The path comes from the returned Uri.
            m_filepath = data.getData().getPath();
            m_selectedPhoto = BitmapFactory.decodeFile(data.getData().getPath());
            // Only the displayed bitmap is squared with 640; m_filepath still names the file as
            // the camera returned it, and that file is what gets uploaded.
            m_selectedPhoto = CameraAccess.squareBitmap(m_selectedPhoto, 640);
            m_selectedPhotoImageView.setImageBitmap(m_selectedPhoto);
        }
    }

    public void onTapBack(View v)
    {
        // Asks first because leaving throws the draft away; cancel only closes the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.lost_post);
        adb.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        adb.setNeutralButton(R.string.button_cancel, null);
        adb.create().show();
    }

    public void onTapHome(View v)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.lost_post);
        adb.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent i = new Intent(getApplicationContext(), SliderWrapperActivity.class);
                // CLEAR_TOP brings an existing slider screen to the front and removes the
                // activities above it, this one included, when it is already in the task.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        adb.setNeutralButton(R.string.button_cancel, null);
        adb.create().show();
    }

    public void onTapPhoto(View v)
    {
        CameraAccess.takePhoto(this);
    }

    public void onTapShare(View v)
    {
        // The view turns the mentions in its text into their parsed form before sending.
        String message = m_messageTextView.getTextWithParsedUsers();
        // Indeterminate progress dialog with an empty title, hidden in the success callback.
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.sending_article), true);
        dialog.show();

        // Arguments, in order: text, venue name or null, channel id, photo file, and the video
        // file, which is null when no video was given.
        getBeemServerApi().addCommunityArticle(message,
                m_selectedLocation == null ? null : m_selectedLocation.getName(),
                m_selectedCategory.getCategory_id(),
                new File(m_filepath),
                m_selectedVideo,
                new ReturnBlock()
        {
            @Override
            public void success(Object result)
            {
                dialog.hide();

                final Context context = ComposePostActivity.this;
                AlertDialog.Builder builder = new AlertDialog.Builder(ComposePostActivity.this);
                // The message_sent_to format string is filled with the chosen channel's name.
                builder.setMessage(String.format(getString(R.string.message_sent_to), m_selectedCategory.getCategory_name()));
                builder.setTitle("");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // On OK the cached draft body, location and capture Uri are cleared again,
                        // and the slider screen is brought to the front.
                        AppCache.getInstance().setBeemItBody(null);
                        AppCache.getInstance().setBeemItLocation(null);
                        AppCache.getInstance().setBeemItImageCaptureUri(null);
                        dialog.dismiss();
                        Intent i = new Intent(context, SliderWrapperActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // These run as soon as addCommunityArticle returns, without waiting for its callback.
        AppCache.getInstance().setBeemItBody(null);
        AppCache.getInstance().setBeemItLocation(null);
        AppCache.getInstance().setBeemItImageCaptureUri(null);
    }

    void setupChannelChips()
    {
        LoginData loginData = AppCache.getInstance().getLoginData();

        if (m_isGivingFeedback)
        {
            // Feedback posts default to the feedback category from login data; other posts default
            // to the current category in the cache.
            m_selectedCategory = loginData == null ? null : loginData.getFeedbackCategory();
        }
        else
        {
            m_selectedCategory = AppCache.getInstance().getCurrentCategory();
        }

        // Without login data no chips are set, and m_selectedCategory keeps the value chosen
        // above.
        if (loginData == null)
        {
            return;
        }

        // The writable categories are used directly as the chips.
        List channelList = loginData.getWritableCategories();

        // A default channel with beem_it_enabled false is swapped for the first writable category.
        // For example, if the current category is disabled and the list holds A and B, A becomes
        // selected.
        if (m_selectedCategory.beem_it_enabled == false)
        {
            m_selectedCategory = (Category) channelList.get(0);
        }

        m_channelChipView.setChipBackgroundColorSelected(AppSettings.getSentimentPositiveColor());
        // Single selection: each channel chip click replaces m_selectedCategory.
        m_channelChipView.setSingleSelection(true);
        m_channelChipView.setChipList(channelList);
        m_channelChipView.setSelectedChip(m_selectedCategory);
        m_channelChipView.setOnChipClickListener(new OnChipClickListener()
        {
            @Override
            public void onChipClick(Chip chip)
            {
                m_selectedCategory = (Category) chip;
            }
        });
    }

    void setupLocationChips()
    {
        // Single selection that can be cleared; the chips themselves come later from
        // LocationChipView's venue lookup.
        m_locationChipView.setChipBackgroundColorSelected(AppSettings.getSentimentPositiveColor());
        m_locationChipView.setSingleSelection(true);
        m_locationChipView.setCanDeselect(true);
        m_locationChipView.setOnChipClickListener(new OnChipClickListener()
        {
            @Override
            public void onChipClick(Chip chip)
            {
                m_selectedLocation = (Venue) chip;
            }
        });
    }

    public void onTapPickedPhoto(View view)
    {
        // The view tag acts as a toggle: null means thumbnail size, 1 means full size. At density
        // 2.0, the thumbnail is 80 × 2.0 = 160 px on each side.
        if (view.getTag() != null)
        {
            float density = getResources().getDisplayMetrics().density;
            view.getLayoutParams().height = (int) (80 * density);
            view.getLayoutParams().width = (int) (80 * density);
            view.setTag(null);
        }
        else
        {
            view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setTag(1);
        }

        // Needed because the layout params were changed in place, which does not trigger a new
        // layout on its own.
        view.requestLayout();
    }

    void setupHashtagChips()
    {
        // Before any typing, the row holds only the "+" chip.
        List<Chip> chipList = new ArrayList<>();
        chipList.add(new Addtag());
        m_hashtagChipView.setChipList(chipList);
        m_messageTextView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                List<Chip> chipList = new ArrayList<>();

                // A tag is # or the fullwidth ＃, placed at the start or after a non-word
                // character, followed by word characters with at least one letter. In "go #team2
                // and #42", only "team2" is captured: "42" has no letter. Group 3 is the tag
                // without its sign.
                Matcher matcher = Pattern.compile("(^|\\W)(#|\\uFF03)(\\w*\\p{L}\\w*)").matcher(s);

                while (matcher.find())
                {
                    CharSequence substring = s.subSequence(matcher.start(3), matcher.end(3));
                    chipList.add(new Hashtag(substring));
                }

                // The "+" chip is always last.
                chipList.add(new Addtag());

                // Any edit leaves delete mode: the chip layout resource is reset to 0 and the tag
                // cleared before the new list is set.
                if (m_hashtagChipView.getTag() != null)
                {
                    m_hashtagChipView.setChipLayoutRes(0);
                    m_hashtagChipView.setTag(null);
                }

                m_hashtagChipView.setChipList(chipList);
            }
        });

        m_hashtagChipView.setOnChipClickListener(new OnChipClickListener()
        {
            @Override
            public void onChipClick(Chip chip)
            {
                if (chip instanceof Hashtag)
                {
                    // The first tap on any hashtag switches every chip to the close layout and
                    // marks delete mode with tag 1. The next tap removes the tapped chip and also
                    // its text from the message.
                    if (m_hashtagChipView.getTag() == null)
                    {
                        m_hashtagChipView.setChipLayoutRes(R.layout.chip_close);
                        m_hashtagChipView.getAdapter().notifyUpdate();
                        m_hashtagChipView.setTag(1);
                    }
                    else
                    {
                        m_hashtagChipView.remove(chip);
                        Hashtag hashtag = (Hashtag) chip;
                        m_messageTextView.removeHashtag(hashtag.tag);
                    }
                }
                else if(chip instanceof Addtag)
                {
                    // The "+" chip opens the add dialog.
                    requestNewHashtag();
                }
            }
        });
    }

    void requestNewHashtag()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_hashtag);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Everything but ASCII letters, digits and underscore is dropped, so "Café Day!"
                // becomes "CafDay". The appended text fires the watcher, which adds the chip. An
                // empty or all-digit entry still appends text but matches no tag, so no chip
                // appears.
                String hashTag = input.getText().toString().replaceAll("[^A-Za-z0-9_]", "");
                m_messageTextView.append(" #" + hashTag);
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Chip for one parsed tag; its text has no # sign, and the same tag is passed to removeHashtag
     * on delete.
     */
    private class Hashtag implements Chip
    {
        private CharSequence tag;

        Hashtag(CharSequence tag)
        {
            this.tag = tag;
        }

        @Override
        public String getText()
        {
            return tag.toString();
        }
    }

    /**
     * The "+" chip, which the click listener treats as a request for a new hashtag.
     */
    private class Addtag implements Chip
    {
        @Override
        public String getText()
        {
            return "+";
        }
    }

    public void onTapVideo(View view)
    {

    }
}
