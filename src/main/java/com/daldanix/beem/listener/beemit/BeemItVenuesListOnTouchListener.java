/*
 * Lets the user drag the venues list up and down over the map while it is not at the top, then
 * snaps it on release. Move events shift the list's top margin and the map's height with the
 * finger. A release after an upward last move animates the list to the top position and gives the
 * map a top margin of minus twice its initial height; one after a downward last move animates it
 * back to the center, also zooming the map to the current location when it ends at or below the
 * center. The drag is tracked across events in lastRawY, sum, lastMove and lastGalleryPosition.
 */
package com.daldanix.beem.listener.beemit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.daldanix.beem.BeemItLocationActivity;
import com.daldanix.beem.R;
import com.daldanix.beem.view.BeemItLocationActionStatus;
import com.daldanix.beem.view.BeemItPosition;

public class BeemItVenuesListOnTouchListener implements View.OnTouchListener {

	private static final String tag = BeemItVenuesListOnTouchListener.class
			.getName();

	private BeemItLocationActivity context;

	private LinearLayout foursquareVenuesListViewLinearLayout;

	private Fragment mapFragment;

	public BeemItVenuesListOnTouchListener(BeemItLocationActivity context) {
		this.context = context;

		this.foursquareVenuesListViewLinearLayout = (LinearLayout) context
				.findViewById(R.id.foursquareVenuesListViewLinearLayout);

		FragmentManager myFM = context.getSupportFragmentManager();
		mapFragment = myFM.findFragmentById(R.id.map);
		// Field initializers run before the constructor body, so the 0 given below is replaced by
		// the center position before any touch arrives.
		lastGalleryPosition = context.getFoursquareVenuesListCenterPosition();
	}

	// Float.MIN_VALUE marks "no previous move position"
	private float lastRawY = Float.MIN_VALUE;
	/**
	 * Distance the finger has travelled in the current direction since the last reversal, always
	 * added as a positive amount; it is folded into lastGalleryPosition when the direction changes
	 * or the finger lifts.
	 */
	private float sum = 0;
	private enum LastMove{
		UP, DOWN, NONE
	};
	/**
	 * Direction of the most recent move; NONE until a move arrives and again after each release.
	 */
	private LastMove lastMove = LastMove.NONE;
	/**
	 * Top margin of the list at the start of the current direction run; the live margin is this
	 * minus sum while moving up and plus sum while moving down.
	 */
	int lastGalleryPosition = 0;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float y = event.getY();
		float x = event.getX();
		float rawY = event.getRawY();
		float rawX = event.getRawX();
		boolean returnValue = false;

		// At the top the event is left unconsumed and no drag state changes.
		if (BeemItPosition.TOP.equals(context.getBeemItPosition())) {
			return false;

		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Screen rawY grows downward, so a smaller value means the finger moved up.
			if (rawY < lastRawY) {
				// On a reversal the distance so far is folded into the base and lastRawY goes back
				// to the sentinel, so this event only sets a new baseline and the margin does not
				// jump.
				if (LastMove.DOWN.equals(lastMove)) {
					lastGalleryPosition = (int) (lastGalleryPosition + sum);
					sum = 0;
					lastRawY = Float.MIN_VALUE;
				}

				if (lastRawY > Float.MIN_VALUE) {
					// Example: base 600, down at raw 900, moves to 880 then 850: sum goes 20 then
					// 50, and the margin and map height go 580 then 550.
					sum = sum + (lastRawY - rawY);

					FrameLayout.LayoutParams paramsFoursquareList = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							context.getScreenHeight()
									- context.getFoursquareVenuesListTopPosition(),
							Gravity.TOP);
					paramsFoursquareList.topMargin = (int) (lastGalleryPosition - sum);
					foursquareVenuesListViewLinearLayout
							.setLayoutParams(paramsFoursquareList);

					// The map height is kept equal to the list's top margin while dragging.
					mapFragment.getView().getLayoutParams().height = (int) (lastGalleryPosition - sum);

				}

				lastMove = LastMove.UP;

				returnValue = true;
			} else if (rawY > lastRawY) {
				if (LastMove.UP.equals(lastMove)) {
					lastGalleryPosition = (int) (lastGalleryPosition - sum);
					sum = 0;
					lastRawY = Float.MIN_VALUE;
				}

				if (lastRawY > Float.MIN_VALUE) {
					sum = sum + (rawY - lastRawY);
					FrameLayout.LayoutParams paramsFoursquareList = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							context.getScreenHeight()
									- context.getFoursquareVenuesListTopPosition(),
							Gravity.TOP);
					paramsFoursquareList.topMargin = (int) (lastGalleryPosition + sum);
					foursquareVenuesListViewLinearLayout
							.setLayoutParams(paramsFoursquareList);

					mapFragment.getView().getLayoutParams().height = (int) (lastGalleryPosition + sum);

				}

				lastMove = LastMove.DOWN;

