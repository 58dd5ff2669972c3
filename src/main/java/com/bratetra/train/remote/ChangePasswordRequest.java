/*
 * Sends the current and new password together with the stored auth key. Whether the change was
 * made is read from the changed attribute of a password element and stored under EXTRA_CHANGED.
 */
package com.bratetra.train.remote;

import android.content.ContentValues;
import android.content.Context;

import com.bratetra.train.pref.PreferencesProvider;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChangePasswordRequest extends BaseXmlRequest<ContentValues> {

	private final static String TAG = "RemindRequest";

	public static final String EXTRA_CHANGED = "changed";

	public ChangePasswordRequest(Context context, String password, String newPassword) {
		super(context, "user/password?");
		// The auth key is read from the stored user preferences at construction rather than passed
		// in.
		addParameter("auth_key", PreferencesProvider.User.getAuthKey(context));
		addParameter("password", password);
		addParameter("new_password", newPassword);

	}

	@Override
	public ContentValues parseXml(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ContentValues result = new ContentValues();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("password")) {
				// Boolean.parseBoolean yields false for a missing attribute or any value other
				// than true, ignoring case.
				result.put(EXTRA_CHANGED, Boolean.parseBoolean(parser.getAttributeValue(null, EXTRA_CHANGED)));
			} else {
				skip(parser);
			}
		}
		return result;
	}
}
