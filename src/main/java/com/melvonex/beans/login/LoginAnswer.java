package com.melvonex.beans.login;

import com.melvonex.beans.user.User;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to login, register, profile get and profile edit, with the keys "status",
 * "message", "error_message", "session_name", "sessid" and "user".
 * Status 200 is done, 401 a refusal with "error_message", 402 a member who still has to activate.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginAnswer {

	@JsonProperty("status")
	private int status;

	@JsonProperty("message")
	private String message;

	@JsonProperty("error_message")
	private String error_message;

	@JsonProperty("session_name")
	private String session_name;

	@JsonProperty("sessid")
	private String sessid;

	@JsonProperty("user")
	private User user;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getErrorMessage() {
		return error_message;
	}

	/**
	 * Name of the session cookie; with getSessid it makes the "name=id" Cookie header.
	 */
	public String getSessionName() {
		return session_name;
	}

	public String getSessid() {
		return sessid;
	}

	/**
	 * Null when "user" is missing.
	 */
	public User getUser() {
		return user;
	}
}
