/*
 * Shows the user's visible categories as a drill-down list inside a FrameLayout. Row 0 acts as an
 * edit-channels row at the top level and as a back row inside a subgroup. prime builds the
 * ListView once; on every call it clears the back stack and rebuilds the adapter from cached login
 * data, and a local NETWORK_SWITCHED broadcast calls it again. setEdit installs the click handler,
 * which pushes and pops the backs stack and refills listObjects in place, while leaf categories go
 * to the block from setOnSelectCategoryBlock. The adapter, the click handler and setCategory all
 * share one offset: an extra row while backs is empty.
 */
package com.daldanix.core.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.daldanix.base.ReturnBlock;
import com.daldanix.beem.BeemApplication;
import com.daldanix.beem.R;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.darkside.Category;
import com.daldanix.beem.settings.AppSettings;
import com.daldanix.core.BeemFont;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

public class WeeboSimpleListView extends FrameLayout {

    /**
     * Backing list of the adapter, which keeps this reference. The click handler clears and
     * refills it in place, so the adapter sees each level without being rebuilt. Inside a
     * subgroup, index 0 holds the group itself.
     */
    ArrayList<Category> listObjects;
    ArrayAdapter<Category> categoryAdapter;
    /**
     * Kept so that onDetachedFromWindow can unregister the receiver.
     */
    private Context m_context;
    private ListView listView;

    /**
     * Must be set before a leaf category is clicked, because onSelectCategory calls it directly.
     */
    private ReturnBlock onSelectCategoryBlock;

    public WeeboSimpleListView(Context context) {
        super(context);
        prime(context);
    }

