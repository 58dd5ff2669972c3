/*
 * Turns a JSON reply into a result: parse checks the response.result status object and only then
 * hands the whole object to the subclass's parseJson. JSON errors from either step are rethrown as
 * AppException.
 */
package com.bratetra.train.remote;

import android.content.Context;

import com.bratetra.train.err.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonRequest<Result> extends BaseRequest<Result> {

	public BaseJsonRequest(Context context, String uri) {
		super(context, uri);
	}

	@Override
	public Result parse(String response) throws AppException {
		try {
			JSONObject object = new JSONObject(response);
			checkException(response);
			return parseJson(object);
		} catch (JSONException e) {
			throw new AppException("Unable to parse response", e);
		}
	}
	
	@Override
	public void checkException(String response) throws AppException, JSONException {
		JSONObject object = new JSONObject(response)
				.getJSONObject("response")
				.getJSONObject("result");
		// A missing code counts as -1, so a reply without a status code fails just like an error
		// code; only 0 passes.
		int code = object.optInt("code", -1);
		if (code != 0) throw new AppException(code, object.getString("description"));		
	}

	public abstract Result parseJson(JSONObject json) throws JSONException;
}
