/*
 * Sets a new password from a restoration key. It reports under EXTRA_CHANGED whether the changed
 * attribute of the reply's password element is true.
 */
package com.bratetra.train.remote;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RestorationKeyRequest extends BaseXmlRequest<ContentValues> {

	private final static String TAG = "RemindRequest";

	public static final String EXTRA_MAIL = "email";
	public static final String EXTRA_CHANGED = "changed";
	public static final String EXTRA_EXPIRATION = "expiration";

	public RestorationKeyRequest(Context context, String restorationKey, String password) {
		super(context, "user/restore?");
		addParameter("restoration_key", restorationKey);
		addParameter("password", password);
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
				// A missing attribute, or any value other than true in any case, gives false;
				// other elements are skipped whole.
				result.put(EXTRA_CHANGED, Boolean.parseBoolean(parser.getAttributeValue(null, EXTRA_CHANGED)));
			} else {
				skip(parser);
			}
		}
		return result;
	}
}
