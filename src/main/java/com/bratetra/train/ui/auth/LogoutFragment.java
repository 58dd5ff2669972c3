/*
 * Shows a confirm dialog in which only the positive button signs the user out, by removing the
 * stored auth key; cancel just closes it.
 */
package com.bratetra.train.ui.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.bratetra.train.R;
import com.bratetra.train.pref.PreferencesProvider;

/**
 * Asks to confirm, then removes the stored auth key.
 */
public class LogoutFragment extends SherlockDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.user_logout)
                .setMessage(R.string.user_logout_confirm)
                .setPositiveButton(R.string.user_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the key makes getAuthKey return null, and the preference change
                        // lets the side menu switch back to its signed-out items.
                        PreferencesProvider.User.setAuthKey(getActivity(), null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static void show(final FragmentManager fragmentManager) {
        // Tests find the open dialog by this tag.
        new LogoutFragment().show(fragmentManager, "LogoutFragment");
    }
}
