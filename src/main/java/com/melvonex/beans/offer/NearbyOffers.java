package com.melvonex.beans.offer;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Offers at one place: "lat" and "lon" of the place and its offers under "promotions".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NearbyOffers {

	@JsonProperty("lat")
	private double lat;

	@JsonProperty("lon")
	private double lon;

	@JsonProperty("promotions")
	private List<Offer> promotions;

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * Null when "promotions" is missing.
	 */
	public List<Offer> getPromotions() {
		return promotions;
	}
}
