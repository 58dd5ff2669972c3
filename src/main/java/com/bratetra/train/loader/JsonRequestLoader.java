/*
 * Runs a BaseJsonRequest on the loader's background thread and keeps any AppException it throws,
 * so a caller reads the failure through getError after delivery.
 */
package com.bratetra.train.loader;

import android.content.Context;

import com.bratetra.train.err.AppException;
import com.bratetra.train.remote.BaseJsonRequest;

/**
 * Runs one JSON request; an AppException becomes the loader's error.
 */
public class JsonRequestLoader<T> extends BaseAsyncTaskLoader<T> {

    private final BaseJsonRequest<T> mRequest;

    public JsonRequestLoader(Context context, BaseJsonRequest<T> request) {
        super(context);
        mRequest = request;
    }

    @Override
    public T loadInBackground() {
        try {
            return mRequest.execute();
        } catch (AppException e) {
            setError(e);
            return null;
        }
    }
}
