// Stand-in for daimajia's AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout): a row whose surface
// (its last child) slides sideways on a horizontal swipe to show the bottom view added with addDrag,
// and slides back on the opposite swipe or, with click-to-close, on a click.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

	public enum Status { Middle, Open, Close }

	/** LayDown: the bottom view stays put under the surface; PullOut: it moves in beside it. */
	public enum ShowMode { LayDown, PullOut }

	/**
	 * Only horizontal edges here; the real DragEdge also has Top and Bottom.
	 */
	public enum DragEdge { Left, Right }

	private ShowMode showMode = ShowMode.PullOut;
	private DragEdge dragEdge = DragEdge.Right;
	private View bottom;
	private boolean clickToClose;

	private final int touchSlop;
	private float downX, downY, startOffset;
	private boolean dragging;

	/**
	 * Unlike the real layout, this constructor reads no XML attributes (drag edge, show mode,
	 * click to close), so these must be set in code.
	 */
	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setShowMode(ShowMode mode) {
		showMode = mode;
	}

	public void addDrag(DragEdge edge, View bottomView) {
		dragEdge = edge;
		bottom = bottomView;
		requestLayout();
	}

	public void setClickToClose(boolean clickToClose) {
		this.clickToClose = clickToClose;
	}

	public Status getOpenStatus() {
		float offset = surface().getTranslationX();
		return offset == 0 ? Status.Close : offset == openOffset() ? Status.Open : Status.Middle;
	}

	private View surface() {
		return getChildAt(getChildCount() - 1);
	}

	/** The surface's offset when open: the bottom view's width, towards the side away from the edge. */
	private float openOffset() {
		int width = bottom == null ? 0 : bottom.getWidth();
		return dragEdge == DragEdge.Right ? -width : width;
	}

	/**
	 * Jumps straight to the offset through translationX, while the real layout animates its views
	 * into place when it opens or closes.
	 */
	private void moveTo(float offset) {
		surface().setTranslationX(offset);
		if (bottom != null && bottom != surface()) {
			bottom.setTranslationX(showMode == ShowMode.PullOut ? offset - openOffset() : 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottomEdge) {
		super.onLayout(changed, left, top, right, bottomEdge);
		// the bottom view sits against the edge it is dragged out from
		if (bottom != null && bottom != surface()) {
			int x = dragEdge == DragEdge.Right ? right - left - bottom.getMeasuredWidth() : 0;
			bottom.layout(x, bottom.getTop(), x + bottom.getMeasuredWidth(), bottom.getBottom());
			moveTo(surface().getTranslationX());
		}
	}

	@Override
	public boolean performClick() {
		boolean open = getOpenStatus() != Status.Close;
		boolean handled = super.performClick();
		if (open && clickToClose) {
			moveTo(0);
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			startOffset = surface().getTranslationX();
			dragging = false;
			// a click on the open row's surface closes it, so the surface's children do not get it;
			// a click on the uncovered bottom view goes to the bottom view's children
			View s = surface();
			return clickToClose && getOpenStatus() != Status.Close
					&& downX >= s.getLeft() + s.getTranslationX() && downX < s.getRight() + s.getTranslationX();
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(event);
	}

	private boolean startsDrag(MotionEvent event) {
		float dx = Math.abs(event.getX() - downX);
		if (!dragging && bottom != null && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
			dragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float open = openOffset();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onInterceptTouchEvent(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (startsDrag(event)) {
					float offset = startOffset + event.getX() - downX;
					moveTo(open < 0 ? Math.max(open, Math.min(0, offset)) : Math.min(open, Math.max(0, offset)));
				}
				return true;
			case MotionEvent.ACTION_UP:
				// Fling speed is ignored here, while the real layout also opens or closes on a
				// fast swipe.
				if (dragging) {
					// settles open once dragged past half the bottom view's width
					moveTo(Math.abs(surface().getTranslationX()) > Math.abs(open) / 2 ? open : 0);
				} else {
					performClick();
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				moveTo(dragging ? startOffset : surface().getTranslationX());
				dragging = false;
				return true;
			default:
				return true;
		}
	}
}
