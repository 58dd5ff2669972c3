/*
 * Requests one train by number between two stations on a date and wraps the whole checked JSON
 * reply in a TrainResponse.
 */
package com.bratetra.train.remote;

import android.content.Context;
import android.text.TextUtils;

import com.bratetra.train.remote.response.TrainResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainRequest extends BaseJsonRequest<TrainResponse> {

	private static final String TAG = "TrainRequest";

	public TrainRequest(Context context, String train_number,
			String from, String to, String date, String session_id) {
		super(context, "rail/train.json?");
		addParameter("train_number", train_number);
		addParameter("from", from);
		addParameter("to", to);
		addParameter("date", date);
		// A null or empty session id leaves the session_id parameter out entirely.
		if (!TextUtils.isEmpty(session_id)) {
			addParameter("session_id", session_id);
		}
	}

	@Override
	public TrainResponse parseJson(JSONObject json) throws JSONException {
		return new TrainResponse(json);
	}
}
