/*
 * Empty common base for the app's activities; it adds nothing to ActionBarSherlock's fragment
 * activity.
 */
package com.bratetra.train.ui.base;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BaseFragmentActivity extends SherlockFragmentActivity {
}
