/*
 * Turns a contact map into a Type 64 request and sends it. Each outer entry is one contact whose
 * inner map holds phone numbers under "Phone" and e-mail addresses under "Email"; contacts with
 * neither are skipped, and the outer key is not sent. The list sits under Message, then Contacts,
 * then ContactList.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//######################################################################################
// This is a public class for contact json messages creation.
//
public class ContactsToDistributorsMessage {

    /**
     * A null contactsArg throws NullPointerException at entrySet, which the JSONException catch
     * does not handle.
     */
    public static JSONObject create(HashMap<String, HashMap<String, ArrayList<String>>> contactsArg) {
		JSONObject msg = new JSONObject();
		JSONObject msgWrapper;
		JSONObject msgItems;
		JSONObject subMsgItems;
		
		try {
			msgWrapper = new JSONObject();
			JSONObject idMsg = new MessageWrapper().create();
			msgWrapper.put("Id", idMsg);
			
			msgItems = new JSONObject();
			msgItems.put("Type", 64);
			
			// add contacts array
			subMsgItems = new JSONObject();
			JSONArray contactList = new JSONArray();
			// HashMap iteration order is unspecified, so the order of ContactList may differ from
			// the order in which contacts were added.
			for (Map.Entry<String, HashMap<String, ArrayList<String>>> entry : contactsArg.entrySet()) {
				  String key = entry.getKey();
				  HashMap<String, ArrayList<String>> value = entry.getValue();
				  
				  ArrayList<String> phones = value.get("Phone");
				  ArrayList<String> eMails = value.get("Email");

				  // A contact is kept only if it has at least one phone or e-mail. For example,
				  // Phone [] with no Email key drops it, while Phone ["a"] with Email [] gives
				  // {"Phone":["a"]} with no Email key.
				  if( ( phones != null && phones.size() > 0 ) || ( eMails != null && eMails.size() > 0 ) ) {
					  JSONObject contact = new JSONObject();

					  if( phones != null && phones.size() > 0 ) {
						  JSONArray phonesJSON = new JSONArray();
						  for( String phone : phones )
							  phonesJSON.put(phone);
						  contact.put("Phone", phonesJSON);
					  }
					  
					  if( eMails != null && eMails.size() > 0 ) {
						  JSONArray eMailsJSON = new JSONArray();
						  for( String eMail : eMails )
							  eMailsJSON.put(eMail);
						  contact.put("Email", eMailsJSON);
					  }
					  
					  contactList.put(contact);
				  }
			}

			// An empty ContactList is still sent when no contact qualifies.
			subMsgItems.put("ContactList", contactList);
			msgItems.put("Contacts", subMsgItems);

			// add MessageItems
			msgWrapper.put("Message", msgItems);
			
			msg.put("pridaLorApi", msgWrapper);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return msg;
    }
	
   // Send message
    public static void send(HashMap<String, HashMap<String, ArrayList<String>>> contactsArg) {
		JSONObject msg = create(contactsArg);
		// The task code 64 matches the Type in the body.
		new SendMessageTask(Globals.currentActivity, 64, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
