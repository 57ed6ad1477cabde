/*
 * Feeds a list with a fixed set of placeholder rows, each showing the text held at its position,
 * reusing inflated rows through a ViewHolder stored as the row tag.
 */
package com.daldanix.beem.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that fills the Foursquare list view with blank rows.
 */
public class FoursquareVenuesEmptyAdapter extends BaseAdapter {
    private static final String tag = FoursquareVenuesEmptyAdapter.class.getName();
    private AbstractActivity context;
    /**
     * Filled once in the constructor and never changed afterwards, so the row count stays
     * constant.
     */
    private final List<String> venues;

    static class ViewHolder {
        protected TextView venueEmptyRow;
    }

    public FoursquareVenuesEmptyAdapter(AbstractActivity context) {
        this.context = context;
        venues = new ArrayList<String>();
        // Fifty single-space entries give the list fifty identical rows with non-empty text.
        for (int i=0; i<50; i++) {
            venues.add(" ");
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.foursquare_venue_empty_row, null);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.venueEmptyRow = (TextView) rowView.findViewById(R.id.venueEmptyRow);

            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Set on every call because recycled rows keep whatever text they last held.
        holder.venueEmptyRow.setText(venues.get(position));

        return rowView;
    }

    @Override
    public int getCount() {
        // Always 50, as set up by the constructor.
        return venues.size();
    }

    @Override
    public Object getItem(int position) {
        return venues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, since the entries have no identity of their own.
        return position;
    }
}
