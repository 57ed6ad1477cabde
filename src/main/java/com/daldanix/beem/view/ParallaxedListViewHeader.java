/*
 * Shifts a header view vertically by a given offset and holds the view only through a weak
 * reference, so this object does not keep it alive. setOffset uses setTranslationY when
 * Utils.hasHoneycomb returns true. Otherwise it uses a zero-length TranslateAnimation that fills
 * after, which keeps the view drawn at the offset. Once the view has been collected, setOffset
 * does nothing and is returns false.
 */
package com.daldanix.beem.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.daldanix.beem.utils.Utils;

import java.lang.ref.WeakReference;

public class ParallaxedListViewHeader {

    protected WeakReference<View> view;
    protected int lastOffset = 0;

    public ParallaxedListViewHeader(View view) {
        this.view = new WeakReference<View>(view);
    }

    public boolean is(View view) {
        return view != null && this.view != null && this.view.get() != null
                && this.view.get().equals(view);
    }

    @SuppressLint("NewApi")
    public void setOffset(float offset) {
        View view = this.view.get();
        if (view != null) {
            if (Utils.hasHoneycomb())
                view.setTranslationY(offset);
            else
                translatePreICS(view, offset);
        }
    }

    public void setView(View view) {
        this.view = new WeakReference<View>(view);
    }

    protected void translatePreICS(View view, float offset) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, offset, offset);
        anim.setDuration(0);
        anim.setFillAfter(true);
        view.setAnimation(anim);
        anim.start();
    }

}
