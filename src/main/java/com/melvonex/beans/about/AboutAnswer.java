package com.melvonex.beans.about;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to the about page. "value" holds the page text, with the keys "status", "value" and "error_message".
 * A status of 200 means success; any other status shows "error_message".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AboutAnswer {

	@JsonProperty("status")
	private int status;

	@JsonProperty("value")
	private String value;

	@JsonProperty("error_message")
	private String error_message;

	/**
	 * The status inside the body, 200 on success. Stays 0 when the key is missing.
	 */
	public int getStatus() {
		return status;
	}

	public String getValue() {
		return value;
	}

	public String getErrorMessage() {
		return error_message;
	}
}
