/*
 * Parses text with a given SimpleDateFormat pattern, e.g. "dd-MM-yyyy".
 */
package com.bratetra.train.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTools {

    /**
     * Returns null for null or unparsable text.
     */
    public static Date parse(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            // The format is lenient by default and uses the default locale.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
