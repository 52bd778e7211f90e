package com.melvonex.beans.faq;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One question of the FAQ, with the keys "title" (the question) and "description" (the answer).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Faq {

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
