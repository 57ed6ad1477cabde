// Stand-in for Plumillon's ChipView library (com.plumillonforge.android.chipview, patched copy with
// selection): chips laid out in rows; a tap selects the chip (single selection) and tells the listener.
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChipView extends ViewGroup {

	private final ChipViewAdapter adapter = new ChipViewAdapter(this);
	private OnChipClickListener listener;
	private boolean singleSelection;
	private boolean canDeselect;
	private Chip selected;

	public ChipView(Context context) {
		super(context);
	}

	public ChipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChipViewAdapter getAdapter() {
		return adapter;
	}

	public void setChipList(List<Chip> chipList) {
		adapter.chips = new ArrayList<>(chipList);
		refresh();
	}

	public void remove(Chip chip) {
		adapter.chips.remove(chip);
		if (chip.equals(selected)) {
			selected = null;
		}
		refresh();
	}

	/** Takes effect at the next setChipList or notifyUpdate. */
	public void setChipLayoutRes(int layoutRes) {
		adapter.layoutRes = layoutRes;
	}

	public void setChipBackgroundColorSelected(int color) {
		adapter.selectedColor = color;
	}

	public void setOnChipClickListener(OnChipClickListener listener) {
		this.listener = listener;
	}

	/** With single selection a tap selects the chip; without it taps select nothing. */
	public void setSingleSelection(boolean singleSelection) {
		this.singleSelection = singleSelection;
	}

	/** Whether a tap on the selected chip takes the selection away. */
	public void setCanDeselect(boolean canDeselect) {
		this.canDeselect = canDeselect;
	}

	public void setSelectedChip(Chip chip) {
		selected = chip;
		refresh();
	}

	public Chip getSelectedChip() {
		return selected;
	}

	private void onTap(Chip chip) {
		if (singleSelection) {
			if (!chip.equals(selected)) {
				selected = chip;
			} else if (canDeselect) {
				selected = null;
			}
			refresh();
		}
		if (listener != null) {
			listener.onChipClick(singleSelection && selected == null ? null : chip);
		}
	}

	void refresh() {
		removeAllViews();
		for (final Chip chip : adapter.chips) {
			View view = adapter.getView(this, chip, chip.equals(selected));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTap(chip);
				}
			});
			addView(view);
		}
	}

	// Rows: chips are placed left to right with a small gap, starting a new row when one is full.

	private int gap() {
		return (int) (4 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int gap = gap(), x = 0, y = 0, rowHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			if (x > 0 && x + child.getMeasuredWidth() > available) {
				x = 0;
				y += rowHeight + gap;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			widest = Math.max(widest, x);
			x += gap;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		int gap = gap(), x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth(), height = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + width > right) {
				x = getPaddingLeft();
				y += rowHeight + gap;
				rowHeight = 0;
			}
			child.layout(x, y, x + width, y + height);
			x += width + gap;
			rowHeight = Math.max(rowHeight, height);
		}
	}
}
