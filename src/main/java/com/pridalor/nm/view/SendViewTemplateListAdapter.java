/*
 * Lists message templates for a SendView from JSON objects. An object with Category but no
 * TemplateId is drawn as a section header, and any other object is drawn as a selectable template
 * row. Choosing a template with its preview button or by tapping the row reads TemplateId, stores
 * it in the SendView's templateId and passes it to showTemplatePreviewView. Rows and buttons store
 * their list position as a tag, and the handlers fetch the item again with getItem at that
 * position when they fire.
 */
package com.pridalor.nm.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;

import org.json.JSONException;
import org.json.JSONObject;

public class SendViewTemplateListAdapter extends ArrayAdapter<JSONObject> {

	Context context;

	SendView memberSendView;

	public SendViewTemplateListAdapter(Context contextArg, SendView memberSendViewArg) {
		// Starts with an empty list, so templates and headers must be added through ArrayAdapter's
		// add methods in the order they should appear.
		super(contextArg, R.layout.viewinvitationsendtemplatelistrow);
		this.context = contextArg;
		this.memberSendView = memberSendViewArg;
	}

	@Override
	public boolean areAllItemsEnabled() {
	    return true;
	}

	View rowView;
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = null;

        JSONObject messageTemplate = getItem(position);
		if (messageTemplate != null) {
			// Entries with a category but no template id are section headers
			Boolean isCategory = false;
			if (messageTemplate.has("Category") && !messageTemplate.has("TemplateId")) {
				isCategory = true;
			}
			try {
				if (isCategory) {
	        		rowView = inflater.inflate(R.layout.viewinvitationsendtemplatecategorylistrow, parent, false);
					TextView tv = (TextView) rowView.findViewById(R.id.categoryName);
					// A header whose Category is JSON null keeps the layout's default text.
					if (!messageTemplate.isNull("Category")) {
						tv.setText(messageTemplate.getString("Category"));
					}
	        	}
	        	else {
	        		rowView = inflater.inflate(R.layout.viewinvitationsendtemplatelistrow, parent, false);
					rowView.setClickable(true);
					rowView.setFocusable(true);
					String title = "";
					// isNull is true for both a missing key and JSON null, so either case leaves
					// the title as an empty string.
					if (!messageTemplate.isNull("Title")) {
						title = messageTemplate.getString("Title");
					}			
					TextView tv = (TextView) rowView.findViewById(R.id.title);
					tv.setText(title);

					Button btn = (Button) rowView.findViewById(R.id.previewId);
					btn.setTextColor(Globals.currentActivity.getResources().getColor(R.color.btn_share_text));
					btn.setBackgroundResource(R.drawable.sendview_select_btn_bckg);
					
					// Stores the position rather than the JSONObject, so the touch-up handler
					// resolves the item through getItem when it fires.
					btn.setTag(new Integer(position));
					btn.setOnTouchListener(new OnOneTouchListener() {
						@Override
						public boolean onOneTouchDown(View view, MotionEvent event) {
							// Swaps in the pressed background on touch-down; touch-up restores it
							// before acting.
							btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
							return(true);
						}
						@Override
						public boolean onOneTouchUp(View view, MotionEvent event) {
							btn.setBackgroundResource(R.drawable.sendview_select_btn_bckg);
							JSONObject messageTemplate = SendViewTemplateListAdapter.this.getItem(((Integer) view.getTag()).intValue());
							// isNull rejects both a missing and a null TemplateId. A value that
							// getInt cannot convert throws, and the catch leaves templateId
							// unchanged.
							if ((messageTemplate != null) && (!messageTemplate.isNull("TemplateId"))) {
								try {
									SendViewTemplateListAdapter.this.memberSendView.templateId = messageTemplate.getInt("TemplateId");
									SendViewTemplateListAdapter.this.memberSendView.showTemplatePreviewView(SendViewTemplateListAdapter.this.memberSendView.templateId);
								}
								catch(JSONException ex) {
								}
							}
							return(true);
						}
					});

					rowView.setTag(new Integer(position));
					rowView.setOnClickListener(new OnOneClickListener() {
						@Override
						public void onOneClick(View view) {
							// The row turns light grey at once and the preview opens 100 ms later,
							// giving the highlight time to appear first.
							view.setBackgroundColor(context.getResources().getColor(R.color.ltGray));
							// The runnable keeps the clicked view so that run reads its position
							// tag when it executes.
							class MyRunnable implements Runnable {
								private View view;
								MyRunnable(View viewArg) {
									this.view = viewArg;
								}
								@Override
								public void run() {
									JSONObject messageTemplate = getItem(((Integer) view.getTag()).intValue());
									if ((messageTemplate != null) && (!messageTemplate.isNull("TemplateId"))) {
										try {
											memberSendView.templateId = messageTemplate.getInt("TemplateId");
											memberSendView.showTemplatePreviewView(memberSendView.templateId);
										}
										catch(JSONException ex) {
										}
									}
								}
							}
						    Handler handler = new Handler();
						    handler.postDelayed(new MyRunnable(view), 100);
						}
					});
	        	}
			}
			catch (JSONException e) {
			}
		}

        return(rowView);
	}

}
