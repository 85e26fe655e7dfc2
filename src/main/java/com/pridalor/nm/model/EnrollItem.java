/*
 * Mutable enrollment record made of public fields. init resets it, and until then every reference
 * field, including requireCreditCard, is null.
 */
package com.pridalor.nm.model;

import java.util.Calendar;

import org.json.JSONArray;

public class EnrollItem {
	public String type;
	public String SKU;
	public String firstName;
	public String lastName;
	public String company;
	public String telephoneCell;
	public String telephoneOther;
	public String email;
	public String websiteUrl;
	public String taxId;
	public String ccNumber;
	public String ccExpireMonth;
	public String ccExpireYear;
	public String ccSecurityCode;
	public String ccCardholderName;
	public String base64SignatureImage;
	public String street;
	public String city;
	public String state;
	public String zipCode;
	public String country;
	public String billingName;
	public String billingStreet;
	public String billingCity;
	public String billingState;
	public String billingZipCode;
	public String billingCountry;
	public Calendar dateOfBirth;
	public String sponsorLoginId;
	public String username;
	public String password;

	public String originCountry;
	public float price;
	public String productName;
	public JSONArray options;

	/**
	 * This is a Boolean object, so reading it as a boolean before init throws
	 * NullPointerException.
	 */
	public Boolean requireCreditCard;

	/**
	 * Sets every field: strings to empty, dateOfBirth and options to null, price to 0,
	 * requireCreditCard to false, and the sponsor to Globals.loginId.
	 */
	public void init() {
		type = "";
		SKU = "";
		firstName = "";
		lastName = "";
		company = "";
		telephoneCell = "";
		telephoneOther = "";
		email = "";
		street = "";
		city = "";
		state = "";
		zipCode = "";
		country = "";
		billingName = "";
		billingStreet = "";
		billingCity = "";
		billingState = "";
		billingZipCode = "";
		billingCountry = "";
		taxId = "";
		websiteUrl = "";
		ccNumber = "";
		ccExpireMonth = "";
		ccExpireYear = "";
		ccSecurityCode = "";
		ccCardholderName = "";
		base64SignatureImage = "";
		dateOfBirth = null;
		options = null;
		originCountry = "";
		price = 0.00f;
		productName = "";
		// Takes the value current when init runs; a later reassignment of Globals.loginId is not
		// reflected here.
		sponsorLoginId = Globals.loginId;
		password = "";
		username = "";
		requireCreditCard = false;

	}
}
