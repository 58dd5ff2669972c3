/*
 * Registers a user from email, phone and name; the reply's auth key and card fields are parsed by
 * BaseAuthRequest.
 */
package com.bratetra.train.remote;

import android.content.Context;

public class SignupRequest extends BaseAuthRequest {

	private final static String TAG = "SearchTrains";

	public SignupRequest(Context context, String email, String phone, String name) {
		super(context, "user/signup?");
		addParameter("email", email);
		addParameter("phone", phone);
		addParameter("name", name);
	}

}
