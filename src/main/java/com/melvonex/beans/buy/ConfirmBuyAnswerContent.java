/*
 * Holds the reply to a purchase confirmation as Jackson parses it. The four JSON keys bind
 * straight to the private fields through their annotations, and unknown keys are skipped. The
 * accessors use other names, such as getVoucherCode for "cod_voucher" and getCloseMsg for "close".
 */
package com.melvonex.beans.buy;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON jackson implementation, with the keys "cod_voucher", "title",
 * "description" and "close".
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfirmBuyAnswerContent {

	@JsonProperty("cod_voucher")
	private String cod_voucher;

	@JsonProperty("title")
	private String title;
	
	@JsonProperty("description")
	private String description;
	
	@JsonProperty("close")
	private String close;
	
	/**
	 * Null unless a "cod_voucher" key was parsed or setVoucherCode was called.
	 */
	public String getVoucherCode() {
		return cod_voucher;
	}

	public void setVoucherCode(final String voucherCode) {
		this.cod_voucher = voucherCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCloseMsg() {
		return close;
	}

	public void setCloseMsg(String close) {
		this.close = close;
	}

}
