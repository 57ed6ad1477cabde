// Stand-in for jfeinstein10's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, patched copy): the
// content above slides right to show the menu behind on the left, or left to show the secondary
// menu on the right. In a layout its first child is the left menu and its second the content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private static final int CONTENT = 0, MENU = 1, SECONDARY = 2;

	private final FrameLayout behind;
	private final FrameLayout secondaryBehind;
	private final CustomViewAbove above;
	private View secondaryMenu;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int touchModeBehind = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int state = CONTENT;

	// the gesture in progress
	private final int touchSlop;
	private float downX, downY, startTranslation;
	private boolean canDrag, dragging, startedOnAbove;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		secondaryBehind = new FrameLayout(context);
		above = new CustomViewAbove(context);
		behind.setVisibility(INVISIBLE);
		secondaryBehind.setVisibility(INVISIBLE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View menu = getChildCount() > 1 ? getChildAt(0) : null;
		View content = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
		removeAllViews();
		if (menu != null) {
			behind.addView(menu);
		}
		if (content != null) {
			above.addView(content);
		}
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(secondaryBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSecondaryMenu(int layoutRes) {
		secondaryBehind.removeAllViews();
		secondaryMenu = LayoutInflater.from(getContext()).inflate(layoutRes, secondaryBehind, false);
		secondaryBehind.addView(secondaryMenu);
	}

	public View getSecondaryMenu() {
		return secondaryMenu;
	}

	public CustomViewAbove getViewAbove() {
		return above;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setTouchModeBehind(int touchMode) {
		touchModeBehind = touchMode;
	}

	/** The width of the content left showing while a menu is open, in pixels. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public boolean isMenuShowing() {
		return state == MENU;
	}

	public boolean isSecondaryMenuShowing() {
		return state == SECONDARY;
	}

	public void showMenu() {
		show(MENU, true);
	}

	public void showSecondaryMenu(boolean animate) {
		show(SECONDARY, animate);
	}

	public void showContent(boolean animate) {
		show(CONTENT, animate);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private float translationFor(int target) {
		return target == MENU ? menuWidth() : target == SECONDARY ? -menuWidth() : 0;
	}

	private void show(int target, boolean animate) {
		state = target;
		canDrag = dragging = false;
		above.animate().cancel();
		if (target != CONTENT) {
			revealFor(target == MENU ? 1 : -1);
		}
		if (animate) {
			above.animate().translationX(translationFor(target)).setDuration(250).withEndAction(new Runnable() {
				@Override
				public void run() {
					if (state == CONTENT) {
						revealFor(0);
					}
				}
			});
		} else {
			above.setTranslationX(translationFor(target));
			if (target == CONTENT) {
				revealFor(0);
			}
		}
	}

	/** Shows the menu the content has uncovered at this translation, and hides the other. */
	private void revealFor(float translation) {
		behind.setVisibility(translation > 0 ? VISIBLE : INVISIBLE);
		secondaryBehind.setVisibility(translation < 0 ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY);
		int fullSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		behind.measure(menuSpec, heightSpec);
		secondaryBehind.measure(menuSpec, heightSpec);
		above.measure(fullSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		// The menus stay fixed while the content slides over them, where SlidingMenu also scrolls
		// the menu behind by its scroll scale and can fade and shade it.
		behind.layout(0, 0, behind.getMeasuredWidth(), height);
		secondaryBehind.layout(width - secondaryBehind.getMeasuredWidth(), 0, width, height);
		above.layout(0, 0, width, height);
		if (changed && !dragging) {
			above.setTranslationX(translationFor(state));
		}
	}

	// Dragging: a horizontal move past the touch slop moves the content with the finger, and on
	// release it settles on whichever side it is nearest. A tap on the content while a menu is
	// open closes the menu. Children that call requestDisallowInterceptTouchEvent keep their moves.

	private void begin(MotionEvent event) {
		downX = event.getX();
		downY = event.getY();
		startTranslation = above.getTranslationX();
		startedOnAbove = downX >= startTranslation && downX < getWidth() + startTranslation;
		dragging = false;
		int touchMode = state == CONTENT ? touchModeAbove : startedOnAbove ? TOUCHMODE_FULLSCREEN : touchModeBehind;
		int margin = (int) (48 * getResources().getDisplayMetrics().density);
		canDrag = touchMode == TOUCHMODE_FULLSCREEN
				|| (touchMode == TOUCHMODE_MARGIN && (downX < margin || downX > getWidth() - margin));
	}

	/** Whether this move starts a drag; a gesture that turns vertical first is left to the children. */
	private boolean startsDrag(MotionEvent event) {
		float dx = Math.abs(event.getX() - downX), dy = Math.abs(event.getY() - downY);
		// moves on a menu need a longer run, so rows there that swipe sideways claim them first
		int slop = startedOnAbove ? touchSlop : 2 * touchSlop;
		if (dy > slop && dy > dx) {
			canDrag = false;
		} else if (dx > slop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				begin(event);
				// while a menu is open, a touch on the content is the menu's
				return state != CONTENT && startedOnAbove;
			case MotionEvent.ACTION_MOVE:
				if (canDrag && !dragging && startsDrag(event)) {
					if (startedOnAbove) {
						above.notifyMove(event);
					}
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				begin(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (startedOnAbove) {
					// the content no longer receives these moves; its listeners still get them
					above.notifyMove(event);
				}
				if (canDrag && (dragging || startsDrag(event))) {
					float min = mode != LEFT ? -menuWidth() : 0;
					float max = mode != RIGHT ? menuWidth() : 0;
					float translation = Math.max(min, Math.min(max, startTranslation + event.getX() - downX));
					above.setTranslationX(translation);
					revealFor(translation);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					float translation = above.getTranslationX();
					float half = menuWidth() / 2f;
					// The side is chosen by position alone and the settle always takes 250 ms,
					// where SlidingMenu also weighs the fling's velocity and scales the settle
					// time with the distance left to travel.
					show(translation > half ? MENU : translation < -half ? SECONDARY : CONTENT, true);
				} else if (state != CONTENT && startedOnAbove
						&& Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
					show(CONTENT, true);
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					show(state, true);
				}
				dragging = false;
				return true;
			default:
				return true;
		}
	}
}
