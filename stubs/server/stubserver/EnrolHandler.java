// Stand-in for the app's server (test code, no part of the app): enrolment.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enrolment: types (58), packages by type and country (52), package detail (53) and licence (59),
 * validation of contact and distributor fields (54), and the enrolment itself (55), which stores
 * it and adds the new member to the user's members.
 */
class EnrolHandler {
	private final Store store;
	private final Content content;

	EnrolHandler(Store store, Content content) {
		this.store = store;
		this.content = content;
	}

	JSONObject types() throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject type : StubServer.objects(content.list("EnrollTypes"))) {
			rows.put(Store.copy(type, "Type", "Country", "Name"));
		}
		return new JSONObject().put("DefaultCountry", content.data.getString("DefaultCountry")).put("EnrollTypes", rows);
	}

	/** The enrolment type; in the country when one is given. */
	private JSONObject type(String type, String country) throws JSONException {
		for (JSONObject row : StubServer.objects(content.list("EnrollTypes"))) {
			if (row.getString("Type").equals(type) && (country == null || row.getString("Country").equals(country))) {
				return row;
			}
		}
		throw new StubServer.Refused("There is no enrolment type " + type + (country == null ? "." : " in " + country + "."));
	}

	private JSONObject enrolPackage(String sku) throws JSONException {
		for (JSONObject row : StubServer.objects(content.list("EnrollPackages"))) {
			if (row.getString("SKU").equals(sku)) {
				return row;
			}
		}
		throw new StubServer.Refused("There is no package " + sku + ".");
	}

	JSONObject packages(JSONObject msg) throws JSONException {
		String country = msg.getString("Country");
		JSONObject type = type(msg.getString("Subtype"), country);
		JSONArray rows = new JSONArray();
		for (JSONObject row : StubServer.objects(content.list("EnrollPackages"))) {
			if (row.getString("Type").equals(type.getString("Type")) && Store.contains(row.getJSONArray("Countries"), country)) {
				rows.put(Store.copy(row, "SKU", "Name", "Price", "CreditCardRequire", "Options"));
			}
		}
		JSONObject enroll = new JSONObject().put("Packages", rows).put("PasswordPrompt", type.optInt("PasswordPrompt"))
				.put("CustomerUsernamePrompt", type.optInt("CustomerUsernamePrompt")).put("Countries", content.obj("Countries").names());
		return new JSONObject().put("Enroll", enroll);
	}

	JSONObject detail(JSONObject msg) throws JSONException {
		return new JSONObject().put("Html", enrolPackage(msg.getString("SKU")).optString("Html"));
	}

	JSONObject license(JSONObject msg) throws JSONException {
		return new JSONObject().put("Html", enrolPackage(msg.getString("SKU")).optString("License"));
	}

	/** Type 54: each entry is [{"Value"}, {"Type"}, {"Label"}]; refused at the first bad value. */
	JSONObject validate(JSONObject msg) throws JSONException {
		JSONArray entries = msg.getJSONArray("Validate");
		for (int i = 0; i < entries.length(); i++) {
			JSONArray entry = entries.getJSONArray(i);
			String value = entry.getJSONObject(0).optString("Value").trim();
			String type = entry.getJSONObject(1).getString("Type");
			String problem = problem(type, value);
			if (problem != null) {
				throw new StubServer.Refused(entry.getJSONObject(2).optString("Label", type) + " " + problem);
			}
		}
		return new JSONObject();
	}

	/** What is wrong with a value of a type, or null. */
	private static String problem(String type, String value) {
		int digits = value.replaceAll("\\D", "").length();
		switch (type) {
			case "Telephone":
				return value.matches("[0-9 +().-]+") && digits >= 7 && digits <= 15 ? null : "is not a valid telephone number.";
			case "Email":
				return Store.isEmail(value) ? null : "is not a valid e-mail address.";
			case "TaxId":
				return value.matches("[0-9 -]+") && digits == 9 ? null : "is not a valid tax id (9 digits).";
			case "URL":
				// The name of the member's replicated website: one label of the team's domain.
				return value.matches("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?") ? null : "is not a valid website name.";
			default:
				return "cannot be checked (unknown type " + type + ").";
		}
	}

	/** Type 55: checks and stores the enrolment, and adds the enrolled person to the user's members. */
	JSONObject add(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject sent = msg.getJSONObject("Enroll");
		JSONObject enrolPackage = enrolPackage(sent.getString("SKU"));
		JSONObject type = type(sent.getString("SubType"), null);
		if (!enrolPackage.getString("Type").equals(type.getString("Type"))) {
			throw new StubServer.Refused("The package " + sent.getString("SKU") + " is not for " + type.getString("Name") + ".");
		}
		if (sent.optString("FirstName").trim().length() == 0 || sent.optString("LastName").trim().length() == 0) {
			throw new StubServer.Refused("The first and last name are required.");
		}
		if (problem("Email", sent.optString("Email")) != null) {
			throw new StubServer.Refused("The e-mail address is not valid.");
		}
		double price = Double.parseDouble(enrolPackage.optString("Price", "0").replace(",", ""));
		if (enrolPackage.optInt("CreditCardRequire") == 1 || price > 0) {
			checkCard(sent.optString("CreditCardNumber"), sent.optString("CreditCardExpirationDate"));
		}
		String phone = sent.optString("TelephoneCell", sent.optString("TelephoneOther"));
		JSONObject member = store.addMember(user, Store.copy(sent, "FirstName", "LastName", "Email")
				.put("Telephone", phone).put("Role", type.optInt("Role")).put("Interests", new JSONArray()).put("Notes", ""));
		store.enrolments.add(Store.copy(sent).put("UserId", Store.id(user))
				.put("MemberId", member.getInt("MemberId")).put("Date", Store.now()));
		store.addHistory(member, "Enrolled with " + enrolPackage.getString("Name"));
		return new JSONObject().put("Text", Store.name(member) + " is enrolled with the " + enrolPackage.getString("Name") + " package.");
	}

	/**
	 * Refuses a card number that fails the Luhn check, or an expiry that is not "MMYY". Charging the
	 * card, and so judging its expiry against today, is the payment service's, which this stand-in
	 * does not rebuild.
	 */
	private static void checkCard(String number, String expiry) {
		String digits = number.replaceAll("[ -]", "");
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int digit = digits.charAt(digits.length() - 1 - i) - '0';
			if (digit < 0 || digit > 9) {
				sum = 1;
				break;
			}
			sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
		}
		if (digits.length() < 12 || sum % 10 != 0) {
			throw new StubServer.Refused("The card number is not valid.");
		}
		if (!expiry.matches("(0[1-9]|1[0-2])\\d\\d")) {
			throw new StubServer.Refused("The card's expiry date is not valid.");
		}
	}
}
