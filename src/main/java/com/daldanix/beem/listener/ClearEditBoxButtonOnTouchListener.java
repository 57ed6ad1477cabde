/*
 * While a finger is down or moving, the clear button shows a darkened, tinted pressed drawable. On
 * release or cancel it empties the bound EditText and restores the normal drawable.
 */
package com.daldanix.beem.listener;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;

import com.daldanix.beem.R;

public class ClearEditBoxButtonOnTouchListener implements OnTouchListener {
	
	/**
	 * Plain RGB with no alpha byte; the alpha is added when the tint is computed.
	 */
	private int buttonClearEditBoxColor  = 0xC0C0C0;
	private EditText editText;
	
	public ClearEditBoxButtonOnTouchListener(EditText editText) {
		this.editText = editText;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageButton button = (ImageButton) v;
		Drawable drawableClearEditBox2 = v.getResources().getDrawable(R.drawable.button_clear_editbox_2);
		Drawable drawableClearEditBox = v.getResources().getDrawable(R.drawable.button_clear_editbox);
		
		switch (event.getAction()) {
			// Empty and without a break, so a press falls through and is drawn the same way as a
			// move.
			case MotionEvent.ACTION_DOWN: {
				
			}
			case MotionEvent.ACTION_MOVE: {
				// darken the base color by half and make it opaque
				int color = (buttonClearEditBoxColor & 0xfefefe) >> 1;
				color |= 0xff000000;
				
				drawableClearEditBox2.setColorFilter(new PorterDuffColorFilter(
						color, PorterDuff.Mode.DST_ATOP));
				button.setBackgroundDrawable(drawableClearEditBox2);
				
				break;
				}
			// Falls through to the cancel branch, so both release and cancel clear the text.
			case MotionEvent.ACTION_UP: {
				
			}
			case MotionEvent.ACTION_CANCEL: {
					editText.setText("");
					button.setBackgroundDrawable(drawableClearEditBox);
				
				break;
			}
			default: break;
		}
		
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs.
		return false;
	}
}
