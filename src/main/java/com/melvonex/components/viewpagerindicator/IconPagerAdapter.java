package com.melvonex.components.viewpagerindicator;

/**
 * Valid indexes run from zero to getCount() minus one.
 */
public interface IconPagerAdapter {
    /**
     * Get the number of pages in the adapter
     * 
     * @return Number of pages
     */
    int getCount();

    /**
     * Get icon representing the page
     * 
     * @param index The page index
     * @return resId of the icon
     */

    int getIconResId(int index);
}
