/*
 * Creates an empty ArrayList with its element type inferred.
 */
package com.bratetra.train.util;

import java.util.ArrayList;

public class Lists {

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }
}
