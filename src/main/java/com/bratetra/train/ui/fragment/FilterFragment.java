/*
 * Builds the search form: two AutoCompleteTextViews suggest stations by asking the server as the
 * user types, a tap on a suggestion records that Station, and a date view opens a picker. On
 * search, both picks are checked against the fields' current text and, if both hold, their codes
 * and the formatted date go to the activity as a Uri with scheme train and authority search, whose
 * query names are the PARAM_ constants. The activity must implement OnTrainRequestListener and
 * calls the fade animations itself.
 */
package com.bratetra.train.ui.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.TextView;

import com.bratetra.train.R;
import com.bratetra.train.entry.Station;
import com.bratetra.train.err.AppException;
import com.bratetra.train.pref.PreferencesProvider;
import com.bratetra.train.remote.GetStations;
import com.bratetra.train.ui.base.BaseFragment;
import com.bratetra.train.util.AppLog;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The search form: From and To stations, picked from the stations that match what is typed, and a
 * date. The activity that holds it gets the search, and the wish to close the form, through
 * OnTrainRequestListener.
 */
public class FilterFragment extends BaseFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    private static final String TAG = "FilterFragment";

    /**
     * Query names that ScheduleListFragment reads back from the request Uri.
     */
    public static final String PARAM_FROM = "from";
    public static final String PARAM_TO = "to";
    public static final String PARAM_DATE = "date";
    /**
     * Two-digit day and month and a four-digit year, joined by hyphens; used both for display and
     * in the request.
     */
    public static final String DATE_FORMAT = "dd-MM-yyyy";

    private static final int ANIMATION_DURATION = 500;

    public interface OnTrainRequestListener {
        void onRequest(Uri trainsRequest);

        void onHideSearch();
    }

    /**
     * Index 0 is From and 1 is To in both arrays; a slot stays null until a suggestion is tapped.
     */
    private final AutoCompleteTextView[] mStationFields = new AutoCompleteTextView[2];
    private final Station[] mPickedStations = new Station[2];

    private TextView mDateView;
    /**
     * Starts at the current day and time; only the date part is shown or sent.
     */
    private final Calendar mDate = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filter, container, false);
        setupStationField(root, 0, R.id.station_from);
        setupStationField(root, 1, R.id.station_to);
        mDateView = (TextView) root.findViewById(R.id.date);
        mDateView.setOnClickListener(this);
        mDateView.setText(formatDate());
        root.findViewById(R.id.search).setOnClickListener(this);
        root.findViewById(R.id.hide_search).setOnClickListener(this);
        return root;
    }

    private void setupStationField(View root, final int index, int id) {
        final AutoCompleteTextView field = (AutoCompleteTextView) root.findViewById(id);
        // Each field gets its own adapter, so the two suggestion lists don't share results.
        field.setAdapter(new StationsAdapter(getActivity()));
        field.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The adapter's item is taken, not the text, so the station's code is kept for the
                // request.
                mPickedStations[index] = (Station) field.getAdapter().getItem(position);
            }
        });
        mStationFields[index] = field;
    }

    /**
     * The station picked in the field; null, with the field's error set, when none was picked or
     * the text was changed after the pick.
     */
    private Station getPickedStation(int index) {
        Station station = mPickedStations[index];
        // The field shows Station.toString, which is the name, so text equal to the name means the
        // pick still stands; the comparison is case-sensitive.
        if (station == null || !station.name.equals(mStationFields[index].getText().toString())) {
            mStationFields[index].setError(getString(R.string.filter_pick_station));
            return null;
        }
        return station;
    }

    private String formatDate() {
        return new SimpleDateFormat(DATE_FORMAT).format(mDate.getTime());
    }

    @Override
    public void onClick(View v) {
        // The activity is cast on every click, so one that doesn't implement the listener fails
        // even on the date field.
        OnTrainRequestListener listener = (OnTrainRequestListener) getActivity();
        switch (v.getId()) {
            case R.id.date:
                // Calendar months count from 0, as DatePickerDialog expects, so the values pass
                // through unchanged.
                new DatePickerDialog(getActivity(), this, mDate.get(Calendar.YEAR),
                        mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.search:
                // Both fields are checked before the test, so each missing pick shows its own
                // error on the same tap.
                Station from = getPickedStation(0);
                Station to = getPickedStation(1);
                if (from != null && to != null) {
                    // With station codes 1 and 2 the Uri carries from=1, to=2 and the chosen date
                    // in DATE_FORMAT.
                    listener.onRequest(new Uri.Builder().scheme("train").authority("search")
                            .appendQueryParameter(PARAM_FROM, Long.toString(from.code))
                            .appendQueryParameter(PARAM_TO, Long.toString(to.code))
                            .appendQueryParameter(PARAM_DATE, formatDate())
                            .build());
                }
                break;
            case R.id.hide_search:
                listener.onHideSearch();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month arrives 0-based, matching Calendar; the time of day in mDate is kept.
        mDate.set(year, month, day);
        mDateView.setText(formatDate());
    }

    public void playShowAnimation() {
        ObjectAnimator.ofFloat(getView(), "alpha", 0, 1).setDuration(ANIMATION_DURATION).start();
    }

    public void playHideAnimation() {
        // Only alpha goes to 0; the view's visibility is left as it is.
        ObjectAnimator.ofFloat(getView(), "alpha", 1, 0).setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Suggests the stations whose names match the typed text. The filter runs on its own thread,
     * so it asks the server directly.
     */
    private static class StationsAdapter extends ArrayAdapter<Station> {

        StationsAdapter(Context context) {
            // Each dropdown row shows the Station's toString, its name.
            super(context, android.R.layout.simple_dropdown_item_1line);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (constraint == null) {
                        return results;
                    }
                    try {
                        List<Station> stations = new GetStations(getContext(),
                                constraint.toString(),
                                PreferencesProvider.System.getLang(getContext())).execute();
                        if (stations != null) {
                            results.values = stations;
                            results.count = stations.size();
                        }
                    } catch (AppException e) {
                        AppLog.error(TAG, e);
                    }
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Notification is held back so clear and addAll don't each update the list;
                    // one notifyDataSetChanged follows.
                    setNotifyOnChange(false);
                    clear();
                    // With no values the suggestions are left cleared.
                    if (results.values != null) {
                        addAll((List<Station>) results.values);
                    }
                    notifyDataSetChanged();
                }
            };
        }
    }
}
