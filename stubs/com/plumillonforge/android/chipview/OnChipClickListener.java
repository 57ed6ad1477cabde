// Stand-in for Plumillon's ChipView library (com.plumillonforge.android.chipview): told of a tap
// on a chip.
package com.plumillonforge.android.chipview;

public interface OnChipClickListener {
	/** The tapped chip; null when the tap took away the selection of a ChipView that can deselect. */
	void onChipClick(Chip chip);
}
