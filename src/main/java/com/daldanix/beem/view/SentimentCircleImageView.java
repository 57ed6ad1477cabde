/*
 * Draws a ring split into a negative arc and a positive arc whose sweeps are proportional to two
 * counts, covers the inside of the ring with a white disc, and writes a text label centered on it.
 * The ring's placement comes from leftX, topY and radius set by the caller, not from the view
 * size. onDraw recomputes every angle from the counts on each pass, so the angle fields act as
 * scratch state. The setters only store values and do not request a redraw.
 */
package com.daldanix.beem.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class SentimentCircleImageView extends View {

	
	private int w;
	private int h;
	private String text;
	private Typeface typeface;
	private int radius;
	private Paint paintWatchers;
	private Paint paintShadow;
	private Paint paintPositiveArc;
	private Paint paintNegativeArc;
	private Paint paintCircleBackground;
	private float leftX;
	private float topY;
	private int positiveColor;
	private int negativeColor;
	private int positiveSentiments;
	private int negativeSentiments;
	private int textColor;
	private float textSize;
	private float shadowBetweenPosistiveAndNegativeArcSweepAngle;
	private float positiveArcStartAngle;
	private float positiveArcSweepAngle;
	private float negativeArcStartAngle;
	private float negativeArcSweepAngle;
	
	public SentimentCircleImageView(Context context) {
		super(context);
		initSentimentalBox();
	}

	public SentimentCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSentimentalBox();
	}

	public SentimentCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSentimentalBox();
	}
	
	/**
	 * The paints are created once here and restyled on every draw, so each constructor calls this
	 * before any onDraw can run.
	 */
	private void initSentimentalBox() {
		// Create the paints to paint the arcs, shadow and watchers
		this.paintPositiveArc = new Paint();
		this.paintNegativeArc = new Paint();
		this.paintShadow = new Paint();
		this.paintWatchers = new Paint();
		this.paintCircleBackground = new Paint();
	}
	
	/**
	 * Stores the size that getW and getH return.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.w = w;
		this.h = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * When both counts are zero, fixed arcs are drawn: positive from 225° sweeping 185°, and
	 * negative from 45° sweeping 185°. Canvas measures these angles clockwise from the 3 o'clock
	 * direction.
	 */
	@SuppressLint("DrawAllocation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onDraw(Canvas canvas) {
		// Precalculate the start angles
		this.positiveArcStartAngle = 225;
		this.positiveArcSweepAngle = 185;
		this.negativeArcStartAngle = 45;
		this.negativeArcSweepAngle = 185;
		// The shadows will be always of x degrees
		this.shadowBetweenPosistiveAndNegativeArcSweepAngle = 4;
		// If we have sentiments to draw
		if (this.positiveSentiments != 0 || this.negativeSentiments != 0) {	
			// If we have both, keep the shadows to split positive and negative arcs
			if (this.positiveSentiments != 0 && this.negativeSentiments != 0) {
				// Keep the shadow between the arcs
			} else {
				// Dont add shadows
				this.shadowBetweenPosistiveAndNegativeArcSweepAngle = 0;
			}
			// Calculate the sweep angles using the sentiments
			int totalSentiments = this.positiveSentiments + this.negativeSentiments;
			// Each sweep is that count's share of 360°, computed in float because the cast applies
			// to the first operand; e.g. 3 positive and 1 negative give 270° and 90°.
			float positiveArcSweepAngle = (float) this.positiveSentiments * 1 / totalSentiments * 360;  // Angle equivalent to positive sentiments
			float negativeArcSweepAngle = (float) 1 * this.negativeSentiments / totalSentiments * 360;  // Angle equivalent to negative sentiments
			// Refer positive start and sweep angles to negative values
			float tempNegativeArcStartAngle = this.negativeArcStartAngle;
			// The positive arc starts where the negative one ends, so together they close the
			// circle. In the 3-to-1 example the negative arc covers 45° to 135°, and the positive
			// arc runs from 135° round to 405°, which is back at 45°.
			this.positiveArcStartAngle = this.negativeArcStartAngle + negativeArcSweepAngle;
			// Set positive values
			this.positiveArcSweepAngle = positiveArcSweepAngle;
			this.negativeArcStartAngle = tempNegativeArcStartAngle;
			this.negativeArcSweepAngle = negativeArcSweepAngle;
		}

		// Initialise arc areas
		RectF arcArea = new RectF();
		// This is the bounding square of the ring, with side 2 × radius and its top-left corner at
		// (leftX, topY), so the ring's center is (leftX + radius, topY + radius).
		arcArea.set(this.leftX, this.topY, this.leftX + (this.radius * 2), this.topY + (this.radius * 2));

		// Set paint styles
		this.paintPositiveArc.setColor(this.getPositiveColor());
		// The stroke is 40% of the radius and is centered on the arc path; e.g. radius 50 gives a
		// 20px stroke spanning 40 to 60 from the center.
		this.paintPositiveArc.setStrokeWidth(this.radius / 2.5f);
		this.paintPositiveArc.setAntiAlias(true);
		this.paintPositiveArc.setStrokeCap(Paint.Cap.BUTT);
		this.paintPositiveArc.setStyle(Paint.Style.STROKE);
		// Set paint styles
		this.paintNegativeArc.setColor(this.getNegativeColor());
		this.paintNegativeArc.setStrokeWidth(this.radius / 2.5f);
		this.paintNegativeArc.setAntiAlias(true);
		this.paintNegativeArc.setStrokeCap(Paint.Cap.BUTT);
		this.paintNegativeArc.setStyle(Paint.Style.STROKE);
		// Set paint styles
		this.paintCircleBackground.setColor(0xffffffff);
		this.paintCircleBackground.setAntiAlias(true);

		// Draw the arcs that represents the positive and negative sentiments
		canvas.drawArc(arcArea, this.positiveArcStartAngle, this.positiveArcSweepAngle, false, this.paintPositiveArc);
		canvas.drawArc(arcArea, this.negativeArcStartAngle, this.negativeArcSweepAngle, false, this.paintNegativeArc);
		// Draw circle background
		canvas.drawCircle(this.leftX + this.radius, this.topY + this.radius, this.radius - this.radius/5.4f, paintCircleBackground);
		// Draw text
		if (getText() != null && getText().length() > 0) {
			// Set paint styles
			this.paintWatchers.setColor(this.textColor);
			this.paintWatchers.setTextSize(this.textSize);
			this.paintWatchers.setTypeface(getTypeface());
			this.paintWatchers.setTextAlign(Paint.Align.CENTER);
			this.paintWatchers.setAntiAlias(true);
			// Draw baseline of text centered in the view
			int xPos = (int) (this.leftX + this.radius);
			// Shifting the baseline by minus half of (descent + ascent), where ascent is negative,
			// centers the glyphs on the ring center; e.g. ascent -30 and descent 8 put the
			// baseline 11px below the center.
			int yPos = (int) (this.topY + this.radius - ((this.paintWatchers.descent() + this.paintWatchers.ascent()) / 2)); // Baseline of the text
			// Draw the centered text
			canvas.drawText(getText(), xPos,  yPos, paintWatchers);
		}
	}

	public int getW() {
		return this.w;
	}
	
	public int getH() {
		return this.h;
	}

	public String getText() {
		return this.text;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public Typeface getTypeface() {
		return this.typeface;
	}
	
	public void setTypeface(Typeface type) {
		this.typeface = type;
	}
	
	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
	
	public float getLeftX() {
		return leftX;
	}

	public void setLeftX(float leftX) {
		this.leftX = leftX;
	}

	public float getTopY() {
		return topY;
	}

	public void setTopY(float topY) {
		this.topY = topY;
	}
	
	public int getPositiveColor() {
		return positiveColor;
	}

	public void setPositiveColor(int positiveColor) {
		this.positiveColor = positiveColor;
	}
	
	public int getNegativeColor() {
		return negativeColor;
	}

	public void setNegativeColor(int negativeColor) {
		this.negativeColor = negativeColor;
	}
	
	public int getPositiveSentiments() {
		return positiveSentiments;
	}

	public void setPositiveSentiments(int positiveSentiments) {
		this.positiveSentiments = positiveSentiments;
	}

	public int getNegativeSentiments() {
		return negativeSentiments;
	}

	public void setNegativeSentiments(int negativeSentiments) {
		this.negativeSentiments = negativeSentiments;
	}
	
	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

}
