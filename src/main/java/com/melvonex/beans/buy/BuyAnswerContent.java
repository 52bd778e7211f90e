package com.melvonex.beans.buy;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON jackson implementation, with the keys "title", "message", "confirm_button"
 * and "anulare": the confirmation dialog's title, text and button captions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyAnswerContent {

	@JsonProperty("title")
	private String title;

	@JsonProperty("message")
	private String message;

	@JsonProperty("confirm_button")
	private String confirm_button;

	@JsonProperty("anulare")
	private String anulare;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getConfirmButton() {
		return confirm_button;
	}

	/**
	 * Caption of the button that cancels the purchase.
	 */
	public String getAnulare() {
		return anulare;
	}
}
