package com.bratetra.train.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Keeps its result and the error of its load. A started loader delivers the kept result, or loads
 * when it has none; a stopped one finishes its load and keeps the result for its next start. A load asked for while one is running joins it, so that starting and forcing
 * the loader sends one request, not two.
 */
public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private T mData;

    private Exception mError;

    private boolean mLoading;

    public BaseAsyncTaskLoader(Context context) {
        super(context);
    }

    public Exception getError() {
        return mError;
    }

    public void setError(Exception error) {
        mError = error;
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        if (!mLoading) {
            mLoading = true;
            super.onForceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        mLoading = false;
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public void onCanceled(T data) {
        mLoading = false;
    }

    @Override
    protected void onReset() {
        cancelLoad();
        mData = null;
    }
}
