/*
 * Holds one page of partner results decoded from JSON by Jackson, together with the reply's
 * status, message and paging counts. The @JsonProperty names on the fields fix the JSON keys read
 * during parsing, so total_rows and rows_per_page bind even though their accessors are
 * camel-cased.
 */
package com.melvonex.beans.partners;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Keys the class does not declare are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnersAnswer {
	
	@JsonProperty("results")
	private List<Partner> results;
	
	@JsonProperty("status")
	private int status;
	
	@JsonProperty("message")
	private String message;

	@JsonProperty("total_rows")
	private int total_rows;
	
	@JsonProperty("rows_per_page")
	private int rows_per_page;
	
	public List<Partner> getResults() {
		return results;
	}

	public void setResults(List<Partner> results) {
		this.results = results;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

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
