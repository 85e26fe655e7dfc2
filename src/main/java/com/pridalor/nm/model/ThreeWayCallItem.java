/*
 * One three-way call request: its id and status codes, the person's names and distributor id, the
 * helper status with its time, and two flags.
 */
package com.pridalor.nm.model;

import java.util.Calendar;

public class ThreeWayCallItem {
	public int requestId;
	public int requestStatus;
	public String requestStatusStr;
	public String firstName;
	public String lastName;
	public String distributorId;
	public Types.HelperStatusType status;
	public Calendar statusDateTime;
	public boolean waitingForCallResponse;
	public boolean deleteMe;
}
