package com.bratetra.train.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * The progress dialog shown while a request runs.
 */
public class ProgressFragmentDialog extends SherlockDialogFragment {

    private final Handler mHandler = new Handler();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        return dialog;
    }

    /**
     * Dismisses the dialog once the code that calls this, such as onLoadFinished, has returned.
     */
    public void postDismess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }
}
