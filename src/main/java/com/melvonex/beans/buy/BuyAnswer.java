package com.melvonex.beans.buy;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a buy request: the confirmation dialog's texts under "content".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyAnswer {

	@JsonProperty("content")
	private BuyAnswerContent content;

	/**
	 * Null when "content" is missing.
	 */
	public BuyAnswerContent getContent() {
		return content;
	}
}
