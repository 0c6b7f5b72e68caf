// Stand-in for com.mukesh.OtpView (library not served): a plain EditText; the app uses only
// EditText members.
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {

    public OtpView(Context context) {
        super(context);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
