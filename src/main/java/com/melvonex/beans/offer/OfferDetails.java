/*
 * Holds the full detail of one offer as Jackson parses it: several images, the deal texts and
 * prices, an order-button flag, a link and the partner company. Nested values become OfferImage
 * and Partner objects, prices and dates stay as text, and unknown keys are ignored. getOrdered and
 * setOrdered are aliases of the ordered_items accessors, so this class answers the same call names
 * as Offer.
 */
package com.melvonex.beans.offer;

import com.melvonex.beans.partners.Partner;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Offer with extra details Pojo, used to populate offer with details JSON model
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferDetails {

	/**
	 * Array of images 
	 **/
	@JsonProperty("images")
	private List<OfferImage> images;
	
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
	@JsonProperty("ordered_items")
	private String ordered_items;
	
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

	/**
	 * deal body 
	 */
	@JsonProperty("body")
	private String body;	
	
	/**
	 * deal date
	 */
	@JsonProperty("deal_date")
	private String deal_date;
	
	/**
	 * deal promotion details
	 */
	@JsonProperty("deal_promotion_details")
	private String deal_promotion_details;
	
	/**
	 * deal promotion details in html format
	 */
	@JsonProperty("deal_promotion_details_html")
	private String deal_promotion_details_html;
	
	/**
	 * deal type
	 */
	@JsonProperty("deal_type")
	private String deal_type;
	
	/**
	 * deal standrad price
	 */
	@JsonProperty("standard_price")
	private String standard_price;
	
	/**
	 * deal order button
	 */
	@JsonProperty("order_button")
	private boolean order_button;
	
	/**
	 * deal URL
	 */
	@JsonProperty("deal_url")
	private String deal_url;
	
	/**
	 * Offer's partner
	 */
	@JsonProperty("company")
	private Partner partner;
	
	/**
	 * Each element of the JSON array becomes an OfferImage, and the list is null when "images" was
	 * absent.
	 */
	public List<OfferImage> getImages() {
		return images;
	}

	public void setImages(List<OfferImage> images) {
		this.images = images;
	}

	/**
	 * Kept as the raw text from "time_remaining"; nothing here counts it down.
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
	 * Delegates to getOrderedItems, so both getters read the one field bound to "ordered_items";
	 * there is no separate "ordered" key here.
	 */
	public String getOrdered() {
		return getOrderedItems();
	}

	/**
	 * Writes through setOrderedItems, so a later getOrderedItems returns this value.
	 */
	public void setOrdered(String ordered) {
		this.setOrderedItems(ordered);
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

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDealDate() {
		return deal_date;
	}

	public void setDealDate(String deal_date) {
		this.deal_date = deal_date;
	}

	/**
	 * The plain and HTML promotion texts are separate fields read from separate keys. Neither is
	 * derived from the other, so either may be null while the other is set.
	 */
	public String getDealPromotionDetails() {
		return deal_promotion_details;
	}
	
	public void setDealPromotionDetailsHtml(String deal_promotion_details_html) {
		this.deal_promotion_details_html = deal_promotion_details_html;
	}
	
	public String getDealPromotionDetailsHtml() {
		return deal_promotion_details_html;
	}

	public void setDealPromotionDetails(String deal_promotion_details) {
		this.deal_promotion_details = deal_promotion_details;
	}

	public String getDealType() {
		return deal_type;
	}

	public void setDealType(String deal_type) {
		this.deal_type = deal_type;
	}

	/**
	 * Stored as text, and neither this nor the discount price is computed from the other or from
	 * the percentage.
	 */
	public String getStandardPrice() {
		return standard_price;
	}

	public void setStandardPrice(String standard_price) {
		this.standard_price = standard_price;
	}

	public String getOrderedItems() {
		return ordered_items;
	}

	public void setOrderedItems(String ordered_items) {
		this.ordered_items = ordered_items;
	}
	
	/**
	 * Filled from the nested "company" object rather than a "partner" key, and null when that key
	 * was absent.
	 */
	public Partner getPartner() {
		return partner;
	}
	
	public void setPartner(Partner partner) {
		this.partner = partner;
	}
	
	/**
	 * False when the reply had no "order_button" key, since a primitive boolean defaults to false.
	 */
	public boolean isOrderButton() {
		return order_button;
	}
	
	public void setOrderButton(boolean order_button) {
		this.order_button = order_button;
	}

	public String getDealUrl() {
		return deal_url;
	}

	public void setDealUrl(String deal_url) {
		this.deal_url = deal_url;
	}
}
