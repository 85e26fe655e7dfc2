/*
 * Picks a button's background from its XML attributes: the attribute constructor chooses between
 * two selector drawables, while the code-only constructor always uses a fixed shape drawable.
 */
package com.pridalor.nm;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        setBackgroundResource(R.drawable.custombuttonshapemainpurple);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults to the main colour when neither styleable attribute is set.
        boolean mainColor = true;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i)
        {
            int attr = a.getIndex(i);

            switch(attr)
            {
                case 0:
                    mainColor = a.getBoolean(attr, false);
                    break;
                // The mere presence of the second attribute forces the secondary colour, whatever
                // its value; when both attributes are set, whichever is read last wins.
                case 1:
                    mainColor = false;
                    break;
            }
        }
        a.recycle();

        // Both branches set the same text colour, so only the background differs.
        if (mainColor) {
            setBackgroundResource(R.drawable.custombuttonselectormainpurple);
            setTextColor(getResources().getColor(R.color.appDefaultColorButtonTextColor));
        } else {
            setBackgroundResource(R.drawable.custombuttonselectorsecondcolor);
            setTextColor(getResources().getColor(R.color.appDefaultColorButtonTextColor));
        }
    }
}
