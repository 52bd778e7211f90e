/*
 * Holds one page of bought offers as Jackson parses it: the Offer list plus the paging counts
 * total_rows and rows_per_page. Unknown keys are ignored, and a key missing from the reply leaves
 * its field at null or 0.
 */
package com.melvonex.beans.offer;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Bought offers pojo, used for populating the JSON model
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BoughtOffers {
	
	/**
	 * Results (offers that were bought)
	 */
	@JsonProperty("results")
	private List<Offer> results;
	
	/**
	 * Status
	 */
	@JsonProperty("status")
	private int status;
	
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
	 * Returns the stored list itself, so changes made through it show in this object.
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
