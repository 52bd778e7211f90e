/*
 * A stand-in written for this project for CWAC's MergeAdapter (com.commonsware.cwac.merge), which
 * the app uses to build its drawer menu out of header views and menu adapters in one ListView.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins views and adapters, in the order they are added, into one ListAdapter. An added view is
 * one row that is not clickable; an adapter's rows keep that adapter's items, types and enabled
 * state. A change in an added adapter is passed on to whoever observes this one.
 */
public class MergeAdapter extends BaseAdapter {

    /**
     * Added views and adapters, in order. Each piece is either a View or a ListAdapter.
     */
    private final List<Object> pieces = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Appends one view as a row of its own.
     */
    public void addView(View view) {
        pieces.add(view);
        notifyDataSetChanged();
    }

    /**
     * Appends all rows of the adapter, and follows its changes from now on.
     */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) {
            count += rowsOf(piece);
        }
        return count;
    }

    /**
     * For a row of an added adapter, that adapter's item; for an added view, the view itself.
     */
    @Override
    public Object getItem(int position) {
        for (Object piece : pieces) {
            int rows = rowsOf(piece);
            if (position < rows) {
                if (piece instanceof View) {
                    return piece;
                }
                return ((ListAdapter) piece).getItem(position);
            }
            position -= rows;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        int mergedPosition = position;
        for (Object piece : pieces) {
            int rows = rowsOf(piece);
            if (position < rows) {
                if (piece instanceof View) {
                    return mergedPosition;
                }
                return ((ListAdapter) piece).getItemId(position);
            }
            position -= rows;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Object piece : pieces) {
            int rows = rowsOf(piece);
            if (position < rows) {
                if (piece instanceof View) {
                    return (View) piece;
                }
                return ((ListAdapter) piece).getView(position, convertView, parent);
            }
            position -= rows;
        }
        return null;
    }

    /**
     * The types of all added adapters side by side. Added views have no type: each is the one
     * view of its row, so the list never recycles it for another row.
     */
    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                count += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (Object piece : pieces) {
            int rows = rowsOf(piece);
            if (position < rows) {
                if (piece instanceof View) {
                    return AdapterView.ITEM_VIEW_TYPE_IGNORE;
                }
                int type = ((ListAdapter) piece).getItemViewType(position);
                if (type < 0) {
                    return type;
                }
                return typeOffset + type;
            }
            position -= rows;
            if (piece instanceof ListAdapter) {
                typeOffset += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (Object piece : pieces) {
            if (piece instanceof View || !((ListAdapter) piece).areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Added views are not clickable rows; an adapter's rows are enabled as that adapter says.
     */
    @Override
    public boolean isEnabled(int position) {
        for (Object piece : pieces) {
            int rows = rowsOf(piece);
            if (position < rows) {
                if (piece instanceof View) {
                    return false;
                }
                return ((ListAdapter) piece).isEnabled(position);
            }
            position -= rows;
        }
        return false;
    }

    private int rowsOf(Object piece) {
        if (piece instanceof View) {
            return 1;
        }
        return ((ListAdapter) piece).getCount();
    }
}
