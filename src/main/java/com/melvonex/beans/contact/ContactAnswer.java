package com.melvonex.beans.contact;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a contact message, with the keys "status", "message" and "error_message".
 * A status of 200 shows "message"; any other status shows "error_message".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactAnswer {

	@JsonProperty("status")
	private int status;

	@JsonProperty("message")
	private String message;

	@JsonProperty("error_message")
	private String error_message;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getErrorMessage() {
		return error_message;
	}
}
