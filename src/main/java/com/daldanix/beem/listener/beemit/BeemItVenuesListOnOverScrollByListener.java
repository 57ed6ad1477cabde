/*
 * Turns a large pull on the venues list into a request to move the list to the center, by setting
 * the location activity's action status; both callbacks return true whether or not the status
 * changed.
 */
package com.daldanix.beem.listener.beemit;

import com.daldanix.beem.BeemItLocationActivity;
import com.daldanix.beem.view.BeemItLocationActionStatus;
import com.daldanix.beem.view.OverScrollListView;

public class BeemItVenuesListOnOverScrollByListener implements
		OverScrollListView.OnOverScrollByListener {

	private static final String tag = BeemItVenuesListOnOverScrollByListener.class
			.getName();

	private BeemItLocationActivity context;

	public BeemItVenuesListOnOverScrollByListener(
			BeemItLocationActivity beemItLocationActivity) {
		this.context = beemItLocationActivity;
	}

	@Override
	public boolean onOverScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// Fires only when the list is already past its top (negative scrollY) and this step's
		// deltaY is below -30, so -31 sets the status but -30 does not.
		if (scrollY < 0 && deltaY < -30) {
			context.setBeemItLocationActionStatus(BeemItLocationActionStatus.MOVE_VENUES_LIST_TO_CENTER);
		}
		return true;

	}

	@Override
	public boolean onCustomOverScrollBy(int deltaY) {

		// The custom callback uses the opposite sign: only a deltaY above 30 sets the status.
		if (deltaY > 30) {
			context.setBeemItLocationActionStatus(BeemItLocationActionStatus.MOVE_VENUES_LIST_TO_CENTER);
		}
		return true;
	}

}
