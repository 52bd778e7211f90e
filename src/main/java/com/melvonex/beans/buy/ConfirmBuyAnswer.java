package com.melvonex.beans.buy;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a purchase confirmation: the voucher under "content".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfirmBuyAnswer {

	@JsonProperty("content")
	private ConfirmBuyAnswerContent content;

	/**
	 * Null when "content" is missing.
	 */
	public ConfirmBuyAnswerContent getContent() {
		return content;
	}
}
