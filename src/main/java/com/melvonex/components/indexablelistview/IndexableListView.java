package com.melvonex.components.indexablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView with Android's fast scroller always shown. The fast scroller reads the sections of a
 * SectionIndexer adapter, so dragging it jumps from section to section.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context) {
        super(context);
        init();
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFastScrollEnabled(true);
        setFastScrollAlwaysVisible(true);
    }
}
