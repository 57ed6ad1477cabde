/*
 * Handles move events from an over-scrolling list inside a sliding-menu activity, doing two jobs
 * per event: detecting a fast horizontal swipe that shows or hides the weebo panel, and switching
 * the pull-to-refresh header between its pull and release states while the list is dragged. The
 * activity is taken from the view's context on the first call and kept for later calls. The swipe
 * origin restarts every half second. The refresh state lives on the list view, so each event only
 * compares it with the current deflection and updates it. Nothing happens while the sliding menu
 * is open.
 */
package com.daldanix.beem.listener.homeview;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.daldanix.beem.R;
import com.daldanix.beem.SliderWrapperActivity;
import com.daldanix.beem.view.OverScrollListView;
import com.daldanix.beem.view.OverScrollMoveStatus;
import com.daldanix.beem.view.OverScrollRefreshStatus;
import com.daldanix.core.views.WeeboSimpleListView;

public class OverScrollOnTouchActionMoveListener implements OverScrollListView.OnTouchActionMoveListener {
	/**
	 * Fraction of the list's maximum vertical overscroll distance at which the header flips; with
	 * a maximum of 200 the boundary is a deflection of -80.
	 */
	private static final double REFRESH_DENSITY = 0.4;
	private static final String tag = OverScrollOnTouchActionMoveListener.class
			.getSimpleName();
	private SliderWrapperActivity context;
	private WeeboSimpleListView weebo;

	/**
	 * Starts at the Float.MIN_VALUE sentinel, so the swipe test is skipped until an earlier event
	 * has stored a position here.
	 */
	private float lastX = Float.MIN_VALUE;
	/**
	 * Origin and start time of the current 500 ms swipe window; a zero start time makes the first
	 * event open a window.
	 */
	private float moveStartX = Float.MIN_VALUE;
	private long moveStartTimestamp = 0;

	@Override
	public boolean onOverScrollActionMove(View view, MotionEvent event) {

		if (this.context == null) {
			this.context = (SliderWrapperActivity) view.getContext();
		}
		SlidingMenu menu = (SlidingMenu) context
				.findViewById(R.id.slidingmenulayout);
		// With the menu open, the event is consumed without touching swipe or refresh state, and
		// lastX is not updated.
		if (menu.isMenuShowing()) {
			return true;
		}
		float currentX = event.getRawX();
		long currentTimestamp = System.currentTimeMillis();

		// start a new horizontal swipe measurement every 500 ms
		if (currentTimestamp - moveStartTimestamp > 500L) {
			moveStartTimestamp = currentTimestamp;
			moveStartX = currentX;
		}
		if (lastX > Float.MIN_VALUE) {
			// A move of more than a third of the screen width from the window origin counts as a
			// swipe. On a 900 px screen the finger must travel over 300 px within one window:
			// leftwards to show, rightwards to hide.
			if (currentX < moveStartX
					&& moveStartX - currentX > context.getScreenWidth() / 3) {
				Log.d("weebo", "show weebo");
				context.showWeebo();
			} else if (currentX > moveStartX
					&& currentX - moveStartX > context.getScreenWidth() / 3) {
				context.hideWeebo();
			}
		}

		if (view instanceof OverScrollListView) {

			OverScrollListView listView = (OverScrollListView) view;
			int maxYOverscrollDistance = listView.getMaxYOverscrollDistance();
			int overScrollDeflection = listView.getOverScrollDeflection();
			OverScrollMoveStatus overScrollMoveStatus = listView
					.getOverScrollMoveStatus();
			OverScrollRefreshStatus overScrollRefreshStatus = listView
					.getOverScrollRefreshStatus();
			ImageView pullToRefreshImage = (ImageView) context
					.findViewById(R.id.pull_to_refresh_image);
			TextView pullToRefreshText = (TextView) context
					.findViewById(R.id.pull_to_refresh_text);

			// A state changes only when the deflection crosses the boundary while the state still
			// says the opposite, so each flip animation starts once per crossing and not on every
			// move. With a maximum of 200, a deflection of -50 in the release state goes back to
			// pull, and -100 in the pull state goes to release.
			if (OverScrollMoveStatus.OVERSCROLLING.equals(overScrollMoveStatus)
					&& overScrollDeflection >= -maxYOverscrollDistance
							* REFRESH_DENSITY
					&& OverScrollRefreshStatus.RELEASE_TO_REFRESH
							.equals(overScrollRefreshStatus)) {

				pullToRefreshImage.setVisibility(View.VISIBLE);
				pullToRefreshText.setText(R.string.pull_to_refresh_pull_label);
				pullToRefreshImage.clearAnimation();
				pullToRefreshImage.startAnimation(context
						.getmReverseFlipAnimation());
				listView.setOverScrollRefreshStatus(OverScrollRefreshStatus.PULL_TO_REFRESH);
			} else if (OverScrollMoveStatus.OVERSCROLLING.equals(overScrollMoveStatus)
					&& overScrollDeflection < -maxYOverscrollDistance
							* REFRESH_DENSITY
					&& OverScrollRefreshStatus.PULL_TO_REFRESH
							.equals(overScrollRefreshStatus)) {

				pullToRefreshText.setText(R.string.pull_to_refresh_release_label);
				pullToRefreshImage.clearAnimation();
				pullToRefreshImage.startAnimation(context
						.getmFlipAnimation());
				listView.setOverScrollRefreshStatus(OverScrollRefreshStatus.RELEASE_TO_REFRESH);
			} else if (OverScrollRefreshStatus.TAP_TO_REFRESH
					.equals(overScrollRefreshStatus)) {
				listView.setOverScrollDeflection(0);
				listView.setOverScrollRefreshStatus(OverScrollRefreshStatus.PULL_TO_REFRESH);
			}
		}
		// Stored after both checks so the next event sees this one as its predecessor.
		lastX = currentX;
		return true;
	}
}
