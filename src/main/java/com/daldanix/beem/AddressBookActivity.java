/*
 * Shows the address book list with a search bar. onCreate looks up the views, styles them and
 * installs the listeners before setupAddresses assigns the list view and the adapter. The
 * listeners only touch those two fields when the user interacts, so this order works. Each edit of
 * the search text shows a "searching" label straight away. The adapter filter is applied once
 * typing has paused for a second, and clearing the text resets the filter at once. While the list
 * is being scrolled, the image fetcher is paused.
 */
package com.daldanix.beem;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanix.beem.adapter.AddressBookEntryAdapter;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.beem.utils.CircleImageFetcher;
import com.daldanix.beem.utils.ImageCache;
import com.daldanix.core.BeemFont;

import java.util.ArrayList;

public class AddressBookActivity extends AbstractActivity {

    /**
     * Subdirectory name given to ImageCacheParams for this screen's image cache.
     */
    public static final String ADDRESS_BOOK_IMAGE_CACHE_DIR = "a-b-images-cache";

    private ImageView goBackButton;

    private View searchBarView;
    private EditText searchBarField;
    private TextView searchBarClearButton;
    private ListView addressesListView;
    private TextView infoLabel;

    private AddressBookEntryAdapter addressBookEntryAdapter;
    private CircleImageFetcher imageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);                
        setContentView(R.layout.activity_address_book);

        // setupViews styles views that findViews has just looked up, so these two calls must stay
        // in this order.
        findViews();
        setupViews();
        setupListeners();

        setupTopBar();
        setupGoBackButton();
        setupAddresses();
    }

    private void findViews() {
        searchBarView = findViewById(R.id.address_book_search_bar_view);
        searchBarClearButton = (TextView) findViewById(
                R.id.address_book_search_bar_cancel_button);
        searchBarField = (EditText) findViewById(
                R.id.address_book_search_bar_search_field);
        infoLabel = (TextView) findViewById(R.id.info_label);
    }

    private void setupViews() {
        searchBarClearButton.setTypeface(BeemFont.HelveticaNeueTypeface());
        searchBarField.setTypeface(BeemFont.HelveticaNeueTypeface());
        infoLabel.setTypeface(BeemFont.HelveticaNeueTypeface());

        int sentimentPositiveColor = AppSettings.getSentimentPositiveColor();
        searchBarClearButton.setBackgroundColor(sentimentPositiveColor);
    }

    private void setupListeners() {
        // Gaining focus left-aligns the text and shows the clear button. Losing focus centres the
        // text, hides the button and closes the soft keyboard.
        searchBarField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchBarField.setGravity(Gravity.START);
                    searchBarClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchBarField.setGravity(Gravity.CENTER);
                    searchBarClearButton.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        searchBarField.addTextChangedListener(new TextWatcher() {
            // h and r belong to this single watcher and keep their values across edits, which lets
            // each edit cancel the filter posted by the one before it.
            Handler h = null;
            Runnable r = null;

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void afterTextChanged(Editable editable) {
                if (h != null) {
                    // For example, typing "a", "b", "c" 300 ms apart cancels the first two posts,
                    // so "abc" is filtered once, 1000 ms after the last key.
                    h.removeCallbacks(r);
                }
                if (editable != null && editable.length() > 0) {
                    onStartSearch(editable.toString());
                    // The runnable is created once and reused, so removeCallbacks(r) above matches
                    // the one that was posted. It reads the field, whose Editable the clear
                    // button replaces.
                    if (r == null) {
                        r = new Runnable() {
                            public void run() {
                                setFilter(searchBarField.getText().toString());
                            }
                        };
                    }
                    // apply the filter once typing has paused for a second
                    h = new Handler();
                    h.postDelayed(r, 1000);
                } else {
                    // Empty text clears the filter with no delay. onStartSearch(null) then passes
                    // a zero count on to onEndSearch.
                    setFilter(null);
                    onStartSearch(null);
                }
            }
        });
        searchBarClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged, which clears the filter. Clearing
                // focus then triggers the focus listener, which hides this button and the
                // keyboard.
                searchBarField.setText("");
                View focus = getCurrentFocus();
                if (focus != null) {
                    focus.clearFocus();
                }
            }
        });
    }

    private void setFilter(String filter) {
        addressBookEntryAdapter.setFilter(filter);
    }

    /**
     * A non-null filter hides the list and shows the searching label with the filter text. The
     * list stays invisible until onEndSearch receives a nonzero count.
     */
    public void onStartSearch(String filter) {
        if (filter == null) {
            onEndSearch(0);
        } else {
            addressesListView.setVisibility(View.INVISIBLE);
            infoLabel.setVisibility(View.VISIBLE);
            infoLabel.setText(getResources().getString(
                    R.string.addressbook_searching, filter));
        }
    }

    public void onEndSearch(int results) {
        // A zero count only changes the label text to the zero form of the plural. It leaves the
        // visibility of the label and the list as they were.
        if (results == 0) {
            infoLabel.setText(getResources().getQuantityString(
                    R.plurals.addressbook_found, results, results));
        } else {
            infoLabel.setVisibility(View.GONE);
            addressesListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setups the Addresses TableView
     */
    private void setupAddresses() {
        addressesListView = (ListView)findViewById(R.id.scrollView);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) searchBarView.getLayoutParams();

        // set values
        double topMargin = screenWidth / 5.93 / 1.58;
        rlp.setMargins(0, (int)topMargin, 0, 0);

        // The adapter starts with an empty list, and setFilter later narrows whatever entries it
        // holds.
        addressBookEntryAdapter = new AddressBookEntryAdapter(AddressBookActivity.this,
                android.R.layout.simple_list_item_1, new ArrayList<>());

        // Find and set up the image cache.
        final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                AddressBookActivity.this, ADDRESS_BOOK_IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.05f);  // 5% of our heap memory.

        imageFetcher = new CircleImageFetcher(AddressBookActivity.this, getScreenWidth() / 2);

        imageFetcher.setDimmPercentage(0.8f);
        imageFetcher.setLoadingImage(R.drawable.white);

        imageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        imageFetcher.setImageFadeIn(true);

        addressBookEntryAdapter.setImageFetcher(imageFetcher);
        addressesListView.setAdapter(addressBookEntryAdapter);

        addressesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image work is paused while the list is being flung or dragged, and resumes when
                // the scroll state returns to idle.
                if (scrollState == SCROLL_STATE_FLING ||
                        scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Setting up the (x) 'Go-Back' button
     */
    protected void setupGoBackButton() {
        ImageView topBarImageView = (ImageView)findViewById(R.id.topBar);
        goBackButton = (ImageView)findViewById(R.id.goBackButtonImageView);

        // size goBackButton relative to the topBar height
        ViewGroup.LayoutParams layoutParamsGoBackButton = goBackButton.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsTopBar = topBarImageView.getLayoutParams();

        // For example, a 159 px top bar gives 159/1.588 ≈ 100, so the button becomes a 100 px
        // square.
        int goBackButtonSize = (int)(layoutParamsTopBar.height / 1.588);
        layoutParamsGoBackButton.width = goBackButtonSize;
        layoutParamsGoBackButton.height = goBackButtonSize;

        goBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBackButton.setBackgroundResource(R.drawable.gobackbutton_pressed);  
                finish();                
            }
        });
    }    

}
