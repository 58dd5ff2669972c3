/*
 * Plain holder for a train: its number, end stations and coaches.
 */
package com.bratetra.train.entry;

import java.util.ArrayList;
import java.util.List;

public class Train {
    public String number;
    public Station fromStation;
    public Station toStation;
    public List<CoachType> cars = new ArrayList<CoachType>();
}
