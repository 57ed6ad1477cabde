// Stand-in for SlidingMenu's CustomViewAbove (jfeinstein10 SlidingMenu, patched copy): the view
// that holds the content above the menus and hands each ACTION_MOVE to its move listeners.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.daldanix.beem.view.OverScrollListView;

import java.util.ArrayList;
import java.util.List;

public class CustomViewAbove extends FrameLayout {

	private final List<OverScrollListView.OnTouchActionMoveListener> moveListeners = new ArrayList<>();

	CustomViewAbove(Context context) {
		super(context);
	}

	public void addOnTouchActionMoveListener(OverScrollListView.OnTouchActionMoveListener listener) {
		moveListeners.add(listener);
	}

	/** Hands a move to the listeners; the SlidingMenu calls it too for moves it takes over while dragging. */
	void notifyMove(MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
			return;
		}
		for (OverScrollListView.OnTouchActionMoveListener listener : new ArrayList<>(moveListeners)) {
			listener.onOverScrollActionMove(this, event);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		notifyMove(event);
		return super.dispatchTouchEvent(event);
	}
}
