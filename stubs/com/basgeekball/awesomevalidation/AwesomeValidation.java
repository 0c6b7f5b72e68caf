// Stand-in for com.basgeekball.awesomevalidation.AwesomeValidation (library not served): checks
// each registered EditText against its regex; BASIC style puts the message on failing fields.
package com.basgeekball.awesomevalidation;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Each field must match its regex in full, and this stub offers only the BASIC style, unlike the
 * library, which has others.
 */
public class AwesomeValidation {

    private final ValidationStyle style;
    private final List<EditText> fields = new ArrayList<>();
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
        this.style = style;
    }

    public void addValidation(EditText editText, String regex, String errorMessage) {
        fields.add(editText);
        patterns.add(Pattern.compile(regex));
        messages.add(errorMessage);
    }

    public boolean validate() {
        boolean valid = true;
        for (int i = 0; i < fields.size(); i++) {
            EditText field = fields.get(i);
            boolean ok = patterns.get(i).matcher(field.getText().toString()).matches();
            if (style == ValidationStyle.BASIC) {
                field.setError(ok ? null : messages.get(i));
            }
            valid = valid && ok;
        }
        return valid;
    }
}
