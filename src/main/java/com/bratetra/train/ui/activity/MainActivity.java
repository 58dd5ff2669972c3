/*
 * Hosts the train search screen: a filter panel that slides down from the top, a content area for
 * schedule results, and a side menu opened from the home button. Search requests come from
 * FilterFragment through onRequest, which hides the panel and swaps a ScheduleListFragment into
 * the content container. Whether the panel is shown is kept only in the container's visibility,
 * which toggleSearch, onBackPressed and isSearchShown all read. The options menu adds search and
 * feedback actions and rebuilds an account submenu from the stored auth key each time it is
 * prepared.
 */
package com.bratetra.train.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.bratetra.train.R;
import com.bratetra.train.pref.PreferencesProvider;
import com.bratetra.train.ui.auth.ChangePasswordFragment;
import com.bratetra.train.ui.auth.LoginFragment;
import com.bratetra.train.ui.auth.LogoutFragment;
import com.bratetra.train.ui.auth.RemindPasswordFragment;
import com.bratetra.train.ui.auth.RemindSuccessFragment;
import com.bratetra.train.ui.auth.SignUpFragment;
import com.bratetra.train.ui.fragment.FilterFragment;
import com.bratetra.train.ui.fragment.ScheduleListFragment;
import com.bratetra.train.util.DateTools;
import com.bratetra.train.util.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Date;

public class MainActivity extends SlidingFragmentActivity implements
        FilterFragment.OnTrainRequestListener {
    public static final String TAG = MainActivity.class.getSimpleName();

    private View mFilterContainer;
    private SlidingMenu mSlidingMenu;
    private FilterFragment mFilterFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setBehindContentView(R.layout.side_menu);

        getSupportActionBar().setHomeButtonEnabled(true);

        mFilterContainer = findViewById(R.id.filter_fragment);
        // The fragment is kept in a field so that the later show, hide and animation calls reach
        // the same instance.
        mFilterFragment = new FilterFragment();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.filter_fragment, mFilterFragment, "FilterFragment")
                .commit();

        // Posted so it runs after layout, when getMeasuredHeight is known. Starting from minus
        // that height puts the panel just above its slot before it slides down over 1000 ms, e.g.
        // a 300px panel moves from -300 to 0.
        mFilterContainer.post(new Runnable() {

            @Override
            public void run() {
                mFilterContainer.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(
                        mFilterContainer,
                        "translationY",
                        -mFilterContainer.getMeasuredHeight(),
                        0).setDuration(1000).start();

                mFilterFragment.playShowAnimation();
            }
        });

        // Sets up the side menu: its shadow, the offset of content left visible when it is open,
        // and swipe-to-open across the whole screen.
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.bg_sliding_shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_search, 0, "Search train")
                .setIcon(R.drawable.ic_btn_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, R.id.menu_feedback, 0, R.string.menu_feedback)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Acts only when the menu already holds a menu_user item. Its submenu is cleared and
        // refilled each time, so the entries follow whether an auth key is currently stored.
        MenuItem user_menu = menu.findItem(R.id.menu_user);
        if (user_menu != null) {
            SubMenu user = user_menu.getSubMenu();
            user.clear();
            if (PreferencesProvider.User.getAuthKey(this) != null) {
                user.add(0, R.id.menu_singout, 0, "Logout").setIcon(R.drawable.ic_logout);
                user.add(0, R.id.menu_change_pass, 0, "Change password");
                user.add(0, R.id.menu_restore_pass, 0, "Restore password");
            } else {
                user.add(0, R.id.menu_login, 0, "Login").setIcon(R.drawable.ic_login);
                user.add(0, R.id.menu_singup, 0, "Register").setIcon(R.drawable.ic_singup);
                user.add(0, R.id.menu_restore_pass, 0, "Restore password");
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                toggle();
                break;

            case R.id.menu_singup:
                SignUpFragment.show(getSupportFragmentManager());
                break;
            case R.id.menu_login:
                LoginFragment.show(getSupportFragmentManager());
                break;
            case R.id.menu_singout:
                LogoutFragment.show(getSupportFragmentManager());
                break;
            case R.id.menu_change_pass:
                ChangePasswordFragment.show(getSupportFragmentManager());
                break;
            case R.id.menu_restore_pass:
                String expire_time = PreferencesProvider.User.getRemindExpiration(this);
                Date expire_date = DateTools.parse("dd-MM-yyyy HH:mm:ss", expire_time);
                // A null date, or one at or before now, means no reminder is pending, so a new
                // request form opens. A future expiry shows the success dialog again with the
                // stored time string.
                if (expire_date == null || expire_date.getTime() <= System.currentTimeMillis()) {
                    RemindPasswordFragment.show(getSupportFragmentManager());
                } else {
                    RemindSuccessFragment.showDialog(getSupportFragmentManager(), expire_time);
                }
                break;
            case R.id.menu_search:
                toggleSearch();
                break;

            case R.id.menu_feedback:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/email");

                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                    "feedback@mail.example"
                });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.feedback_text, Utils.getDeviceName()));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_title)));
                break;

            default:
                break;
        }

        // Every case ends up at this superclass call, so its return value is what the menu system
        // receives.
        return super.onOptionsItemSelected(item);
    }

    private void toggleSearch() {
        if (mFilterContainer.getVisibility() == View.VISIBLE) {
            hideSearch();
        } else {
            showSearch();
        }
    }

    /**
     * The container is made visible before animating so the slide-in can be seen. getHeight works
     * here because the container keeps its size while INVISIBLE.
     */
    private void showSearch() {
        mFilterContainer.setVisibility(View.VISIBLE);

        getSupportFragmentManager().beginTransaction().show(mFilterFragment).commit();
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                mFilterContainer,
                "translationY",
                -mFilterContainer.getHeight(),
                0);
        animator.start();

        mFilterFragment.playShowAnimation();
    }

    private void hideSearch() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                mFilterContainer,
                "translationY",
                0,
                -mFilterContainer.getHeight());
        // Visibility and fragment hiding wait for the slide-out to finish, otherwise the panel
        // would vanish before it moved. INVISIBLE rather than GONE keeps the height that
        // showSearch animates from.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFilterContainer.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().hide(mFilterFragment)
                        .commit();
            }
        });
        animator.start();
        mFilterFragment.playHideAnimation();
    }

    /**
     * This stays true during the hide animation, because visibility changes only when the
     * animation ends.
     */
    public boolean isSearchShown() {
        return mFilterContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onRequest(Uri trainsRequest) {
        // toggleSearch hides the panel if it is visible. The new ScheduleListFragment replaces any
        // earlier result list in the content container.
        toggleSearch();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container,
                        ScheduleListFragment.newInstance(trainsRequest), "ScheduleListFragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        // When the panel is hidden, Back brings it back instead. Only with the panel shown does
        // Back reach the default handling, which can leave the activity.
        if (!isSearchShown()) {
            showSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onHideSearch() {
        hideSearch();
    }
}
