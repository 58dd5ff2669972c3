/*
 * Hosts a SelectPlacesFragment that gets this activity's intent extras as its arguments, and shows
 * an up arrow in the action bar that closes the activity.
 */
package com.bratetra.train.ui.order;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.bratetra.train.ui.base.BaseFragmentWraperActivity;
import com.bratetra.train.ui.fragment.SelectPlacesFragment;

public class SelectPlacesActivity extends BaseFragmentWraperActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SelectPlacesFragment fragment = new SelectPlacesFragment();
        fragment.setArguments(getIntent().getExtras());
        setFragment(fragment);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The up button finishes this activity instead of navigating to a parent. Every other item
        // goes to the superclass, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
