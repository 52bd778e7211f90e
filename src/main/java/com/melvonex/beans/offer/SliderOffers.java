package com.melvonex.beans.offer;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Slideshow offers, read from "results" like NewOffers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SliderOffers {

	@JsonProperty("results")
	private List<Offer> results;

	/**
	 * Null when "results" is missing.
	 */
	public List<Offer> getOffers() {
		return results;
	}
}
