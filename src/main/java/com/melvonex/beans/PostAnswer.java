package com.melvonex.beans;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer built by RestService from the JSON body of a 4xx error, {"message": ..., "value": ...},
 * in place of the bean the request asked for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostAnswer {

	@JsonProperty("message")
	private String message;

	@JsonProperty("value")
	private int value;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
