/*
 * Second step of password recovery: shows the address the restoration key was sent to and when the
 * key expires, then takes the key and a new password entered twice. The button sends a
 * RestorationKeyRequest through the base class's loader. When the reply's "changed" flag is true,
 * the stored expiration is cleared and the dialog removes itself through a back-stack transaction.
 * Instances must come from showDialog, so that the expiration travels in the fragment arguments.
 */
package com.bratetra.train.ui.auth;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetra.train.R;
import com.bratetra.train.pref.PreferencesProvider;
import com.bratetra.train.remote.RestorationKeyRequest;
import com.bratetra.train.ui.base.BaseLoaderDialogFragment;

public class RemindSuccessFragment extends BaseLoaderDialogFragment implements View.OnClickListener {
  private EditText mNewPasswordField;
  private EditText mNewPasswordAgainField;
  private EditText mRestorationKey;

  private static final String EXTRA_EXPIRATION = "extra_expiration";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only inflates the layout; field lookups and click listeners are set in onViewCreated, so the
    // field references stay null until it has run.
    return inflater.inflate(R.layout.fragment_remind_success, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getDialog().setTitle(R.string.user_restore_login_title);

    // getArguments is only filled by createFragment; an instance built with new alone has null
    // arguments, and this line throws.
    String expiration = getArguments().getString(EXTRA_EXPIRATION);
    // Read from the preferences written by RemindPasswordFragment just before it opened this
    // dialog.
    String remindMail = PreferencesProvider.User.getRemindMail(getActivity());

    TextView expirationView = (TextView) view.findViewById(R.id.restoration_key_expiration);
    // The format string receives the mail first and the expiration second, as positional
    // arguments.
    expirationView
        .setText(getString(R.string.user_remind_expiration, remindMail, expiration));

    mRestorationKey = (EditText) view.findViewById(R.id.restoration_key);
    mNewPasswordField = (EditText) view.findViewById(R.id.new_password);
    mNewPasswordAgainField = (EditText) view.findViewById(R.id.new_password_again);

    view.findViewById(R.id.change_password).setOnClickListener(this);
    view.findViewById(R.id.cancel).setOnClickListener(this);
  }

  @Override
  public boolean checkFields() {
    boolean valid = false;

    String restorationKey = mRestorationKey.getText().toString();
    String newPassword = mNewPasswordField.getText().toString();
    String newPasswordAgain = mNewPasswordAgainField.getText().toString();

    // Same first-failure order as the other forms: key, new password, repeat, then equality. For
    // example, an empty key plus mismatched passwords flags only the key.
    if (TextUtils.isEmpty(restorationKey)) {
      setError(mRestorationKey, getActivity().getString(R.string.requre_field_empty), true);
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
  public Loader<ContentValues> onCreateLoader(int id, Bundle args) {
    super.onCreateLoader(id, args);
    // Sends the key and the first new-password entry; the repeat field is used only in
    // checkFields.
    return createLoader(getActivity(), new RestorationKeyRequest(getActivity(), mRestorationKey
        .getText().toString(), mNewPasswordField.getText().toString()));
  }

  @Override
  public void onSuccess(ContentValues values) {
    if (values.containsKey("changed") && values.getAsBoolean("changed")) {
      // Writing null clears the saved expiration once the password has been changed with the key.
      PreferencesProvider.User.setRemindExpiration(getActivity(), null);

      Toast.makeText(getActivity(), R.string.user_password_succesfully_changed, Toast.LENGTH_LONG)
          .show();
      // The removal is recorded on the back stack, so pressing back can bring this dialog back
      // even after a successful change.
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      transaction.remove(this);
      transaction.addToBackStack(null);
      transaction.commit();
    } else {
      Toast.makeText(getActivity(), R.string.auth_request_error, Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Keeping the expiration in the arguments Bundle lets it survive fragment recreation, which a
   * constructor parameter would not.
   */
  private static RemindSuccessFragment createFragment(String expiration) {
    RemindSuccessFragment fragment = new RemindSuccessFragment();

    Bundle args = new Bundle();
    args.putString(EXTRA_EXPIRATION, expiration);
    fragment.setArguments(args);

    return fragment;
  }

  public static void showDialog(final FragmentManager fragmentManager, String expiration) {
    RemindSuccessFragment fragment = createFragment(expiration);
    fragment.show(fragmentManager, "RemindSuccessFragment");
  }

  /**
   * DialogFragment.show with a transaction adds the fragment to that transaction and commits it,
   * so the caller must not commit the transaction again.
   */
  public static void showDialog(final FragmentTransaction transaction, String expiration) {
    RemindSuccessFragment fragment = createFragment(expiration);
    fragment.show(transaction, "RemindSuccessFragment");
  }

  @Override
  public void onClick(View v) {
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
