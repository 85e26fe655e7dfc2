/*
 * Builds list rows for three-way-call helpers from the owning view's filteredThreeWayCallList,
 * which also backs the ArrayAdapter and is read by position in getView. Each row shows name,
 * distributor id, status and date, and non-PENDING items get a button that toggles a call request
 * by changing flags on the item itself. Those flags, waitingForCallResponse and requestStatus,
 * choose the extra message lines and the button label when notifyDataSetChanged redraws the list.
 * Layouts, strings and the font come from Globals.currentActivity, which must be set before the
 * adapter is built.
 */
package com.pridalor.nm.view;

import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.HelperRequestCancelMessage;
import com.pridalor.nm.model.message.HelperRequestMessage;
import com.pridalor.nm.util.Lib;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ThreeWayCallListAdapter extends ArrayAdapter<ThreeWayCallItem> {
	int displayWidth;
	/**
	 * Loaded from assets once per adapter when it is built, which needs Globals.currentActivity
	 * already set.
	 */
	Typeface font = Typeface.createFromAsset(Globals.currentActivity.getAssets(), Globals.currentActivity.getString(R.string.DefaultFont));
	ThreeWayCallListView threeWayCallListView;
	SimpleDateFormat mdyFormat;
	
	public ThreeWayCallListAdapter(ThreeWayCallListView threeWayCallListViewArg)
	{
		super(Globals.currentActivity, R.layout.listrowalert, threeWayCallListViewArg.filteredThreeWayCallList);
		Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
		this.displayWidth = Lib.getWidth(display);
		threeWayCallListView = (ThreeWayCallListView) threeWayCallListViewArg;
		// The whole locale string is compared, so only exactly en_US gets month-first; both
		// formats use Locale.US so the AM/PM marker stays in English, and hh gives 12-hour time.
		if (Locale.getDefault().toString().equals(Locale.US.toString())) {
			mdyFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm a", Locale.US);
		} else {
			mdyFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RelativeLayout.LayoutParams params;
		ProgressBar progressBar;
		Button btnVisible, btnTouch;
		ImageView iv;
		TextView nameTV, distributorIdTV, statusTV, dateTV;
		RelativeLayout rowRL;
		LayoutInflater inflater = Globals.currentActivity.getLayoutInflater(); 

		View row = null;
		try {
			// A fresh row is inflated on each call instead of reusing convertView, so the spacer
			// view added below never builds up on recycled rows.
			row = inflater.inflate(R.layout.threewaycalllistrow, parent, false);
			final ThreeWayCallItem threeWayCallItem = threeWayCallListView.filteredThreeWayCallList.get(position);
			if (threeWayCallItem != null) {
				// While a request is open, two message lines are shown, indented 40dp;
				// requestStatus 0 means the call is still being tried and adds a spinner, any
				// other value shows the success text and the server's status string.
				if (threeWayCallItem.waitingForCallResponse) {
					TextView tv1 = (TextView) row.findViewById(R.id.threeWayCallListMsg1TV);
					TextView tv2 = (TextView) row.findViewById(R.id.threeWayCallListMsg2TV);

					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.BELOW, R.id.extraSpaceV);
					params.setMargins(Lib.converDpToPixel(threeWayCallListView.getActivity(), 40), 0, 0, 0);
					tv1.setLayoutParams(params);

					tv1.setVisibility(View.VISIBLE);
					tv2.setVisibility(View.VISIBLE);

					if (threeWayCallItem.requestStatus == 0) {
						tv1.setText(threeWayCallListView.getString(R.string.HELPER_CALL_ATTEMPT_PART1) + " " + threeWayCallItem.firstName + " " + threeWayCallItem.lastName);
						tv2.setText(threeWayCallListView.getString(R.string.HELPER_CALL_ATTEMPT_PART2));

						progressBar = (ProgressBar) row.findViewById(R.id.threeWayCallListMsgPB);
						progressBar.setVisibility(View.VISIBLE);

						params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.BELOW, R.id.extraSpaceV);
						params.setMargins(Lib.converDpToPixel(threeWayCallListView.getActivity(), 12), Lib.converDpToPixel(threeWayCallListView.getActivity(), 10), 0, 0);
						progressBar.setLayoutParams(params);
					} else {
						tv1.setText(threeWayCallListView.getString(R.string.HELPER_CALL_SUCCESS_MSG) + " " + threeWayCallItem.firstName + " " + threeWayCallItem.lastName);
						tv2.setText(threeWayCallItem.requestStatusStr);
					}

					// A 5dp spacer under the second message line gives room before the rest of the
					// row.
					View v = new View(threeWayCallListView.getActivity());
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Lib.converDpToPixel(threeWayCallListView.getActivity(), 5));
					params.addRule(RelativeLayout.BELOW, R.id.threeWayCallListMsg2TV);
					v.setLayoutParams(params);
					rowRL = (RelativeLayout) row.findViewById(R.id.threeWayCallListRowRL);
					rowRL.addView(v);
				}

				iv = (ImageView)row.findViewById(R.id.threeWayCallListIconIV);
				nameTV = (TextView)row.findViewById(R.id.threeWayCallListNameTV);
				distributorIdTV = (TextView)row.findViewById(R.id.threeWayCallListDistributorIdTV);
				statusTV = (TextView)row.findViewById(R.id.threeWayCallListStatusTV);
				dateTV = (TextView)row.findViewById(R.id.threeWayCallListDateTV);

				// Only ACCEPTED items get the green icon; every other status shows the pending
				// icon.
				if (threeWayCallItem.status == Types.HelperStatusType.ACCEPTED) {
					iv.setImageResource(R.drawable.listicongreen);
				} else {
					iv.setImageResource(R.drawable.listiconpending);
				}
				
				// name
				nameTV.setTypeface(font);
				nameTV.setText(threeWayCallItem.firstName + " " + threeWayCallItem.lastName);

				// distributor ID
				distributorIdTV.setTypeface(font);
				distributorIdTV.setText(String.valueOf(threeWayCallItem.distributorId));
				
				// status
				statusTV.setTypeface(font);
				statusTV.setText(threeWayCallItem.status.toString());
				
				// date
				dateTV.setTypeface(font);
				dateTV.setText(threeWayCallListView.getString(R.string.ADDED_LBL) + " " + mdyFormat.format(threeWayCallItem.statusDateTime.getTime()));

				btnVisible = (Button)row.findViewById(R.id.requestBtn);
				btnTouch = (Button)row.findViewById(R.id.requestTouchBtn);

				// PENDING items get no button; the rest get the toggle, and their date is hidden.
				if (threeWayCallItem.status != Types.HelperStatusType.PENDING) {
					btnTouch.setOnClickListener(new OnOneClickListener() {
						@Override
						public void onOneClick(View v)
						{
							// The same button toggles between starting and cancelling (or clearing
							// an answered request). Cancelling tells the server, whose next status
							// reply then ends the polling.
							if (!threeWayCallItem.waitingForCallResponse) {
								Globals.currentActivity.analyticLog("3WAY request");
								HelperRequestMessage.send(threeWayCallItem);
								// The flags are set after sending so the redraw from
								// notifyDataSetChanged shows the cancel label and the spinner.
								threeWayCallItem.waitingForCallResponse = true;
								threeWayCallItem.requestStatus = 0;
							} else {
								Globals.currentActivity.analyticLog("3WAY cancel");
								// A cancel goes to the server only while no answer has come
								// (status 0); an answered request is only cleared on the device.
								// Both branches reset requestStatus so the next request starts in
								// the attempt state.
								if (threeWayCallItem.requestStatus == 0)
									HelperRequestCancelMessage.send(threeWayCallItem);
								threeWayCallItem.waitingForCallResponse = false;
								threeWayCallItem.requestStatus = 0;
							}
							notifyDataSetChanged();
						}
					});

					// The label follows the flags: waiting with status 0 shows cancel, waiting
					// with any other status shows clear, and not waiting shows request.
					if (threeWayCallItem.waitingForCallResponse) {
						if (threeWayCallItem.requestStatus == 0) {
							btnVisible.setText(R.string.HELPER_CANCEL_CALL_LBL);
						} else {
							btnVisible.setText(R.string.HELPER_CLEAR_CALL_LBL);
						}
					} else {
						btnVisible.setText(R.string.HELPER_REQUEST_CALL_LBL);
					}
					dateTV.setVisibility(View.INVISIBLE);
				} else {
					btnTouch.setVisibility(View.INVISIBLE);
					btnVisible.setVisibility(View.INVISIBLE);
				}
				params = (RelativeLayout.LayoutParams)btnVisible.getLayoutParams();
				// The button is sized to its text plus 20dp of padding; this runs even when the
				// button is hidden.
				params.width = Lib.getTextWidth(btnVisible) + Lib.converDpToPixel(threeWayCallListView.getActivity(), 20);
				btnVisible.setLayoutParams(params);
			}
		}
		catch (Throwable e) {
			// On failure the error is logged and the partly filled row, or null if inflation
			// failed, is returned.
			Log.e("ThreeWayCallListAdapter", "getView failed at position " + position, e);
		}

		return row;
	}

}
