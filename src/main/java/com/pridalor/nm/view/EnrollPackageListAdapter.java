/*
 * Renders each JSONObject item as a row showing its Name and a dollar Price, with two detail
 * buttons that both lead to detailBtnCB. Each button carries its row position as a tag. On
 * touch-up, that tag is parsed back and the item at that position is read again. detailBtnCB
 * copies SKU, Price, CreditCardRequire and Name into enrollView.enrollee, then sends
 * EnrollDetailMessage with the SKU, so the enrollee fields are set before the message goes out.
 */
package com.pridalor.nm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.message.EnrollDetailMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollPackageListAdapter extends ArrayAdapter<JSONObject> {
	Context context;
	/**
	 * Holds the row most recently built by getView; every call overwrites it and then returns it.
	 */
	View    rowView;
	EnrollView enrollView = null;

	public EnrollPackageListAdapter(Context context, EnrollView enrollView) {
		super(context, R.layout.viewinvitationsendtemplatelistrow);
		this.context = context;
		this.enrollView = enrollView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			// A new row is inflated on every call and convertView is not reused. If the item is
			// null, this blank row is returned as is.
			rowView = inflater.inflate(R.layout.viewenrollpackagelistrow, parent, false);
			
			JSONObject messagePackage = (JSONObject)getItem(position);
			
			if (messagePackage != null) {
				String desc = "";
				String price = "";
				
				if (messagePackage.isNull("Name") == false) {
					desc = messagePackage.getString("Name");
				}
				
				// Commas are stripped before parsing, so "1,250.00" becomes 1250.0; a missing
				// Price counts as 0.0. Text that still fails to parse throws
				// NumberFormatException, which is caught below and leaves the row unfilled.
				Double priceDbl = messagePackage.isNull("Price") ? 0.0
						: Double.parseDouble(messagePackage.getString("Price").replaceAll(",", ""));
				
				// Price is shown only when it is present and non-zero, using the original text.
				// For example, "1,250.00" gives "$1,250.00", while "0.00" or a missing Price
				// leaves the field empty.
				if (messagePackage.isNull("Price") == false && priceDbl != 0) {
					price = "$" + messagePackage.getString("Price");
				}
				
				TextView tv = (TextView)rowView.findViewById(R.id.desc);
				tv.setText(desc);
				
				tv = (TextView)rowView.findViewById(R.id.price);
				tv.setText(price);
				
				final Button btn = (Button)rowView.findViewById(R.id.detailId);
				// The position is stored on the button so the touch-up handler can read back which
				// item was pressed.
				btn.setTag(position);
				
				btn.setOnTouchListener(new OnOneTouchListener() {
					@Override
					public boolean onOneTouchDown(View v, MotionEvent event) {
						btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
						return true;
					}
					
					@Override
			        public boolean onOneTouchUp(View v, MotionEvent event) {
						btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
						detailBtnCB(Integer.parseInt(v.getTag().toString()));
			    		return true;
			        }
				});
				
				// The larger button swaps the background of the small detail button, not its own,
				// and makes the same detailBtnCB call on release.
				final Button btn2 = (Button)rowView.findViewById(R.id.detailBigId);
				btn2.setTag(position);
				
				btn2.setOnTouchListener(new OnOneTouchListener() {
					@Override
					public boolean onOneTouchDown(View v, MotionEvent event) {
						btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
						return true;
					}
					
					@Override
			        public boolean onOneTouchUp(View v, MotionEvent event) {
						btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
						detailBtnCB(Integer.parseInt(v.getTag().toString()));
			    		return true;
			        }
				});
			}
        } catch (JSONException ex) {
        	
        } catch (NumberFormatException ex) {
        	
        }
        
        return rowView;
	}
	
	/**
	 * Does nothing when the item is null or has no SKU. A JSONException or NumberFormatException
	 * stops the copy partway: fields set before the failure stay on the enrollee, and no message
	 * is sent.
	 */
	void detailBtnCB(int position) {
		JSONObject messagePackage = (JSONObject)getItem(position);
		
		if (messagePackage != null) {
	        if (!messagePackage.isNull("SKU")){
	        	try {
					if (messagePackage.isNull("SKU") == false) {
						enrollView.enrollee.SKU = messagePackage.getString("SKU");
					}
					
					if (messagePackage.isNull("Price") == false) {
						// Commas are stripped before parsing, as in getView.
						enrollView.enrollee.price = (float)Double.parseDouble(messagePackage.getString("Price").replaceAll(",", ""));
					} else {
						enrollView.enrollee.price = 0;
					}
					
					if (messagePackage.isNull("CreditCardRequire") == false) {
						// Only the integer 1 means true; 0, 2 or any other number gives false. A
						// value that is not a number throws JSONException and stops the copy here.
						enrollView.enrollee.requireCreditCard = messagePackage.getInt("CreditCardRequire") == 1 ? true : false;
					} else {
						enrollView.enrollee.requireCreditCard = false;
					}
					
					if (messagePackage.isNull("Name") == false) {
						enrollView.enrollee.productName = messagePackage.getString("Name");
					} else {
						enrollView.enrollee.productName = "";
					}
					
					enrollView.enrollee.SKU = messagePackage.getString("SKU");
					
					EnrollDetailMessage.send(messagePackage.getString("SKU"));
	
	        	} catch (JSONException ex){
	        		
	        	} catch (NumberFormatException ex){
	        		
	        	}
			}
		}
	}
}
