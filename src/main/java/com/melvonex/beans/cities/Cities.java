/*
 * Wraps a city list reply whose "value" object maps ids to names, with Jackson turning its keys
 * into Integers, and looks cities up in both directions over that map. Every lookup reads
 * getValue, so the map must be set before any call.
 */
package com.melvonex.beans.cities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON jackson implementation, with the keys "status", "message" and
 * "value", where "value" maps city ids to city names.
 * 
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cities {

	@JsonProperty("message")
	private String message;

	@JsonProperty("value")
	private HashMap<Integer, String> value;

	@JsonProperty("status")
	private int status;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public HashMap<Integer, String> getValue() {
		return value;
	}

	public void setValue(HashMap<Integer, String> value) {
		this.value = value;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Falls back to the name under key 0 when no key equals cityId, so for {1: A, 2: B} a call
	 * with 5 returns null.
	 */
	public final String getCityById(int cityId) {
		for (Integer theCityId : getValue().keySet()) {
			if(theCityId == cityId) {
				return getValue().get(cityId);
			}
		}
		return getValue().get(0);
	}

	/**
	 * Matches names exactly and case-sensitively, and returns -1 when none matches.
	 */
	public final Integer getCityId(String city) {
		for (Integer theCityId : getValue().keySet()) {
			if(getValue().get(theCityId).equals(city)) {
				return theCityId;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the cities names(values) from the Hash Map  
	 */
	public List<String> getCitiesNames() {
		List<String> names= new ArrayList<String>();
		for(Integer id : getValue().keySet()) {
			names.add(getValue().get(id));
		}
		return names;
	}
}
