/*
 * Runs the app's main home screen: a SlidingMenu with a left side menu (account actions, in-app
 * messages, footer) and a right-hand channel list, over an article list with pull-to-refresh and a
 * search bar that slides in and out. onCreate builds the menu frame, the pull-to-refresh header
 * and a local broadcast receiver. onResume checks the login data held in the AppCache singleton
 * and either sends the user back to the splash screen or runs setup, which wires every view again
 * whenever the session or company changes. State is shared through AppCache (login data, current
 * category, screen width, message array) and through the public static hashtag and channelSwitch
 * fields, which other screens set and onResume consumes and clears. The badge, message list and
 * side menu heights are all rebuilt from the login data's message array after any change to it.
 */
package com.daldanix.beem;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.adapter.HomeViewImageAdapter;
import com.daldanix.beem.adapter.InAppMessagesAdapter;
import com.daldanix.beem.asynch.tasks.LogoutTask;
import com.daldanix.beem.asynch.tasks.SetMessageReadTask;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.listener.SideMenuButtonOnTouchListener;
import com.daldanix.beem.listener.homeview.OverScrollOnTouchActionMoveListener;
import com.daldanix.beem.model.GetArticlesRequestParam;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.model.darkside.LoginData;
import com.daldanix.beem.model.darkside.Message;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.CircleImageFetcher;
import com.daldanix.beem.utils.ImageCache;
import com.daldanix.beem.utils.ImageFetcher;
import com.daldanix.beem.view.BadgeImageView;
import com.daldanix.compose.ComposeMediaActivity;
import com.daldanix.core.BeemFont;
import com.daldanix.core.SplashActivity;
import com.daldanix.core.TutorialActivity;
import com.daldanix.core.WeeboEditActivity;
import com.daldanix.core.views.WeeboSimpleListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SliderWrapperActivity extends AbstractActivity {

    private static final int SHOW_HIDE_WEEBO_TOLLERANCE = 400;
    private final String tag = SliderWrapperActivity.class.getName();
    /**
     * Pending hashtag search set from outside this class; the next onResume copies it into the
     * search field, runs the search and resets it to null, and while it is non-null that resume
     * skips setup.
     */
    public static String hashtag = null;
    /**
     * Pending channel change set from outside this class; the next onResume hands it to the
     * channel list's setCategory when the adapter exists, then resets it to null in every case.
     */
    public static String channelSwitch = null;
    private ListView articlesListView;
    private TextView showHideMenu;
    private ImageFetcher mImageFetcher;
    private CircleImageFetcher cImageFetcher;
    private HomeViewImageAdapter homeViewImageAdapter;
    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;
    private RelativeLayout m_articleSearchBar;
    private EditText m_articleSearchField;
    /**
     * Target state of the search bar: it is flipped when a slide animation starts, not when it
     * ends.
     */
    private boolean m_searchBarVisible;
    /**
     * Y position of the search bar when shown, set to screenWidth / 9.35, the same height
     * setupTopBarSlide gives the side menu top bar.
     */
    private int m_articleSearchPositionVisible;
    /**
     * Y position when hidden: the visible position minus the bar's measured height, so the bar
     * rests just above its visible spot.
     */
    private int m_articleSearchPositionGone;
    private WeeboSimpleListView weebo;
    /**
     * Session id and company id of the login data last passed through setup; onStop clears both so
     * the next setup call always runs again.
     */
    private Long m_session;
    private String m_company;
    /**
     * Lazily fetched from AppCache, so the same list is shared by every instance of this screen in
     * the process.
     */
    private List<LinearLayout> articleSlicesContainer;
    /**
     * Scroll offset seen on the previous onScroll event, used to tell scroll direction and
     * distance.
     */
    private int m_lastScrollY;
    private int m_highestScrollY;
    private boolean m_scrollingBackUp;
    /**
     * Category whose lower-cased name is "home", kept by setCurrentCategory as the fallback when
     * no saved category id matches.
     */
    private Category homeCategory;
    /**
     * Registered in onCreate, unregistered in onDestroy.
     */
    private BroadcastReceiver messageReceiver;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The secondary menu must be inflated from the weebo_activity layout before the channel
        // list and add button can be looked up inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_wrapper);
        SlidingMenu sm = (SlidingMenu) findViewById(R.id.slidingmenulayout);
        sm.setSecondaryMenu(R.layout.weebo_activity);

        // Get list weebo from slider
        this.weebo = (WeeboSimpleListView) sm.getSecondaryMenu().findViewById(R.id.weebo_list_view);
        View btnAdd = sm.getSecondaryMenu().findViewById(R.id.weebo_bar_add_button);
        // The add button starts invisible but still has a click listener; the edit screen can also
        // be reached through the block passed to setEdit below.
        btnAdd.setVisibility(View.INVISIBLE);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoEditWeebo();
            }
        });

        weebo.setEdit(new ReturnBlock() {
            @Override
            public void success(Object result) {
                // The channel list reports a Boolean; only true opens the edit screen.
                Boolean edit = (Boolean) result;
                if (edit)
                    gotoEditWeebo();
            }

        });

        // Caches the width through AppCache; screenWidth is the base width that the layout sizes
        // below are derived from.
        screenWidth = calculateScreenWidth();

        initPullToRefreshHeader();

        LoginData ld = AppCache.getInstance().getLoginData();
        if (ld != null) {
            // The tutorial is started only for accounts other than the vanilla type whose "Beem"
            // preferences lack SEEN_TUTORIAL; this method never sets that flag, and this screen
            // keeps running beneath the tutorial.
            if (ld.accountType != LoginData.AccountType.AccountType_Vanilla) {
                SharedPreferences prefs = getBaseContext()
                        .getSharedPreferences("Beem", 0);
                if (!prefs.getBoolean("SEEN_TUTORIAL", false))
                    startActivity(new Intent(this, TutorialActivity.class));
            }
        }

        // Redraws badge and left menu when a message broadcast is received
        LocalBroadcastManager.getInstance(this).registerReceiver(
                messageReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Badge first, then the side menu, because the side menu's height sums
                        // include the rebuilt message list.
                        setupBadge();
                        setupSideMenu();
                    }
                }, new IntentFilter("MESSAGE_RECIEVED"));
    }

    public void gotoEditWeebo() {
        // Opens the channel edit screen; the add button and the channel list's edit callback both
        // lead here.
        startActivity(new Intent(SliderWrapperActivity.this, WeeboEditActivity.class));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The launch happens first; then, only for the open-article request code, the search bar
        // is hidden, and hideSearchBar still keeps it when the field holds text.
        super.startActivityForResult(intent, requestCode);

        if (requestCode == getResources().getInteger(R.integer.open_article_from_home_view))
            hideSearchBar();
    }

    private void setupArticlesList() {
        // Guard so the adapter and both image fetchers are built once per activity instance, even
        // though setup runs again after each stop.
        if (homeViewImageAdapter != null)
            return;
        articlesListView = (ListView) findViewById(R.id.scrollView);
        homeViewImageAdapter = new HomeViewImageAdapter(
                this,
                R.layout.activity_home_view_row,
                new ArrayList<>()
        );

        // image fetcher
        int longest = calculateScreenWidth();
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                this, "beem-cache");
        cacheParams.setMemCacheSizePercent(0.15f); // Set memory cache

        // Images are requested at half the screen width, e.g. 540 px on a 1080 px screen, with 15%
        // of memory set as the cache.
        mImageFetcher = new ImageFetcher(this, longest / 2);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(true);

        cacheParams = new ImageCache.ImageCacheParams(
                this, "a-b-images-cache");
        cacheParams.setMemCacheSizePercent(0.25f);

        // Round images get their own cache (25% of memory) and a size of width / 1.2, e.g. 900 px
        // on a 1080 px screen, with fade-in off.
        cImageFetcher = new CircleImageFetcher(this, (int) (getScreenWidth() / 1.2));
        cImageFetcher.addImageCache(getSupportFragmentManager(),
                cacheParams);
        cImageFetcher.setImageFadeIn(false);

        homeViewImageAdapter.setmImageFetcher(this.mImageFetcher,
                this.cImageFetcher);

        articlesListView.setAdapter(homeViewImageAdapter);

        // The auto show/hide scroll listener is attached only if the category current at this
        // moment has search enabled; later category changes neither add nor remove it.
        if (AppCache.getInstance().getCurrentCategory().search_enabled) {
            articlesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    View c = articlesListView.getChildAt(0);
                    if (c != null) {
                        // Estimates the scroll offset by assuming every row is as tall as the
                        // first visible one: first visible position 3, row height 200 and child
                        // top -50 give 50 + 600 = 650.
                        int y = -c.getTop()
                                + articlesListView.getFirstVisiblePosition() * c.getHeight();

                        Animation anim = m_articleSearchBar.getAnimation();
                        // While a search bar Animation is still running, the offset is only
                        // recorded so the next event measures from here.
                        if (anim != null && !anim.hasEnded()) {
                            m_lastScrollY = y;
                            return;
                        }

                        // Moving down more than 30 px since the last event, or being within 50 px
                        // of the top, hides the bar; moving up more than 30 px while past 50 px
                        // shows it. From 400 to 360: delta -40 and y > 50, so the bar shows; any y
                        // of 30 hides it.
                        if (y - m_lastScrollY > 30 || y <= 50) {
                            hideSearchBar();
                        }
                        if (y - m_lastScrollY < -30 && y > 50) {
                            showSearchBar();
                        }

                        // Updated on every event, so a slow scroll of 30 px or less per event
                        // never toggles the bar.
                        m_lastScrollY = y;
                    }
                }
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int calculateScreenWidth() {
        Integer sw = AppCache.getInstance().getScreenWidth();
        if (sw == null) {
            Point size = new Point();
            Display display = getWindowManager().getDefaultDisplay();

            // Before HONEYCOMB_MR2 Display.getSize is not available, so the older getWidth and
            // getHeight calls are used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                size.set(display.getWidth(), display.getHeight());
            } else {
                getWindowManager().getDefaultDisplay().getSize(size);
            }

            sw = size.x;
            AppCache.getInstance().setScreenWidth(sw);
        }
        return sw;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing these makes the comparison in setup fail on the next resume, so the whole setup
        // sequence reruns; the one-time guards inside setupArticlesList and setupSimpleWeebo still
        // skip their bodies.
        this.m_session = null;
        this.m_company = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // a closed main screen no longer redraws on messages
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginData ld = AppCache.getInstance().getLoginData();
        // Without login data the screen closes itself and hands over to the splash screen.
        if (ld == null) {
            finish();
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            // Setup runs only when blockerHidden() returns true and no hashtag search or channel
            // switch is pending.
            if (blockerHidden() && hashtag == null && channelSwitch == null)
                setup(ld);
            // The search needs the adapter and search field from an earlier setup; without them
            // the pending hashtag is dropped, because it is cleared just below.
            if (hashtag != null && homeViewImageAdapter != null && m_articleSearchField != null)
            {
                m_articleSearchField.setText(hashtag);
                searchOn(m_articleSearchField);
            }
            hashtag = null;
            if (channelSwitch != null && homeViewImageAdapter != null) {
                this.weebo.setCategory(channelSwitch);
            }
            channelSwitch = null;

            // An article deleted on the post screen is removed from the list once, and the static
            // id is cleared so it is not removed again.
            if (PostActivity.DeletedArticleId != null) {
                homeViewImageAdapter.removeArticle(PostActivity.DeletedArticleId);
                homeViewImageAdapter.notifyDataSetChanged();
                PostActivity.DeletedArticleId = null;
            }
        }
    }

    @Override
    public void onTaskOk(Object obj) {
        // Login data delivered by a task runs setup before the base class handles the result.
        if (obj instanceof LoginData) {
            setup((LoginData) obj);
        }
        super.onTaskOk(obj);
    }

    /**
     * Shows the number of messages in the cached login data, e.g. "3" for three messages; no login
     * data, no array or an empty array clears the badge text.
     */
    private void setupBadge() {
        BadgeImageView badgeImageView = (BadgeImageView) findViewById(R.id.message_badge);
        LoginData ld = AppCache.getInstance().getLoginData();
        if(ld!=null && ld.getMessages()!=null && ld.getMessages().length>0) {
            badgeImageView.setText(""+(ld.getMessages().length));
        } else
            badgeImageView.setText(null);
    }

    private void setup(LoginData ld) {
        Long session = ld.getSession_id();
        String company = ld.getCompany_id();
        // Setup reruns when the session id or the company (compared ignoring case) changes, or
        // after onStop has cleared both fields.
        if (session != this.m_session
                || !company.equalsIgnoreCase(this.m_company)) {
            this.m_session = session;
            this.m_company = company;

            // Order matters: setupSimpleWeebo sets the current category that setupArticlesList
            // reads for search_enabled, setupArticlesList supplies the list that setupButtons
            // scrolls, and setupSearchBar supplies the bar that the scroll listener moves.
            setupTopBar();
            setupBadge();
            setupSimpleWeebo();
            setupArticlesList();
            setupMenuButton();
            setupButtons();
            setupSearchBar();
            hideWeebo();
        }
    }

    private void initPullToRefreshHeader() {
        // Arrow flip from 0 to -180 degrees about the view centre over 250 ms; fillAfter keeps the
        // final angle, and the getters below expose both animations.
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);

        // The reverse flip from -180 back to 0 uses the same centre, timing and fill.
        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        articlesListView = (ListView) findViewById(R.id.scrollView);
        OverScrollOnTouchActionMoveListener overScroll = new OverScrollOnTouchActionMoveListener();
        SlidingMenu sm = (SlidingMenu) findViewById(R.id.slidingmenulayout);
        // Full-screen touch on both layers lets a swipe anywhere open or close either menu, and
        // LEFT_RIGHT mode enables both the left and the secondary menu.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.getViewAbove().addOnTouchActionMoveListener(overScroll);
        sm.setMode(SlidingMenu.LEFT_RIGHT);

        final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The adapter runs this Runnable when the fetch ends, which is what stops the
                // refresh header.
                final Runnable resetList = new Runnable() {
                    @Override
                    public void run() {
                        ptrFrame.refreshComplete();
                    }
                };

                // A pull fetches articles newer than those already loaded.
                homeViewImageAdapter.fetchPosts(GetArticlesRequestParam.FetchType.FetchType_Newer, resetList, null);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the library's default check finds the content
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }
        });
    }

    private void setupSearchBar() {
        // Builds the search bar: its choice group, history list and button are hidden until the
        // field gains focus.
        int positiveColor = AppSettings.getSentimentPositiveColor();
        this.m_articleSearchBar = (RelativeLayout) findViewById(R.id.article_search_bar);
        final SegmentedGroup searchChoiceGroup = (SegmentedGroup) m_articleSearchBar.findViewById(R.id.article_search_choice);
        final ListView searchHistoryList = (ListView) m_articleSearchBar.findViewById(R.id.article_search_history);
        final TextView searchButton = (TextView) m_articleSearchBar.findViewById(R.id.article_search_button);
        this.m_articleSearchField = (EditText) m_articleSearchBar.findViewById(R.id.article_search_field);

        searchChoiceGroup.setVisibility(View.GONE);
        searchHistoryList.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);

        // Measures the bar at most screenWidth wide with a zero height spec (unspecified) to learn
        // its natural height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.screenWidth, View.MeasureSpec.AT_MOST);
        m_articleSearchBar.measure(widthMeasureSpec, 0);
        int h = m_articleSearchBar.getMeasuredHeight();

        // Example: screenWidth 1080 gives a visible Y of 115; with a measured height of 150 the
        // hidden Y is -35.
        this.m_articleSearchPositionVisible = (int) (this.screenWidth / 9.35);
        this.m_articleSearchPositionGone = this.m_articleSearchPositionVisible - h;
        // The bar is parked out of sight only when the field is empty, so a query still typed in
        // keeps the bar in place when setup reruns.
        if (m_articleSearchField.getText().length() <= 0) {
            m_articleSearchBar.setY(m_articleSearchPositionGone);
            m_articleSearchBar.setVisibility(View.GONE);
        }

        m_articleSearchBar.setBackgroundColor(positiveColor);
        searchChoiceGroup.setTintColor(Color.WHITE, positiveColor);
        this.m_articleSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the choice group, history list and button; losing focus
                // hides them but leaves the typed text alone.
                if (hasFocus)
                    showSearchTable();
                else {
                    searchChoiceGroup.setVisibility(View.GONE);
                    searchHistoryList.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                }
            }
        });
        this.m_articleSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the search and consumes the event; other
                // actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOn(m_articleSearchField);
                    return true;
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideSearchTable empties the field and drops focus, so this button acts as a
                // cancel.
                hideSearchTable();
            }
        });

        RadioButton week = (RadioButton) searchChoiceGroup.findViewById(R.id.article_search_choice_week);
        RadioButton month = (RadioButton) searchChoiceGroup.findViewById(R.id.article_search_choice_month);
        RadioButton all = (RadioButton) searchChoiceGroup.findViewById(R.id.article_search_choice_all);

        // Each time frame loads its hashtag list only when checked; the unchecked callback of the
        // previous choice does nothing.
        week.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    setHistoryList(m_articleSearchField, searchHistoryList, HistoryListChoice.Week);
            }
        });
        month.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    setHistoryList(m_articleSearchField, searchHistoryList, HistoryListChoice.Month);
            }
        });
        all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    setHistoryList(m_articleSearchField, searchHistoryList, HistoryListChoice.All);
            }
        });
    }

    private void setHistoryList(final EditText articleSearchField, final ListView articleSearchHistory, HistoryListChoice historyListChoice) {
        // The window is in seconds: Week gives 604800 and Month 2592000, while All leaves since at
        // 0.
        long since = 0;
        switch (historyListChoice) {
            case Week: {
                since = 3600*24*7;
                break;
            }
            case Month: {
                since = 3600*24*30;
                break;
            }
        }
        getBeemServerApi().getTopHashtagsForLast(since, new ReturnBlock() {
            @Override
            public void success(Object result) {
                // The server result is cast to a list of hashtag strings and shown in rows tinted
                // with the positive sentiment colour.
                ArrayList<String> hashtags = (ArrayList<String>) result;
                articleSearchHistory.setAdapter(new ArrayAdapter<String>(SliderWrapperActivity.this, R.layout.hashtag_row, hashtags) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView)view;
                        tv.setTextColor(AppSettings.getSentimentPositiveColor());
                        tv.setTypeface(BeemFont.HelveticaNeueLightTypeface());
                        return view;
                    }
                });
                articleSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Tapping a hashtag puts it into the field and runs the search at once.
                        articleSearchField.setText(hashtags.get(position));
                        searchOn(articleSearchField);
                    }
                });
            }
        });
    }

    /**
     * Time frames offered by the search choice group, mapped to seconds by setHistoryList.
     */
    private enum HistoryListChoice {
        Week,
        Month,
        All
    }

    private void setupBeemIt() {
        // Makes the top bar logo open the compose screen as well.
        ImageView beemItButton = (ImageView) findViewById(R.id.topBarLogo);
        beemItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBeemIt();
            }
        });
    }

    private void setupBeemItCircleButton() {
        // Tints the circle background by multiplying it with the positive sentiment colour.
        int positiveColor = AppSettings.getSentimentPositiveColor();
        ImageView background = (ImageView) findViewById(R.id.beemItCircleButtonBackground);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.beem_it_circle_button_background);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(positiveColor, PorterDuff.Mode.MULTIPLY);
        backgroundDrawable.setColorFilter(filter);
        background.setImageDrawable(backgroundDrawable);
        ViewGroup.LayoutParams params = background.getLayoutParams();
        // Both images are square: on a 1080 px screen width is 1080 * 1.25 / 6.6 = 204 px and
        // padding 1080 * 0.75 / 26.666 = 30 px, applied left and bottom only.
        int width = (int)(getScreenWidth()*1.25/6.6f);
        params.height = width;
        params.width = width;
        int padding = (int)(getScreenWidth()*0.75/26.666f);
        background.setPadding(padding, 0, 0, padding);
        background.setVisibility(View.VISIBLE);

        ImageView beemItButton = (ImageView) findViewById(R.id.beemItCircleButton);
        params = beemItButton.getLayoutParams();
        params.height = width;
        params.width = width;
        beemItButton.setPadding(padding, 0, 0, padding);
        beemItButton.setVisibility(View.VISIBLE);
        beemItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBeemIt();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupSimpleWeebo() {
        // Guard: showHideMenu is assigned only here, so the channel list is wired once per
        // activity instance.
        if (showHideMenu != null)
            return;

        Category[] categories = AppCache.getInstance().getLoginData().getCurrentCategories();

        showHideMenu = (TextView) findViewById(R.id.showHideMenuText);
        // Chooses the current category and stores it in AppCache before the list and title read
        // it.
        setCurrentCategory(categories);

        View topBar = findViewById(R.id.topBar);
        int topBarHeight = topBar.getLayoutParams().height;
        View listHolder = findViewById(R.id.rotate_header_list_view_frame);
        // The list's top padding is the top bar's layout height / 1.58, e.g. 150 px gives 94 px.
        listHolder.setPadding(0, (int)(topBarHeight / 1.58), 0, 0);

        SlidingMenu sm = (SlidingMenu) findViewById(R.id.slidingmenulayout);
        WeeboSimpleListView weebo = (WeeboSimpleListView) sm.getSecondaryMenu().findViewById(R.id.weebo_list_view);
        weebo.setOnSelectCategoryBlock(new ReturnBlock() {
            @Override
            public void success(Object result) {
                Category category = (Category) result;
                String link = category.getWebUrl();
                // A category with a web URL opens it in an external viewer instead of loading
                // articles.
                if(link!=null){
                    // launch link
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                }
                else {
                    // Otherwise a progress dialog is shown, the category is stored and titled, and
                    // the list is reset and scrolled to the top before the dialog hides.
                    final ProgressDialog pd = ProgressDialog.show(SliderWrapperActivity.this, null,
                            getString(R.string.loading_channel), true, false);
                    AppCache.getInstance().setCurrentCategory(category);
                    showHideMenu.setText(category.getCategory_name());
                    homeViewImageAdapter.fetchPosts(GetArticlesRequestParam.FetchType.FetchType_Reset, new Runnable() {
                        @Override
                        public void run() {
                            articlesListView.setSelection(0);
                            pd.hide();
                        }
                    }, null);
                }
                // The channel menu closes in both cases.
                hideWeebo();
            }

            @Override
            public void failure(Error error) {
            }
        });

        showHideMenu.setTypeface(BeemFont.HelveticaNeueTypeface());

        Category currentCategory = AppCache.getInstance().getCurrentCategory();
        // When AppCache has no current category the title falls back to the choose-category
        // string.
        String catName = getString(R.string.choose_category);
        if(currentCategory!=null){
            catName = currentCategory.getCategory_name();
        }
        showHideMenu.setText(catName);
        // toggle the channel menu when the category TextView is clicked
        showHideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWeebo();
            }
        });
    }

    protected void toggleWeebo() {
        SlidingMenu sm = (SlidingMenu) findViewById(R.id.slidingmenulayout);
        // Ignored while the left menu is open; otherwise toggles between the channel menu and the
        // content.
        if (sm.isMenuShowing())
            return;
        if (sm.isSecondaryMenuShowing())
            sm.showContent(true);
        else
            sm.showSecondaryMenu(true);
    }

    protected void openBeemIt() {
        startActivity(new Intent(this, ComposeMediaActivity.class));
    }

    private void setupButtons() {
        // The compose entry points are wired only when the user has at least one writable
        // category; otherwise the circle button is hidden.
        LoginData ld = AppCache.getInstance().getLoginData();
        if (ld != null) {
            Log.d(tag, "Login data is not null");
            if (ld.getWritableCategories().size() > 0) {
                setupBeemItCircleButton();
                setupBeemIt();
            } else {
                ImageView beemItCircleButton = (ImageView) findViewById(R.id.beemItCircleButton);
                beemItCircleButton.setVisibility(View.GONE);
            }
        }

        // Scrolls the list back to its top, then rebuilds the side menu.
        this.articlesListView.scrollTo(0, 0);

        setupSideMenu();
    }

    private void setupSideMenu() {
        // Sums the heights of the top bar, the buttons and the message list so setupFooterSlide
        // can push the footer to the bottom.
        int heightMenu = setupTopBarSlide();
        heightMenu += setupSlideMenu();
        heightMenu += setupInAppMessagesMenuElement();
        setupFooterSlide(heightMenu);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int setupSlideMenu() {
        SlidingMenu sm = (SlidingMenu) findViewById(R.id.slidingmenulayout);
        // The content stays visible screenWidth / 5.3332 px wide behind the left menu, e.g. 202 px
        // on a 1080 px screen.
        int leftSlideWidth = (int) (getScreenWidth() / 5.3332f);
        sm.setBehindOffset(leftSlideWidth);

        Button slideMenuProfile = (Button) findViewById(R.id.slideMenuProfile);
        Button slideMenuNetworks = (Button) findViewById(R.id.slideMenuNetworks);
        Button slideMenuAddressBook = (Button) findViewById(R.id.slideMenuAddressBook);
        Button slideMenuTutorial = (Button) findViewById(R.id.slideMenuTutorial);
        Button slideMenuFeedback = (Button) findViewById(R.id.slideMenuFeedback);
        Button slideMenuAbout = (Button) findViewById(R.id.slideMenuAbout);

        View sideMenuAdditionalSeparator1 = findViewById(R.id.sideMenuAdditionalSeparator1);
        View sideMenuAdditionalSeparator2 = findViewById(R.id.sideMenuAdditionalSeparator2);
        // Starts at four button heights and adds one when the networks button is shown; at 187 px
        // per button that is 748 or 935 px.
        int heightMenu = slideButtonHeight() * 4;
        setSlideButtonDesign(slideMenuProfile, R.drawable.slide_with_profile_icon_nofilter, R.drawable.slide_with_profile_icon_pressed_nofilter);
        setSlideButtonDesign(slideMenuNetworks, R.drawable.slide_with_networks_icon_nofilter, R.drawable.slide_with_networks_icon_pressed_nofilter);
        setSlideButtonDesign(slideMenuAddressBook, R.drawable.slide_with_addressbook_icon_nofilter, R.drawable.slide_with_addressbook_icon_pressed_nofilter);
        setSlideButtonDesign(slideMenuTutorial, R.drawable.slide_with_tutorial_icon_nofilter, R.drawable.slide_with_tutorial_icon_pressed_nofilter);
        setSlideButtonDesign(slideMenuFeedback, R.drawable.slide_with_tutorial_icon_nofilter, R.drawable.slide_with_tutorial_icon_pressed_nofilter);
        setSlideButtonDesign(slideMenuAbout, R.drawable.slide_with_about_icon_nofilter, R.drawable.slide_with_about_icon_pressed_nofilter);

        final LoginData ld = AppCache.getInstance().getLoginData();
        // Authenticated users get a profile and a networks entry; anyone else sees the profile
        // button labelled activate, which runs a LogoutTask.
        if (ld != null && ld.getUser_auth()) {
            slideMenuNetworks.setVisibility(View.VISIBLE);
            heightMenu += slideButtonHeight();
            slideMenuProfile.setText(getResources().getString(R.string.profile));
            slideMenuProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profile = new Intent(getBaseContext(),
                            ProfileActivity.class);
                    startActivity(profile);
                }
            });
            slideMenuNetworks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent networks = new Intent(getBaseContext(),
                            NetworksActivity.class);
                    startActivity(networks);
                }
            });
        } else {
            slideMenuNetworks.setVisibility(View.GONE);
            slideMenuProfile.setText(getResources().getString(R.string.activate));

            slideMenuProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new LogoutTask(SliderWrapperActivity.this)
                            .execute();
                }
            });
        }

        // The feedback entry is shown only when the login data has a feedback category; it opens
        // the feedback screen flagged with is_giving_feedback.
        if (ld != null && ld.getFeedbackCategory() != null) {
            slideMenuFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SliderWrapperActivity.this, BeemItBetterActivity.class);

                    intent.putExtra("is_giving_feedback", true);
                    startActivity(intent);
                }
            });
        } else
            slideMenuFeedback.setVisibility(View.GONE);

        slideMenuAddressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice uses the login data captured when this menu was built, not the data
                // cached at click time.
                if (ld != null && ld.getUser_auth()) {
                    Intent addressBook = new Intent(getBaseContext(),
                            AddressBookActivity.class);
                    startActivity(addressBook);
                } else {
                    Intent addressBook = new Intent(getBaseContext(),
                            AddressBookInactiveActivity.class);
                    startActivity(addressBook);
                }
            }
        });

        slideMenuTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tutorialActivity = new Intent(getBaseContext(), TutorialActivity.class);
                startActivity(tutorialActivity);
            }
        });

        slideMenuAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent about = new Intent(getBaseContext(), AboutActivity.class);
                startActivity(about);
            }
        });

        // Here the extra separators follow the user's auth state; deleteMessage and the message
        // click handler later set them by remaining message count instead.
        if (ld != null && ld.getUser_auth()) {
            sideMenuAdditionalSeparator1.setVisibility(View.VISIBLE);
            sideMenuAdditionalSeparator2.setVisibility(View.VISIBLE);
        } else {
            sideMenuAdditionalSeparator1.setVisibility(View.GONE);
            sideMenuAdditionalSeparator2.setVisibility(View.GONE);
        }

        sideMenuAdditionalSeparator1.invalidate();
        sideMenuAdditionalSeparator2.invalidate();

        // Listeners are replaced rather than added, so rebuilding the menu does not stack handlers
        // on this button.
        TextView clear = (TextView) findViewById(R.id.button_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog clearAllDialog = new AlertDialog.Builder(SliderWrapperActivity.this)
                        .setTitle(R.string.dialog_clear_all_title)
                        .setMessage(R.string.dialog_clear_all_body)
                        .setPositiveButton(R.string.button_yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // On confirmation the server is asked to deactivate all
                                        // messages with no callback, and the local list is cleared
                                        // and redrawn without waiting for a reply.
                                        getBeemServerApi().deactivateMessages(null);
                                        dialog.dismiss();
                                        AppCache.getInstance().getLoginData().setMessages(null);
                                        setupBadge();
                                        setupSideMenu();
                                    }

                                })
                        .setNegativeButton(R.string.button_no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                clearAllDialog.show();
            }

        });

        return heightMenu;
    }

    private int slideButtonHeight() {
        // Side menu button height, e.g. 1080 / 5.76576 = 187 px.
        return (int) (screenWidth / 5.76576f);
    }

    private void setSlideButtonDesign(Button button, int drawableNoPress, int drawablePress) {
        // Draws the grey with DST_ATOP, so the icon keeps its own shape while its colour is
        // replaced.
        int grey = getResources().getColor(R.color.grey_204);
        PorterDuffColorFilter iconColorFilter =
                new PorterDuffColorFilter(grey, PorterDuff.Mode.DST_ATOP);

        Drawable drawableSlideIcon = getResources().getDrawable(drawableNoPress);
        drawableSlideIcon.setColorFilter(iconColorFilter);
        button.setBackgroundDrawable(drawableSlideIcon);

        button.setTypeface(getHelveticaNeueTypeface(), Typeface.NORMAL);

        // Text is 5.5% of the width (59 px at 1080) and starts 19% in (205 px), leaving room for
        // the icon.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055f * this.screenWidth);
        button.setTextColor(getResources().getColor(R.color.grey));
        button.setPadding((int) (this.screenWidth * 0.19), 0, 0, 0);
        button.getLayoutParams().height = slideButtonHeight();

        // The touch listener receives both drawable ids for the normal and pressed states.
        button.setOnTouchListener(new SideMenuButtonOnTouchListener(
                drawableNoPress,
                drawablePress
        ));
    }

    public void deleteMessage(Message msg) {
        // Asks the server to deactivate the message with no callback and updates the local state
        // at once.
        getBeemServerApi().deactivateMessage(msg.getMessage_id(), null);

        List<Message> allButDeleted = new ArrayList<Message>();
        // Rebuilds the cached array without every message whose id equals the deleted one.
        for (int i = 0; i < AppCache.getInstance().getLoginData().getMessages().length; i++) {
            Message m = AppCache.getInstance().getLoginData().getMessages()[i];
            if (!m.getMessage_id().equals(msg.getMessage_id()))
                allButDeleted.add(m);
        }
        Message[] messagesArray = new Message[allButDeleted.size()];
        AppCache.getInstance().getLoginData().setMessages(allButDeleted.toArray(messagesArray));

        setupBadge();
        final View sideMenuAdditionalSeparator1 = findViewById(R.id.sideMenuAdditionalSeparator1);
        View sideMenuAdditionalSeparator2 = findViewById(R.id.sideMenuAdditionalSeparator2);
        // The extra separators stay only while messages remain.
        if (allButDeleted.size() > 0) {
            sideMenuAdditionalSeparator1.setVisibility(View.VISIBLE);
            sideMenuAdditionalSeparator2.setVisibility(View.VISIBLE);
        } else {
            sideMenuAdditionalSeparator1.setVisibility(View.GONE);
            sideMenuAdditionalSeparator2.setVisibility(View.GONE);
        }

        sideMenuAdditionalSeparator1.invalidate();
        sideMenuAdditionalSeparator2.invalidate();

        setupSideMenu();
    }

    private int setupInAppMessagesMenuElement() {
        // Fills the side menu's message list from the cached login data and sizes it to its full
        // content height.
        ListView inAppMessagesList = (ListView) findViewById(R.id.inAppMessagesListView);
        final List<Message> allMessages = new ArrayList<Message>();

        if (AppCache.getInstance().getLoginData() != null) {
            Message[] loginDataMessages = AppCache.getInstance().getLoginData().getMessages();
            if (loginDataMessages != null) {
                // newest messages first
                for (int i = loginDataMessages.length - 1; i >= 0; i--) {
                    allMessages.add(loginDataMessages[i]);
                }
            }
        }

        // One adapter is built for every rebuild; the click below marks a message read on the
        // server and drops it from the cache the same way deleteMessage does.
        final InAppMessagesAdapter messageadapter = new InAppMessagesAdapter(this, allMessages, screenWidth);
        messageadapter.setOnListItemClickListener(new InAppMessagesAdapter.OnListItemClickListener() {
            @Override
            public void onListItemClick(Message msg) {
                new SetMessageReadTask(SliderWrapperActivity.this).execute(msg.getMessage_id());

                List<Message> allButRead = new ArrayList<Message>();
                for (int i = 0; i < AppCache.getInstance().getLoginData().getMessages().length; i++) {
                    Message m = AppCache.getInstance().getLoginData().getMessages()[i];
                    if (!m.getMessage_id().equals(msg.getMessage_id()))
                        allButRead.add(m);
                }
                Message[] messagesArray = new Message[allButRead.size()];
                AppCache.getInstance().getLoginData().setMessages(allButRead.toArray(messagesArray));

                setupBadge();

                final View sideMenuAdditionalSeparator1 = findViewById(R.id.sideMenuAdditionalSeparator1);
                View sideMenuAdditionalSeparator2 = findViewById(R.id.sideMenuAdditionalSeparator2);
                if (allButRead.size() > 0) {
                    sideMenuAdditionalSeparator1.setVisibility(View.VISIBLE);
                    sideMenuAdditionalSeparator2.setVisibility(View.VISIBLE);
                } else {
                    sideMenuAdditionalSeparator1.setVisibility(View.GONE);
                    sideMenuAdditionalSeparator2.setVisibility(View.GONE);
                }

                sideMenuAdditionalSeparator1.invalidate();
                sideMenuAdditionalSeparator2.invalidate();

                setupSideMenu();
            }
        });

        inAppMessagesList.setAdapter(messageadapter);

        View viewMessageHeader = findViewById(R.id.view_message_header);
        View sideMenuAdditionalSeparator15 = findViewById(R.id.sideMenuAdditionalSeparator15);
        int heightMenu = 0;
        // With no messages the header and its separator are hidden; otherwise the header's current
        // laid-out height is added to the total.
        if (allMessages.size() <= 0) {
            viewMessageHeader.setVisibility(View.GONE);
            sideMenuAdditionalSeparator15.setVisibility(View.GONE);
        } else {
            viewMessageHeader.setVisibility(View.VISIBLE);
            sideMenuAdditionalSeparator15.setVisibility(View.VISIBLE);
            heightMenu += viewMessageHeader.getHeight();
        }

        int leftSlideWidth = (int) (screenWidth / 5.3332f);
        // Rows are measured at most as wide as the left menu's visible width, screenWidth minus
        // the behind offset.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth - leftSlideWidth, View.MeasureSpec.AT_MOST);
        View v = null;
        int totalHeight = 0;
        // Each row is measured with an unspecified height and the view is reused as convertView;
        // three 120 px rows with a 2 px divider give 366 px.
        for (int i = 0; i < messageadapter.getCount(); i++) {
            v = messageadapter.getView(i, v, inAppMessagesList);
            v.measure(widthMeasureSpec, 0);
            totalHeight += v.getMeasuredHeight();
            totalHeight += inAppMessagesList.getDividerHeight();
        }
        ViewGroup.LayoutParams layoutParams = inAppMessagesList.getLayoutParams();
        // Fixing the list height to its content keeps it from scrolling inside the side menu and
        // lets the total feed the footer position.
        layoutParams.height = totalHeight;
        inAppMessagesList.setLayoutParams(layoutParams);
        inAppMessagesList.requestLayout();
        return (heightMenu += inAppMessagesList.getLayoutParams().height);
    }

    protected void setupFooterSlide(int heightMenu) {
        // Positions the footer below the menu content using a top margin.
        ImageView slideMenuFooter = (ImageView) findViewById(R.id.slideMenuFooter);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) slideMenuFooter.getLayoutParams();
        // Footer height is width / 12.548, e.g. 86 px at 1080.
        double d = getScreenWidth() / 12.548f;
        int footerHeight = (int) d;
        slideMenuFooter.getLayoutParams().height = footerHeight;
        // The free space becomes the top margin, e.g. 1920 - 1100 - 86 = 734; when the menu fills
        // the screen the margin is 0.
        int h = this.screenHeight - heightMenu - footerHeight;
        if (h > 0) {
            params.setMargins(params.leftMargin, h, params.rightMargin, params.bottomMargin);
        } else {
            params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
        }
    }

    protected int setupTopBarSlide() {
        // Top bar height is width / 9.35, e.g. 115 px at 1080, and that height is returned to the
        // menu total.
        double d = getScreenWidth() / 9.35;
        int slideMenuHeight = (int) d;

        ImageView topBarSlide = (ImageView) findViewById(R.id.topBarSlide);
        topBarSlide.getLayoutParams().height = slideMenuHeight;

        ImageView topBarLogoSlide = (ImageView) findViewById(R.id.topBarLogoSlide);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topBarLogoSlide.getLayoutParams();
        topBarSlide.setImageResource(R.drawable.topbarwhite_simple_slide_nofilter);
        topBarLogoSlide.setImageResource(R.drawable.slide_beem_logo_2x_nofilter);
        params.width = getScreenWidth();
        // The logo spans the full width, 70% of the bar's height, with a 15% top margin that
        // centres it vertically: 80 px high and 17 px down for a 115 px bar.
        params.height = (int) (slideMenuHeight * 0.7f);
        params.topMargin = (int) (slideMenuHeight * 0.15f);

        return slideMenuHeight;
    }

    private void setCurrentCategory(Category[] categories) {
        // Chooses the current category: the one matching the saved category id, else the "home"
        // category, else the first; an empty or null array sets nothing.
        String savedCategoryID = AppSettings.getCatId();

        if (categories != null && categories.length > 0) {
            Category currentCategory = null;
            for (Category category : categories) {
                String catId = category.getCategory_id();
                // Lower-casing with Locale.ENGLISH keeps the "home" comparison independent of the
                // device language.
                String categoryName = category.getCategory_name().toLowerCase(Locale.ENGLISH);
                if ("home".equals(categoryName))
                    this.homeCategory = category;
                if (catId != null && savedCategoryID != null) {
                    // If several categories carry the saved id, the last one in the array wins.
                    if (catId.equals(savedCategoryID)) {
                        currentCategory = category;
                    }
                }
            }
            if (currentCategory == null) {
                if (this.homeCategory == null)
                    currentCategory = categories[0];
                else
                    currentCategory = this.homeCategory;
            }

            AppCache.getInstance().setCurrentCategory(currentCategory);
        }
    }

    public void hideWeebo() {
        SlidingMenu sm = (SlidingMenu) findViewById(R.id.slidingmenulayout);
        // showContent closes whichever menu is open.
        sm.showContent(true);
    }

    public void showWeebo() {
        // The channel menu opens only when AppCache holds no selected home view EditText.
        if (AppCache.getInstance().getHomeViewSelectedEditText() == null) {
            SlidingMenu sm = (SlidingMenu) findViewById(R.id.slidingmenulayout);
            sm.showSecondaryMenu(true);
        }
    }

    private List<LinearLayout> getArticleSlicesContainer() {
        // Takes the list from AppCache or creates one with room for 21 layouts and stores it
        // there, so later instances share it.
        if (articleSlicesContainer == null) {
            articleSlicesContainer = AppCache.getInstance()
                    .getLayoutsCache();
            if (articleSlicesContainer == null) {
                articleSlicesContainer = new ArrayList<LinearLayout>(21);
                AppCache.getInstance().setLayoutsCache(articleSlicesContainer);
            }
        }
        return articleSlicesContainer;
    }

    public RotateAnimation getmFlipAnimation() {
        return mFlipAnimation;
    }

    public RotateAnimation getmReverseFlipAnimation() {
        return mReverseFlipAnimation;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag, "SliderWrapperActivity - onActivityResult - resultCode: " + resultCode + ", requestCode: " + requestCode);
        // Coming back from an article with a sentiment value updates that article's sentiment in
        // the list.
        if (resultCode == getResources().getInteger(R.integer.back_to_home_view_from_article)) {
            Log.d(tag, "SliderWrapperActivity - onActivityResult - resultCode: back_to_home_view_from_article");
            String articleId = (String) data.getExtras().get("ArticleId");
            Number sentimentValue = (Number) data.getExtras().get("sentiment_value");
            Log.d(tag, "SliderWrapperActivity - onActivityResult - articleId: " + articleId + ", sentimentValue: " + sentimentValue);
            if (sentimentValue != null && homeViewImageAdapter != null) {
                homeViewImageAdapter.updateSentimentValue(articleId, sentimentValue);
            }
        }
    }

    public void searchOn(EditText seachField) {
        String search = seachField.getText().toString();
        // An empty query is ignored.
        if (search.length() <= 0)
            return;

        View view = getCurrentFocus();
        if (view != null) {
            // Hides the soft keyboard from whichever view has focus.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The server API turns the query into a search Category, which becomes the current
        // channel.
        Category c = getBeemServerApi().setSearch(null, search);
        setSearchGroup(c);
        // Dropping focus triggers the focus listener, which hides the choice group, history and
        // button.
        seachField.clearFocus();
    }

    public void setSearchGroup(Category category) {
        // Same as choosing a channel, but with no progress dialog: stores the category, retitles,
        // resets the list and scrolls to the top.
        AppCache.getInstance().setCurrentCategory(category);
        showHideMenu.setText(category.getCategory_name());
        homeViewImageAdapter.fetchPosts(GetArticlesRequestParam.FetchType.FetchType_Reset, new Runnable() {
            @Override
            public void run() {
                articlesListView.setSelection(0);
            }
        }, null);
    }

    public void onClickSearch(View view) {
        // hideSearchTable empties the field first, because hideSearchBar keeps the bar while the
        // field has text.
        if (m_searchBarVisible) {
            hideSearchTable();
            hideSearchBar();
        } else {
            showSearchBar();
        }
    }

    private void showSearchBar() {
        Animation anim = m_articleSearchBar.getAnimation();
        // Skips while an Animation on the bar is still running.
        if (anim != null && !anim.hasEnded())
            return;

        if (!m_searchBarVisible) {
            // Made visible before the slide starts so the movement can be seen; the flag is set at
            // once, not when the slide ends.
            m_articleSearchBar.setVisibility(View.VISIBLE);
            m_articleSearchBar.animate().y(m_articleSearchPositionVisible);
            m_searchBarVisible = true;
        }
    }

    private void hideSearchBar() {
        Animation anim = m_articleSearchBar.getAnimation();
        if (anim != null && !anim.hasEnded())
            return;

        // The bar hides only while the field is empty; it stays VISIBLE and simply rests at the
        // hidden Y.
        if (m_searchBarVisible && m_articleSearchField.getText().length() <= 0) {
            m_articleSearchBar.animate().y(m_articleSearchPositionGone);
            m_searchBarVisible = false;
        }
    }

    private void showSearchTable() {
        // Looks the three views up again instead of keeping references, then shows them.
        SegmentedGroup searchChoiceGroup = (SegmentedGroup) m_articleSearchBar.findViewById(R.id.article_search_choice);
        ListView searchHistoryList = (ListView) m_articleSearchBar.findViewById(R.id.article_search_history);
        TextView searchButton = (TextView) m_articleSearchBar.findViewById(R.id.article_search_button);

        searchChoiceGroup.setVisibility(View.VISIBLE);
        searchHistoryList.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
    }

    private void hideSearchTable() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Clears the query and focus; the focus listener then hides the choice group, history list
        // and button.
        m_articleSearchField.setText(null);
        m_articleSearchField.clearFocus();
    }
}
