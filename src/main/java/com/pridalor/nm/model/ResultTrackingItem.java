/*
 * Body-measurement record with photo URLs. The constructor sets resultTrackId and goalWeight to
 * -1, the measurements to 0 and the URL and file strings to null, while resultTrackExtId keeps
 * Java's default null. The nested Base64StateType enum maps 0, 1 and 2 to its states in both
 * directions.
 */
package com.pridalor.nm.model;

import java.util.Calendar;

public class ResultTrackingItem {
	public ResultTrackingItem() {
		resultTrackId = -1;
		createDate = null;
		weight = 0; 
		waist = 0; 
		upperArm = 0;
		chest = 0;
		neck = 0;
		thigh = 0;
		photoThumbnailUrl = null;
		combinePhotoUrl = null;
		facebookPhotoUrl = null;
		facebookCombinePhotoUrl = null;
		goalWeight = -1;
		photoTempFileName = null;
	}

    public int resultTrackId; 
    public Calendar createDate; 
    public int weight; 
    public int waist; 
    public int upperArm;
    public int chest;
    public int neck;
    public int thigh;
    public String photoThumbnailUrl;
    public String combinePhotoUrl;
    public String facebookPhotoUrl;
    public String facebookCombinePhotoUrl;
    public int goalWeight;
    public String photoTempFileName;
	public String resultTrackExtId;
	
	public enum Base64StateType {
		NOT_STARTED (0), STARTED (1), READY (2);
		private int _value;
		Base64StateType(int value) {
			this._value = value;
		}
		public int getValue() {
			return _value;
		}
		/**
		 * Any value other than 1 or 2 maps to NOT_STARTED, so of(7) and of(-1) both return
		 * NOT_STARTED instead of throwing.
		 */
		public static Base64StateType of(int value){
			Base64StateType returnVal;
			switch(value) {
				case 0: returnVal = NOT_STARTED; break;
				case 1: returnVal = STARTED; break;
				case 2: returnVal = READY; break;
				default: returnVal = NOT_STARTED;
			}
			return returnVal;
		}
	}

}
