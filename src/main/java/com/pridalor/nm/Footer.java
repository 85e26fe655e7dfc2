/*
 * Builds a bottom bar from XML attributes: one button, labelled from the first attribute or
 * "MENU", optionally invisible, and shorter in main-menu mode, wrapped in a LinearLayout with
 * fixed margins.
 */
package com.pridalor.nm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pridalor.nm.util.Lib;

public class Footer extends RelativeLayout {

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stays null when the label attribute is absent, which selects the default text.
        String buttonLabel = null;
        boolean buttonHide = false;
        boolean mainMenu = false;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Footer);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i)
        {
            int attr = a.getIndex(i);

            switch(attr)
            {
                case 0:
                    buttonLabel = a.getString(attr);
                    break;
                case 1:
                    buttonHide = a.getBoolean(attr, false);
                    break;
                case 2:
                    mainMenu = a.getBoolean(attr, false);
                    break;
            }
        }
        a.recycle();

        setBackgroundColor(getResources().getColor(R.color.mainViewBottomToolbar));

        // Main-menu mode halves the button height from 30 dp to 15 dp, converted to pixels for the
        // current density.
        int buttonHeight = Lib.convertDpToPixel(context, 30f);
        if (mainMenu) {
            buttonHeight = Lib.convertDpToPixel(context, 15f);
        }

        CustomButton btn = new CustomButton(context);
        // Overrides the shape background and the text colour that CustomButton's code-only
        // constructor set.
        btn.setBackgroundResource(R.drawable.custombuttonselectorsecondcolor);
        btn.setTextColor(Color.BLACK);
        // A fixed id lets other code find the footer button with findViewById(Integer.MAX_VALUE).
        btn.setId(Integer.MAX_VALUE);
        btn.setPadding(Lib.convertDpToPixel(context, 5f), 0, Lib.convertDpToPixel(context, 5f), 0);

        if (buttonLabel == null) {
            btn.setText("MENU");
        } else {
            btn.setText(buttonLabel);
        }

        if (buttonHide) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout keeps its size.
            btn.setVisibility(View.INVISIBLE);
        }

        LinearLayout btnLayout = new LinearLayout(context);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, // Width of button
                Lib.convertDpToPixel(context, 30f)); // Height of button
        // The 30 dp height passed to the constructor is replaced here, so only buttonHeight takes
        // effect.
        btnLayoutParams.height = buttonHeight;
        btnLayoutParams.setMargins(
                Lib.convertDpToPixel(context, 5f),
                Lib.convertDpToPixel(context, 4f),
                Lib.convertDpToPixel(context, 5f),
                Lib.convertDpToPixel(context, 4f));
        btnLayout.addView(btn, btnLayoutParams);

        addView(btnLayout);
    }
}
