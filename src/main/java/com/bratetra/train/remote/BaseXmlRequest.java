/*
 * Common XML parsing for requests. parse expects a response root whose first child is an empty
 * result element with a numeric code, and throws AppException when that code is not 0. It then
 * lets the subclass's parseXml read the following siblings, using skip, readText, readTagText and
 * readTagBoolean to step the pull parser over elements. Parser and I/O errors are logged and give
 * a null result, while AppException reaches the caller.
 */
package com.bratetra.train.remote;

import android.content.Context;
import android.util.Xml;

import com.bratetra.train.err.AppException;
import com.bratetra.train.util.AppLog;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseXmlRequest<Result> extends BaseRequest<Result> {

	private static final String TAG = "BaseXmlRequest";
	/**
	 * With namespace processing switched off, a null namespace in require matches an element by
	 * its name alone.
	 */
	public static final String NAME_SPACE = null;

	public BaseXmlRequest(Context context, String uri) {
		super(context, uri);
	}

	public abstract Result parseXml(XmlPullParser parser)
			throws XmlPullParserException, IOException;

	@Override
	public Result parse(String response) throws AppException {
		Reader reader = new StringReader(response);
		XmlPullParser parser = Xml.newPullParser();
		Result result = null;
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(reader);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, NAME_SPACE, "response");
			parser.nextTag();		
			checkXmlException(parser);
			result = parseXml(parser); // Каждый конкретный экземпляр обрабатывает только свой xml
		} catch (XmlPullParserException e) {
			AppLog.error(TAG, e);
		} catch (IOException e) {
			AppLog.error(TAG, e);
		}
		return result;
	}

	private void checkXmlException(XmlPullParser parser) throws IOException, XmlPullParserException, AppException {
		parser.require(XmlPullParser.START_TAG, NAME_SPACE, "result");
		String code = parser.getAttributeValue(null, "code");
		String description = parser.getAttributeValue(null, "description");
		String execution_time = parser.getAttributeValue(null, "execution_time");
		int resultCode;
		try {
			// A missing code attribute gives null here, which parseInt also rejects with
			// NumberFormatException, so it is reported as an AppException.
			resultCode = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			throw new AppException(e.getMessage(), e);
		}
		if (resultCode != 0) throw new AppException(resultCode, description);		
		// The result element must have no child elements; the parser is left on its end tag, so
		// the first next() in parseXml moves to the following sibling.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, NAME_SPACE, "result");
	}

	@Override
	public void checkException(String response) throws AppException, JSONException {
		JSONObject object = new JSONObject(response)
				.getJSONObject("response")
				.getJSONObject("result");
		int code = object.optInt("code", -1);
		if (code != 0) throw new AppException(code, object.getString("description"));		
	}
	
	public void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts nesting from the current start tag; for <a><b/></a> depth goes 1, 2, 1, 0 and the
		// loop stops on the end tag of a.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	public String readTagText(String tag, XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NAME_SPACE, tag);
		String summary = readText(parser);
		parser.require(XmlPullParser.END_TAG, NAME_SPACE, tag);
		return summary;
	}

	public Boolean readTagBoolean(String tag, XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NAME_SPACE, tag);
		Boolean summary = Boolean.parseBoolean(readText(parser));
		parser.require(XmlPullParser.END_TAG, NAME_SPACE, tag);
		return summary;
	}

	public String readText(XmlPullParser parser) throws IOException,
	XmlPullParserException {
		String result = "";
		// For an empty element the next event is already its end tag, so the parser stays there
		// and an empty string is returned; after text, nextTag moves onto the end tag that
		// readTagText then requires.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

}
