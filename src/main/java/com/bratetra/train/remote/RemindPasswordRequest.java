/*
 * Asks for a password reminder for an email address, passing the from value along. From the reply
 * it copies the email and expiration attributes of the reminder element.
 */
package com.bratetra.train.remote;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemindPasswordRequest extends BaseXmlRequest<ContentValues> {

	private final static String TAG = "RemindRequest";

	public static final String EXTRA_MAIL = "email";
	public static final String EXTRA_EXPIRATION = "expiration";

	public RemindPasswordRequest(Context context, String email, String from) {
		super(context, "user/remind?");
		addParameter("email", email);
		addParameter("from", from);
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
			if (name.equals("reminder")) {
				// A missing attribute puts a null value under its key rather than leaving the key
				// out; elements other than reminder are skipped whole.
				result.put(EXTRA_MAIL, parser.getAttributeValue(null, EXTRA_MAIL));
				result.put(EXTRA_EXPIRATION, parser.getAttributeValue(null, EXTRA_EXPIRATION));
			} else {
				skip(parser);
			}
		}
		return result;
	}
}
