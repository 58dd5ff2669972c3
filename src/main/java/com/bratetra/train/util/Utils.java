package com.bratetra.train.util;

import android.os.Build;

public class Utils {

    /**
     * The maker and the model, e.g. "Samsung GT-I9300"; the model alone when it already starts
     * with the maker's name.
     */
    public static String getDeviceName() {
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            return Build.MODEL;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
