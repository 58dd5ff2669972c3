/*
 * Lists the trains for one search Uri stored in the fragment's arguments: onActivityCreated hides
 * the list and starts loader 0, onCreateLoader turns the Uri's query back into a SearchTrains
 * request, and onLoadFinished shows the cursor with either the error or a not-found text as the
 * empty text. Tapping a row copies the train number and session id from the cursor, and the
 * search's stations and date from the Uri, into the arguments of a CoachesListFragment that
 * replaces this one on the back stack.
 */
package com.bratetra.train.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.bratetra.train.R;
import com.bratetra.train.loader.JsonRequestLoader;
import com.bratetra.train.remote.SearchTrains;
import com.bratetra.train.ui.view.TrainItemView;

/**
 * The trains that a search from FilterFragment finds, one TrainItemView a train. Tapping a train
 * shows its cars.
 */
public class ScheduleListFragment extends SherlockListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String EXTRA_REQUEST = "extra_request";

    /**
     * Arguments outlive recreation of the fragment, so the request survives it.
     */
    public static ScheduleListFragment newInstance(Uri trainsRequest) {
        ScheduleListFragment fragment = new ScheduleListFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_REQUEST, trainsRequest);
        fragment.setArguments(args);
        return fragment;
    }

    private Uri getRequest() {
        return getArguments().getParcelable(EXTRA_REQUEST);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new TrainsAdapter(getActivity()));
        // The list stays hidden, with its progress shown, until onLoadFinished.
        setListShown(false);
        // initLoader reuses a loader that already exists for id 0, so recreating the fragment
        // doesn't start a second search.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri request = getRequest();
        // The from and to values must parse as longs or NumberFormatException is thrown; the date
        // goes on as text in FilterFragment's DATE_FORMAT.
        return new JsonRequestLoader<Cursor>(getActivity(), new SearchTrains(getActivity(),
                Long.parseLong(request.getQueryParameter(FilterFragment.PARAM_FROM)),
                Long.parseLong(request.getQueryParameter(FilterFragment.PARAM_TO)),
                request.getQueryParameter(FilterFragment.PARAM_DATE), null, null, null));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // JsonRequestLoader keeps an AppException as its error, so the message is the server's
        // description.
        Exception error = ((JsonRequestLoader<Cursor>) loader).getError();
        // SearchTrains gives no cursor when no train was found.
        setEmptyText(error != null ? error.getMessage() : getString(R.string.trains_not_found));
        ((CursorAdapter) getListAdapter()).swapCursor(cursor);
        // The empty text set above shows only when the cursor is null or has no rows.
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((CursorAdapter) getListAdapter()).swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter returns its cursor moved to the tapped row, so the columns read below belong
        // to that train.
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        Uri request = getRequest();
        Bundle args = new Bundle();
        args.putString(CoachesListFragment.EXTRA_TRAIN_NUM,
                cursor.getString(cursor.getColumnIndexOrThrow(SearchTrains.TrainsFiels.NUMBER)));
        args.putString(CoachesListFragment.EXTRA_FROM,
                request.getQueryParameter(FilterFragment.PARAM_FROM));
        args.putString(CoachesListFragment.EXTRA_TO,
                request.getQueryParameter(FilterFragment.PARAM_TO));
        args.putString(CoachesListFragment.EXTRA_DATE,
                request.getQueryParameter(FilterFragment.PARAM_DATE));
        // getColumnIndexOrThrow throws IllegalArgumentException if the search result lacks the
        // column.
        args.putString(CoachesListFragment.EXTRA_SESSION_ID,
                cursor.getString(cursor.getColumnIndexOrThrow("session_id")));
        CoachesListFragment fragment = new CoachesListFragment();
        fragment.setArguments(args);
        // Added to the back stack, so Back returns to this list.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_container, fragment, "CoachesListFragment")
                .addToBackStack(null)
                .commit();
    }

    private static class TrainsAdapter extends CursorAdapter {

        TrainsAdapter(Context context) {
            // Starts with no cursor and flags 0, so it doesn't watch the cursor for changes; the
            // loader supplies each new cursor.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return new TrainItemView(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TrainItemView) view).bindCursor(cursor);
        }
    }
}
