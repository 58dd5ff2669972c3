/*
 * Signs in with email and password; the reply's auth key and card fields are parsed by
 * BaseAuthRequest.
 */
package com.bratetra.train.remote;

import android.content.Context;

public class SigninRequest extends BaseAuthRequest {

	private static final String TAG = "SigninRequest";

	public SigninRequest(Context context, String email, String password) {
		super(context, "user/signin?");
		addParameter("email", email);
		addParameter("password", password);
	}

}
