/*
 * Drives the account features of MainActivity's side menu under Robolectric. Each test starts
 * StandIn, may create an account with SignupRequest and store its key before launching, then
 * clicks menu items and dialog buttons and checks the stored preferences, which menu container is
 * visible, toasts and dialog texts. Requests made directly by a test, such as SigninRequest,
 * confirm what the server side accepts afterwards. StandIn.settle follows each action, and
 * StandIn.waitFor polls for the toasts and dialogs that appear once a request has returned.
 */
package com.bratetra.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.bratetra.train.pref.PreferencesProvider;
import com.bratetra.train.remote.SigninRequest;
import com.bratetra.train.remote.SignupRequest;
import com.bratetra.train.ui.activity.MainActivity;
import com.bratetra.train.ui.auth.RemindSuccessFragment;
import com.bratetra.train.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account dialogs, the side menu and feedback, each from the side menu of MainActivity against
 * the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Static, so it keeps counting across tests in one run and every account() call gets a new
     * e-mail: user1, then user2, and so on.
     */
    private static int sAccounts;

    private MainActivity mActivity;

    /**
     * Launching is left to each test, so a test can store a signed-in account first and the
     * activity starts with the signed-in menu.
     */
    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume before the menu is looked
        // up.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.settle();
    }

    /** A new account on the stand-in: its e-mail, password and auth key. */
    private static ContentValues account() throws Exception {
        String email = "user" + (++sAccounts) + "@mail.example";
        // The returned values carry the new account's e-mail, password and auth key under
        // SignupRequest's EXTRA_ keys.
        return new SignupRequest(RuntimeEnvironment.getApplication(), email, "+380501112233", "Taras")
                .execute();
    }

    /**
     * Stores the key and e-mail just as a sign-in would, without going through the login dialog.
     */
    private static void signedIn(ContentValues account) {
        PreferencesProvider.User.setAuthKey(RuntimeEnvironment.getApplication(),
                account.getAsString(SignupRequest.EXTRA_AUTH_KEY));
        PreferencesProvider.User.setEmail(RuntimeEnvironment.getApplication(),
                account.getAsString(SignupRequest.EXTRA_MAIL));
    }

    private View menu(int container) {
        return (View) mActivity.findViewById(container);
    }

    /** Taps a side menu item and returns the dialog fragment that it opened. */
    private DialogFragment open(int container, int item, String tag) {
        // Signed-out items live in singout_container and signed-in ones in singin_container, and
        // only one of the two is visible at a time.
        menu(container).findViewById(item).performClick();
        StandIn.settle();
        // Null when the item opened no fragment with that tag.
        return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void type(DialogFragment dialog, int field, String text) {
        ((TextView) dialog.getView().findViewById(field)).setText(text);
    }

    private static CharSequence error(DialogFragment dialog, int field) {
        // Null unless the dialog set an error on the field.
        return ((TextView) dialog.getView().findViewById(field)).getError();
    }

    private void waitForToast(int text) throws Exception {
        final String expected = mActivity.getString(text);
        // Polls until the latest toast has the expected text, since the toast follows a request
        // that finishes later.
        StandIn.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void waitForDialog(final String tag) throws Exception {
        // The dialog is added only after its request returns, so the test waits for it before
        // reading it.
        StandIn.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        StandIn.settle();
    }

    private String message(String tag) {
        // Reads the message text of the alert held by the fragment with this tag.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void signUpShowsTheServersPassword() throws Exception {
        launch();
        DialogFragment signup = open(R.id.singout_container, R.id.menu_singup, "SingUpFragment");
        type(signup, R.id.email, "new@mail.example");
        type(signup, R.id.phone, "+380671234567");
        type(signup, R.id.name, "Oksana");
        signup.getView().findViewById(R.id.login_bttn).performClick();
        waitForDialog("SignUpSuccessFragment");

        String password = PreferencesProvider.User.getPassword(mActivity);
        assertNotNull(new SigninRequest(mActivity, "new@mail.example", password).execute());
        assertTrue(message("SignUpSuccessFragment").contains(password));
        assertNotNull(PreferencesProvider.User.getAuthKey(mActivity));
    }

    @Test
    public void logInSwitchesTheSideMenu() throws Exception {
        ContentValues account = account();
        launch();
        assertEquals(View.GONE, menu(R.id.singin_container).getVisibility());
        DialogFragment login = open(R.id.singout_container, R.id.menu_login, "LoginFragment");
        type(login, R.id.email, account.getAsString(SignupRequest.EXTRA_MAIL));
        type(login, R.id.password, account.getAsString(SignupRequest.EXTRA_PASSWORD));
        login.getView().findViewById(R.id.login_bttn).performClick();
        waitForToast(R.string.user_login_success);
        StandIn.settle();

        assertNotNull(PreferencesProvider.User.getAuthKey(mActivity));
        assertEquals(View.VISIBLE, menu(R.id.singin_container).getVisibility());
        assertEquals(View.GONE, menu(R.id.singout_container).getVisibility());
        // The title is compared with English text, so this relies on the English resources.
        assertEquals("Account: " + account.getAsString(SignupRequest.EXTRA_MAIL),
                ((TextView) menu(R.id.user_account_title)).getText().toString());
    }

    @Test
    public void logOutClearsTheAuthKey() throws Exception {
        signedIn(account());
        launch();
        assertEquals(View.VISIBLE, menu(R.id.singin_container).getVisibility());
        DialogFragment logout = open(R.id.singin_container, R.id.menu_singout, "LogoutFragment");
        ((AlertDialog) logout.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle();

        assertNull(PreferencesProvider.User.getAuthKey(mActivity));
        assertEquals(View.VISIBLE, menu(R.id.singout_container).getVisibility());
        assertEquals(View.GONE, menu(R.id.singin_container).getVisibility());
    }

    @Test
    public void changePasswordWithTheStoredKey() throws Exception {
        ContentValues account = account();
        signedIn(account);
        launch();
        DialogFragment change = open(R.id.singin_container, R.id.menu_change_pass,
                "ChangePasswordFragment");
        type(change, R.id.old_password, account.getAsString(SignupRequest.EXTRA_PASSWORD));
        type(change, R.id.new_password, "changed");
        type(change, R.id.new_password_again, "changed");
        change.getView().findViewById(R.id.change_password).performClick();
        waitForToast(R.string.user_password_succesfully_changed);

        assertNotNull(new SigninRequest(mActivity, account.getAsString(SignupRequest.EXTRA_MAIL),
                "changed").execute());
    }

    /** Asks for a restoration key from the side menu; returns the dialog that then shows. */
    private DialogFragment remind(String email) throws Exception {
        DialogFragment remind = open(R.id.singout_container, R.id.menu_restore_pass,
                "RestorePasswordFragment");
        type(remind, R.id.user_mail, email);
        remind.getView().findViewById(R.id.restore_password).performClick();
        waitForDialog("RemindSuccessFragment");
        return (DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag("RemindSuccessFragment");
    }

    @Test
    public void remindShowsTheKeysExpirationAndStaysPending() throws Exception {
        String email = account().getAsString(SignupRequest.EXTRA_MAIL);
        launch();
        DialogFragment success = remind(email);
        String expiration = PreferencesProvider.User.getRemindExpiration(mActivity);
        assertNotNull(expiration);
        assertEquals(mActivity.getString(R.string.user_remind_expiration, email, expiration),
                ((TextView) success.getView().findViewById(R.id.restoration_key_expiration)).getText()
                        .toString());
        success.dismiss();
        StandIn.settle();

        // While the key is valid, the menu item opens the pending reminder directly.
        assertTrue(open(R.id.singout_container, R.id.menu_restore_pass, "RemindSuccessFragment")
                instanceof RemindSuccessFragment);
    }

    @Test
    public void restoreWithTheIssuedKey() throws Exception {
        String email = account().getAsString(SignupRequest.EXTRA_MAIL);
        launch();
        DialogFragment restore = remind(email);
        type(restore, R.id.restoration_key, StandIn.restorationKey(email));
        type(restore, R.id.new_password, "restored");
        type(restore, R.id.new_password_again, "restored");
        restore.getView().findViewById(R.id.change_password).performClick();
        waitForToast(R.string.user_password_succesfully_changed);

        assertNull(PreferencesProvider.User.getRemindExpiration(mActivity));
        assertNotNull(new SigninRequest(mActivity, email, "restored").execute());
    }

    @Test
    public void showPasswordShowsTheStoredOne() throws Exception {
        signedIn(account());
        PreferencesProvider.User.setPassword(RuntimeEnvironment.getApplication(), "kept-secret");
        launch();
        open(R.id.singin_container, R.id.menu_show_pass, "SignUpSuccessFragment");
        assertTrue(message("SignUpSuccessFragment").contains("kept-secret"));
    }

    @Test
    public void feedbackFromSideMenuAndActionBar() {
        launch();
        menu(R.id.menu_feedback).performClick();
        assertFeedbackChooser(shadowOf(mActivity).getNextStartedActivity());
        shadowOf(mActivity).clickMenuItem(R.id.menu_feedback);
        assertFeedbackChooser(shadowOf(mActivity).getNextStartedActivity());
    }

    /**
     * The chooser wraps an ACTION_SEND intent whose subject is feedback_subject and whose text
     * includes Utils.getDeviceName().
     */
    private void assertFeedbackChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(mActivity.getString(R.string.feedback_subject),
                send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Utils.getDeviceName()));
    }

    @Test
    public void dialogErrors() throws Exception {
        ContentValues account = account();
        launch();
        DialogFragment login = open(R.id.singout_container, R.id.menu_login, "LoginFragment");
        login.getView().findViewById(R.id.login_bttn).performClick();
        StandIn.settle();
        assertNotNull(error(login, R.id.email));
        // No progress dialog means the empty form was rejected before any request started.
        assertNull("nothing was sent", mActivity.getSupportFragmentManager()
                .findFragmentByTag("ProgressFragmentDialog"));

        type(login, R.id.email, account.getAsString(SignupRequest.EXTRA_MAIL));
        type(login, R.id.password, "wrong");
        login.getView().findViewById(R.id.login_bttn).performClick();
        // The toast carries the server's own description of the failure.
        StandIn.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));

        // With StandIn stopped the request fails, which shows the auth_request_error toast and
        // leaves the key unstored.
        StandIn.stop();
        login.getView().findViewById(R.id.login_bttn).performClick();
        waitForToast(R.string.auth_request_error);
        assertNull(PreferencesProvider.User.getAuthKey(mActivity));
        login.dismiss();

        // Storing the key while the activity runs switches the menu through its preference
        // listener, so the signed-in items can be opened.
        signedIn(account);
        StandIn.settle();
        DialogFragment change = open(R.id.singin_container, R.id.menu_change_pass,
                "ChangePasswordFragment");
        type(change, R.id.old_password, "a");
        type(change, R.id.new_password, "b");
        type(change, R.id.new_password_again, "c");
        change.getView().findViewById(R.id.change_password).performClick();
        // Read straight after the click with no wait, so the mismatch must be caught in the dialog
        // before anything is sent.
        assertNotNull(error(change, R.id.new_password_again));
    }
}
