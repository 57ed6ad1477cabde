/*
 * Fills a band of the view with one color, from the stored positionTop down to the bottom edge and
 * across the full getW() width; changes made through the setters show on the next draw, since they
 * do not request one.
 */
package com.daldanix.beem.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class SentimentBoxImageView extends BaseBeemView {

	private float positionTop;
	private Integer color;
	
	public SentimentBoxImageView(Context context) {
		super(context);
	}

	public SentimentBoxImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SentimentBoxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Set paint styles
		getPaint().setColor(color);
		getPaint().setStrokeWidth(3);
		
		canvas.drawRect(0, this.positionTop, getW(), getH(), getPaint());
		
	}

	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	public float getPositionTop() {
		return positionTop;
	}

	public void setPositionTop(float positionTop) {
		this.positionTop = positionTop;
	}
	
}
