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
        Place place = place(position);
        return place.view != null ? place.view : place.adapter.getItem(place.position);
    }

    @Override
    public long getItemId(int position) {
        Place place = place(position);
        return place.view != null ? position : place.adapter.getItemId(place.position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Place place = place(position);
        return place.view != null ? place.view : place.adapter.getView(place.position, convertView, parent);
    }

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
        Place place = place(position);
        if (place.view != null) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
        int type = place.adapter.getItemViewType(place.position);
        return type < 0 ? type : place.typeOffset + type;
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
        Place place = place(position);
        return place.view == null && place.adapter.isEnabled(place.position);
    }

    /**
     * The added view or adapter that the merged position falls in, with the position inside it
     * and the number of view types of the adapters before it.
     */
    private Place place(int position) {
        Place place = new Place();
        for (Object piece : pieces) {
            int rows = rowsOf(piece);
            if (position < rows) {
                if (piece instanceof View) {
                    place.view = (View) piece;
                } else {
                    place.adapter = (ListAdapter) piece;
                }
                place.position = position;
                return place;
            }
            position -= rows;
            if (piece instanceof ListAdapter) {
                place.typeOffset += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        throw new IndexOutOfBoundsException();
    }

    private static class Place {
        View view;
        ListAdapter adapter;
        int position;
        int typeOffset;
    }

    private int rowsOf(Object piece) {
        if (piece instanceof View) {
            return 1;
        }
        return ((ListAdapter) piece).getCount();
    }
}
