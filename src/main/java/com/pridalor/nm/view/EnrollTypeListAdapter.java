/*
 * Shows each JSONObject item's Name in a row with a select button. Tapping the button passes the
 * item to enrollView.selectRow and then opens the package list, sliding in from the right.
 */
package com.pridalor.nm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Types;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollTypeListAdapter extends ArrayAdapter<JSONObject> {
	Context context;
	View    rowView;
	EnrollView enrollView = null;

	public EnrollTypeListAdapter(Context context, EnrollView enrollView) {
		super(context, R.layout.viewinvitationsendtemplatelistrow);
		this.context = context;
		this.enrollView = enrollView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on each call. A missing Name or a JSONException leaves the label
		// empty, and the row is still returned.
		rowView = inflater.inflate(R.layout.viewenrolltypelistrow, parent, false);
		
		final JSONObject messagePackage = (JSONObject)getItem(position);
		
		if (messagePackage != null) {
			try {
				String desc = "";
				
				if (messagePackage.isNull("Name") == false) {
					desc = messagePackage.getString("Name");
				}

				TextView  tv = (TextView)rowView.findViewById(R.id.type);
				tv.setText(desc);				
	        } catch (JSONException ex) {
	        	
	        }
		}
		
		// The listener captures this row's item. It is wired even when the item is null, in which
		// case selectRow receives null.
		Button btnSelect = (Button)rowView.findViewById(R.id.detailId);
		
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
	        	enrollView.selectRow(messagePackage);
	        	enrollView.showEnrollPackageListView(Types.AnimationDirectionType.IN_FROM_RIGHT);
	        }
	    });
        
        return rowView;
	}
}
