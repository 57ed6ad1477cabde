/*
 * Gives a side-menu button its pressed and released looks by swapping the background drawable and
 * text colour on each touch event. While pressed or moving, the pressed drawable is tinted with
 * the positive sentiment colour from AppSettings and the text turns white. On release or cancel,
 * the normal drawable is tinted grey_204 and the text is set to grey.
 */
package com.daldanix.beem.listener;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;

import com.daldanix.beem.R;
import com.daldanix.beem.settings.AppSettings;

public class SideMenuButtonOnTouchListener implements OnTouchListener {
	
	/**
	 * Resource id of the unpressed background drawable.
	 */
	private int slideNofilter;
	/**
	 * Resource id of the pressed background drawable.
	 */
	private int slidePressedNofilter;
	
	public SideMenuButtonOnTouchListener(int slideNofilter, int slidePressedNofilter) {
		this.slideNofilter = slideNofilter;
		this.slidePressedNofilter = slidePressedNofilter;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Button button = (Button) v;
		int sentimentColor;

		switch (event.getAction()) {
			// Empty and without a break, so a press is handled by the move branch.
			case MotionEvent.ACTION_DOWN: {
				
			}
			case MotionEvent.ACTION_MOVE: {
				Drawable drawable = v.getResources().getDrawable(slidePressedNofilter);
				// The tint is read on every event, so a changed sentiment colour shows on the next
				// touch.
				sentimentColor = AppSettings.getSentimentPositiveColor();
				
				drawable.setColorFilter(new PorterDuffColorFilter(
						sentimentColor, PorterDuff.Mode.DST_ATOP));
				button.setTextColor(Color.WHITE);
				
				button.setBackgroundDrawable(drawable);
				break;
			}
			case MotionEvent.ACTION_UP: {
				
			}
			// Release falls through to here; without a break this branch falls into default, which
			// only breaks.
			case MotionEvent.ACTION_CANCEL: {
				Drawable drawable = v.getResources().getDrawable(slideNofilter);
				drawable.setColorFilter(new PorterDuffColorFilter(
						v.getResources().getColor(R.color.grey_204), PorterDuff.Mode.DST_ATOP));
				button.setTextColor(v.getResources().getColor(R.color.grey));
				
				button.setBackgroundDrawable(drawable);
			}
			default: break;
		}
		
		// Returns false so the touch is not consumed and normal click handling still runs.
		return false;
	}

}
