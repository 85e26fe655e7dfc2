/*
 * Exposes send, handle, cancel and display entry points whose bodies are empty, so any call
 * returns at once with no effect.
 */
package com.pridalor.nm.model.message;

import android.content.Context;

import com.pridalor.nm.model.Types;

import org.json.JSONObject;

/**
 * Special offer messages; all operations are currently no-ops.
 */
public class SpecialOfferMessage {

	public static void send() {
	}
	
	public static void handle(Context _context, JSONObject resultObj) {
	}
	
	public static void cancel() {
	}

	public static void handleSpecialOfferMessageDisplay(Types.SpecialOfferType _iconType) {
	}
}
