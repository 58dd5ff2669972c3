/*
 * Asks for the account email and sends it in a RemindPasswordRequest through the base class's
 * loader. A reply carrying "expiration" counts as success: the expiration and the returned email
 * are saved in PreferencesProvider.User, and this dialog is replaced by RemindSuccessFragment,
 * which receives the expiration string. A reply without it shows an error toast and keeps this
 * dialog open.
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
import com.bratetra.train.remote.RemindPasswordRequest;
import com.bratetra.train.ui.base.BaseLoaderDialogFragment;

public class RemindPasswordFragment extends BaseLoaderDialogFragment implements View.OnClickListener {
  protected static final String TAG = "RestorePasswordFragment";

  private EditText mEmailField;

  public static final String EXPIRATION_FORMAT = "dd-MM-yyyy HH:mm:ss";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_restore_password, null);

    mEmailField = (EditText) root.findViewById(R.id.user_mail);

    root.findViewById(R.id.restore_password).setOnClickListener(this);
    root.findViewById(R.id.cancel).setOnClickListener(this);

    return root;
  }

  @Override
  public boolean checkFields() {
    // Only emptiness is checked; the text is not checked for being a valid email address.
    String email = mEmailField.getText().toString();

    if (TextUtils.isEmpty(email)) {
      mEmailField.setError(getActivity().getString(R.string.requre_field_empty));
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getDialog().setTitle(R.string.user_restore_login_title);
  }

  @Override
  public Loader<ContentValues> onCreateLoader(int id, Bundle args) {
    super.onCreateLoader(id, args);
    // The second constructor argument is a fixed literal and does not come from user input.
    return createLoader(getActivity(),
        new RemindPasswordRequest(getActivity(), mEmailField.getText().toString(),
            "developer@mail.example"));
  }

  @Override
  public void onSuccess(ContentValues values) {
    // A non-null "expiration" is the only success signal; other keys are not checked before use.
    String expiration = values.getAsString("expiration");

    if (expiration != null) {
      PreferencesProvider.User.setRemindExpiration(getActivity(), expiration);
      PreferencesProvider.User.setRemindMail(getActivity(), values.getAsString("email"));

      // The removal is added to the back stack, so pressing back pops it and restores this dialog
      // above the success dialog.
      getFragmentManager().beginTransaction().remove(this).addToBackStack(null).commit();
      // Runs after the remove transaction and uses the same fragment manager. The success dialog
      // reads the remind mail from preferences, which is why that value is saved just above.
      RemindSuccessFragment.showDialog(getFragmentManager(), expiration);
    } else {
      Toast.makeText(getActivity(), R.string.auth_request_error, Toast.LENGTH_LONG).show();
    }
  }

  public static void show(final FragmentManager fragmentManager) {
    RemindPasswordFragment fragment = new RemindPasswordFragment();
    // The tag "RestorePasswordFragment" differs from the class name, so any lookup by tag must use
    // this exact string.
    fragment.show(fragmentManager, "RestorePasswordFragment");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.cancel:
        dismiss();
        break;
      case R.id.restore_password:
        startLoader();
        break;
    }
  }
}
