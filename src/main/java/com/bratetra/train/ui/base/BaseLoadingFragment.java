/*
 * Switches between a progress view and a data view found by id in the subclass's layout, fading
 * one out and the other in when asked. An optional ViewGroup registered through
 * setupCascadeAnimation replays its layout animation each time data is shown with animation.
 * onViewCreated must run, through super, before setDataShown is used.
 */
package com.bratetra.train.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import com.bratetra.train.R;

/**
 * A fragment whose layout holds a progress_bar, shown while loading, and a data_container, shown
 * after.
 */
public class BaseLoadingFragment extends BaseFragment {

    private View mProgressView;

    private View mDataView;

    private ViewGroup mCascadeView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both ids must be in the layout; a missing one stays null and setDataShown fails on it.
        mProgressView = view.findViewById(R.id.progress_bar);
        mDataView = view.findViewById(R.id.data_container);
    }

    /**
     * The children of the view fade and slide in one after another when the data is shown.
     */
    public void setupCascadeAnimation(ViewGroup view) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0, 1));
        // Each child starts one of its own widths to the right and slides into place while fading
        // in.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0));
        set.setDuration(300);
        // A delay of 0.2 starts each child 20% of 300 ms, that is 60 ms, after the one before.
        view.setLayoutAnimation(new LayoutAnimationController(set, 0.2f));
        mCascadeView = view;
    }

    public void setDataShown(boolean shown, boolean animate) {
        View in = shown ? mDataView : mProgressView;
        View out = shown ? mProgressView : mDataView;
        if (animate) {
            out.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            in.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            if (shown && mCascadeView != null) {
                mCascadeView.scheduleLayoutAnimation();
            }
        }
        // Visibility is set whether or not it animates, so the end state is the same either way.
        in.setVisibility(View.VISIBLE);
        out.setVisibility(View.GONE);
    }
}
