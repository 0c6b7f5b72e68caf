// Stand-in for com.basgeekball.awesomevalidation.ValidationStyle (library not served).
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
