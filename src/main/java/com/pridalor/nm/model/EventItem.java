/*
 * Serializable event record whose transient location is carried by hand. serializeObject writes
 * the given object and then this instance's latitude and longitude. deserializeObject reads them
 * back into this instance's location and returns the decoded object. The two calls must be used as
 * a pair, since the doubles follow the object in the stream.
 */
package com.pridalor.nm.model;

import android.location.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class EventItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int eventId;
	public Types.EventType type;
	public Types.EventAudienceType audience;
	public Types.EventGlobalType globalType;
	public Types.EventPublicType publicType;
	public String title;
	public Calendar date;
	public String description;
	public String category;
	public String street;
	public String city;
	public String state;
	public String zipCode;
	public String country;
	public boolean owner;
	public boolean reminder;
	public boolean attending;
	public int numberOfInvitees;
	public int numberOfAttendees;
	public boolean headerRow;
	public boolean isSelected;
	public String createdByFirstName;
	public String createdByLastName;
	public String telephone;
	/**
	 * Excluded from default serialization; only the helper methods below save it.
	 */
	public transient Location location = null;

	/**
	 * Returns the first event with a matching id, or null if there is none; eventList must not be
	 * null.
	 */
	public static EventItem getEventItemById(List<EventItem> eventList,
			int eventId) {
		for (EventItem item : eventList) {
			if (item.eventId == eventId)
				return item;
		}
		return null;
	}

	public byte[] serializeObject(Object o) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(o);
			// The transient location is written after the object as latitude/longitude
			if (location != null) {
				out.writeDouble(location.getLatitude());
				out.writeDouble(location.getLongitude());
			} else {
				// A null location is written as 0, 0, so it reads back as a location at 0, 0
				// rather than as null.
				out.writeDouble(0);
				out.writeDouble(0);
			}
			out.close();

			// Get the bytes of the serialized object
			return bos.toByteArray();
		} catch (IOException ex) {
		}

		return null;
	}

	public Object deserializeObject(byte[] b) {
		try {
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(b));
			Object object = in.readObject();
			// The location is set on this object, not on the returned one, and it has an empty
			// provider name.
			location = new Location("");
			location.setLatitude(in.readDouble());
			location.setLongitude(in.readDouble());
			in.close();
			return object;
		} catch (ClassNotFoundException cnfe) {
		} catch (IOException ex) {
		}

		return null;
	}
}
