/*
 * Member record extended with the radio button and check box bound to it, a checked flag that
 * starts false, and an attendance state that starts as NOTINVITED.
 */
package com.pridalor.nm.model;

import android.widget.CheckBox;
import android.widget.RadioButton;

public class MemberSendItem extends MemberItem {
	private static final long serialVersionUID = 1L;
	
	public RadioButton radioButton;
	public CheckBox checkBox;
	public Boolean checked = false;
	public Types.EventAttendingType attending = Types.EventAttendingType.NOTINVITED;

    public MemberSendItem() {
	}

    public MemberSendItem(MemberItem mi) {
        super(mi);
    }

}
