/*
 * Shows the cars of one train and lets the user pick one. The arguments bundle supplies the train
 * number, from, to, date and session id. Each time the activity is created, loader 0 is restarted
 * with those arguments to build a TrainRequest. When it finishes, the container is cleared and
 * either an error toast is shown, or the action bar and direction line are filled and one
 * ClassCarItemView is added per car across all classes. Tapping a car opens SelectPlacesActivity
 * with that car's id and session id.
 */
package com.bratetra.train.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetra.train.R;
import com.bratetra.train.loader.JsonRequestLoader;
import com.bratetra.train.remote.TrainRequest;
import com.bratetra.train.remote.response.TrainResponse;
import com.bratetra.train.ui.base.BaseLoadingFragment;
import com.bratetra.train.ui.order.SelectPlacesActivity;
import com.bratetra.train.ui.view.ClassCarItemView;

public class CoachesListFragment extends BaseLoadingFragment implements
        LoaderManager.LoaderCallbacks<TrainResponse> {

    /**
     * These keys are read from the fragment arguments, and EXTRA_SESSION_ID is also reused as the
     * key of the outgoing intent extra.
     */
    public static final String EXTRA_SESSION_ID = "extra_session_id";

    public static final String EXTRA_TRAIN_NUM = "extra_train_num";

    public static final String EXTRA_FROM = "extra_from";

    public static final String EXTRA_TO = "extra_to";

    public static final String EXTRA_DATE = "extra_date";

    private LinearLayout mCoachesContainer;

    private TextView mDirectionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coaches_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCoachesContainer = (LinearLayout) view.findViewById(R.id.coachesListContainer);
        // Set up on the container before any car views are added to it.
        setupCascadeAnimation(mCoachesContainer);

        mDirectionView = (TextView) view.findViewById(R.id.direction);
        // Cleared so no placeholder route shows until a response fills it in.
        mDirectionView.setText("");

        // Starts in the not-shown state; onLoadFinished switches to setDataShown(true, true).
        setDataShown(false, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader drops any earlier loader, so every activity creation sends a new request
        // rather than reusing the last response.
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    @Override
    public Loader<TrainResponse> onCreateLoader(int id, Bundle args) {
        // Each argument is read by key, and a missing key passes null into the TrainRequest.
        return new JsonRequestLoader<TrainResponse>(getActivity(), new TrainRequest(getActivity(),
                args.getString(EXTRA_TRAIN_NUM),
                args.getString(EXTRA_FROM),
                args.getString(EXTRA_TO),
                args.getString(EXTRA_DATE),
                args.getString(EXTRA_SESSION_ID)));
    }

    @Override
    public void onLoadFinished(Loader<TrainResponse> loader, TrainResponse trainResponse) {
        // The loader's recorded error takes priority over the response in the checks below.
        Exception error = ((JsonRequestLoader<TrainResponse>) loader).getError();

        // Cleared before branching, so old car views never remain; on error or a null response the
        // list stays empty.
        mCoachesContainer.removeAllViews();

        if (error != null) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        } else if (trainResponse == null) {
            Toast.makeText(getActivity(), getString(R.string.error_connection), Toast.LENGTH_LONG)
                    .show();
        } else {

            getSherlockActivity().getSupportActionBar().setTitle(
                    getString(R.string.title_train_details, trainResponse.train.number));
            getSherlockActivity().getSupportActionBar().setSubtitle(
                    trainResponse.train.departure_date);

            mDirectionView.setText(trainResponse.train.train_departure_name + " - "
                    + trainResponse.train.train_arrival_name);

            // Views are added in class order, then in car order: for example, classes with 3 and 2
            // cars give 5 views, the first three from the first class.
            for (TrainResponse.Train.Class trainClass : trainResponse.train.classes) {
                for (TrainResponse.Train.Car car : trainClass.cars) {
                    ClassCarItemView carView = new ClassCarItemView(getActivity());
                    // The session id comes from the response, not the arguments, and is stored on
                    // each view for the click handler.
                    carView.setCarIdentifier(car.id, trainResponse.session.id);
                    carView.update(trainClass, car);
                    carView.setOnClickListener(
                            mCarClickListener);
                    mCoachesContainer.addView(carView);
                }
            }
        }

        // The content is shown in every branch, including errors, so the fragment never stays in
        // its initial not-shown state.
        setDataShown(true, true);
    }

    @Override
    public void onLoaderReset(Loader<TrainResponse> loader) {
    }

    /**
     * A single listener shared by all car views; every view it is attached to is a
     * ClassCarItemView, so the cast holds.
     */
    View.OnClickListener mCarClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            ClassCarItemView carView = (ClassCarItemView) v;
            Intent intent = new Intent(getActivity(), SelectPlacesActivity.class);
            // The car id uses a literal key, while the session id reuses this fragment's constant.
            intent.putExtra("extra_car_id", carView.getCarId());
            intent.putExtra(EXTRA_SESSION_ID, carView.getSessionId());
            startActivity(intent);
        }
    };
}
