/*
 * Side menu that shows either a signed-in or a signed-out set of entries, chosen by whether an
 * auth key is stored for the user. onAttach registers for changes to the app's preferences file
 * and onDetach unregisters. View creation and relevant preference changes both go through
 * postUpdateUserMenu, which runs updateUserMenu 100 ms later on mHandler. onClick opens the
 * matching account dialog, password reminder or feedback chooser.
 */
package com.bratetra.train.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetra.train.R;
import com.bratetra.train.pref.PreferencesProvider;
import com.bratetra.train.ui.auth.ChangePasswordFragment;
import com.bratetra.train.ui.auth.LoginFragment;
import com.bratetra.train.ui.auth.LogoutFragment;
import com.bratetra.train.ui.auth.RemindPasswordFragment;
import com.bratetra.train.ui.auth.RemindSuccessFragment;
import com.bratetra.train.ui.auth.SignUpFragment;
import com.bratetra.train.ui.auth.SignUpSuccessFragment;
import com.bratetra.train.util.DateTools;
import com.bratetra.train.util.Utils;

import java.util.Date;

public class SideMenuFragment extends Fragment implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private TextView mTitleView;

    private View mSinginView;

    private View mSingoutView;

    /**
     * Built with no arguments, so its runnables run on the looper of the thread that constructs
     * the fragment.
     */
    Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_side_menu, null);
        rootView.findViewById(R.id.menu_feedback).setOnClickListener(this);

        mSinginView = rootView.findViewById(R.id.singin_container);
        // The two containers each have their own restore-password entry, and both are routed to
        // the same menu_restore_pass case in onClick.
        mSinginView.findViewById(R.id.menu_singout).setOnClickListener(this);
        mSinginView.findViewById(R.id.menu_change_pass).setOnClickListener(this);
        mSinginView.findViewById(R.id.menu_restore_pass).setOnClickListener(this);
        mSinginView.findViewById(R.id.menu_show_pass).setOnClickListener(this);

        mSinginView.findViewById(R.id.menu_show_pass).setVisibility(View.VISIBLE);

        mSingoutView = rootView.findViewById(R.id.singout_container);
        mSingoutView.findViewById(R.id.menu_login).setOnClickListener(this);
        mSingoutView.findViewById(R.id.menu_singup).setOnClickListener(this);
        mSingoutView.findViewById(R.id.menu_restore_pass).setOnClickListener(this);

        mTitleView = (TextView) rootView
                .findViewById(R.id.user_account_title);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postUpdateUserMenu();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only changes to the "com.bratetra.train" preferences file reach onSharedPreferenceChanged.
        SharedPreferences settings = activity.getSharedPreferences("com.bratetra.train",
                Activity.MODE_PRIVATE);
        settings.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        // Uses the same file name as onAttach, so the listener registered there is the one
        // removed.
        getActivity().getSharedPreferences("com.bratetra.train", Activity.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDetach();
    }

    /**
     * Each call queues a separate runnable. Nothing removes runnables already queued, so several
     * quick calls lead to several refreshes.
     */
    public void postUpdateUserMenu() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUserMenu();
            }
        }, 100);
    }

    /**
     * With no activity, or no auth key, the signed-out container is shown. When signed in, the
     * title becomes the account title, a colon and the stored email.
     */
    public void updateUserMenu() {
        if (getActivity() != null && PreferencesProvider.User.getAuthKey(getActivity()) != null) {
            mSinginView.setVisibility(View.VISIBLE);
            mSingoutView.setVisibility(View.GONE);
            mTitleView.setText(getString(R.string.user_account_title) + ": "
                    + PreferencesProvider.User.getEmail(getActivity()));
        } else {
            mSingoutView.setVisibility(View.VISIBLE);
            mSinginView.setVisibility(View.GONE);
            mTitleView.setText(R.string.user_account_title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.menu_singup:
            SignUpFragment.show(getFragmentManager());
            break;
        case R.id.menu_login:
            LoginFragment.show(getFragmentManager());
            break;
        case R.id.menu_singout:
            LogoutFragment.show(getFragmentManager());
            break;
        case R.id.menu_change_pass:
            ChangePasswordFragment.show(getFragmentManager());
            break;
        case R.id.menu_restore_pass:
            String expireDateString = PreferencesProvider.User.getRemindExpiration(getActivity());
            // A null expiration string or parse result sends the click to RemindPasswordFragment.
            // A time later than now shows RemindSuccessFragment with the stored string unchanged.
            Date expireDate = DateTools.parse("dd-MM-yyyy HH:mm:ss", expireDateString);
            // While an earlier reminder is still valid, show it instead of requesting a new one
            if (expireDate == null || expireDate.getTime() <= System.currentTimeMillis())
                RemindPasswordFragment.show(getFragmentManager());
            else
                RemindSuccessFragment.showDialog(getFragmentManager(), expireDateString);
            break;
        case R.id.menu_feedback:
            // Shares a pre-filled message to the feedback address. The subject comes from
            // resources and the body is formatted with the device name. The chooser lets the user
            // pick which app sends it.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/email");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] {
                "feedback@app.example"
            });
            i.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.feedback_subject));
            i.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.feedback_text, Utils.getDeviceName()));
            startActivity(Intent.createChooser(i, getString(R.string.feedback_title)));
            break;
        case R.id.menu_show_pass:
            // Shows SignUpSuccessFragment from the menu_show_pass entry in the signed-in
            // container.
            SignUpSuccessFragment.show(getFragmentManager());
            break;
        default:
            break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The auth key decides which container is shown. A change to it, or a cleared file (null
        // key), schedules the same delayed refresh as view creation.
        if (key == null || "auth_key".equals(key)) {
            postUpdateUserMenu();
        }
    }
}
