/*
 * Per-member result-tracking settings; the constructor starts the strings empty rather than null,
 * and the goal weight and both unit codes at -1.
 */
package com.pridalor.nm.model;

public class ResultTrackingMemberItem {
	public ResultTrackingMemberItem() {
		externalId = "";
		goalWeight = -1; 
		weightUnit = -1;
		lengthUnit = -1;
		baseUrl = "";
		baseUrlBucket = "";
	}

    public String externalId; 
    public int goalWeight; 
    public int weightUnit; 
    public int lengthUnit; 
    public String baseUrl;
    public String baseUrlBucket;
}
