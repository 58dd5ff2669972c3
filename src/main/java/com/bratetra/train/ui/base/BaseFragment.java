/*
 * Empty common base for the app's fragments; it only inherits ActionBarSherlock fragment
 * behaviour.
 */
package com.bratetra.train.ui.base;

import com.actionbarsherlock.app.SherlockFragment;

public class BaseFragment extends SherlockFragment {

}
