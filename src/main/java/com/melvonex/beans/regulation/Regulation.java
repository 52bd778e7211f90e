package com.melvonex.beans.regulation;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One section of the terms, with the keys "title" and "description".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Regulation {

	@JsonProperty("title")
	private String title;

	@JsonProperty("description")
	private String description;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
