/*
 * Third-class compartment car with six seat slots: seat-map entries fill the left, right and then
 * side berths, bottom before top.
 */
package com.bratetra.train.ui.view;

import android.content.Context;

import com.bratetra.train.R;

public class ThirdCarItemView extends CarItemView {
	public ThirdCarItemView(Context context) {
		super(context);
	}

	@Override
	public int[] getIDs() {

		return new int[] { R.id.left_bottom_seat, R.id.left_top_seat,
				R.id.right_bottom_seat, R.id.right_top_seat,
				R.id.side_bottom_seat, R.id.side_top_seat };
	}
}
