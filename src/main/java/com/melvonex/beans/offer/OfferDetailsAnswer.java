package com.melvonex.beans.offer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to an offer's details, the offer under "deal".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferDetailsAnswer {

	@JsonProperty("deal")
	private OfferDetails deal;

	/**
	 * Null when "deal" is missing.
	 */
	public OfferDetails getOfferDetails() {
		return deal;
	}
}
