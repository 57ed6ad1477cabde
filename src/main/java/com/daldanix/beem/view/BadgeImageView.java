/*
 * Draws a short text label inside a filled rounded box at the top-right of the view, or nothing
 * when the text is null or empty. setText measures the text and asks for a redraw. onDraw sizes
 * the box from that measurement and from the width that BaseBeemView recorded.
 */
package com.daldanix.beem.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.daldanix.beem.settings.AppSettings;
import com.daldanix.core.BeemFont;

public class BadgeImageView extends BaseBeemView {

    private Typeface typeface;
    private Paint tempPaint;
    private Rect bounds = new Rect();
    private Paint paintBG;
    private RectF rectBG;
    private String text;
    private float textSize;

    public BadgeImageView(Context context) {
        super(context);
        prime();
    }

    public BadgeImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        prime();
    }

    public BadgeImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        prime();
    }

    private void prime() {
        typeface = BeemFont.HelveticaNeueMediumTypeface();
        // Text size is 12 times the screen density, so the badge keeps the same physical size on
        // every density.
        textSize = 12 * getContext().getResources().getDisplayMetrics().density;
        text = null;

        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextSize(textSize);
        tempPaint.setTypeface(typeface);
        tempPaint.setTextAlign(Paint.Align.CENTER);

        rectBG=new RectF();
        paintBG=new Paint();
        paintBG.setColor(AppSettings.getSentimentPositiveColor());
        paintBG.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (text == null || text.length() <= 0) {
            return;
        }
        // Text narrower than it is tall is widened to a square of its height, and offset centers
        // the glyphs in it. For example, bounds 10 wide and 20 tall give an offset of 5 and a
        // tempW of 20.
        int tempW = bounds.right - bounds.left;
        int tempH = bounds.bottom - bounds.top;
        int offset = 0;
        if (tempW < tempH) {
            offset = (tempH - tempW) / 2;
            tempW = tempH;
        }

        //Now we calculate where we put the text
        int x = getW() - tempW - 14;
        int y = tempH + 14 + 7;

        //Then we create a rectangle

        rectBG.left=x - 14;
        // With a view width of 200 and text bounds of 30 by 20, x is 156 and y is 41. The box then
        // spans 142 to 200 across and 7 to 55 down, flush with the right edge.
        rectBG.top=y - tempH - 14;
        rectBG.right=x + tempW + 14;
        rectBG.bottom=y + 14;

        canvas.drawRoundRect(rectBG, tempH + 14, tempH + 14, paintBG);

        //Now we draw the text
        getPaint().setColor(Color.WHITE);
        getPaint().setAntiAlias(true);
        getPaint().setTextSize(textSize);
        getPaint().setTypeface(typeface);
        getPaint().setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, x + offset, y, getPaint());
    }

    public void setText(final String text) {
        this.text = text;
        if (this.text != null) {
            // Bounds are measured only for non-null text. onDraw reads them, so they must be set
            // here before any draw.
            tempPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
        }
        // Also runs for null, which clears the badge because onDraw then draws nothing.
        invalidate();
    }
}
