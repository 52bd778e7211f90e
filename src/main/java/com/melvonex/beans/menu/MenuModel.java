package com.melvonex.beans.menu;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Menu answer. "value" holds the categories; the first stands for all of them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuModel {

	@JsonProperty("value")
	private List<MenuItemModel> value;

	public List<MenuItemModel> getValue() {
		return value;
	}
}
