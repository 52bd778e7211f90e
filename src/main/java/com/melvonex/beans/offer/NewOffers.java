/*
 * Holds one page of new offers as Jackson parses it: the Offer list, a status code, a server
 * message and the paging counts. Unknown keys are ignored, and absent keys leave their fields at
 * null or 0.
 */
package com.melvonex.beans.offer;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * New Offers pojo, used for populating the JSON model
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewOffers {

	/**
	 * Array of offers 
	 */
	@JsonProperty("results")
	private List<Offer> results;

	/**
	 * Status
	 */
	@JsonProperty("status")
	private int status;
	
	/**
	 * Message
	 */
	@JsonProperty("message")
	private String message;
	
	/**
	 * Total rows
	 */
	@JsonProperty("total_rows")
	private int total_rows;
	
	/**
	 * Rows per page
	 */
	@JsonProperty("rows_per_page")
	private int rows_per_page;

	/**
	 * Returns the stored list reference rather than a copy, and null when "results" was absent.
	 */
	public List<Offer> getOffers() {
		return results;
	}

	public void setOffers(List<Offer> results) {
		this.results = results;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Null when the reply had no "message" key.
	 */
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public int getTotalRows() {
		return total_rows;
	}
	
	public void setTotalRows(int total_rows) {
		this.total_rows = total_rows;
	}

	public int getRowsPerPage() {
		return rows_per_page;
	}

	public void setRowsPerPage(int rows_per_page) {
		this.rows_per_page = rows_per_page;
	}
}