				returnValue = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			// The run still in progress is folded in, so lastGalleryPosition becomes the margin
			// where the finger lifted.
			if (LastMove.UP.equals(lastMove)) {
				lastGalleryPosition = (int) (lastGalleryPosition - sum);
			}
			if (LastMove.DOWN.equals(lastMove)) {
				lastGalleryPosition = (int) (lastGalleryPosition + sum);
			}
			// Any upward last move snaps to the top, however short the move.
			if (LastMove.UP.equals(lastMove)) {

				FrameLayout.LayoutParams paramsFoursquareList = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						context.getScreenHeight()
								- context.getFoursquareVenuesListTopPosition(),
						Gravity.TOP);
				paramsFoursquareList.topMargin = context
						.getFoursquareVenuesListTopPosition();
				foursquareVenuesListViewLinearLayout
						.setLayoutParams(paramsFoursquareList);

				// The animation starts offset by the base position less the top margin, where the
				// finger left the list, and slides to 0 at the top margin.
				TranslateAnimation animation = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, lastGalleryPosition - context.getFoursquareVenuesListTopPosition(),
						Animation.ABSOLUTE, 0);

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
						context.setBeemItPosition(BeemItPosition.TOP);
						context.setBeemItLocationActionStatus(BeemItLocationActionStatus.NONE);

						 mapFragment.getView().getLayoutParams().height = context.getMapInitHeight();
						 FrameLayout.LayoutParams parmasMap = (FrameLayout.LayoutParams) mapFragment.getView().getLayoutParams();
						 parmasMap.topMargin = - context.getMapInitHeight() * 2;
						 
						 // Reset to the center so a later drag, once the list has left TOP, starts
						 // from the center.
						 lastGalleryPosition = context.getFoursquareVenuesListCenterPosition();
					}

				});
				// The map gets its initial height and a top margin of minus twice that height
				// before the animation starts, and again when it ends.
				mapFragment.getView().getLayoutParams().height = context.getMapInitHeight();
				FrameLayout.LayoutParams parmasMap = (FrameLayout.LayoutParams) mapFragment.getView().getLayoutParams();
				parmasMap.topMargin = - context.getMapInitHeight() * 2;
				foursquareVenuesListViewLinearLayout.startAnimation(animation);
				returnValue = true;

			} else if (LastMove.DOWN.equals(lastMove)) {
				// A downward release that still ended above the center just slides back; one at or
				// below the center also animates the map camera.
				if (lastGalleryPosition < context.getFoursquareVenuesListCenterPosition()) {

					FrameLayout.LayoutParams paramsFoursquareList = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							context.getScreenHeight()
									- context.getFoursquareVenuesListTopPosition(),
							Gravity.TOP);
					paramsFoursquareList.topMargin = context
							.getFoursquareVenuesListCenterPosition();
					foursquareVenuesListViewLinearLayout
							.setLayoutParams(paramsFoursquareList);

					// Example: center 600, released at 450: the animation starts at -150 and
					// slides the list down to the center; released at 800 it starts at 200 and
					// slides up.
					TranslateAnimation animation = new TranslateAnimation(
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, lastGalleryPosition - context.getFoursquareVenuesListCenterPosition(),
							Animation.ABSOLUTE, 0);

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
							lastGalleryPosition = context.getFoursquareVenuesListCenterPosition();
						}

					});

					foursquareVenuesListViewLinearLayout
							.startAnimation(animation);

				} else {
					FrameLayout.LayoutParams paramsFoursquareList = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							context.getScreenHeight()
									- context.getFoursquareVenuesListTopPosition(),
							Gravity.TOP);
					paramsFoursquareList.topMargin = context
							.getFoursquareVenuesListCenterPosition();
					foursquareVenuesListViewLinearLayout
							.setLayoutParams(paramsFoursquareList);

					TranslateAnimation animation = new TranslateAnimation(
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, lastGalleryPosition - context.getFoursquareVenuesListCenterPosition(),
							Animation.ABSOLUTE, 0);
					
					 // Zoom level 0, the widest view, is applied at once and level 15 when the
					 // animation ends, both centred on the current location and only when one is
					 // known.
					 if(context.getCurrentLocation() != null){
						 ((SupportMapFragment) mapFragment).getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(context.getCurrentLocation().getLatitude(), context.getCurrentLocation().getLongitude()) , 0));
					 }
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
							
							if(context.getCurrentLocation() != null){
								 ((SupportMapFragment) mapFragment).getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(context.getCurrentLocation().getLatitude(), context.getCurrentLocation().getLongitude()) , 15));
							 }
							
							lastGalleryPosition = context.getFoursquareVenuesListCenterPosition();

						}

					});

					foursquareVenuesListViewLinearLayout
							.startAnimation(animation);

				}
				returnValue = true;
			}
			// Reset on every release, including one with no move, so a later tap finds no last move.
			sum = 0;
			lastRawY = Float.MIN_VALUE;
			lastMove = LastMove.NONE;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Consuming the down event keeps the later move and release events of the gesture
			// coming to this listener.
			returnValue = true;
		}

		// The release is excluded so the sentinel just restored survives; down and move events
		// record the position the next move compares against.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			lastRawY = rawY;
		}

		return returnValue;

	}


}
