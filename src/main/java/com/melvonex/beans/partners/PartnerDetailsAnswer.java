package com.melvonex.beans.partners;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a partner's details, the partner under "partner".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerDetailsAnswer {

	@JsonProperty("partner")
	private PartnerDetails partner;

	/**
	 * Null when "partner" is missing.
	 */
	public PartnerDetails getPartner() {
		return partner;
	}
}
