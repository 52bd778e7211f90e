package com.melvonex.components.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager whose positions are mapped onto the adapter's items with toRealPosition, so a
 * position past either end wraps around to a valid item index.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps a pager position to an index from 0 to count - 1, wrapping around in both directions.
     * For example, with 3 items, positions 3 and -1 give 0 and 2. With no items it gives 0.
     */
    public static int toRealPosition(int position, int count) {
        if (count <= 0) {
            return 0;
        }
        int realPosition = position % count;
        return realPosition < 0 ? realPosition + count : realPosition;
    }
}
