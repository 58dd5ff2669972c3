/*
 * Parses the XML reply to the user account calls into a ContentValues map. After the base class
 * has checked the result element, parseXml walks the remaining children of the response element.
 * It stores the auth_key text and hands a card element to readCard, which copies the email, phone,
 * name and password texts under the same key names. Any other element is skipped whole through
 * skip, so unknown tags do not break the walk.
 */
package com.bratetra.train.remote;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseAuthRequest extends BaseXmlRequest<ContentValues> {

	private final static String TAG = "BaseAuthRequest";

	public static final String EXTRA_MAIL = "email";
	public static final String EXTRA_AUTH_KEY = "auth_key";
	public static final String EXTRA_PHONE = "phone";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_PASSWORD = "password";

	public BaseAuthRequest(Context context, String uri) {
		super(context, uri);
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
			// auth_key is read with readText rather than readTagText, so the name of its closing
			// tag is not checked, and an empty element stores an empty string.
			if (name.equals(EXTRA_AUTH_KEY)) {
				result.put(EXTRA_AUTH_KEY, readText(parser));
			} else if (name.equals("card")) {
				readCard(parser, result);
			} else {
				skip(parser);
			}
		}
		return result;
	}
	
	public void readCard(XmlPullParser parser, ContentValues result) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, NAME_SPACE, "card");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String nodeName = parser.getName();
			if (nodeName.equals(EXTRA_MAIL)) {
				result.put(EXTRA_MAIL, readTagText(EXTRA_MAIL, parser));
			} else if (nodeName.equals(EXTRA_PHONE)) {
				result.put(EXTRA_PHONE, readTagText(EXTRA_PHONE, parser));
			} else if (nodeName.equals(EXTRA_NAME)) {
				result.put(EXTRA_NAME, readTagText(EXTRA_NAME, parser));
			} else if (nodeName.equals(EXTRA_PASSWORD)) {
				result.put(EXTRA_PASSWORD, readTagText(EXTRA_PASSWORD, parser));
			} else {
				skip(parser);
			}
		}
	}
}
