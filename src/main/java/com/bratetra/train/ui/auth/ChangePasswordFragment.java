/*
 * Shows a dialog where the user types the current password and a new one twice, then sends the old
 * and new values through a ChangePasswordRequest run by the base class's loader. onCreateView
 * looks up the three fields and routes both buttons to onClick. The change button calls
 * startLoader, and onCreateLoader then reads the fields to build the request. onSuccess checks the
 * "changed" flag in the returned ContentValues to decide between closing the dialog and showing an
 * error toast.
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
import com.bratetra.train.remote.ChangePasswordRequest;
import com.bratetra.train.ui.base.BaseLoaderDialogFragment;

public class ChangePasswordFragment extends BaseLoaderDialogFragment implements View.OnClickListener {
  protected static final String TAG = "RestorePasswordFragment";

  private static final int CHANGE_PASS_LOADER = 1;

  private EditText mOldPasswordField;
  private EditText mNewPasswordField;
  private EditText mNewPasswordAgainField;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_change_password, null);

    mOldPasswordField = (EditText) root.findViewById(R.id.old_password);
    mNewPasswordField = (EditText) root.findViewById(R.id.new_password);
    mNewPasswordAgainField = (EditText) root.findViewById(R.id.new_password_again);

    root.findViewById(R.id.change_password).setOnClickListener(this);
    root.findViewById(R.id.cancel).setOnClickListener(this);

    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public boolean checkFields() {
    // Checks run in a fixed order and stop at the first failure, so each call marks at most one
    // field; for example, an empty old password together with mismatched new passwords flags only
    // the old-password field.
    boolean valid = false;

    String oldPassword = mOldPasswordField.getText().toString();
    String newPassword = mNewPasswordField.getText().toString();
    String newPasswordAgain = mNewPasswordAgainField.getText().toString();

    if (TextUtils.isEmpty(oldPassword)) {
      mOldPasswordField.setError(getActivity().getString(R.string.requre_field_empty));
    } else if (TextUtils.isEmpty(newPassword)) {
      mNewPasswordField.setError(getActivity().getString(R.string.requre_field_empty));
    } else if (TextUtils.isEmpty(newPasswordAgain)) {
      mNewPasswordAgainField.setError(getActivity().getString(R.string.requre_field_empty));
    } else if (!newPassword.equals(newPasswordAgain)) {
      mNewPasswordAgainField.setError(getActivity().getString(R.string.user_passwords_do_not_match));
    } else {
      valid = true;
    }

    return valid;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The title is set here because getDialog() returns the dialog built by DialogFragment for
    // this fragment.
    getDialog().setTitle(R.string.user_change_password_title);
  }

  @Override
  public Loader<ContentValues> onCreateLoader(int id, Bundle args) {
    super.onCreateLoader(id, args);
    // The field text is read when the loader is created, not when the button is clicked; the
    // repeated password is only used for validation and is never sent.
    return createLoader(getActivity(),
        new ChangePasswordRequest(getActivity(), mOldPasswordField.getText().toString(),
            mNewPasswordField.getText().toString()));
  }

  @Override
  public void onSuccess(ContentValues values) {
    // The containsKey guard keeps a missing key from reaching getAsBoolean and being unboxed; a
    // missing or false flag shows the generic error and leaves the dialog open so the user can
    // retry.
    if (values.containsKey("changed") && values.getAsBoolean("changed")) {
      Toast.makeText(getActivity(), R.string.user_password_succesfully_changed, Toast.LENGTH_LONG)
          .show();
      dismiss();
    } else {
      Toast.makeText(getActivity(), R.string.auth_request_error, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Each call creates a new instance and shows it under a fixed tag.
   */
  public static void show(final FragmentManager fragmentManager) {
    ChangePasswordFragment fragment = new ChangePasswordFragment();
    fragment.show(fragmentManager, "ChangePasswordFragment");
  }

  @Override
  public void onClick(View v) {
    // Clicks from any other view id fall through the switch and do nothing.
    switch (v.getId()) {
      case R.id.cancel:
        dismiss();
        break;
      case R.id.change_password:
        startLoader();
        break;
    }
  }
}
