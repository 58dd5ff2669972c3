/*
 * First-class car with two seats: the first two seat-map entries fill the left seat, then the
 * right.
 */
package com.bratetra.train.ui.view;

import android.content.Context;

import com.bratetra.train.R;

public class FirstCarItemView extends CarItemView {

	public FirstCarItemView(Context context) {
		super(context);
	}

	@Override
	public int[] getIDs() {
		return new int[] { R.id.left_seat, R.id.right_seat };
	}
}
