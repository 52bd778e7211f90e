package com.melvonex.beans.offer;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Nearby offers answer: one entry a place under "results".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NearbyOffersAnswer {

	@JsonProperty("results")
	private List<NearbyOffers> results;

	/**
	 * Null when "results" is missing.
	 */
	public List<NearbyOffers> getNearbyOffers() {
		return results;
	}
}
