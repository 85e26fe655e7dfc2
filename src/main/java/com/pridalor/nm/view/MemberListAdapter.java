/*
 * Supplies rows for the member view's filtered member list. Each call inflates a new memberlistrow
 * layout and fills it with the icon, role label, full name and history text of the MemberItem at
 * that position. The constructor loads the typeface, records the display width and picks a date
 * pattern from the default locale.
 */
package com.pridalor.nm.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.Lib;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MemberListAdapter extends ArrayAdapter<MemberItem> {
	
	Typeface font;
	SimpleDateFormat mdyFormat;	
	
	MemberListView memberListView;
	int displayWidth;	
	
	public MemberListAdapter(MemberListView memberListViewArg) {
    	super(Globals.currentActivity, R.layout.listrowalert, memberListViewArg.filteredMemberList);
    	font = Typeface.createFromAsset(Globals.currentActivity.getAssets(), Globals.currentActivity.getString(R.string.DefaultFont));       	
		
    	Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay(); 
    	displayWidth = Lib.getWidth(display);   	
    	memberListView = memberListViewArg;
				
		// Only a default locale whose string equals that of Locale.US gets month-first order;
		// every other locale gets day-first, and both patterns use Locale.US symbols.
		if (Locale.getDefault().toString().equals(Locale.US.toString())) {	           
       		mdyFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
		}
		else {      	    	    
			mdyFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		}		    		
    }
    	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call; convertView is not reused.
		LayoutInflater inflater = Globals.currentActivity.getLayoutInflater();    	
    	View rowView = null; 
    	
    	try {	
	    	rowView = inflater.inflate(R.layout.memberlistrow, parent, false);  
	    	MemberItem memberItem = memberListView.filteredMemberList.get(position);
	
	    	TextView nameTV = (TextView) rowView.findViewById(R.id.memberListNameTV); 
	    	ImageView memberListIconIV = (ImageView) rowView.findViewById(R.id.memberListIconIV); 
	    	TextView roleTV = (TextView) rowView.findViewById(R.id.memberListRoleTV); 
	    	TextView interestTV = (TextView) rowView.findViewById(R.id.memberListInterestTV); 
	    	TextView videoViewedTV = (TextView) rowView.findViewById(R.id.videoViewedTV); 
	    	
	    	// Role is compared with the numeric values of the RoleType constants; any value other
	    	// than PROSPECT or CUSTOMER falls through to the distributor icon and label.
	    	if ( memberItem.role == Types.RoleType.PROSPECT.getValue() ) {
	    		memberListIconIV.setImageResource( R.drawable.member_prospect ); 
	    		roleTV.setText( memberListView.getString(R.string.MEMBER_PROSPECT_LBL) );
	    	}
	    	else {
	    		if ( memberItem.role == Types.RoleType.CUSTOMER.getValue() ) {
		    		memberListIconIV.setImageResource( R.drawable.member_customer ); 
		    		roleTV.setText( memberListView.getString(R.string.CUSTOMER2_LBL) );
	    		}
	    		else {  // distributor role
		    		memberListIconIV.setImageResource( R.drawable.member_rep ); 
		    		roleTV.setText( memberListView.getString(R.string.DISTRIBUTOR_LBL) );		    		
	    		}
	    	}
	    	
	    	nameTV.setTypeface(font);	    	
	    	// First and last name joined by a single space.
	    	nameTV.setText( memberItem.firstName + " " + memberItem.lastName );
	
	    	videoViewedTV.setTypeface(font); 
	    	videoViewedTV.setText( memberItem.memberHistoryText );	    	
	    	interestTV.setTypeface(font);	    	
	    	interestTV.setTextColor(Color.BLACK);
	    			
		} catch (Throwable th) { }
    	
		// Errors in the try are ignored, so the result is null if inflation failed, or else a
		// partly filled row.
		return rowView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Reports that no row is disabled, so the list treats every position as selectable and
		// clickable.
		return true;
	}    
       	
}
