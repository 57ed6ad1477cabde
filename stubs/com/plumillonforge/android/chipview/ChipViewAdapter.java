// Stand-in for Plumillon's ChipView library (com.plumillonforge.android.chipview): the adapter that
// holds a ChipView's chips and makes a view for each, with notifyUpdate() public (patched copy).
package com.plumillonforge.android.chipview;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChipViewAdapter {

	private final ChipView chipView;
	List<Chip> chips = new ArrayList<>();
	/** The chip layout, with its text in android.R.id.text1; 0 for the plain rounded chip. */
	int layoutRes;
	int selectedColor = Color.DKGRAY;

	ChipViewAdapter(ChipView chipView) {
		this.chipView = chipView;
	}

	/** Lays the chips out again, after the list, the layout or the selection changed. */
	public void notifyUpdate() {
		chipView.refresh();
	}

	View getView(ViewGroup parent, Chip chip, boolean selected) {
		float density = parent.getResources().getDisplayMetrics().density;
		TextView text;
		View view;
		if (layoutRes != 0) {
			view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
			text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
			if (selected) {
				view.setBackgroundColor(selectedColor);
			}
		} else {
			view = text = new TextView(parent.getContext());
			text.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
			GradientDrawable background = new GradientDrawable();
			background.setCornerRadius(16 * density);
			background.setColor(selected ? selectedColor : 0xFFE0E0E0);
			text.setBackgroundDrawable(background);
			text.setTextColor(selected ? Color.WHITE : 0xFF212121);
		}
		text.setText(chip.getText());
		view.setSelected(selected);
		return view;
	}
}
