/*
 * Searches trains between two station codes on a date and turns the trains array of the reply into
 * a MatrixCursor. The optional time bounds and session id are sent only when non-empty. Columns
 * come from the keys of the first train, after an _id and a session_id column, and every train
 * fills each column by name.
 */
package com.bratetra.train.remote;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTrains extends BaseJsonRequest<Cursor> {

	private static final String TAG = "SearchTrains";

    public SearchTrains(Context context, long stationFrom, long stationTo, String dateTime, String timeFrom, String timeTo, String sessionId) {
        super(context, "rail/search.json?");
        addParameter("from", Long.toString(stationFrom));
        addParameter("to", Long.toString(stationTo));
        addParameter("date", dateTime);
        if(!TextUtils.isEmpty(timeFrom))
        addParameter("time_from", timeFrom);
        if(!TextUtils.isEmpty(timeTo))
        addParameter("time_to", timeTo);
        if(!TextUtils.isEmpty(sessionId))
        addParameter("session_id", sessionId);
    }

	@SuppressWarnings("resource")
	@Override
	public Cursor parseJson(JSONObject json) throws JSONException {
        MatrixCursor cursor = null ;
        JSONObject jsonResult = json.getJSONObject("response");
        JSONArray trainsJson = jsonResult.getJSONArray("trains");

        // With an empty trains array no cursor is built and null is returned.
        if (trainsJson.length() > 0) {
            // Two extra slots hold _id and session_id, so a first train with 6 keys gives 8
            // columns.
            String[] names = new String[trainsJson.getJSONObject(0).length() + 2];
            names[0] = BaseColumns._ID;
            names[1] = "session_id";
            Iterator<String> keys = trainsJson.getJSONObject(0).keys();
            int ii = 2;
            while (keys.hasNext()) {
                names[ii] = keys.next();
                ii++;
            }
            cursor = new MatrixCursor(names, names.length);
            for (int i = 0; i < trainsJson.length(); i++) {
                JSONObject trainJson = trainsJson.getJSONObject(i);
                MatrixCursor.RowBuilder newRow = cursor.newRow();
                for (String columnName : names) {
                    if (columnName.equals(BaseColumns._ID)) {
                        // Every row gets the same _id of -1, so _id does not tell rows apart.
                        newRow.add(-1);
                    } else if (columnName.equals("session_id")) {
                        // The session id comes from response.session.id and is the same on every
                        // row.
                        newRow.add(jsonResult.getJSONObject("session").getString("id"));
                    } else {
                        // get throws JSONException when a later train lacks a key the first one
                        // had, and parse reports this as AppException.
                        newRow.add(trainJson.get(columnName));
                    }
                }
            }
        }
		return cursor;
	}

    /**
     * Key names a caller can use as column names when reading the cursor, provided the first train
     * object carries them.
     */
    public static interface TrainsFiels {
        public static final String DEPARTURE_DATE = "departure_date";
        public static final String DEPARTURE_TIME = "departure_time";
        public static final String TRAVEL_TIME = "travel_time";
        public static final String NUMBER = "number";
        public static final String TRAIN_DEPARTURE_NAME = "train_departure_name";
        public static final String TRAIN_ARRIVAL_NAME = "train_arrival_name";
    }
}
