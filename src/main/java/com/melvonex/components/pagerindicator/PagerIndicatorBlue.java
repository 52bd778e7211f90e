/*
 * Gives PagerIndicator a fixed pair of colors: each constructor runs the matching superclass
 * constructor first and then setBlue, so the colors are set after the parent's own setup.
 */
package com.melvonex.components.pagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager indicator drawn in blue, for pagers on a light background.
 */
public class PagerIndicatorBlue extends PagerIndicator {

    public PagerIndicatorBlue(Context context) {
        super(context);
        setBlue();
    }

    public PagerIndicatorBlue(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBlue();
    }

    public PagerIndicatorBlue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBlue();
    }

    private void setBlue() {
        // Both values are ARGB ints; what each one colors is decided by PagerIndicator.setColors.
        setColors(0x551E78C8, 0xFF1E78C8);
    }
}
