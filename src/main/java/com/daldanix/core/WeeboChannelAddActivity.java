/*
 * Builds a new user channel. A fresh BeemUserGroup is published through
 * WeeboEditActivity.TempChosenCategory, and its name follows the EditText. Its feed list is filled
 * by asking the server for the channel's feed ids and looking each id up in the shared TempFeeds
 * map. That only happens once the map exists: at creation, on resume, or when a FEEDS_LOADED local
 * broadcast arrives. Feeds are chosen in WeeboFeedCategoriesActivity, and saving posts the group
 * with addUserChannel, stores the result in AppCache and closes the screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.data.beem.BeemFeed;
import com.daldanix.data.beem.BeemUserGroup;

import java.util.ArrayList;
import java.util.Map;

public class WeeboChannelAddActivity extends AbstractActivity implements View.OnClickListener
{
    ImageView m_backButton;
    EditText m_nameLabel;
    ListView m_feedList;
    Button m_quickButton;
    Button m_updateButton;
    Button m_addFeedButton;
    TextView m_addFeedPlusLabel;
    TextView m_subtitle;

    /**
     * The channel being built. After prepareData it is the same object as
     * WeeboEditActivity.TempChosenCategory, so changes made through that static, while it still
     * points here, land in this group.
     */
    BeemUserGroup m_category;
    Map m_feedsById;
    ArrayList m_feedsInUserChannel;
    WeeboChannelEditActivity.FeedArrayAdapter m_listAdapter;
    /**
     * Set once a quick add is launched and cleared by prepareData on creation; onResume reads it
     * to decide whether to save automatically.
     */
    boolean m_quickAdding;

    /**
     * Runs on FEEDS_LOADED only while resumed. It reads the static TempFeeds, not the intent, and
     * keeps a map it already holds.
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

        setContentView(R.layout.weebo_channel_add_activity);

        preventFullScreen();

        // Order matters: prepareData must create m_category before setupViews reads its name and
        // loadList asks for its feed ids, and findViews must run before the views are touched.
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
        if ( m_category != null )
            m_nameLabel.setText(m_category.getCategory_name());

        // Must stay paired with the unregister in onPause. A FEEDS_LOADED broadcast sent while
        // paused is not seen here, so feeds loaded meanwhile are read now.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiverFeedsLoaded,
                new IntentFilter("FEEDS_LOADED"));
        if ( m_feedsById == null )
        {
            m_feedsById = WeeboEditActivity.TempFeeds;
            loadList();
        }

        // coming back from a quick add with a named channel saves it right away
        if ( m_quickAdding && WeeboEditActivity.TempChosenCategory != null && WeeboEditActivity.TempChosenCategory.hasChangedName())
            onClickUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiverFeedsLoaded);
    }

    private void prepareData()
    {
        m_quickAdding = false;
        // Chained assignment, so the field and the static hold one new group; screens that edit
        // TempChosenCategory therefore edit this channel.
        WeeboEditActivity.TempChosenCategory = m_category = new BeemUserGroup(null);
        if ( m_feedsById == null )
           m_feedsById = WeeboEditActivity.TempFeeds;
    }

    private void findViews()
    {
        m_nameLabel = (EditText)findViewById(R.id.weebo_channel_name);
        m_feedList = (ListView)findViewById(R.id.weebo_channel_add_feed_list);
        m_backButton = (ImageView)findViewById(R.id.weebo_channel_add_bar_back_button);
        m_quickButton = (Button)findViewById(R.id.weebo_channel_quick_button);
        m_updateButton = (Button)findViewById(R.id.weebo_channel_update_button);
        m_addFeedButton = (Button)findViewById(R.id.weebo_channel_add_feed_button);
        m_addFeedPlusLabel = (TextView)findViewById(R.id.weebo_channel_add_feed_plus_label);
        m_subtitle = (TextView)findViewById(R.id.weebo_add_channel_subtitle);
    }

    private void setupViews()
    {
        m_nameLabel.setText(m_category.getCategory_name());
        m_nameLabel.setTypeface(BeemFont.HelveticaNeueTypeface());
        m_backButton.setOnClickListener(this);
        m_quickButton.setOnClickListener(this);
        m_quickButton.setTypeface(BeemFont.HelveticaNeueTypeface());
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
        m_quickButton.setBackgroundColor(color);
        m_addFeedPlusLabel.setTextColor(color);
        m_subtitle.setTextColor(color);
    }

    /**
     * Does nothing until the feed map exists; the receiver and onResume call it again once it
     * does. A server failure is ignored, which leaves the previous adapter, or none.
     */
    private void loadList()
    {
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
                        // Ids missing from the map are skipped without notice. For example, ids
                        // [3, 7, 9] with only 3 and 9 in the map give a two-row list.
                        for (Object o : (ArrayList)object)
                        {
                            BeemFeed f = (BeemFeed)m_feedsById.get(o);
                            if (f != null)
                                m_category.addOriginalFeed(f);
                        }

                        // A new adapter is built on each successful load, over the group's own
                        // feed list, so each row's remove button acts on m_category.
                        m_listAdapter = new WeeboChannelEditActivity.FeedArrayAdapter(WeeboChannelAddActivity.this, m_category.getFeeds(), m_category);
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
        else if ( v == m_quickButton )
            onClickQuick();
        else if ( v == m_updateButton )
            onClickUpdate();
        else if ( v == m_addFeedButton )
            onClickAddFeed();


    }

    private void onClickBack()
    {
        // With pending changes, Save runs onClickUpdate, which closes the screen only on server
        // success, while Discard reverts the group and closes. Without changes the screen closes
        // at once.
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

    private void onClickQuick()
    {
        Intent intent = new Intent(this, WeeboFeedCategoriesActivity.class);
        intent.putExtra("QUICKADD",true);
        startActivity(intent);
        // Set after startActivity but before this screen resumes again, so onResume sees it on
        // return.
        m_quickAdding = true;
    }

    private void onClickUpdate()
    {
        final ProgressDialog pd = ProgressDialog.show(WeeboChannelAddActivity.this, null, getString(R.string.info_adding_channel), true, false);
        getBeemServerApi().addUserChannel(
                m_category,
                new ReturnBlock() {

                    @Override
                    public void success(Object result) {
                        pd.dismiss();

                        // A null result adds nothing, but the cached categories are still reset
                        // and the screen still closes.
                        if ( result != null )
                        {
                            AppCache.getInstance().getLoginData().getUser_channels().add(
                                 result);
                        }
                        AppCache.getInstance().getLoginData().resetCats();
                        finish();
                    }

                    @Override
                    public void failure(Error error) {
                        // On failure the dialog is only hidden and the screen stays open.
                        pd.hide();
                    }
                }
        );
    }

    private void onClickAddFeed()
    {
        // Unlike onClickQuick, this sends no QUICKADD extra and leaves m_quickAdding unchanged.
        startActivity(new Intent(this, WeeboFeedCategoriesActivity.class));
    }
}
