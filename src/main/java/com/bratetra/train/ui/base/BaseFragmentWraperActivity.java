package com.bratetra.train.ui.base;

import android.support.v4.app.Fragment;

/**
 * An activity whose whole content is one fragment.
 */
public class BaseFragmentWraperActivity extends BaseFragmentActivity {

    public void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
