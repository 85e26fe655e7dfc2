/*
 * Adapts the result-tracking entries owned by a ResultTrackingListView into rows that show each
 * entry's creation date and its weight with the view's unit abbreviation. getView reads entries
 * from the view's resultTrackingList field by position rather than through the adapter. The unit
 * string comes from the view's mWeightAbbrUnitStringId at draw time.
 */
package com.pridalor.nm.view;

import android.graphics.Typeface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.ResultTrackingItem;
import com.pridalor.nm.util.Lib;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ResultTrackingListAdapter extends ArrayAdapter<com.pridalor.nm.model.ResultTrackingItem> {

	int displayWidth;

	ResultTrackingListView resultTrackingListView;

	Typeface font;

	SimpleDateFormat dateFormat;

	public ResultTrackingListAdapter(ResultTrackingListView resultTrackingListViewArg) {
		super(Globals.currentActivity, R.layout.listrowresulttracking, resultTrackingListViewArg.resultTrackingList);
		Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
	    this.displayWidth = Lib.getWidth(display);
	    this.resultTrackingListView = resultTrackingListViewArg;
	    this.font = Typeface.createFromAsset(Globals.currentActivity.getAssets(), "HelveticaNeue-CondensedBold.otf");
	    // Uses the full month name, two-digit day and four-digit year, formatted with Locale.US so
	    // month names are English whatever the device language.
	    this.dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, and convertView is not used.
		View row = Globals.currentActivity.getLayoutInflater().inflate(R.layout.listrowresulttracking, parent, false);

		ResultTrackingItem resultTrackingItem = this.resultTrackingListView.resultTrackingList.get(position);
		// A null entry leaves the row with its layout's default text.
		if (resultTrackingItem != null) {

			TextView line1TV = (TextView) row.findViewById(R.id.resultTrackingListLine1TV);
			TextView line2TV = (TextView) row.findViewById(R.id.resultTrackingListLine2TV);

			line1TV.setTypeface(this.font, Typeface.NORMAL);
			line1TV.setTextSize(16.0f);
			line1TV.setText(this.dateFormat.format(resultTrackingItem.createDate.getTime()));

			line2TV.setTypeface(this.font, Typeface.NORMAL);
			line2TV.setTextSize(14.0f);

			// Builds "<WEIGHT_LBL>: <weight> <unit>". For example, a weight of 72.5 with a unit
			// string "kg" gives the label text followed by ": 72.5 kg".
			line2TV.setText(Globals.currentActivity.getString(R.string.WEIGHT_LBL) + ": " + resultTrackingItem.weight + " " +
	 	 			 	    Globals.currentActivity.getString(this.resultTrackingListView.mWeightAbbrUnitStringId));
		}

		return(row);
	}
}
