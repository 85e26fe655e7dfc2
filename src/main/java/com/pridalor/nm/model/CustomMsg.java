/*
 * Holder for a text message plus an email subject and body.
 */
package com.pridalor.nm.model;

public class CustomMsg {
	
	public CustomMsg(){}
	
	public String textMsg;
	public String emailSubject;
	public String emailContent;
}
