// Stand-in for Plumillon's ChipView library (com.plumillonforge.android.chipview): an item shown
// as a chip, with the text it shows.
package com.plumillonforge.android.chipview;

public interface Chip {
	String getText();
}
