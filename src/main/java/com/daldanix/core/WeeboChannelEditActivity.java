/*
 * Edits an existing user channel handed over through WeeboEditActivity.TempChosenCategory. The
 * name follows the EditText, and the feed list is rebuilt from the server's feed ids for the
 * channel, mapped through the shared TempFeeds map once that map exists. Back asks whether to save
 * pending changes. Update sends them with updateUserChannel and then commits them locally, and
 * delete removes the channel on the server and from the AppCache user channels. FeedArrayAdapter,
 * also used by WeeboChannelAddActivity, lists the group's feeds with a remove button per row that
 * edits the group directly.
 */
package com.daldanix.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.data.beem.BeemFeed;
import com.daldanix.data.beem.BeemUserGroup;

import java.util.ArrayList;
import java.util.Map;

public class WeeboChannelEditActivity extends AbstractActivity implements View.OnClickListener
{
    ImageView m_backButton;
    EditText m_nameLabel;
    ListView m_feedList;
    Button m_deleteButton;
    Button m_updateButton;
    Button m_addFeedButton;
    TextView m_addFeedPlusLabel;

    /**
     * Taken from TempChosenCategory in prepareData. It must be non-null before this screen starts,
     * since setupViews reads its name at once and every action works on it.
     */
    BeemUserGroup m_category;
    /**
     * Feeds keyed by id from WeeboEditActivity.TempFeeds; it stays null until that map exists, and
     * loadList does nothing meanwhile.
     */
    Map m_feedsById;
    ArrayList m_feedsInUserChannel;
    FeedArrayAdapter m_listAdapter;

    /**
     * Only fires while resumed. It reads the static TempFeeds rather than the intent and keeps a
     * map it already holds.
     */
    private BroadcastReceiver m_receiverFeedsLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( m_feedsById == null )
               m_feedsById = WeeboEditActivity.TempFeeds;

