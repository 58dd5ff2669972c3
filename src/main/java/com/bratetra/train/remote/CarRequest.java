/*
 * Requests one rail car by id within a session and wraps the whole checked JSON reply in a
 * CarResponse.
 */
package com.bratetra.train.remote;

import android.content.Context;

import com.bratetra.train.remote.response.CarResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CarRequest extends BaseJsonRequest<CarResponse> {

    private static final String TAG = "CarRequest";

    public CarRequest(Context context, int carId, String sessionId) {
        super(context, "rail/car.json?");
        addParameter("car_id", carId);
        addParameter("session_id", sessionId);
    }

    @Override
    public CarResponse parseJson(JSONObject json) throws JSONException {
        // The full reply object is passed on, not only its response member.
        return new CarResponse(json);
    }
}
