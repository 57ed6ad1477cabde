/*
 * Outlines in black, three pixels wide, the left half of a disc whose diameter is the view's
 * height, drawn over whatever the base View draws.
 */
package com.daldanix.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class WeeboSliceView extends View {

	public WeeboSliceView(final Context context) {
		super(context);
		prime();
	}

	public WeeboSliceView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		prime();
	}

	public WeeboSliceView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		prime();
	}

	private void prime() {
	
	}



	@Override
	public void draw(final Canvas canvas) {
		super.draw(canvas);	

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);

		// Angles run clockwise from three o'clock, so starting at 90 (straight down) and sweeping
		// 180 passes through the left side to the top, and true closes the arc along the diameter.
		canvas.drawArc(new RectF(0, 0, this.getHeight(), this.getHeight()), 90, 180, true, paint);
	}

}
