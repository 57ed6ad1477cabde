/*
 * Draws a filled rectangle in a background color and, when text is set, one line of text centered
 * in the view. The font is shrunk so that the widest of an optional set of candidate phrases fits.
 * Callers configure the view through setters, which only store values and do not request a redraw,
 * and onDraw reads them on each pass. Each draw measures every candidate with a scratch paint and
 * hands the widest to calculateFitTextSize, so the view shows the same size whichever of those
 * phrases it holds.
 */
package com.daldanix.beem.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class SentimentBoxButtonImageView extends BaseBeemView {

	private float positionTop;
	private float positionLeft;
	private float positionRight;
	private float positionBottom;
	private Typeface typeface;
	private float textSize;
	private String[] allAvailableTextValues;
	/**
	 * Scratch paint used only for measuring, so the trial sizes tried while fitting never leak
	 * into the paint that draws the rectangle and text.
	 */
	private Paint tempPaint = new Paint();
	private float positionY;
	private Integer textColor;
	private String text;
	private Integer backgroundColor;
	
	public SentimentBoxButtonImageView(Context context) {
		super(context);
	}

	public SentimentBoxButtonImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SentimentBoxButtonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Set paint styles
		getPaint().setColor(backgroundColor);
		getPaint().setStrokeWidth(3);
		
		// The rectangle uses the four stored positions in view coordinates rather than the view
		// bounds; with all four left at their default of 0 it has no area.
		canvas.drawRect(this.positionLeft, this.positionTop, this.positionRight, this.positionBottom, getPaint());
		
		// Initialize the textSize we'll write with
		float textSize = this.textSize;
		
		// Without a candidate list, the configured textSize is used as is.
		if (allAvailableTextValues != null) {
			// Fix the size of the text to write based on the biggest width, and measureText with the bigger phrase to know 
			// in which size we can use with all the predefined phrases
			String theBiggestWord = "";
			float biggestWordWidth = 0f;
			for (String possibleWord : this.allAvailableTextValues) {
				tempPaint.setAntiAlias(true);
				tempPaint.setTextSize(textSize);
				tempPaint.setTypeface(typeface);
				tempPaint.setTextAlign(Paint.Align.CENTER);
				float width = tempPaint.measureText(possibleWord);
				if (width > biggestWordWidth) {
					theBiggestWord = possibleWord;
					biggestWordWidth = width;
				}
			}
			textSize = calculateFitTextSize(biggestWordWidth, theBiggestWord);
		}
				
		if (text != null && text.length() > 0) {
			// Set paint styles
			getPaint().setColor(textColor);
			getPaint().setAntiAlias(true);
			getPaint().setTextSize(textSize);
			getPaint().setTypeface(typeface);
			getPaint().setTextAlign(Paint.Align.CENTER);
			
			Rect bounds = new Rect();
			getPaint().getTextBounds(this.text, 0, text.length(), bounds);
			// This is the height of the inked glyph box of the actual text, and adding half of it
			// to the vertical center places the baseline so the glyphs sit centered; e.g. a
			// 20px-tall box in a 100px-tall view gives a baseline at 60.
			int height = bounds.bottom - bounds.top;
			
			// Draw the text in the center of the image, with text anti-aliasing enabled
			canvas.drawText(text, ((getW() / 2)), ((getH() / 2)) + height/2, getPaint());
		}
		
	}
	
	/**
	 * Lowers the size by 1 per pass and remeasures the phrase until its width is at most 90% of
	 * getW(). E.g. with getW() of 200 the limit is 180, so a phrase measuring 210 at size 30 is
	 * tried at 29, 28 and so on until it measures 180 or less. The incoming width must already be
	 * measured at the configured textSize, because it is only remeasured after a decrement.
	 */
	private float calculateFitTextSize(float textWidth, String theBiggestWord) {
		float textSize = this.textSize;
		while (textWidth > getW() - (getW()*0.1f)) {
			// Descending counter
			textSize = textSize - 1;
			tempPaint.setAntiAlias(true);
			tempPaint.setTextSize(textSize);
			tempPaint.setTypeface(typeface);
			tempPaint.setTextAlign(Paint.Align.CENTER);
			textWidth = tempPaint.measureText(theBiggestWord);
		}
		return textSize;
	}
	
	public float getPositionTop() {
		return positionTop;
	}

	public void setPositionTop(float positionTop) {
		this.positionTop = positionTop;
	}

	public float getPositionLeft() {
		return positionLeft;
	}

	public void setPositionLeft(float positionLeft) {
		this.positionLeft = positionLeft;
	}

	public float getPositionRight() {
		return positionRight;
	}

	public void setPositionRight(float positionRight) {
		this.positionRight = positionRight;
	}
	
	public float getPositionBottom() {
		return positionBottom;
	}

	public void setPositionBottom(float positionBottom) {
		this.positionBottom = positionBottom;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getPositionY() {
		return positionY;
	}

	public void setPositionY(float positionY) {
		this.positionY = positionY;
	}

	public String[] getAllAvailableTextValues() {
		return allAvailableTextValues;
	}

	/**
	 * This is a varargs setter, so callers can list the phrases directly; the array is stored as
	 * given and read on every draw.
	 */
	public void setAllAvailableTextValues(String...allAvailableTextValues) {
		this.allAvailableTextValues = allAvailableTextValues;
	}

	public Paint getTempPaint() {
		return tempPaint;
	}

	public void setTempPaint(Paint tempPaint) {
		this.tempPaint = tempPaint;
	}

	public Integer getTextColor() {
		return textColor;
	}

	public void setTextColor(Integer textColor) {
		this.textColor = textColor;
	}

	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Integer backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

}
