/*
 * Holds the parts shared by parsed server replies: a Session that reads the "id" string, a Result
 * of code, description and execution time, and the car classes.
 */
package com.bratetra.train.remote.response;

import org.json.JSONObject;

public class BaseResponse {
    public static class Session {
        public String id;

        public Session(JSONObject json) {
            id = json.optString("id");
        }
    }

    public static class Result {
        public int code;
        public String description;
        public String execution_time;
    }

    public Result result;

    public enum CarClass {
        first, second, third, reserved, non_reserved, comfortable
    }
}
