/*
 * Builds the type-55 request that submits one enrollment and hands it to SendMessageTask. send
 * calls create, which nests an Id object from MessageWrapper and a Message object under the
 * pridaLorApi key. The Message object holds Type and an Enroll object filled from the EnrollItem.
 * send then passes the body, the same number 55 and SUCCESS to SendMessageTask and calls execute.
 * Most string fields are copied only when they hold text, so Enroll carries just the values the
 * item actually has.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.EnrollItem;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollAddMessage {
    /**
     * Wraps the body as pridaLorApi.Id/Message. If a JSONException occurs, the trace is printed
     * and a partial or empty object is still returned and sent.
     */
    private static JSONObject create(EnrollItem enrollee) {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);
            JSONObject msgItems = new JSONObject();
            
            // This 55 must stay equal to the 55 that send passes to SendMessageTask, since the two
            // are written separately.
            msgItems.put("Type", 55);
            JSONObject enroll = new JSONObject();
            // SubType and SKU are put without any check. Each optional string below is left out of
            // Enroll when it is null or has length zero, rather than being sent blank.
            enroll.put("SubType", enrollee.type);
            enroll.put("SKU", enrollee.SKU);
            if (enrollee.firstName != null && enrollee.firstName.length() > 0) {
            	enroll.put("FirstName", enrollee.firstName);
            }
            if (enrollee.lastName != null && enrollee.lastName.length() > 0) {
            	enroll.put("LastName", enrollee.lastName);
            }
            if (enrollee.company != null && enrollee.company.length() > 0) {
            	enroll.put("Company", enrollee.company);
            }
            if (enrollee.telephoneCell != null && enrollee.telephoneCell.length() > 0) {
            	enroll.put("TelephoneCell", enrollee.telephoneCell);
            }
            if (enrollee.telephoneOther != null && enrollee.telephoneOther.length() > 0) {
            	enroll.put("TelephoneOther", enrollee.telephoneOther);
            }
            if (enrollee.email != null && enrollee.email.length() > 0) {
            	enroll.put("Email", enrollee.email);
            }
            if (enrollee.street != null && enrollee.street.length() > 0) {
            	enroll.put("ShippingStreet", enrollee.street);
            }
            if (enrollee.city != null && enrollee.city.length() > 0) {
            	enroll.put("ShippingCity", enrollee.city);
            }
            if (enrollee.state != null && enrollee.state.length() > 0) {
            	enroll.put("ShippingState", enrollee.state);
            }
            if (enrollee.zipCode != null && enrollee.zipCode.length() > 0) {
            	enroll.put("ShippingZipCode", enrollee.zipCode);
            }
            if (enrollee.country != null && enrollee.country.length() > 0) {
            	enroll.put("ShippingCountry", enrollee.country);
            }
            if (enrollee.billingName != null && enrollee.billingName.length() > 0) {
            	enroll.put("BillingName", enrollee.billingName);
            }
            if (enrollee.billingStreet != null && enrollee.billingStreet.length() > 0) {
            	enroll.put("BillingStreet", enrollee.billingStreet);
            }
            if (enrollee.billingCity != null && enrollee.billingCity.length() > 0) {
            	enroll.put("BillingCity", enrollee.billingCity);
            }
            if (enrollee.billingState != null && enrollee.billingState.length() > 0) {
            	enroll.put("BillingState", enrollee.billingState);
            }
            if (enrollee.billingZipCode != null && enrollee.billingZipCode.length() > 0) {
            	enroll.put("BillingZipCode", enrollee.billingZipCode);
            }
            if (enrollee.billingCountry != null && enrollee.billingCountry.length() > 0) {
            	enroll.put("BillingCountry", enrollee.billingCountry);
            }
            if (enrollee.taxId != null && enrollee.taxId.length() > 0) {
            	enroll.put("TaxId", enrollee.taxId);
            }
            if (enrollee.websiteUrl != null && enrollee.websiteUrl.length() > 0) {
            	enroll.put("WebsiteUrl", enrollee.websiteUrl);
            }
            if (enrollee.ccNumber != null && enrollee.ccNumber.length() > 0) {
            	enroll.put("CreditCardNumber", enrollee.ccNumber);
            }
            // The expiry is the last two characters of the month followed by the last two of the
            // year. For example, a month of 12 and a year ending in 29 give 1229. Both strings
            // must be non-null and at least two characters long for these substring calls.
            if (enrollee.ccExpireMonth.length() > 0 && enrollee.ccExpireYear.length() > 0) {
            	enroll.put("CreditCardExpirationDate", enrollee.ccExpireMonth.substring(enrollee.ccExpireMonth.length() - 2, enrollee.ccExpireMonth.length()) + enrollee.ccExpireYear.substring(enrollee.ccExpireYear.length() - 2, enrollee.ccExpireYear.length()));
            }
            if (enrollee.ccSecurityCode != null && enrollee.ccSecurityCode.length() > 0) {
            	enroll.put("CreditCardSecurityCode", enrollee.ccSecurityCode);
            }
            if (enrollee.ccCardholderName != null && enrollee.ccCardholderName.length() > 0) {
            	enroll.put("CreditCardNameOnCard", enrollee.ccCardholderName);
            }
            if (enrollee.base64SignatureImage != null && enrollee.base64SignatureImage.length() > 0) {
            	enroll.put("Base64SignatureImage", enrollee.base64SignatureImage);
            }
            // The birth date is written as yyyy-MM-dd in UTC, not the device zone, so the day sent
            // is the UTC day of that instant. An instant at 01:00 in a zone two hours ahead of UTC
            // comes out as the previous day.
            if (enrollee.dateOfBirth != null) {
            	SimpleDateFormat df = new SimpleDateFormat();
                df.applyPattern("yyyy-MM-dd");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
            	enroll.put("DateOfBirth", df.format(enrollee.dateOfBirth.getTime()));
            }
            // Options gets only a null check, with no length test, and is put as the object it is.
            if (enrollee.options != null) {
	            enroll.put("Options", enrollee.options);
            }
            if (enrollee.sponsorLoginId != null && enrollee.sponsorLoginId.length() > 0) {
            	enroll.put("SponsorLoginId", enrollee.sponsorLoginId);
            }
            if (enrollee.password != null && enrollee.password.length() > 0) {
            	enroll.put("Password", enrollee.password);
            }
            if (enrollee.productName != null && enrollee.productName.length() > 0) {
            	enroll.put("ProductName", enrollee.productName);
            }
            if (enrollee.username != null && enrollee.username.length() > 0) {
            	enroll.put("Username", enrollee.username);
            }
            // Enroll is attached to Message only after every field has been added, and pridaLorApi
            // is put last. A failure at any earlier put therefore leaves the returned object with
            // no keys at all.
            msgItems.put("Enroll", enroll);
            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return activateMsg;
    }
    /**
     * Builds the body and starts the task in one call. The task is given whatever
     * Globals.currentActivity holds at that moment, 55 as its message number and SUCCESS as its
     * status argument.
     */
    public static void send(EnrollItem enrollee) {
        JSONObject msg = create(enrollee);
        SendMessageTask sendMessageTask = new SendMessageTask(Globals.currentActivity, 55, msg, Types.SuccessStatus.SUCCESS);

        sendMessageTask.execute();
    }
}
