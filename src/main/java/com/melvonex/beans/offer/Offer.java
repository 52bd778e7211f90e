/*
 * Holds one offer summary as Jackson parses it from JSON, keyed by the int "nid". Every other
 * value, including prices, percentages and the remaining time, is kept as the text the server
 * sent, with no parsing or formatting here. Unknown keys are ignored.
 */
package com.melvonex.beans.offer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Generic Offer pojo, used for populating the JSON model
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer {

	/**
	 * Offer ID
	 */
	@JsonProperty("nid")
	private int nid;
	
	/**
	 * Offer picture
	 */
	@JsonProperty("image")
	private String image;

	/**
	 * Remaining time for accepting offers
	 */
	@JsonProperty("time_remaining")
	private String time_remaining;

	/**
	 * Offer title
	 */
	@JsonProperty("title")
	private String title;

	/**
	 * Ordered items for this offer
	 */
	@JsonProperty("ordered")
	private String ordered;
	
	/**
	 * Discount percentage
	 */
	@JsonProperty("discount_percentage")
	private String discount_percentage;
	
	/**
	 * Discounted price
	 */
	@JsonProperty("discount_price")
	private String discount_price;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Returned exactly as received, with no time arithmetic done on it.
	 */
	public String getTimeRemaining() {
		return time_remaining;
	}

	public void setTimeRemaining(String time_remaining) {
		this.time_remaining = time_remaining;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Read from the "ordered" key, whereas OfferDetails binds its ordered value to
	 * "ordered_items".
	 */
	public String getOrdered() {
		return ordered;
	}

	public void setOrdered(String ordered) {
		this.ordered = ordered;
	}
	
	public String getDiscountPercentage() {
		return discount_percentage;
	}

	public void setDiscountPercentage(String discount_percentage) {
		this.discount_percentage = discount_percentage;
	}

	public String getDiscountPrice() {
		return discount_price;
	}

	public void setDiscountPrice(String discount_price) {
		this.discount_price = discount_price;
	}
	
	/**
	 * Stays 0 when the reply had no "nid" key, since the field is a primitive int.
	 */
	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

}