    public WeeboSimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prime(context);
    }

    public WeeboSimpleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prime(context);
    }

    // DATA

    public Stack<Category> backs = null;

    // CONTROL

    public void setPosition(int topPadding, int width) {
        // Edits the existing layout params in place, so the view must already have layout params
        // when this is called.
        setPadding(0, topPadding,0,0);
        getLayoutParams().width = width;
    }

    /**
     * Because backs is already set by the time this fires, only the data is reset and the ListView
     * is kept.
     */
    private BroadcastReceiver m_receiverNetworkSwitched = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Update categories to the new ones
            prime(context);
        }
    };

    /**
     * A view taken off its window, as when its screen is destroyed, stops listening.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // LocalBroadcastManager.getInstance returns the manager for the application, so it does
        // not matter which context prime stored last.
        LocalBroadcastManager.getInstance(m_context).unregisterReceiver(m_receiverNetworkSwitched);
    }

    private void prime(Context context) {
        m_context = context;

        // backs also serves as the first-call flag, so the receiver, the stack and the ListView
        // are created only once. Field initializers run before the constructor body, so backs is
        // still null on the first prime.
        if (backs == null) {

            // Listen for the org being switched
            LocalBroadcastManager.getInstance(context).registerReceiver(m_receiverNetworkSwitched, new IntentFilter("NETWORK_SWITCHED"));

            backs = new Stack<Category>();

            listView = new ListView(context);
            listView.setId(R.id.weebo_list_a);
            listView.setDividerHeight(0);
            addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        listView.setVisibility(View.VISIBLE);

        /*
            Reset back button state
         */

        backs.removeAllElements();

        /*
            Add the appropriate data
         */

        // Stop processing - too early in app life
        if (AppCache.getInstance().getLoginData() == null) {
            // Without login data, the previous adapter stays in place, or the list stays empty on
            // the first call. A later prime call can fill it.
            return;
        }

        listObjects = AppCache.getInstance().getLoginData().getVisibleCategories();

        // Each row uses the weebo_row layout, with label_title as the text view ArrayAdapter knows
        // about.
        categoryAdapter = new ArrayAdapter<Category>(context, R.layout.weebo_row, R.id.label_title, listObjects) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;

                // Recycle those views
                if (view == null || view.getId() != R.id.weebo_row) {
                    // A recycled view is reused only if it carries the weebo_row id, so the layout
                    // root must keep that id or every row is inflated anew.
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.weebo_row, parent, false);
                }

                // Set the label and set the typeface
                TextView label = (TextView) view.findViewById(R.id.label_title);
                label.setTypeface(BeemFont.HelveticaNeueTypeface());

                ImageView icon = (ImageView) view.findViewById(R.id.image_icon);

                // The top-level row 0 does not come from listObjects. It shows the edit-channels
                // label, and its add icon is tinted with the positive colour using SRC_ATOP.
                if (position == 0 && backs.empty()) {
                    label.setText(R.string.title_edit_channels);
                    label.setGravity(Gravity.RIGHT);
                    label.setTextColor(AppSettings.getSentimentPositiveColor());

                    Drawable addCircle = context.getResources().getDrawable(R.drawable.ic_add_circle);

                    int color = AppSettings.getSentimentPositiveColor();
                    addCircle.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));

                    icon.setImageDrawable(addCircle);
                } else {
                    // At the top level, rows are shifted by one, so row 3 shows listObjects[2].
                    // Inside a subgroup, positions map directly.
                    Category category = getItem(backs.empty() ? position - 1 : position);
                    label.setTextColor(Color.BLACK);
                    label.setGravity(Gravity.LEFT);

                    // Inside a subgroup, the group at row 0 is the same object as backs.peek(), so
                    // it renders as the back row.
                    if (!backs.isEmpty() && category == backs.peek()) {
                        label.setText(R.string.weebo_subgroup_back);
                        label.setGravity(Gravity.LEFT);
                        label.setTextColor(Color.BLACK);
                        icon.setImageBitmap(null);
                    } else if (category != null) {
                        switch (category.getExternalSystem()) {
                            case Beem:
                                icon.setImageBitmap(null);
                                break;
                            case Chatter:
                                icon.setImageResource(R.drawable.chatter_icon);
                                break;
                            case Yammer:
                                icon.setImageResource(R.drawable.yammer_icon);
                                break;
                        }

                        // Highlights the category whose id equals the current category in
                        // AppCache. Each id is null-checked before comparing.
                        if (AppCache.getInstance().getCurrentCategory() != null && AppCache.getInstance().getCurrentCategory().getCategory_id() != null && category.getCategory_id() != null && category.getCategory_id().equals(AppCache.getInstance().getCurrentCategory().getCategory_id())) {
                            label.setTextColor(AppSettings.getSentimentPositiveColor());
                        }

                        // The arrow marks categories with subcategories, which open on tap instead
                        // of being selected.
                        if (category.getSubcategories() != null) {
                            label.setText(category.getCategory_name() + " ▶");
                        } else {
                            label.setText(category.getCategory_name());
                        }
                    } else {
                        label.setText("?");
                    }
                }

                return view;
            }

            @Override
            public int getCount() {
                // Adds the edit row at the top level; for example, 5 categories give 6 rows.
                return super.getCount() + (backs.empty() ? 1 : 0);
            }

            @Override
            public int getPosition(Category item) {
                // Applies the same offset so that setCategory clicks the matching row. An item not
                // in the list yields -1 inside a subgroup, and 0, the edit row, at the top level.
                return listObjects.indexOf(item) + (backs.empty() ? 1 : 0);
            }

        };

        listView.setAdapter(categoryAdapter);

    }

    /**
     * Binds listeners to the views
     */
    public void setEdit(final ReturnBlock block) {

        // At the top level, row 0 passes true to the edit block. Inside a subgroup, row 0 is the
        // back row: it pops backs, refills listObjects with the level above and passes false.
        // Other rows either open a subgroup or select a leaf.
        AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {

                    if (backs.empty()) {
                        // On selecting spot zero of the top level, always edit channels
                        block.success(true);
                    } else if (backs.peek() == listObjects.get(position)) {

                        // One element was selected, it was a 'back' button
                        Category oldCat = listObjects.get(position);

                        // After the pop, backs.peek() is the grandparent, if any, which is the
                        // same object placed at row 0 below, so the back-row check still holds.
                        backs.pop();

                        listObjects.clear();

                        // A group with no parent came from the top level, so the visible
                        // categories are reloaded from login data.
                        if (oldCat.getParent() == null) {
                            listObjects.addAll(AppCache.getInstance().getLoginData().getVisibleCategories());
                        } else {
                            // the parent goes back to row 0 as the back row, as on entering it
                            listObjects.add(oldCat.getParent());
                            listObjects.addAll(Arrays.asList(oldCat.getParent().getSubcategories()));
                        }

                        categoryAdapter.notifyDataSetChanged();
                        block.success(false);
                    }

                } else {

                    // Removes the edit-row offset at the top level so that the row maps to its
                    // category.
                    Category category = listObjects.get(position - (backs.empty() ? 1 : 0));

                    Category[] subCategories = category.getSubcategories();
                    if (subCategories != null) {

                        // Entering a subgroup pushes the group, then shows it at row 0, where it
                        // renders as the back row, followed by its children.
                        backs.push(category);
                        listObjects.clear();
                        listObjects.add(category);
                        listObjects.addAll(Arrays.asList(subCategories));

                        categoryAdapter.notifyDataSetChanged();

                    } else {
                        onSelectCategory(category);
                        // The list is redrawn after the block runs, so the highlight follows
                        // whatever current category the block leaves in AppCache.
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // Replaces any earlier listener. Until this is called, taps and setCategory have no
        // effect.
        listView.setOnItemClickListener(onClick);

    }

    /**
     * Searches only the level currently shown, matching ids case-insensitively, and does nothing
     * when nothing matches. Every shown category needs a non-null id.
     */
    public void setCategory(String categoryID) {
        for (Category c : listObjects) {
            if (c.getCategory_id().equalsIgnoreCase(categoryID)) {
                setCategory(c);
                return;
            }
        }
    }

    public void setCategory(Category category) {
        // Selects by simulating a click on the category's row, so it follows the same path as a
        // tap: a leaf is reported and a group is opened.
        int indexCategory = categoryAdapter.getPosition(category);
        listView.performItemClick(listView, indexCategory, listView.getItemIdAtPosition(indexCategory));
    }

    private void onSelectCategory(Category category) {

        // The name of the last selection is recorded for crash reports only when
        // BeemApplication.Live is set.
        if (BeemApplication.Live){
            Crashlytics.setString("last_weebo_selection", category.getCategory_name());
        }

        onSelectCategoryBlock.success(category);

    }

    public void setOnSelectCategoryBlock(ReturnBlock block) {
        onSelectCategoryBlock = block;
    }
}
