package com.melvonex.beans.resendactivation;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a request to resend the activation code. "value" holds the message shown on
 * success, with the keys "status", "value" and "error_message".
 * A status of 200 means success; any other status shows "error_message".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResendActivationAnswer {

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
