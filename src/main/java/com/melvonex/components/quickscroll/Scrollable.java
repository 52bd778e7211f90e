/*
 * Maps a child and group position to an indicator label and scroll position.
 */
package com.melvonex.components.quickscroll;

public interface Scrollable {
	public String getIndicatorForPosition(int childposition, int groupposition);
	public int getScrollPosition(int childposition, int groupposition);
}
