package com.melvonex.beans.faq;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * FAQ page answer. "value" holds the questions in display order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FaqAnswer {

	@JsonProperty("value")
	private List<Faq> value;

	/**
	 * Null when "value" is missing.
	 */
	public List<Faq> getFaqs() {
		return value;
	}
}
