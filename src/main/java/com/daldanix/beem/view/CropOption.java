/*
 * Plain holder with public fields for a title, icon and Intent.
 */
package com.daldanix.beem.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {

    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;

}
