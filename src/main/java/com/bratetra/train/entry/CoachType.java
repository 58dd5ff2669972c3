/*
 * Plain holder for a coach's letter and its number of places.
 */
package com.bratetra.train.entry;

public class CoachType {
    public char letter;
    public int places;
}
