// Stand-in for com.rilixtech.CountryCodePicker (library not served): a TextView showing "+" and a
// fixed country code (91); only the members the app calls.
package com.rilixtech;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    private String code = "91";
    private boolean hintEnabled = true;

    public CountryCodePicker(Context context) {
        super(context);
        showCode();
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        showCode();
    }

    private void showCode() {
        setText("+" + code);
    }

    // No phone-number field is registered with this stand-in, so the flag is only kept.
    public void enableHint(boolean enable) {
        hintEnabled = enable;
    }

    public String getFullNumberWithPlus() {
        return "+" + code;
    }
}
