/*
 * Builds a GET URL from the server address, a subclass's uri and the parameters added to it, then
 * reads the whole response body as UTF-8 text and hands it to the subclass's parse. All parameters
 * must be added before execute, since the URL is read once when the connection opens. Network
 * failures are logged and give a null result, while parse may throw AppException for errors the
 * server reports.
 */
package com.bratetra.train.remote;

import android.content.Context;

import com.bratetra.train.R;
import com.bratetra.train.err.AppException;
import com.bratetra.train.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * One GET request: the server's base address (R.string.server_url), then the subclass's uri, which
 * ends in "?", then its parameters, URL-encoded and joined with "&".
 */
public abstract class BaseRequest<Result> {

    private static final String TAG = "BaseRequest";

    private final StringBuilder mUrl;

    /**
     * False until the first parameter, which follows the uri's own "?" with no "&"; e.g. uri "x?"
     * with ("a", "b c") then ("n", 5) gives "x?a=b+c&n=5".
     */
    private boolean mHasParameters;

    public BaseRequest(Context context, String uri) {
        mUrl = new StringBuilder(context.getString(R.string.server_url)).append(uri);
    }

    /**
     * A null value is sent empty.
     */
    public void addParameter(String name, String value) {
        try {
            if (mHasParameters) {
                mUrl.append('&');
            }
            mUrl.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            mHasParameters = true;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addParameter(String name, int value) {
        addParameter(name, Integer.toString(value));
    }

    /**
     * Returns null when the server can't be reached.
     */
    public Result execute() throws AppException {
        String response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl.toString())
                    .openConnection();
            try {
                // HttpURLConnection throws IOException here for an HTTP error status, so such
                // replies also end in a null result.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1;) {
                    body.write(buffer, 0, read);
                }
                response = body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            AppLog.error(TAG, e);
            return null;
        }
        return parse(response);
    }

    public abstract Result parse(String response) throws AppException;

    public abstract void checkException(String response) throws AppException, JSONException;
}
