/*
 * Shows a sign-in dialog that collects an email and a password and sends them as a SigninRequest
 * through the base class's loader. The login button starts the loader, and onCreateLoader builds
 * the request from the current field text. When the reply contains "auth_key", onSuccess stores
 * the key and the returned email, name and phone in PreferencesProvider.User, then closes the
 * dialog; any other reply shows an error toast and keeps the dialog open.
 */
package com.bratetra.train.ui.auth;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.bratetra.train.R;
import com.bratetra.train.pref.PreferencesProvider;
import com.bratetra.train.remote.SigninRequest;
import com.bratetra.train.ui.base.BaseLoaderDialogFragment;

public class LoginFragment extends BaseLoaderDialogFragment implements View.OnClickListener {
  protected static final String TAG = "LoginFragment";

  private EditText mEmailField;
  private EditText mPassField;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_login, null);

    mEmailField = (EditText) root.findViewById(R.id.email);
    mPassField = (EditText) root.findViewById(R.id.password);

    root.findViewById(R.id.login_bttn).setOnClickListener(this);
    root.findViewById(R.id.cancel).setOnClickListener(this);

    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getDialog().setTitle(R.string.user_login_title);
  }

  @Override
  public boolean checkFields() {
    // TextUtils.isEmpty only checks length, so a whitespace-only email or password passes; the
    // email is checked first, so at most one field gets an error per call.
    boolean valid = false;

    String email = mEmailField.getText().toString();
    String pass = mPassField.getText().toString();

    if (TextUtils.isEmpty(email)) {
      mEmailField.setError(getString(R.string.requre_field_empty));
    } else if (TextUtils.isEmpty(pass)) {
      mPassField.setError(getString(R.string.requre_field_empty));
    } else {
      valid = true;
    }

    return valid;
  }

  @Override
  public Loader<ContentValues> onCreateLoader(int id, Bundle args) {
    super.onCreateLoader(id, args);
    // The email and password are passed exactly as typed, without trimming.
    return createLoader(getActivity(),
        new SigninRequest(getActivity(), mEmailField.getText().toString(), mPassField.getText()
            .toString()));
  }

  @Override
  public void onSuccess(ContentValues values) {
    // The presence of "auth_key" alone counts as success. getAsString returns null for any of the
    // other keys that are missing, and that null is passed straight to the setters. The password
    // is not stored here.
    if (values.containsKey("auth_key")) {
      PreferencesProvider.User.setAuthKey(getActivity(), values.getAsString("auth_key"));
      PreferencesProvider.User.setEmail(getActivity(), values.getAsString("email"));
      PreferencesProvider.User.setName(getActivity(), values.getAsString("name"));
      PreferencesProvider.User.setPhone(getActivity(), values.getAsString("phone"));

      Toast.makeText(getActivity(), R.string.user_login_success, Toast.LENGTH_LONG).show();

      dismiss();
    } else {
      Toast.makeText(getActivity(), R.string.auth_request_error, Toast.LENGTH_LONG).show();
    }
  }

  public static void show(final FragmentManager fragmentManager) {
    LoginFragment fragment = new LoginFragment();

    fragment.show(fragmentManager, "LoginFragment");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Cancel only dismisses the dialog; any values already saved to preferences stay as they
      // are.
      case R.id.cancel:
        dismiss();
        break;
      case R.id.login_bttn:
        startLoader();
        break;
    }
  }
}
