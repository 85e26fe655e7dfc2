/*
 * Builds the member rows of a SendView: checkbox rows for event sends and radio rows for every
 * other type. Selections are stored on the MemberSendItem objects through their checked flag. Each
 * control carries its item as its tag, so handlers recover the item from the clicked view. Tapping
 * the radio button, or the name or role label in member and video sends, marks that member and
 * advances the SendView, then 250 ms later removes the member list from the top panel. In event
 * sends, checkboxes only toggle checked.
 */
package com.pridalor.nm.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.Types;

public class SendViewMemberListAdapter extends ArrayAdapter<MemberSendItem> {

	Context context;

	SendView memberSendView;

	public SendViewMemberListAdapter(Context contextArg, SendView memberSendViewArg) {
		// Starts with an empty list, so items must be added through ArrayAdapter's add methods.
		// getView inflates its own layout per send type.
		super(contextArg, R.layout.viewsendmemberlistrow_radio);
		this.context = contextArg;
		this.memberSendView = memberSendViewArg;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;

        // Each layout contains only one kind of selector, which is why the radio and checkbox
        // lookups below are null-checked.
        if (this.memberSendView.sendType == Types.SendType.EVENT) {
        	rowView = inflater.inflate(R.layout.viewsendmemberlistrow_checkbox, parent, false);
        }
        else {
        	rowView = inflater.inflate(R.layout.viewsendmemberlistrow_radio, parent, false);
        }

        MemberSendItem memberSendItem = getItem(position);

        RadioButton rb = (RadioButton) rowView.findViewById(R.id.radio0);
        if (rb != null) {
            rb.setTag(memberSendItem);
            rb.setOnClickListener(new OnOneClickListener() {
            	@Override
            	public void onOneClick(View v) {
            		radioBtnClicked(v);
            	}
            });
        }

        CheckBox cb = (CheckBox) rowView.findViewById(R.id.checkbox0);
        if (cb != null) {

        	// The state is restored from the item before the listener is attached, so this
        	// setChecked call does not fire checkBoxCheckChanged.
        	if (memberSendItem.checked) {
        		cb.setChecked(true);
        	}
        	else {
        		cb.setChecked(false);
        	}

        	cb.setTag(memberSendItem);

        	cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	    @Override
        	    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        	    	checkBoxCheckChanged(btn, isChecked);
            	}
            });

        	// In event sends, members whose attending state is anything but NOTINVITED get an
        	// invisible checkbox that still keeps its space. Only uninvited members can be ticked.
        	if ((this.memberSendView.sendType == Types.SendType.EVENT) && (memberSendItem.attending != Types.EventAttendingType.NOTINVITED)) {
        		cb.setVisibility(View.INVISIBLE);
        	}
        	else {
        		cb.setVisibility(View.VISIBLE);
        	}
        }

        TextView tv = (TextView) rowView.findViewById(R.id.textviewTop);
        tv.setText(memberSendItem.firstName + " " + memberSendItem.lastName);
        tv.setTag(memberSendItem);
        tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The name label acts as a selection target only in member and video sends; in
                // event sends tapping it does nothing.
                if ((memberSendView.sendType == Types.SendType.MEMBER) || (memberSendView.sendType == Types.SendType.VIDEO)) {
					radioBtnClicked(v);
				}
			}
        });

        TextView tv1 = (TextView) rowView.findViewById(R.id.textviewBottom);
        // The stored role integer is mapped through RoleType.of and shown via that enum's
        // toString.
        tv1.setText(Types.RoleType.of(memberSendItem.role).toString());
        tv1.setTag(memberSendItem);
        tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if ((memberSendView.sendType == Types.SendType.MEMBER) || (memberSendView.sendType == Types.SendType.VIDEO)) {
					radioBtnClicked(v);
				}
			}
        });

        String str = "";
        TextView tv2 = (TextView) rowView.findViewById(R.id.textviewBottomRight);
        if (tv2 != null) {
        	tv2.setTextColor(Color.BLACK);
        	// Attendance text appears only in event sends, drawn in red for NOTINVITED and black
        	// otherwise. Every other send type shows an empty string.
        	if (this.memberSendView.sendType == Types.SendType.EVENT) {
        		str = memberSendItem.attending.toString();
        		if (memberSendItem.attending == Types.EventAttendingType.NOTINVITED) {
        			tv2.setTextColor(Color.RED);
        		}
        	}
        	tv2.setText(str);
        }

        return(rowView);
	}

	/**
	 * Selects the member whose item is tagged on the clicked view. A member send then moves on to
	 * showSendByView, and other types call sendCB directly.
	 */
	void radioBtnClicked(View v) {
		MemberSendItem memberSendItem = (MemberSendItem) v.getTag();
		memberSendItem.checked = true;
        if (this.memberSendView.sendType == Types.SendType.MEMBER) {
        	this.memberSendView.showSendByView();
        }
        else {
        	this.memberSendView.sendCB();
        }
        // The Handler posts to the thread that handled the click. After 250 ms it removes
        // memberListView from viewsendTopRL and sets that panel's height to 0, and requestLayout
        // applies the new height.
        Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	RelativeLayout rl = (RelativeLayout) SendViewMemberListAdapter.this.memberSendView.parentView.findViewById(com.pridalor.nm.R.id.viewsendTopRL);
		    	rl.removeView(SendViewMemberListAdapter.this.memberSendView.memberListView);
		    	rl.getLayoutParams().height = 0;
				rl.requestLayout();
		    }
    	}, 250);
	}

	/**
	 * Mirrors the checkbox state onto the tagged item, so unticking clears checked again.
	 */
	void checkBoxCheckChanged(CompoundButton btn, boolean isChecked) {
		MemberSendItem memberSendItem = (MemberSendItem) btn.getTag();
		memberSendItem.checked = isChecked;
	}

}
