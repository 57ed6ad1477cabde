package com.daldanix.beem.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daldanix.beem.R;
import com.daldanix.beem.utils.RecyclingBitmapDrawable;

/**
 * An {@link ImageView} that tells {@link RecyclingBitmapDrawable}s when they start or stop being
 * displayed, and clears its drawable when detached from the window. When an image is set, a
 * loading spinner in the parent layout is hidden.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
    	super(context);
    }
    
    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clearing through the overridden setImageDrawable tells the current drawable it is no longer
     * displayed, before the base class handles detaching.
     */
    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    /**
     * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
     */
    public void setImageDrawableAndDisableLoadingImage(Drawable drawable, int i, int j, int k) {
    	// The spinner can only be looked up in a ViewGroup parent. Any other parent just gets the
    	// image set, with no spinner handling.
    	if (getParent() instanceof ViewGroup) {
    		setImageDrawableAndDisableLoadingImage(drawable);
    	} else {
    		setImageDrawable(drawable);
    	}
    }
    
    public void setImageDrawableAndDisableLoadingImage(Drawable drawable) {
    	ViewParent parent = this.getParent();
    	if (parent instanceof ViewGroup) {
        	ViewGroup nvg = (ViewGroup) parent;
        	if (nvg != null) {
        		// If nothing has the R.id.spinner id, the parent's second child is taken instead.
        		// It is hidden only if it is a ProgressBar.
        		View v = nvg.findViewById(R.id.spinner);
        		if (v == null) {
        			if (nvg.getChildCount() > 0) {
        				v = nvg.getChildAt(1); 
        			}
        		}
        		if (v != null) {
        			if (v instanceof ProgressBar) {
        				// INVISIBLE rather than GONE keeps the spinner's space in the layout, so
        				// siblings do not shift.
        				v.setVisibility(View.INVISIBLE);
        			}
        		}
        	} 
    	}
        // This goes through the overridden setImageDrawable, so displayed-state notifications
        // still happen.
        setImageDrawable(drawable);
    }
    
    public void setImageResourceAndDisableLoadingImage(int resId) {
    	ViewParent parent = this.getParent();
    	if (parent instanceof ViewGroup) {
        	ViewGroup nvg = (ViewGroup) parent;
        	if (nvg != null) {
        		View v = nvg.findViewById(R.id.spinner);
        		if (v == null) {
        			if (nvg.getChildCount() > 0) {
        				v = nvg.getChildAt(1); 
        			}
        		}
        		if (v != null) {
        			if (v instanceof ProgressBar) {
        				v.setVisibility(View.INVISIBLE);
        			}
        		}
        	} 
    	}
        setImageResource(resId);
    }
    
    /**
     * The new drawable is notified before the old one. If the same drawable is set again, it is
     * marked displayed before it is marked not displayed.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();

        // Call super to set new Drawable
        super.setImageDrawable(drawable);

        // Notify new Drawable that it is being displayed
        notifyDrawable(drawable, true);

        // Notify old Drawable so it is no longer being displayed
        notifyDrawable(previousDrawable, false);
    }

    /**
     * Notifies the drawable that it's displayed state has changed.
     */
    private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
        // Null and other drawable types are ignored. LayerDrawables are walked recursively, so
        // nested layers are reached too.
        if (drawable instanceof RecyclingBitmapDrawable) {
            // The drawable is a RecyclingBitmapDrawable, so notify it
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            // The drawable is a LayerDrawable, so recurse on each layer
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }
    /**
     * Hides the spinner the same way as setImageDrawableAndDisableLoadingImage, before the bitmap
     * is handed to the base class.
     */
    @Override 
    public void setImageBitmap(Bitmap bm) {
    	ViewParent parent = this.getParent();
    	if (parent instanceof ViewGroup) {
        	ViewGroup nvg = (ViewGroup) parent;
        	if (nvg != null) {
        		View v = nvg.findViewById(R.id.spinner);
        		if (v == null) {
        			if (nvg.getChildCount() > 0) {
        				v = nvg.getChildAt(1); 
        			}
        		}
        		if (v != null) {
        			if (v instanceof ProgressBar) {
        				v.setVisibility(View.INVISIBLE);
        			}
        		}
        	} 
    	}
    	super.setImageBitmap(bm);
    }
}
