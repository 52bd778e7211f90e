package com.melvonex.beans.offer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One picture of an offer: its URL under "image".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferImage {

	@JsonProperty("image")
	private String image;

	public String getImage() {
		return image;
	}
}
