package com.melvonex.beans.regulation;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Terms page answer. "value" holds the sections in display order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegulationAnswer {

	@JsonProperty("value")
	private List<Regulation> value;

	/**
	 * Null when "value" is missing.
	 */
	public List<Regulation> getRegulations() {
		return value;
	}
}
