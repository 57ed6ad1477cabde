/*
 * Finishes a move of the venues list from the top position to the center when a touch is released.
 * It acts only if an earlier listener set the status MOVE_VENUES_LIST_TO_CENTER while the activity
 * reports the TOP position. The list is relaid at the center and animated there from the top, and
 * the map view gets the top position as its top margin and its initial height. When the animation
 * ends the activity's position becomes CENTER and the status NONE.
 */
package com.daldanix.beem.listener.beemit;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daldanix.beem.BeemItLocationActivity;
import com.daldanix.beem.R;
import com.daldanix.beem.view.BeemItLocationActionStatus;
import com.daldanix.beem.view.BeemItPosition;
import com.daldanix.beem.view.OverScrollListView;

public class BeemItVenuesListOnTouchActionUpListener implements
		OverScrollListView.OnTouchActionUpListener {

	private static final String tag = BeemItVenuesListOnTouchActionUpListener.class
			.getName();

	private BeemItLocationActivity context;

	private LinearLayout foursquareVenuesListViewLinearLayout;

	private Fragment mapFragment;

	public BeemItVenuesListOnTouchActionUpListener(
			BeemItLocationActivity beemItLocationActivity) {
		this.context = beemItLocationActivity;

		this.foursquareVenuesListViewLinearLayout = (LinearLayout) context
				.findViewById(R.id.foursquareVenuesListViewLinearLayout);

		FragmentManager myFM = context.getSupportFragmentManager();
		mapFragment = myFM.findFragmentById(R.id.map);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOverScrollActionUp(View view, MotionEvent event) {

		if (BeemItLocationActionStatus.MOVE_VENUES_LIST_TO_CENTER
				.equals(context.getBeemItLocationActionStatus())
				&& BeemItPosition.TOP.equals(context.getBeemItPosition())) {

			// Posting defers the relayout and animation to a later pass of the view's message
			// queue, after the current touch event has been handled.
			view.post(new Runnable() {

				@Override
				public void run() {

					// The list keeps a height of screen height minus the top position, whatever
					// its margin.
					FrameLayout.LayoutParams paramsFoursquareList = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							context.getScreenHeight()
									- context.getFoursquareVenuesListTopPosition(),
							Gravity.TOP);
					paramsFoursquareList.topMargin = context
							.getFoursquareVenuesListCenterPosition();
					 foursquareVenuesListViewLinearLayout
							.setLayoutParams(paramsFoursquareList);

					// The list is already laid out at the center, so the animation starts at an
					// offset of top minus center and slides to zero; with top 100 and center 600
					// it starts at -500, showing the list where it was, and ends at 600.
					TranslateAnimation animation = new TranslateAnimation(
							Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
							context.getFoursquareVenuesListTopPosition()
									- context.getFoursquareVenuesListCenterPosition(),
							Animation.ABSOLUTE, 0);

					 FrameLayout.LayoutParams parmasMap = (FrameLayout.LayoutParams) mapFragment.getView().getLayoutParams();
					 parmasMap.topMargin = context.getFoursquareVenuesListTopPosition();
					 mapFragment.getView().getLayoutParams().height = context.getMapInitHeight();
					 
					 
					animation.setDuration(200);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							context.setBeemItPosition(BeemItPosition.CENTER);
							context.setBeemItLocationActionStatus(BeemItLocationActionStatus.NONE);
							 FrameLayout.LayoutParams parmasMap = (FrameLayout.LayoutParams) mapFragment.getView().getLayoutParams();
							 parmasMap.topMargin = context.getFoursquareVenuesListTopPosition();
							 mapFragment.getView().getLayoutParams().height = context.getMapInitHeight();
						}
					});

					foursquareVenuesListViewLinearLayout
							.startAnimation(animation);

					
				}

			});

		}

		// Returns false in every case, including when the move has been posted.
		return false;
	}

}
