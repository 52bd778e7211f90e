package com.melvonex.beans.user;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A club member, as the login, register and profile answers send it under "user".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

	@JsonProperty("first_name")
	private String first_name;

	@JsonProperty("last_name")
	private String last_name;

	@JsonProperty("email")
	private String email;

	@JsonProperty("image")
	private String image;

	@JsonProperty("activation_status")
	private int activation_status;

	@JsonProperty("field_birth_date")
	private String field_birth_date;

	@JsonProperty("city_id")
	private int city_id;

	@JsonProperty("phone_number")
	private String phone_number;

	@JsonProperty("deal_category")
	private List<Integer> deal_category;

	public String getFirstName() {
		return first_name;
	}

	public String getLastName() {
		return last_name;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Photo URL. Callers test it with isEmpty(), so an answer should send "" rather than null.
	 */
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * 0 while the account still has to be activated, 1 once it is.
	 */
	public int getActivationStatus() {
		return activation_status;
	}

	public void setActivationStatus(int activation_status) {
		this.activation_status = activation_status;
	}

	public String getFieldBirthDate() {
		return field_birth_date;
	}

	/**
	 * An id from the cities answer's "value" map.
	 */
	public int getCityId() {
		return city_id;
	}

	public String getPhoneNumber() {
		return phone_number;
	}

	/**
	 * Ids of the categories the member follows, or null when the key is missing.
	 */
	public List<Integer> getDealCategory() {
		return deal_category;
	}
}
