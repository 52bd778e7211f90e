package com.melvonex.beans.menu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvonex.R;

import java.util.List;

/**
 * Extension for BaseAdapter. Adapter that gives the data mapped on an object model
 * List<MenuItemModel> to be set on the view
 * 
 */
public class MenuItemsAdapter extends BaseAdapter {

	/**
	 * Inflater
	 */
	private LayoutInflater inflater = null;

	/**
	 * List of menu item models
	 **/
	private List<MenuItemModel> data;

	/**
	 * Activity that uses the adapter
	 */
	private Activity activity;

	/**
	 * define it this adapter handles left items or right
	 */
	private boolean isLeft = true;

	/**
	 * The list is kept, not copied, so clear, add and removeItem change the caller's list.
	 */
	public MenuItemsAdapter(Activity act, List<MenuItemModel> data) {
		this.activity = act;
		this.data = data;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public MenuItemsAdapter(Activity act, List<MenuItemModel> data,
			boolean isLeft) {
		this.activity = act;
		this.data = data;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.isLeft = isLeft;
	}

	public int getCount() {

		return data.size();
	}

	public void clear() {
		this.data.clear();
	}

	/**
	 * Removes by position. An index outside the list throws IndexOutOfBoundsException.
	 */
	public void removeItem(int index) {
		this.data.remove(index);
	}

	public Object getItem(int position) {

		return data.get(position);
	}

	public long getItemId(int position) {

		return data.get(position).getId();
	}

	/**
	 * Inflates a new row on every call. isLeft picks the layout, so both layouts must contain
	 * menuTitle.
	 */
	public View getView(int position, View row, ViewGroup parent) {
		if (isLeft) {
			row = inflater.inflate(R.layout.menu_row, null);
		} else {
			row = inflater.inflate(R.layout.menu_row_right, null);
		}

		TextView title = (TextView) row.findViewById(R.id.menuTitle);

		title.setText(data.get(position).getTitle());

		return row;
	}

	/**
	 * Add an element to the list
	 */
	public void add(MenuItemModel e) {
		this.data.add(e);
	}

	/**
	 * Replace the list with the given elements
	 */
	public void addAll(List<MenuItemModel> e) {
		// The adapter now holds e itself, and nothing is appended to the old list.
		this.data = e;
	}

	/**
	 * set if this adapter contains items from left menu list
	 * 
	 * @param isLeft
	 */
	public void setIsLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	/**
	 * Check if this adapter is about the left side menu
	 */
	public boolean isLeft() {
		return this.isLeft;
	}
}
