/*
 * Adds a lang parameter to every request built on it, read from the stored system preference when
 * the request is constructed.
 */
package com.bratetra.train.remote;

import android.content.Context;

import com.bratetra.train.pref.PreferencesProvider;

public abstract class BaseLocalizedRequest<Result> extends BaseRequest<Result> {

    public static enum RequestLang {
        ru, en, uk
    }

    public BaseLocalizedRequest(Context context, String uri) {
		super(context, uri);
		addParameter("lang", PreferencesProvider.System.getLang(context));
	}
}
