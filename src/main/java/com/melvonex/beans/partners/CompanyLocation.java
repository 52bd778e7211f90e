package com.melvonex.beans.partners;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A partner's place on the map, "latitude" and "longitude" in degrees.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompanyLocation {

	@JsonProperty("latitude")
	private double latitude;

	@JsonProperty("longitude")
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
