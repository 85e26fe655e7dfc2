/*
 * Checks the Lib field rules the enrolment steps use. Card numbers must pass Luhn with spaces and
 * dashes ignored, and Amex numbers are told apart. Emails must have a full shape, phone numbers
 * are stripped to digits, and birth dates are read in UTC, giving null when out of range.
 */
package com.pridalor.nm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that the enrolment steps check their fields by.
 */
@RunWith(RobolectricTestRunner.class)
public class LibValidationTest {

	@Test
	public void cardNumberRules() {
		assertTrue(Lib.isCreditCardNumberValidByLuhn("4111-1111 1111-1111"));
		// 4111111111111111 sums to 30 under Luhn; a last digit of 2 makes 31.
		assertFalse(Lib.isCreditCardNumberValidByLuhn("4111111111111112"));
		assertFalse(Lib.isCreditCardNumberValidByLuhn("4111a11111111111"));
		assertFalse(Lib.isCreditCardNumberValidByLuhn(""));
		assertTrue(Lib.isCreditCardNumberAmericanExpress("3782 822463 10005"));
		assertFalse(Lib.isCreditCardNumberAmericanExpress("4111111111111111"));
	}

	@Test
	public void contactAndBirthDateRules() {
		assertTrue(Lib.IsEmailValid("ann@example.com"));
		assertFalse(Lib.IsEmailValid("ann@"));
		assertEquals("15552013344", Lib.removeNondigits("+1 (555) 201-3344"));
		Calendar birth = Lib.stringToDate("05-20-1985", "MM-dd-yyyy");
		// The fields below are read in UTC, so the day stays 20 whatever the device zone.
		assertEquals(TimeZone.getTimeZone("UTC"), birth.getTimeZone());
		assertEquals(1985, birth.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, birth.get(Calendar.MONTH));
		assertEquals(20, birth.get(Calendar.DAY_OF_MONTH));
		// Month 13 and day 40 give null instead of rolling over.
		assertNull(Lib.stringToDate("13-40-1985", "MM-dd-yyyy"));
	}
}
