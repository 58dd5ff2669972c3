/*
 * Parses a JSON reply describing one train into nested objects. The constructor unwraps
 * "response", then Train reads the route codes and names, timing and class fields, and builds one
 * Class per entry of "classes". Each Class carries a Seat summary and a list of Car entries, and
 * each Car has its own Seat counts, so seat totals exist at both class and car level. Missing
 * strings become empty and missing numbers 0, while a missing object or array comes through as
 * null.
 */
package com.bratetra.train.remote.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainResponse extends BaseResponse {
    public Session session;
    public Train train;

    public TrainResponse(JSONObject json) {
        // As in CarResponse, "response", "session" and "train" must be present, since each nested
        // constructor calls methods on its argument.
        json = json.optJSONObject("response");
        session = new Session(json.optJSONObject("session"));
        train = new Train(json.optJSONObject("train"));
    }

    public static class Train {
        public String number;
        public String train_departure_code;
        public String train_arrival_code;
        public String train_departure_name;
        public String train_arrival_name;
        public String passenger_departure_code;
        public String passenger_arrival_code;
        public String passenger_departure_name;
        public String passenger_arrival_name;
        public int travel_time;
        public String departure_time;
        public String departure_date;
        public int arrival_timezone;
        public int departure_timezone;
        public String train_class;
        public int train_speed;
        /**
         * Holds Train.Class, the nested type declared below, which shadows java.lang.Class inside
         * Train.
         */
        public List<Class> classes = new ArrayList<Class>();

        public Train(JSONObject json) {
            number = json.optString("number");
            train_departure_code = json.optString("train_departure_code");
            train_arrival_code = json.optString("train_arrival_code");
            train_departure_name = json.optString("train_departure_name");
            train_arrival_name = json.optString("train_arrival_name");
            passenger_departure_code = json.optString("passenger_departure_code");
            passenger_arrival_code = json.optString("passenger_arrival_code");
            passenger_departure_name = json.optString("passenger_departure_name");
            passenger_arrival_name = json.optString("passenger_arrival_name");
            // The explicit default of 0 gives the same result as plain optInt, so any absent
            // numeric field reads as 0.
            travel_time = json.optInt("travel_time", 0);
            departure_time = json.optString("departure_time");
            departure_date = json.optString("departure_date");
            arrival_timezone = json.optInt("arrival_timezone", 0);
            departure_timezone = json.optInt("departure_timezone", 0);
            train_class = json.optString("train_class");
            train_speed = json.optInt("train_speed", 0);

            // The "classes" array is required, because a missing one makes optJSONArray return
            // null before length() is called; entries keep their JSON order.
            JSONArray jsonClasses = json.optJSONArray("classes");
            for (int i = 0; i < jsonClasses.length(); i++) {
                classes.add(new Class(jsonClasses.optJSONObject(i)));
            }
        }

        public static class Class {
            public String name;
            public String subclass;
            public String cost;
            public Seat seats;
            /**
             * Car here is Train.Car, with a per-car id, number and seat counts, and is not
             * CarResponse.Car.
             */
            public List<Car> cars = new ArrayList<Car>();

            public Class(JSONObject json) {
                name = json.optString("name");
                subclass = json.optString("subclass");
                cost = json.optString("cost");
                // The same Seat type holds the class totals here and each car's own counts in Car.
                seats = new Seat(json.optJSONObject("seats"));

                JSONArray jsonCars = json.optJSONArray("cars");
                for (int i = 0; i < jsonCars.length(); i++) {
                    cars.add(new Car(jsonCars.optJSONObject(i)));
                }
            }
        }

        public static class Seat {
            /**
             * Seat counts by position; a missing key reads as 0.
             */
            public int all;
            public int lower;
            public int upper;
            public int side_lower;
            public int side_upper;

            public Seat(JSONObject json) {
                all = json.optInt("all");
                lower = json.optInt("lower");
                upper = json.optInt("upper");
                side_lower = json.optInt("side_lower");
                side_upper = json.optInt("side_upper");
            }
        }

        public static class Car {
            public int id;
            public int number;
            public Seat seats;

            public Car(JSONObject json) {
                id = json.optInt("id");
                number = json.optInt("number");
                seats = new Seat(json.optJSONObject("seats"));
            }
        }
    }
}
