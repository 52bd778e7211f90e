package com.melvonex.beans.partners;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A partner company, as listed by the partners answer and nested in an offer's details
 * under "company".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Partner {

	@JsonProperty("uid")
	private int uid;

	@JsonProperty("company_name")
	private String company_name;

	@JsonProperty("active_promotions")
	private String active_promotions;

	@JsonProperty("image")
	private String image;

	@JsonProperty("name")
	private String name;

	@JsonProperty("address")
	private String address;

	@JsonProperty("phones")
	private List<String> phones;

	@JsonProperty("working_hours")
	private String working_hours;

	@JsonProperty("location")
	private List<CompanyLocation> location;

	public int getUid() {
		return uid;
	}

	public String getCompanyName() {
		return company_name;
	}

	public String getActivePromotions() {
		return active_promotions;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	/**
	 * One line of text. PartnerDetails reads a list under the same key.
	 */
	public String getAddress() {
		return address;
	}

	public List<String> getPhones() {
		return phones;
	}

	public String getWorkingHours() {
		return working_hours;
	}

	/**
	 * Null when "location" is missing.
	 */
	public List<CompanyLocation> getLocation() {
		return location;
	}
}
