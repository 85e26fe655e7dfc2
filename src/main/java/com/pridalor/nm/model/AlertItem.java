/*
 * Serializable alert record with public fields, plus static helpers that turn any Serializable
 * object into bytes and back using standard Java serialization.
 */
package com.pridalor.nm.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

public class AlertItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title;
	public String text;
	public String postUrl;
	public String thumbnailUrl;
	public Calendar createDate;
	public Calendar expireDate = null;
	public int alertId;
	public boolean moreAlertsItem = false;
	public boolean shareable = false;
	public Types.AlertStatusType status;

	public static byte[] serializeObject(Object o) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(o);
			// Closing flushes the object stream's buffer into bos; reading the bytes before this
			// could miss the end of the data.
			out.close();

			// Get the bytes of the serialized object
			return bos.toByteArray();
		} catch (IOException ex) {
		}

		// Null means the write failed, for instance because of a non-serializable field.
		return null;
	}

	public static Object deserializeObject(byte[] b) {
		try {
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(b));
			Object object = in.readObject();
			in.close();

			return object;
		} catch (ClassNotFoundException cnfe) {
		} catch (IOException ex) {
		}

		// Null covers both an unknown class and corrupt or truncated bytes.
		return null;
	}
}
