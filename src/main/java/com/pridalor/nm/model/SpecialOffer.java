/*
 * Special-offer banner state: the current and previous type, both VIEW_NORMAL at start, the times
 * of the last offer and of the last pending check, two time limits in seconds, and the two banner
 * texts.
 */
package com.pridalor.nm.model;

import java.util.Calendar;

public class SpecialOffer {
	public SpecialOffer() {
		type = Types.SpecialOfferType.VIEW_NORMAL;
		prevType = Types.SpecialOfferType.VIEW_NORMAL;
		dateLastSpecialOffer = null;
		dateLastSpecialOfferPending = null;
		// 30 * 60 = 1800 seconds, that is 30 minutes.
		maxDurationSinceLastSpecialOfferSec = 30 * 60;
		minDurationDisplayCheckingSpecialOfferSec = 2;
		specialOfferText = new String("SPECIAL OFFER - CLICK HERE!");
		specialOfferPendingText = new String("Checking for special offer...");
	}

    public Types.SpecialOfferType type;
    public Types.SpecialOfferType prevType;
    public Calendar dateLastSpecialOffer;
    public Calendar dateLastSpecialOfferPending;
    public int maxDurationSinceLastSpecialOfferSec;
    public int minDurationDisplayCheckingSpecialOfferSec; 
    public String specialOfferText;
    public String specialOfferPendingText;
}
