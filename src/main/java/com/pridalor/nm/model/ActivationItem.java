/*
 * Public holder for one form field: its name, prompt, selected index, required and email flags,
 * and EditText, Spinner and button-list fields that start null.
 */
package com.pridalor.nm.model;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

public class ActivationItem {
	public String name = null;
	public EditText et = null;
	public Spinner sp = null;
	public List<Button> radioBtns = null;
	public boolean isEmail = false;
	public boolean required = false;
	public String prompt;
	public int selectedIndex;
}
