/*
 * Describes one menu entry whose title and category come from JSON. The header flag defaults to
 * false and is set only through the three-argument constructor or setButtonHeader.
 */
package com.melvonex.beans.menu;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuItemModel {

	@JsonProperty("title")
	private String title;

	private int menuId;

	private boolean isButtonHeader = false;
	/**
	 * the category corresponding to the Title
	 */
	
	@JsonProperty("category")
	private int category;

	/**
	 * The no-argument form lets Jackson create the object before it fills the annotated fields.
	 */
	public MenuItemModel() {

	}

	public MenuItemModel(String title, int category, boolean isButtonHeader) {
		this.title = title;
		this.category = category;
		this.isButtonHeader = isButtonHeader;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * Derives the id from the title's hash code, so entries with equal titles share an id and a
	 * null title throws here.
	 */
	public long getId() {
		return title.hashCode();
	}

	public boolean isButtonHeader() {
		return isButtonHeader;
	}

	public void setButtonHeader(boolean isButtonHeader) {
		this.isButtonHeader = isButtonHeader;
	}
}
