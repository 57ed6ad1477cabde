/*
 * Draws one line of horizontally centered text whose baseline sits a set distance above the bottom
 * of the view. The font size is reduced so that the widest of an optional list of candidate
 * phrases fits the view width. State comes only from setters, which store values without
 * requesting a redraw. Each draw first measures all candidates with a scratch paint, passes the
 * widest to calculateFitTextSize, and then draws the current text at that size with the shared
 * paint.
 */
package com.daldanix.beem.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class SentimentBoxTextView extends BaseBeemView {

	private Typeface typeface;
	private float textSize;
	private String[] allAvailableTextValues;
	/**
	 * Scratch paint for measuring only, so trial sizes during fitting do not change the paint used
	 * to draw.
	 */
	private Paint tempPaint = new Paint();
	private float positionY;
	private int color;
	private String text;
	
	public SentimentBoxTextView(Context context) {
		super(context);
	}

	public SentimentBoxTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SentimentBoxTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		// Initialize the textSize we'll write with
		float textSize = this.textSize;
		
		// Without a candidate list, the configured textSize is used unchanged.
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
			getPaint().setColor(color);
			getPaint().setAntiAlias(true);
			getPaint().setTextSize(textSize);
			getPaint().setTypeface(typeface);
			getPaint().setTextAlign(Paint.Align.CENTER);
			// Draw the text horizontally centered, with text anti-aliasing enabled
			canvas.drawText(text, getW()/2, (getH() - getPositionY()) + textSize, getPaint());
		}
				
		super.onDraw(canvas);
	}
	
	/**
	 * Steps the size down by 1 and remeasures until the phrase is no wider than getW(), with no
	 * margin, unlike the 90% limit in the button view. The incoming width must already be measured
	 * at the configured textSize, because it is only remeasured after a decrement.
	 */
	private float calculateFitTextSize(float textWidth, String theBiggestWord) {
		float textSize = this.textSize;
		while (textWidth > getW()) {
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

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
	@Override
	   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	       super.onSizeChanged(w, h, oldw, oldh);
	   }
	
	public String[] getAllAvailableTextValues() {
		return allAvailableTextValues;
	}

	public void setAllAvailableTextValues(String...allAvailableTextValues) {
		this.allAvailableTextValues = allAvailableTextValues;
	}
	
}
