/*
 * Binds a list of Foursquare venues to rows of a list inside an AbstractActivity, reusing inflated
 * rows through a ViewHolder stored as each row's tag. Each row shows the venue name and a line
 * built from its distance, address and city. Only the first row also shows a header whose image
 * and title are sized from the screen width. Tapping a row builds a location text, passes it to
 * the optional click listener, then stores it in the activity's intent and AppCache, sets
 * RESULT_OK and finishes the activity.
 */
package com.daldanix.beem.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldanix.beem.R;
import com.daldanix.beem.base.AbstractActivity;
import com.daldanix.beem.commons.AppCache;
import com.daldanix.beem.model.foursquare.Venue;

import java.util.List;

import org.springframework.util.StringUtils;

public class FoursquareVenuesAdapter extends BaseAdapter {
    private static final String tag = FoursquareVenuesAdapter.class.getName();
    private AbstractActivity context;
    private final List<Venue> venues;
    /**
     * Created only on first use by getFoursquareVenuesListViewListenerInfo, so it stays null until
     * a listener is set or a row is clicked.
     */
    FoursquareVenuesAdapter.FoursquareVenuesListViewListenerInfo foursquareVenuesListViewListenerInfo;

    /**
     * Caches the child views of one inflated row so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        protected LinearLayout foursquareVenuesListViewHeader;
        protected TextView foursquareVenuesListViewHeaderTitle;
        protected ImageView foursquareVenuesListViewHeaderImage;
        protected TextView venueName;
        protected TextView venueDistanceAndAddress;
    }

    public FoursquareVenuesAdapter(AbstractActivity context, List<Venue> venues) {
        this.context = context;
        this.venues = venues;
    }

    /**
     * Creates the holder lazily and returns the same instance afterwards, so a listener set before
     * or after rows are bound is seen by every click handler.
     */
    FoursquareVenuesAdapter.FoursquareVenuesListViewListenerInfo getFoursquareVenuesListViewListenerInfo() {
        if (foursquareVenuesListViewListenerInfo != null) {
            return foursquareVenuesListViewListenerInfo;
        } else {
            foursquareVenuesListViewListenerInfo = new FoursquareVenuesAdapter.FoursquareVenuesListViewListenerInfo();
            return foursquareVenuesListViewListenerInfo;
        }
    }

    public void setOnListItemClickListener(FoursquareVenuesAdapter.OnListItemClickListener l) {
        getFoursquareVenuesListViewListenerInfo().onListItemClickListener = l;
    }

    /**
     * Recycled rows keep their ViewHolder tag, so every field must be set again on each call,
     * including header visibility and the click listener.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.foursquare_venue_row, null);
            FoursquareVenuesAdapter.ViewHolder viewHolder = new FoursquareVenuesAdapter.ViewHolder();

            viewHolder.foursquareVenuesListViewHeader = (LinearLayout) rowView.findViewById(R.id.foursquareVenuesListViewHeader);
            viewHolder.foursquareVenuesListViewHeaderTitle = (TextView) rowView.findViewById(R.id.foursquareVenuesListViewHeaderTitle);
            viewHolder.foursquareVenuesListViewHeaderImage = (ImageView) rowView.findViewById(R.id.foursquareVenuesListViewHeaderImage);
            viewHolder.venueName = (TextView) rowView.findViewById(R.id.venueName);
            viewHolder.venueDistanceAndAddress = (TextView) rowView.findViewById(R.id.venueDistanceAndAddress);

            rowView.setTag(viewHolder);
        }

        FoursquareVenuesAdapter.ViewHolder holder = (FoursquareVenuesAdapter.ViewHolder) rowView.getTag();

        // Header sizes come from the screen width; for a width of 1000 px the image is (int)518.67
        // = 518 wide and (int)(518.67 / 3.98) = 130 high, and the title gets 1000 - 46.875 -
        // 518.67 = 434 px wide with the same 130 px height.
        if (position == 0) {
            holder.foursquareVenuesListViewHeader.setVisibility(View.VISIBLE);
            holder.foursquareVenuesListViewHeaderImage.getLayoutParams().width = (int) (context.getScreenWidth() * 0.518672199);
            holder.foursquareVenuesListViewHeaderImage.getLayoutParams().height = (int) ((context.getScreenWidth() * 0.518672199) / 3.983471074);

            holder.foursquareVenuesListViewHeaderTitle.getLayoutParams().width = (int) (context.getScreenWidth()
                    - (context.getScreenWidth() * 0.046875) - (context.getScreenWidth() * 0.518672199));
            holder.foursquareVenuesListViewHeaderTitle.getLayoutParams().height = (int) ((context.getScreenWidth() * 0.518672199) / 3.983471074);
        } else {
            // Recycled rows that once served position 0 would otherwise keep showing the header.
            holder.foursquareVenuesListViewHeader.setVisibility(View.GONE);
        }

        Venue venue = venues.get(position);
        holder.venueName.setText(venue.getName());

        // Each part is added only when present; distance 120, address "Main St" and city "Rome"
        // give "120m - Main St - Rome", while no distance gives " - Main St - Rome".
        StringBuilder builder = new StringBuilder();
        if (venue.getLocation().getDistance() != null) {
            builder.append(venue.getLocation().getDistance());
            builder.append("m");
        }
        if (StringUtils.hasText(venue.getLocation().getAddress())) {
            builder.append(" - ");
            builder.append(venue.getLocation().getAddress());
        }
        if (StringUtils.hasText(venue.getLocation().getCity())) {
            builder.append(" - ");
            builder.append(venue.getLocation().getCity());
        }
        holder.venueDistanceAndAddress.setText(builder);

        // Built eagerly and final so the click handler below can capture it; name "Cafe", address
        // "Main St" and city "Rome" give " - at Cafe Main St Rome".
        final StringBuilder location = new StringBuilder();
        if (venue.getName() != null) {
            location.append(" - at ");
            location.append(venue.getName());
        }
        if (StringUtils.hasText(venue.getLocation().getAddress())) {
            location.append(" ");
            location.append(venue.getLocation().getAddress());
        }
        if (StringUtils.hasText(venue.getLocation().getCity())) {
            location.append(" ");
            location.append(venue.getLocation().getCity());
        }

        // Replaces any listener a recycled row had, so a click always reports this position's
        // venue.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the activity's intent is updated and the activity
                // finishes.
                if (getFoursquareVenuesListViewListenerInfo().onListItemClickListener != null) {
                    getFoursquareVenuesListViewListenerInfo().onListItemClickListener.onListItemClick(location.toString());
                }

                // Send back to past activity
                context.getIntent().putExtra("location", location.toString());
                AppCache.getInstance().setBeemItLocation(location.toString());
                // The activity's own intent, now carrying the "location" extra, is handed back as
                // the result data.
                context.setResult(Activity.RESULT_OK, context.getIntent());
                context.finish();
            }
        });

        return rowView;
    }

    @Override
    public int getCount() {
        return venues.size();
    }

    @Override
    public Object getItem(int position) {
        return venues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow list order rather than venue identity.
        return position;
    }

    /**
     * Wraps the listener so it can be created lazily and reached from the click handlers.
     */
    static class FoursquareVenuesListViewListenerInfo {
        private OnListItemClickListener onListItemClickListener;
    }

    /**
     * Receives the location text built for the clicked row.
     */
    public interface OnListItemClickListener {
        void onListItemClick(String foursquareVenue);
    }
}
