/*
 * Builds an alert whose message formats the stored e-mail and password into one string; it only
 * reads preferences, so whoever shows it must store them first.
 */
package com.bratetra.train.ui.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.bratetra.train.R;
import com.bratetra.train.pref.PreferencesProvider;

/**
 * Shows the stored e-mail and the password that sign-up returned.
 */
public class SignUpSuccessFragment extends SherlockDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.singup_success_title)
                .setMessage(getString(R.string.singup_success_message,
                        PreferencesProvider.User.getEmail(getActivity()),
                        PreferencesProvider.User.getPassword(getActivity())))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static void show(final FragmentManager fragmentManager) {
        // The same tag is used after sign-up and when the side menu shows the stored password.
        new SignUpSuccessFragment().show(fragmentManager, "SignUpSuccessFragment");
    }
}
