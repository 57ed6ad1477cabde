/*
 * ImageView whose measured height follows the drawable's aspect ratio at the width given by the
 * spec.
 */
package com.daldanix.core.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProportionalImageView extends ImageView
{
    public ProportionalImageView(Context context)
    {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure ( int widthMeasureSpec, int heightMeasureSpec )
    {
        // Scale height to keep the drawable's aspect ratio at the given width
        Drawable d = getDrawable ( );
        if ( d != null && d.getIntrinsicWidth() > 0 )
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Multiplies before dividing to keep integer precision. Example: drawable 400x300 at
            // width 800 gives height 600. The height spec and the width spec's mode are ignored.
            int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
