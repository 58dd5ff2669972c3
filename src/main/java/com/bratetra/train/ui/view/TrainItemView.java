/*
 * Renders one train in a list: number, stations, departure and arrival dates and times, trip
 * duration, and one bold line per coach class with its seat count. Data comes either from a Train
 * entry through setTrain or from a database row through bindCursor. Both clear the class lines
 * first, so a reused view shows only the current train. getTrainDescription reads the displayed
 * texts back into one line, so it reflects whichever bind ran last.
 */
package com.bratetra.train.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetra.train.R;
import com.bratetra.train.entry.CoachType;
import com.bratetra.train.entry.Train;
import com.bratetra.train.util.DateTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainItemView extends LinearLayout {

	/**
	 * These formats are shared by all instances and built with the default locale, so weekday
	 * names follow the device language.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"EEE, dd.MM.yyyy");
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"HH:mm");

	private Context mContext;

	private TextView mTrainNumberView;
	private TextView mTrainFromView;
	private TextView mTrainToView;

	private TextView mDateStartView;
	private TextView mDateFinishView;

	private TextView mTimeStartView;
	private TextView mTimeFinishView;

	private TextView mDurationView;

	private LinearLayout mTrainPlacesContainer;

	public TrainItemView(Context context) {
		super(context);

		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.list_item_train, this,
				true);

		mTrainNumberView = (TextView) findViewById(R.id.train_number);
		mTrainFromView = (TextView) findViewById(R.id.train_from);
		mTrainToView = (TextView) findViewById(R.id.train_to);

		mDateStartView = (TextView) findViewById(R.id.train_start_date);
		mDateFinishView = (TextView) findViewById(R.id.train_finish_date);

		mTimeStartView = (TextView) findViewById(R.id.train_time_start);
		mTimeFinishView = (TextView) findViewById(R.id.train_time_finish);

		mDurationView = (TextView) findViewById(R.id.duration);

		mTrainPlacesContainer = (LinearLayout) findViewById(R.id.train_places);
	}

	/**
	 * Sets only the number, the stations and the class lines; dates, times and duration keep what
	 * an earlier bind wrote. Each class line is tagged with its CoachType and reads as letter,
	 * dash, places count.
	 */
	public void setTrain(Train train) {

		mTrainNumberView.setText(train.number);
		mTrainFromView.setText(train.fromStation.name);
		mTrainToView.setText(train.toStation.name);

		if (mTrainPlacesContainer.getChildCount() > 0) {
			mTrainPlacesContainer.removeAllViews();
		}

		for (CoachType coachType : train.cars) {
			TextView tw = new TextView(mContext);
			tw.setGravity(Gravity.CENTER);
			tw.setTextSize(16.0f);
			tw.setTypeface(Typeface.DEFAULT_BOLD);
			tw.setTag(coachType);
			tw.setText(coachType.letter + " - " + coachType.places);

			mTrainPlacesContainer.addView(tw, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Each column is looked up with getColumnIndexOrThrow, so a missing column throws
	 * IllegalArgumentException, except classes, which is caught below.
	 */
	public void bindCursor(Cursor cursor) {

		mTrainNumberView.setText(cursor.getString(cursor
				.getColumnIndexOrThrow("number")));

		mTrainFromView.setText(cursor.getString(cursor
				.getColumnIndexOrThrow("train_departure_name")));
		mTrainToView.setText(cursor.getString(cursor
				.getColumnIndexOrThrow("train_arrival_name")));

		Calendar calendar = Calendar.getInstance();
		// The date and time columns are joined with a space to fit the dd-MM-yyyy HH:mm pattern.
		Date dateDeparture = DateTools.parse("dd-MM-yyyy HH:mm",
				cursor.getString(cursor.getColumnIndexOrThrow("departure_date")) + " "
						+ cursor.getString(cursor.getColumnIndexOrThrow("departure_time")));
		calendar.setTime(dateDeparture);

		// travel time is stored in minutes
		calendar.add(Calendar.MINUTE, cursor.getInt(cursor
				.getColumnIndexOrThrow("travel_time")));
		// Arrival is departure plus travel time. A 22:40 start with 150 minutes gives 01:10, and
		// the finish date rolls over to the next day.
		Date dateArrival = calendar.getTime();

		mDateStartView.setText(DATE_FORMAT.format(dateDeparture));
		mTimeStartView.setText(TIME_FORMAT.format(dateDeparture));

		mDateFinishView.setText(DATE_FORMAT.format(dateArrival));
		mTimeFinishView.setText(TIME_FORMAT.format(dateArrival));

		long millisDuration = dateArrival.getTime() - dateDeparture.getTime();

		// Whole hours come first, then the leftover minutes padded to two digits, so 150 minutes
		// gives "2:30". Hours do not wrap at 24, so 1500 minutes gives "25:00".
		int hours = (int) (millisDuration / DateUtils.HOUR_IN_MILLIS);
		int minutes = (int) ((millisDuration - (hours * DateUtils.HOUR_IN_MILLIS))
				/ DateUtils.MINUTE_IN_MILLIS);
		mDurationView.setText(hours + ":" + String.format("%02d", minutes));

		if (mTrainPlacesContainer.getChildCount() > 0) {
			mTrainPlacesContainer.removeAllViews();
		}

		JSONArray classesJson = null;

		try {
			classesJson = new JSONArray(cursor.getString(cursor
					.getColumnIndexOrThrow("classes")));
		} catch (IllegalArgumentException e) {
			classesJson = null;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (classesJson != null && classesJson.length() > 0) {
			for (int i = 0; i < classesJson.length(); i++) {
				JSONObject classJson = classesJson.optJSONObject(i);

				JSONObject seatsJson = classJson.optJSONObject("seats");

				TextView tw = new TextView(mContext);
				tw.setGravity(Gravity.CENTER);
				tw.setTextSize(16.0f);
				tw.setTypeface(Typeface.DEFAULT_BOLD);
				tw.setText(getClassName(classJson) + " - " + seatsJson.optInt("all"));

				mTrainPlacesContainer.addView(tw, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Builds a short label for one class object. optString gives "" when name is absent, and
	 * valueOf then throws, as it does for any name outside Classes.
	 */
	public String getClassName(JSONObject classJson) {
		String name = "";
		switch (Classes.valueOf(classJson.optString("name"))) {
		case first:
			name = getResources().getString(R.string.classes_first_short);
			break;
		case second:
			name = getResources().getString(R.string.classes_second_short);
			break;
		case third:
			name = getResources().getString(R.string.classes_third_short);
			break;
		case reserved:
			name = getResources().getString(R.string.classes_reserved_short);
			break;
		case non_reserved:
			name = getResources().getString(
					R.string.classes_non_reserved_short);
			break;
		case comfortable:
			name = getResources().getString(R.string.classes_comfortable_short);
			break;
		}

		// A nonzero subclass is appended with no space, so subclass 2 adds "2" to the short label.
		// A missing subclass or 0 adds nothing.
		int subclass = classJson.optInt("subclass", 0);
		if (subclass != 0) {
			name = name + subclass;
		}

		return name;
	}

	/**
	 * Joins the displayed texts as number, from-to, start/finish date, then the class lines in
	 * parentheses separated by commas, e.g. "(A - 10, B - 5)". With no class lines it ends in
	 * "()".
	 */
	public String getTrainDescription() {
		StringBuilder trainText = new StringBuilder();

		trainText.append(mTrainNumberView.getText()).append(", ")
				.append(mTrainFromView.getText()).append("-")
				.append(mTrainToView.getText()).append(", ")
				.append(mDateStartView.getText()).append("/")
				.append(mDateFinishView.getText()).append(" (");

		int childCount = mTrainPlacesContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mTrainPlacesContainer.getChildAt(i);
			if (child instanceof TextView) {
				trainText.append(((TextView) child).getText());
			}

			if (i != childCount - 1) {
				trainText.append(", ");
			}
		}

		trainText.append(")");

		return trainText.toString();
	}

	/**
	 * Constant names must equal the incoming class names exactly, case included.
	 */
	public enum Classes {
		first, second, third, reserved, non_reserved, comfortable
	}
}
