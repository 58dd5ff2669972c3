/*
 * Abstract dialog fragment that runs one background request through the support LoaderManager
 * while a non-cancelable progress dialog is shown. A caller invokes startLoader, which runs the
 * request only when the subclass's checkFields passes. The static createLoader wraps a request in
 * a DialogLoader, which stores any AppException as the loader's error. When the load finishes, the
 * progress dialog is hidden and either a toast shows the error or the values reach onSuccess
 * through the fragment's Handler.
 */
package com.bratetra.train.ui.base;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.bratetra.train.R;
import com.bratetra.train.err.AppException;
import com.bratetra.train.loader.BaseAsyncTaskLoader;
import com.bratetra.train.remote.BaseXmlRequest;
import com.bratetra.train.ui.fragment.ProgressFragmentDialog;
import com.bratetra.train.util.AppLog;

public abstract class BaseLoaderDialogFragment extends SherlockDialogFragment implements
        LoaderManager.LoaderCallbacks<ContentValues> {

    public static final String TAG = "BaseLoaderDialogFragment";

    private Handler mHandler = new Handler();

    private ProgressFragmentDialog mProgressDialog;

    /**
     * The single loader id used by both initLoader and restartLoader, so the fragment has at most
     * one request loader.
     */
    private static final int LOADER = 0;

    public void showProgress() {
        // The progress dialog is created lazily once and reused for every later load.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressFragmentDialog();
        }
        mProgressDialog.show(getFragmentManager(), "ProgressFragmentDialog");
        mProgressDialog.setCancelable(false);
    }

    public void startLoader() {
        if (checkFields()) {
            // On the first run the loader is created and forceLoad starts the work. Later calls
            // restart the same id, so each call issues a fresh request instead of returning the
            // cached result.
            if (getLoaderManager().getLoader(LOADER) == null) {
                getLoaderManager().initLoader(LOADER, null, this).forceLoad();
            } else {
                getLoaderManager().restartLoader(LOADER, null, this);
            }
        }
    }

    public void hideProgress() {
        // Requires showProgress to have run first, because the dialog is only created there.
        mProgressDialog.postDismess();
    }

    public abstract boolean checkFields();

    public static DialogLoader createLoader(Context context,
            BaseXmlRequest<ContentValues> request) {
        return new DialogLoader(context, request);
    }

    @Override
    public Loader<ContentValues> onCreateLoader(int id, Bundle args) {
        showProgress();
        return null;
    }

    @Override
    public void onLoadFinished(Loader<ContentValues> loader, ContentValues values) {
        hideProgress();
        // Assumes the loader is a BaseAsyncTaskLoader, such as DialogLoader, whose error is set
        // when the request throws.
        Exception error = ((BaseAsyncTaskLoader) loader).getError();
        // A null result without a recorded error falls back to the generic auth_request_error
        // message.
        if (values == null || error != null) {
            Toast.makeText(getActivity(),
                    error != null ? error.getMessage() : getString(R.string.auth_request_error),
                    Toast.LENGTH_LONG)
                    .show();
        } else {
            postSuccess(values);
        }
    }

    @Override
    public void onLoaderReset(Loader<ContentValues> loader) {
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Posting defers onSuccess to a later message on the handler's thread, so it runs after
     * onLoadFinished has returned.
     */
    public void postSuccess(final ContentValues values) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(values);
            }
        });
    }

    public abstract void onSuccess(ContentValues values);

    /**
     * Puts the error text on the field and, if animate is true, plays the shake animation on it.
     */
    public void setError(TextView v, String error, boolean animate) {
        v.setError(error);
        if (animate) {
            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
        }
    }

    /**
     * Loader that runs one BaseXmlRequest off the main thread and hands back its ContentValues.
     */
    public static class DialogLoader extends BaseAsyncTaskLoader<ContentValues> {

        private BaseXmlRequest<ContentValues> mRequest;

        public DialogLoader(Context context, BaseXmlRequest<ContentValues> request) {
            super(context);
            mRequest = request;
        }

        @Override
        public ContentValues loadInBackground() {
            ContentValues values = null;
            try {
                values = mRequest.execute();
            } catch (AppException e) {
                setError(e);
                AppLog.error(TAG, e.getMessage());
            }
            return values;
        }

    }
}