            loadList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weebo_channel_edit_activity);

        preventFullScreen();

        // prepareData must run first because setupViews and loadList both dereference m_category,
        // and findViews must precede any use of the views.
        prepareData();
        findViews();
        setupViews();
        setupColor();

        loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( m_listAdapter != null )
           m_listAdapter.notifyDataSetChanged();

        // Must stay paired with the unregister in onPause. A FEEDS_LOADED broadcast sent while
        // paused is not seen here, so feeds loaded meanwhile are read now.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiverFeedsLoaded,
                new IntentFilter("FEEDS_LOADED"));
        if ( m_feedsById == null )
        {
            m_feedsById = WeeboEditActivity.TempFeeds;
            loadList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiverFeedsLoaded);
    }

    private void prepareData()
    {
        // Always true on a fresh instance, so the group currently held by the static is the one
        // edited. The reference is assigned, not copied, so edits here show to every other holder
        // of it.
        if ( m_category == null )
        {
            m_category = WeeboEditActivity.TempChosenCategory;
        }
        if ( m_feedsById == null )
           m_feedsById = WeeboEditActivity.TempFeeds;
    }

    private void findViews()
    {
        m_nameLabel = (EditText)findViewById(R.id.weebo_channel_name);
        m_feedList = (ListView)findViewById(R.id.weebo_channel_edit_feed_list);
        m_backButton = (ImageView)findViewById(R.id.weebo_channel_edit_bar_back_button);
        m_deleteButton = (Button)findViewById(R.id.weebo_channel_delete_button);
        m_updateButton = (Button)findViewById(R.id.weebo_channel_update_button);
        m_addFeedButton = (Button)findViewById(R.id.weebo_channel_add_feed_button);
        m_addFeedPlusLabel = (TextView)findViewById(R.id.weebo_channel_add_feed_plus_label);
    }

    private void setupViews()
    {
        m_nameLabel.setText(m_category.getCategory_name());
        m_nameLabel.setTypeface(BeemFont.HelveticaNeueTypeface());
        m_backButton.setOnClickListener(this);
        m_deleteButton.setOnClickListener(this);
        m_deleteButton.setTypeface(BeemFont.HelveticaNeueTypeface());
        m_updateButton.setOnClickListener(this);
        m_updateButton.setTypeface(BeemFont.HelveticaNeueTypeface());
        m_addFeedButton.setOnClickListener(this);
        m_addFeedButton.setTypeface(BeemFont.HelveticaNeueTypeface());
        m_nameLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                m_category.changeName(s.toString());
            }
        });
    }

    private void setupColor()
    {
        Integer color =  AppSettings.getSentimentPositiveColor();
        m_updateButton.setBackgroundColor(color);
        m_addFeedPlusLabel.setTextColor(color);
    }

    private void loadList()
    {
        // Skips until the feed map exists; the receiver and onResume retry once it does. A failure
        // is ignored and the list shown before stays.
        if( m_feedsById == null ) {
            Log.d("weeb", "No feeds for list");
            return;
        }
        Log.d("weeb", "Loading list");

        getBeemServerApi().getUserChannelFeedIds(
                m_category.getCategory_id(),
                new ReturnBlock() {
                    @Override
                    public void success(Object object) {
                        m_category.reset();
                        // Only returned ids present in m_feedsById are added, as original feeds.
                        // For example, ids [12, 40] with only 40 known give a one-row list.
                        for (Object o : (ArrayList)object)
                        {
                            BeemFeed f = (BeemFeed)m_feedsById.get(o);
                            if (f != null)
                                m_category.addOriginalFeed(f);
                        }

                        // Rebuilt on every successful load over the group's own feed list, so row
                        // removals change m_category.
                        m_listAdapter = new FeedArrayAdapter(WeeboChannelEditActivity.this, m_category.getFeeds(), m_category);
                        m_feedList.setAdapter(m_listAdapter);
                    }

                    @Override
                    public void failure(Error error) {
                    }
                }
        );
    }

    @Override
    public void onClick(View v)
    {
        if ( v == m_backButton )
            onClickBack();
        else if ( v == m_deleteButton )
            onClickDelete();
        else if ( v == m_updateButton )
            onClickUpdate();
        else if ( v == m_addFeedButton )
            onClickAddFeed();


    }

    private void onClickBack()
    {
        // With pending changes, Save goes through onClickUpdate and closes only on server success,
        // while Discard reverts the group and closes. With none the screen closes immediately.
        if ( m_category.hasChanges() )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_weebo_save_body);
            builder.setNeutralButton(R.string.button_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onClickUpdate();
                }
            });

            builder.setNegativeButton(R.string.button_discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_category.discardChanges();
                    finish();
                }
            });

            builder.show();
        }
        else
            finish();
    }

    private void onClickDelete()
    {
        final ProgressDialog pd = ProgressDialog.show(WeeboChannelEditActivity.this, null, getString(R.string.info_deleting), true, false);
        getBeemServerApi().deleteUserChannel(
                m_category,
                new ReturnBlock() {

                    @Override
                    public void success(Object result) {

                        // List.remove compares with equals, so only a cached channel equal to the
                        // group's data object is dropped. resetCats then runs, the screen
                        // finishes, and the dialog is dismissed last.
                        AppCache.getInstance().getLoginData().getUser_channels().remove(
                                 m_category.getData());

                        AppCache.getInstance().getLoginData().resetCats();
                        finish();
                        pd.dismiss();
                    }

                    @Override
                    public void failure(Error error) {
                        // Failure only hides the dialog; the cache is untouched and the screen
                        // stays open.
                        pd.hide();
                    }
                }
        );
    }

    private void onClickUpdate()
    {
        final ProgressDialog pd = ProgressDialog.show(WeeboChannelEditActivity.this, null, getString(R.string.info_updating), true, false);
        getBeemServerApi().updateUserChannel(
                m_category,
                new ReturnBlock() {

                    @Override
                    public void success(Object result) {
                        // Local changes are committed only after the server accepts them. On
                        // failure applyChanges is never called and the screen stays open.
                        m_category.applyChanges();
                        finish();
                        pd.dismiss();
                    }

                    @Override
                    public void failure(Error error) {
                        pd.hide();
                    }
                }
        );
    }

    private void onClickAddFeed()
    {
        // Opens feed selection without the QUICKADD extra used by the add screen's quick button.
        startActivity(new Intent(this, WeeboFeedCategoriesActivity.class));
    }

    /**
     * Row adapter over BeemFeed objects passed as a raw ArrayList. The same list goes to
     * ArrayAdapter, which counts rows from it, and to values, which getView reads by position.
     */
    public static class FeedArrayAdapter extends ArrayAdapter<Category> {
        private final Context context;
        private final ArrayList values;
        private final BeemUserGroup userGroup;

        public FeedArrayAdapter(Context context, ArrayList values, BeemUserGroup userGroup) {
            super(context, R.layout.weebo_channel_edit_row, values);
            this.context = context;
            this.values = values;
            this.userGroup = userGroup;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions beyond values return the recycled view unchanged, which may be null.
            if ( position < values.size() ) {
                final BeemFeed feed = (BeemFeed)values.get(position);

                View rowView = null;
                // A recycled view is reused only when its id marks it as an edit row; anything
                // else is inflated fresh, unattached, so the ListView can add it itself.
                if ( convertView != null && convertView.getId() == R.id.weebo_channel_edit_row )
                    rowView = convertView;
                else {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    rowView = inflater.inflate(R.layout.weebo_channel_edit_row, parent,
                            false);
                }

                TextView titleLabel = (TextView)rowView.findViewById(R.id.weebo_channel_edit_row_title_label);
                // Typeface, text and colour are set on every bind, since a reused row may still
                // carry another feed's title.
                titleLabel.setTypeface(BeemFont.HelveticaNeueLightTypeface());
                titleLabel.setText(feed.name);

                TextView removeButton = (TextView)rowView.findViewById(R.id.weebo_channel_edit_row_remove_button);
                removeButton.setTypeface(BeemFont.HelveticaNeueLightTypeface());
                removeButton.setTextColor(AppSettings.getSentimentPositiveColor());
                // A new listener is set on each bind, replacing the one for the row's previous
                // feed, so a recycled row removes the feed it currently shows.
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group drops the feed and the adapter then redraws from values; the
                        // row disappears only if removeFeed changes that same list.
                        userGroup.removeFeed(feed);
                        notifyDataSetChanged();
                    }
                });

                return rowView;
            }

            return convertView;
        }
    }
}
