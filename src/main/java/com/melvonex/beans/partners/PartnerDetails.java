package com.melvonex.beans.partners;

import com.melvonex.beans.offer.Offer;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A partner company with its details, as the partner details answer sends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerDetails {

	@JsonProperty("company_name")
	private String company_name;

	@JsonProperty("image")
	private String image;

	@JsonProperty("address")
	private List<String> address;

	@JsonProperty("phones")
	private List<String> phones;

	@JsonProperty("working_hours")
	private String working_hours;

	@JsonProperty("web_link")
	private String web_link;

	@JsonProperty("company_desc")
	private String company_desc;

	@JsonProperty("locations")
	private List<CompanyLocation> locations;

	@JsonProperty("offers")
	private List<Offer> offers;

	public String getCompanyName() {
		return company_name;
	}

	public String getImage() {
		return image;
	}

	/**
	 * One entry an address. Partner reads a single string under the same key.
	 */
	public List<String> getAddress() {
		return address;
	}

	public List<String> getPhones() {
		return phones;
	}

	public String getWorkingHours() {
		return working_hours;
	}

	public String getWebLink() {
		return web_link;
	}

	public String getCompanyDesc() {
		return company_desc;
	}

	/**
	 * Null when "locations" is missing.
	 */
	public List<CompanyLocation> getLocations() {
		return locations;
	}

	public List<Offer> getOffers() {
		return offers;
	}
}
