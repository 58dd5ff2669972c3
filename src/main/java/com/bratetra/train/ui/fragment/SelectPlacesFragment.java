/*
 * Loads one train car's seat map and shows it as a row of coupe views. onViewCreated binds the
 * views and hides the hint, onActivityCreated starts a loader from the session id and car id in
 * the fragment arguments, and onLoadFinished fills the container. onLoadFinished also sets the
 * title, slides the car in and swaps the progress bar for the hint. The static getClassName builds
 * the car's class label and is public, so it can be used without this fragment.
 */
package com.bratetra.train.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bratetra.train.R;
import com.bratetra.train.loader.JsonRequestLoader;
import com.bratetra.train.remote.CarRequest;
import com.bratetra.train.remote.response.BaseResponse;
import com.bratetra.train.remote.response.CarResponse;
import com.bratetra.train.ui.view.CarItemView;
import com.bratetra.train.ui.view.CommonCarItemView;
import com.bratetra.train.ui.view.FirstCarItemView;
import com.bratetra.train.ui.view.ReservedCarItemView;
import com.bratetra.train.ui.view.ThirdCarItemView;
import com.bratetra.train.ui.view.TrainItemView;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Set;

public class SelectPlacesFragment extends SherlockFragment
        implements LoaderManager.LoaderCallbacks<CarResponse> {

    /**
     * Argument keys read in onCreateLoader; the car id is read as an int and the session id as a
     * String.
     */
    protected static final String EXTRA_SESSION_ID = "extra_session_id";
    protected static final String EXTRA_CAR_ID = "extra_car_id";

    private TextView mCoachNumberView;

    private LinearLayout mPlacesContainer;

    private View mCarView;

    private View mProgressBar;

    private TextView mCarName;

    private View mPlacesHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_places, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCoachNumberView = (TextView) view.findViewById(R.id.coach_number);
        mPlacesContainer = (LinearLayout) view.findViewById(R.id.places_container);
        mCarView = view.findViewById(R.id.car_view);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mPlacesHint = view.findViewById(R.id.car_places_hint);
        mPlacesHint.setVisibility(View.INVISIBLE);
        mCarName = (TextView) view.findViewById(R.id.car_name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader discards any existing loader with id 0, so each new activity creation
        // requests fresh data; forceLoad makes the request start right away.
        getLoaderManager().restartLoader(0, getArguments(), this).forceLoad();
    }

    @Override
    public Loader<CarResponse> onCreateLoader(int id, Bundle args) {
        // args is the Bundle passed to restartLoader, which is getArguments(), so both keys must
        // be set before the fragment is attached.
        return new JsonRequestLoader<CarResponse>(getActivity(), new CarRequest(getActivity(),
                args.getInt(EXTRA_CAR_ID), args.getString(EXTRA_SESSION_ID)));
    }

    @Override
    public void onLoadFinished(Loader<CarResponse> loader, CarResponse data) {
        // On a null response nothing changes: the progress bar stays visible and the hint stays
        // invisible.
        if (data == null)
            return;
        mCarName.setText(getClassName(getActivity(), data.car));
        mCoachNumberView.setText(data.car.number);
        // Clearing first keeps a repeated load from adding a second set of coupes.
        mPlacesContainer.removeAllViews();
        Set<Integer> coupeNumbers = data.car.coupes.keySet();
        // Coupes are added in the key iteration order of the coupes map, one view per coupe.
        for (Integer coupeNumber : coupeNumbers) {
            CarResponse.Car.Coupe coupe = data.car.coupes.get(coupeNumber);
            CarItemView view = null;
            // valueOf needs the class name to match an enum constant exactly, or it throws
            // IllegalArgumentException.
            BaseResponse.CarClass carClass = BaseResponse.CarClass.valueOf(data.car.class_.name);
            switch (carClass) {
            // The view type follows the car class. second and third share ThirdCarItemView,
            // comfortable and non_reserved share CommonCarItemView, and any other class leaves
            // view null so the coupe is skipped.
            case first:
                view = new FirstCarItemView(getActivity());
                view.setSeats(coupe.seats, carClass);
                break;

            case second:
            case third:
                view = new ThirdCarItemView(getActivity());
                view.setSeats(coupe.seats, carClass);
                break;

            case reserved:
                view = new ReservedCarItemView(getActivity());
                ((ReservedCarItemView) view).setSeats(coupe.seats, carClass, data.car.subclass);
                break;
            case comfortable:
            case non_reserved:
                view = new CommonCarItemView(getActivity());
                view.setSeats(coupe.seats, carClass);
                break;
            default:
                break;
            }
            if (view != null) {
                LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The same coupe_margin pixel size goes on all four sides of each coupe.
                int margin = getResources().getDimensionPixelSize(
                        R.dimen.coupe_margin);
                par.setMargins(margin, margin, margin, margin);
                mPlacesContainer.addView(view, par);
            }
        }

        mCarView.setVisibility(View.VISIBLE);
        View carInner = getView().findViewById(R.id.car_inner);
        // translationX runs from the screen width to 0, so the car starts just past the right edge
        // and slides into place. On a 720-pixel-wide screen it starts 720 px to the right, and the
        // overshoot interpolator lets it pass 0 briefly before settling over 1000 ms.
        ObjectAnimator trainOutAnimator = ObjectAnimator.ofFloat(carInner,
                "translationX", getResources().getDisplayMetrics().widthPixels, 0);
        trainOutAnimator.setInterpolator(new OvershootInterpolator());
        trainOutAnimator.setDuration(1000);
        trainOutAnimator.start();
        View lineView = getView().findViewById(R.id.line);
        lineView.setVisibility(View.VISIBLE);
        // The line fades in over the same 1000 ms as the car slide.
        ObjectAnimator.ofFloat(lineView, "alpha", 0, 1).setDuration(1000).start();
        mProgressBar.setVisibility(View.GONE);
        mPlacesHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<CarResponse> loader) {
    }

    /**
     * Maps the car class name to a localized label through TrainItemView.Classes, which must also
     * contain a constant with that exact name.
     */
    public static String getClassName(Context context, CarResponse.Car car) {
        String res = "";
        TrainItemView.Classes carClass = TrainItemView.Classes.valueOf(car.class_.name);
        switch (carClass) {
        case first:
            res = context.getResources().getString(R.string.classes_first);
            break;
        case second:
            res = context.getResources().getString(R.string.classes_second);
            break;
        case third:
            res = context.getResources().getString(R.string.classes_third);
            break;
        case reserved:
            res = context.getResources().getString(R.string.classes_reserved);
            break;
        case non_reserved:
            res = context.getResources().getString(R.string.classes_non_reserved);
            break;
        case comfortable:
            res = context.getResources().getString(R.string.classes_comfortable);
            break;
        // An unmatched class leaves the label as the empty string.
        default:
            break;
        }
        // A subclass of 0 adds nothing. Any other value is appended after a space, so first class
        // with subclass 2 gives the first-class label followed by " 2".
        if (car.subclass != 0)
            res += " "
                    + car.subclass;
        return res;
    }
}
