/*
 * Hosts the onboarding flow as a ViewPager of up to three fragments, with pip indicators and an "x
 * of y" label kept in step with the selected page. OnboardPageAdapter creates pages lazily and
 * caches them in a fixed array, and the fragments for slots 1 and 2 depend on the static
 * OnboardEmailFragment.hotlogin flag and on isLite. Fragments move the flow through setPage, which
 * can swap in a new fragment for a slot. When a scroll settles on a different page, onHide runs on
 * the old fragment and onShown on the new one, and onTaskOk results are relayed to the fragment in
 * the current slot.
 */
package com.daldanix.core;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.settings.AppSettings;

public class OnboardActivity extends AbstractActivity implements
        ViewPager.OnPageChangeListener {
    // Layout
    private LinearLayout m_pips;
    private TextView m_pipLabel;
    private View m_pipsDiv;
    /**
     * Static and read by the adapter only when it creates slot 2. When set, that slot gets
     * OnboardAuthedLiteActivity whatever the hotlogin flag says.
     */
    static boolean isLite;

    /**
     * The fragment last reported as shown. When a scroll goes idle it is compared with the
     * fragment in the pager's current slot to decide whether onHide and onShown fire.
     */
    OnboardPageAdapter.OnboardPageFragment currentPage = null;

    private ViewPager m_pager;
    private OnboardPageAdapter m_pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        findViews();
        // Applies the first page's pip colors and label at start, before any page change has been
        // reported.
        onPageSelected(0);
    }

    private void findViews() {
        m_pips = (LinearLayout) findViewById(R.id.pips);
        m_pipLabel = (TextView) findViewById(R.id.pips_label);
        m_pipsDiv = findViewByString("pips_div");
        m_pager = (ViewPager) findViewById(R.id.pager);

        // set up the pager
        m_pagerAdapter = new OnboardPageAdapter(getSupportFragmentManager(), m_pager);
        m_pager.setAdapter(m_pagerAdapter);
        // Registered after the adapter is set. The first page is then created and cached as
        // currentPage, so the first idle scroll finds it already current and does not call onShown
        // on it.
        m_pager.addOnPageChangeListener(this);

        // get the first page
        currentPage = (OnboardPageAdapter.OnboardPageFragment) m_pagerAdapter.getItem(0);
    }

    private void setupColors(int page) {
        // get the color
        int color = AppSettings.getSentimentOnboardColor();

        // color the pips
        for (int i = 0; i < m_pips.getChildCount(); i++) {
            ImageView pip = (ImageView) m_pips.getChildAt(i);

            // Only the pip whose index equals the selected page takes the theme color, and the
            // rest get a fixed color. Each pip must be an ImageView whose drawable is a
            // GradientDrawable.
            if (i == page) {
                ((GradientDrawable) pip.getDrawable()).setColor(color);
            } else {
                ((GradientDrawable) pip.getDrawable()).setColor(0xffaaaaaa);
            }
        }

        // color the label
        m_pipLabel.setTextColor(color);
    }

    /**
     * getItem returns the cached fragment for the current slot, creating it if the slot is empty,
     * so the result reaches the page on screen after the base class has handled it.
     */
    public void onTaskOk(Object data) {
        // pass on to the current page
        super.onTaskOk(data);
        ((OnboardPageAdapter.OnboardPageFragment) m_pagerAdapter.getItem(m_pager.getCurrentItem()))
                .onTaskOk(data);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Transitions are handled only once a scroll settles, so onHide and onShown fire once per
        // move rather than repeatedly during a drag.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // a scroll has completed
            OnboardPageAdapter.OnboardPageFragment newPage = (OnboardPageAdapter.OnboardPageFragment) m_pagerAdapter.getItem(m_pager.getCurrentItem());

            if (currentPage != newPage) {
                // there was a transition
                if (currentPage != null) {
                    currentPage.onHide();
                }

                currentPage = newPage;
                currentPage.onShown();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        // update the pips
        setupColors(page);

        // update the label
        String pageNum = Integer.toString(page + 1);

        // Pages are zero-based, so page 0 appears as "1" in the x_of_y string.
        String label = getString(R.string.x_of_y, pageNum);

        m_pipLabel.setText(label);
    }

    public void setPage(int page) {
        // Smoothly scrolls to the slot and keeps whatever fragment is already there.
        m_pager.setCurrentItem(page, true);
    }

    public void setPage(int page, OnboardPageAdapter.OnboardPageFragment newFragment) {
        m_pagerAdapter.setPage(page, newFragment);
        m_pager.setCurrentItem(page, true);
    }

    @Override
    public void onBackPressed() {
        // move back through pages
        int currentPage = m_pager.getCurrentItem();

        if (currentPage > 0) {
            // Back steps one page to the left. On page 0 it falls through to the default behavior
            // and leaves the activity.
            --currentPage;
            setPage(currentPage);
        } else {
            super.onBackPressed();
        }
    }

    public static class OnboardPageAdapter extends FragmentPagerAdapter {
        int m_count;
        private FragmentManager fm;
        public OnboardPageFragment[] pages;
        ViewPager m_pager;

        /**
         * Keeps the fragment manager for the transactions in setPage and the pager so getCount can
         * read the current item. The page array is indexed directly by position, so only positions
         * 0 to 2 are valid.
         */
        public OnboardPageAdapter(FragmentManager fm, ViewPager pager) {
            super(fm);

            this.fm = fm;

            // there are three fragments _possible_ in the flow
            pages = new OnboardPageFragment[3];

            // save the pager
            m_pager = pager;
        }

        @Override
        public Fragment getItem(int position) {

            // Each slot is created once and then reused. Only setPage replaces an entry.
            if (pages[position] == null) {
                // instantiate the appropriate page
                OnboardPageFragment fragment = null;

                if (position == 0) {
                    fragment = new OnboardEmailFragment();
                } else if (position == 1) {
                    if (OnboardEmailFragment.hotlogin) {
                        fragment = new HotloginCodeFragment();
                    } else {
                        fragment = new OnboardCheckFragment();
                    }
                } else if (position == 2 && !isLite) {
                    if (OnboardEmailFragment.hotlogin) {
                        fragment = new HotloginAuthFragment();
                    } else {
                        fragment = new OnboardAuthedActivity();
                    }
                } else if (position == 2 && isLite) {
                    fragment = new OnboardAuthedLiteActivity();
                }

                // update the pages array
                pages[position] = fragment;

                return fragment;
            } else {
                return pages[position];
            }
        }

        /**
         * The total comes from the fragment in the current slot, or 1 while that slot is still
         * empty. When the total changes, notifyDataSetChanged runs; for example, a page that
         * reports 3 raises the count from 1 to 3.
         */
        @Override
        public int getCount() {
            // get the view pager's current page
            OnboardPageFragment currentPage = pages[m_pager.getCurrentItem()];

            // ask it to tell us how many pages there are

            int count = (currentPage == null ? 1
                    : currentPage.getPageCount());

            if (count != m_count) {
                // set the new number of pages
                m_count = count;

                notifyDataSetChanged();
            }

            return m_count;
        }

        @Override
        public int getItemPosition(Object object) {
            // positionState stays POSITION_UNCHANGED until setPage marks a replaced fragment
            // POSITION_NONE. On the next notifyDataSetChanged that makes the pager drop it and ask
            // getItem for the new entry.
            if (object instanceof OnboardPageFragment)
                return (((OnboardPageFragment) object).positionState);
            else
                return (POSITION_NONE);
        }

        public void setPage(int pageNum, OnboardPageFragment newPage) {
            // Finds the slot's current occupant through getItem, so an empty slot is first filled
            // with its default fragment and then removed.
            OnboardPageFragment existingFragment = (OnboardPageFragment) getItem(pageNum);

            FragmentTransaction trans = fm.beginTransaction();
            trans.remove(existingFragment);
            // commitAllowingStateLoss lets the removal proceed even after the activity's state has
            // been saved.
            trans.commitAllowingStateLoss();

            existingFragment.positionState = POSITION_NONE;

            pages[pageNum] = newPage;

            // run the pending removal now
            fm.executePendingTransactions();

            // tell the adapter to update its content
            notifyDataSetChanged();
        }

        public abstract static class OnboardPageFragment extends Fragment {
            protected ViewGroup root;
            /**
             * Returned by getItemPosition. setPage sets it to POSITION_NONE on the fragment it
             * replaces.
             */
            public int positionState = POSITION_UNCHANGED;

            abstract int getPageCount();

            abstract void onShown();

            abstract void onHide();

            public void onTaskOk(Object data) {
            }
        }
    }

    @Override
    public void onResume() {
        isBackgrounded = false;
        super.onResume();
    }
}
