package com.pridalor.nm.view;

import android.app.Activity;
import android.os.Bundle;

import com.pridalor.nm.R;

/**
 * Activity that only shows the error layout.
 */
public class ErrorView extends Activity  {
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.errorview);
    }
}
