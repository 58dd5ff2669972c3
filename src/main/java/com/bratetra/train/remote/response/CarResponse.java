/*
 * Turns a JSON reply for one train car into objects. The constructor unwraps "response", then
 * builds the session and a Car. Car reads its class info and builds one Coupe per key of "seats",
 * and each Coupe maps seat numbers to seat-type codes from SeatTypes.
 */
package com.bratetra.train.remote.response;

import android.util.SparseIntArray;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

public class CarResponse extends BaseResponse {
    public Session session;
    public Car car;

    public CarResponse(JSONObject json) {
        // The "response", "session" and "car" objects must all be present, because optJSONObject
        // returns null for a missing key and each constructor calls methods on the object it gets.
        json = json.optJSONObject("response");
        session = new Session(json.optJSONObject("session"));
        car = new Car(json.optJSONObject("car"));
    }

    public static class Car {

        /**
         * Each booked code is the matching free code plus 10, e.g. FREE_TOP_SEAT 1 and
         * BOOKED_TOP_SEAT 11.
         */
        public static interface SeatTypes {
            static final int FREE_TOP_SEAT = 1;
            static final int FREE_BOTTOM_SEAT = 2;
            static final int FREE_TOP_SIDE_SEAT = 3;
            static final int FREE_BOTTOM_SIDE_SEAT = 4;
            static final int FREE_MIDDLE_SEAT = 5;
            static final int BOOKED_TOP_SEAT = 11;
            static final int BOOKED_BOTTOM_SEAT = 12;
            static final int BOOKED_TOP_SIDE_SEAT = 13;
            static final int BOOKED_BOTTOM_SIDE_SEAT = 14;
            static final int BOOKED_MIDDLE_SEAT = 15;
        }

        public static class Class {
            public String name;
            public boolean nutrition;
            public boolean not_firm_car;

            public Class(JSONObject json) {
                name = json.optString("name");
                // Only a value of 1 counts as true; 0, 2 or a missing key give false.
                nutrition = json.optInt("nutrition", 0) == 1;
                not_firm_car = json.optInt("not_firm_car", 0) == 1;
            }
        }

        public static class Coupe {
            public int number;
            public SparseIntArray seats = new SparseIntArray();

            public Coupe(int coupe, JSONObject json) {
                number = coupe;
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys are seat numbers and must parse as integers, or parseInt throws
                    // NumberFormatException; a value that is not a number is stored as 0.
                    seats.put(Integer.parseInt(key), json.optInt(key));
                }

            }
        }

        public String number;
        public Class class_;
        public int subclass;
        /**
         * The TreeMap orders coupes by numeric number, so keys "10" and "2" iterate as 2 then 10.
         */
        public TreeMap<Integer, Coupe> coupes = new TreeMap<Integer, Coupe>();

        public Car(JSONObject json) {
            number = json.optString("number");
            class_ = new Class(json.optJSONObject("class"));
            subclass = json.optInt("subclass");

            JSONObject seats = json.optJSONObject("seats");
            Iterator<String> keys = seats.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int coupe = Integer.parseInt(key);
                coupes.put(coupe, new Coupe(coupe, seats.optJSONObject(key)));
            }

        }
    }
}
