/*
 * Base view for one car's seat diagram. setSeats first inflates the layout chosen by car class,
 * then fills the seat text views that a subclass lists in getIDs with seat numbers, position icons
 * and an enabled state. A click on any filled seat shows one fixed toast message.
 */
package com.bratetra.train.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratetra.train.R;
import com.bratetra.train.remote.response.BaseResponse;

public abstract class CarItemView extends LinearLayout implements View.OnClickListener {

	public CarItemView(Context context) {
		this(context, null);
	}

	public CarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSeats(SparseIntArray seats, BaseResponse.CarClass carClass) {

		initLayout(carClass);

		// The i-th entry of the seat map, in ascending seat-number order, fills the view with the
		// i-th id. Entries beyond the ids that getIDs() returns are skipped.
		final int[] SEATS = getIDs();

		final int size = seats.size();
		for (int i = 0; i < size && i < SEATS.length; i++) {
			final int seatNum = seats.keyAt(i);
			final int seatType = seats.valueAt(i);

			TextView seatView = (TextView) findViewById(SEATS[i]);

			if (seatView != null) {

				seatView.setText(Integer.toString(seatNum));

				seatView.setOnClickListener(this);

				// Seat type picks the icon: even types get the bottom-place icon, odd multiples of
				// 5 get none, and other odd types get the top-place icon. For example, 3 gives
				// top, 15 gives none and 12 gives bottom.
				if (seatType % 2 == 0) {
					seatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							R.drawable.img_bottom_place);
				} else if (seatType % 5 == 0) {
					seatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					seatView.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.img_top_place, 0, 0);
				}

				// For first class, this clears whatever icon the seat type chose.
				if (carClass == BaseResponse.CarClass.first) {
					seatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

				// Types below 10 stay clickable, so 3 is enabled while 12 and 15 are disabled.
				seatView.setEnabled(seatType < 10);

				seatView.setOnClickListener(this);
			}
		}
	}

	private void initLayout(BaseResponse.CarClass carClass) {

		final int layoutResId;
		switch (carClass) {
		case first:
			layoutResId = R.layout.item_first_car_view;
			break;
		case second:
			layoutResId = R.layout.item_second_car_view;
			break;
		case third:
			layoutResId = R.layout.item_third_car_view;
			break;
		default:
			layoutResId = -1;
		}

		// Classes other than first, second and third inflate nothing, so their ids find views only
		// if those views are already present. Views that are not found are skipped in setSeats.
		if (layoutResId != -1) {
			LayoutInflater.from(getContext()).inflate(layoutResId, this);
		}
	}

	/**
	 * Data of elements in same order in which them places in Layout
	 */
	public abstract int[] getIDs();

	@Override
	public void onClick(View v) {

		Toast.makeText(getContext(), R.string.will_work_later,
				Toast.LENGTH_LONG).show();

	}
}
