package com.daldanix.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanix.beem.R;

/**
 * A ListView whose rows are rotated about a common point, fanning out over a white half-disc drawn
 * behind them.
 */
public class WeeboListView extends ListView {

    public WeeboListView(Context context) {
        super(context);
        prime();
    }

    public WeeboListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prime();
    }

    public WeeboListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prime();
    }

    private void prime() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // starting angle for the first visible row
                float angle = 72f;

                // Rows step down 12° (180/15) each, offset by how far a row's top sits off a whole
                // row height. With row height h, tops at 0 and h give 60° and 48°. A top at -h/2
                // gives 66°, because Java's % keeps the sign.
                for (int n = 0; n < view.getChildCount(); n++) {

                    // Every row root must be a RelativeLayout, as view_weebo_slice provides. Its
                    // weebo_slice_text keeps the adapter's item.
                    RelativeLayout child = (RelativeLayout) view.getChildAt(n);

                    int rowTop = child.getTop();
                    float rowHeight = child.getHeight();

                    // find how far we are ahead or behind the array position and increase the angle
                    angle = angle - (180f / 15f) - (rowTop % rowHeight) / rowHeight * (180f / 15f);

                    // Rows pivot on their right edge at mid-height.
                    child.setPivotX(child.getWidth());
                    child.setPivotY(rowHeight / 2f);

                    child.setRotation(angle);
                    child.setTranslationX(4f);
                    // Moves each row's centre to the list's vertical centre, so all rows rotate
                    // about the same point.
                    child.setTranslationY(view.getHeight() / 2 - child.getTop() - (rowHeight / 2f));
                }
            }
        });
        String[] backings = {"One", "Two", "Three", "Four", "Five"};

        CircularArrayAdapter<String> adapter = new CircularArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, backings);
        setAdapter(adapter);
        // Starting in the middle lets the user scroll either way for a very long distance.
        setSelectionFromTop(adapter.MIDDLE, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // Android arc angles start at 3 o'clock and run clockwise. 90° plus a 180° sweep is the
        // left half of a circle as tall as the view. It is drawn before super so the rows paint
        // over it.
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(0xffffffff);
        RectF circle = new RectF(0, 0, getHeight(), getHeight());
        canvas.drawArc(circle, 90, 180, true, backgroundPaint);
        super.draw(canvas);
    }

    /**
     * An array adapter that repeats its items endlessly so the list appears circular.
     *
     * @param <T> The type of the items of this list
     */
    public class CircularArrayAdapter<T> extends ArrayAdapter {

        public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
        public final int MIDDLE;

        private T[] objects;

        /**
         * Constructor
         *
         * @param context                   The current context.
         * @param resource                  The resource ID for a layout file containing a TextView to use when
         *                                  instantiating views.
         * @param objects                   The objects to represent in the ListView.
         */
        public CircularArrayAdapter(Context context, int resource, T[] objects) {
            super(context, resource, objects);
            this.objects = objects;
            // MIDDLE is a multiple of the item count, so it shows item 0. With 5 items, 1073741823
            // % 5 = 3 and MIDDLE = 1073741820. An empty array throws ArithmeticException here.
            MIDDLE = HALF_MAX_VALUE - (HALF_MAX_VALUE % objects.length);
        }

        @Override
        public T getItem(int position) {
            return objects[position % objects.length];
        }

        @Override
        public int getCount() {
            // The reported count is effectively endless, and getItem wraps positions onto the
            // array.
            return Integer.MAX_VALUE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.view_weebo_slice, parent, false);
            TextView backText = (TextView) view.findViewById(R.id.weebo_slice_text);
            T t = getItem(position);
            backText.setText(t.toString());

            return view;

        }
    }


}
