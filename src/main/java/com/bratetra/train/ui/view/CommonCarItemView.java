package com.bratetra.train.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.bratetra.train.R;
import com.bratetra.train.remote.response.BaseResponse;

public class CommonCarItemView extends CarItemView {

	public CommonCarItemView(Context context) {
		this(context, null);
	}

	public CommonCarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(getContext()).inflate(
				R.layout.item_reserved_car_view, this);
	}

	/**
	 * Unlike the base version, no layout is inflated here and first class gets no icon override.
	 * The seats are the row that the constructor inflated into this view.
	 */
	@Override
	public void setSeats(SparseIntArray seats, BaseResponse.CarClass carClass) {

		final int size = seats.size();
		for (int i = 0; i < size; i++) {
			final int seatNum = seats.keyAt(i);
			final int seatType = seats.valueAt(i);

			// Four ids, so only the first four map entries can reach a view. Entry i goes to
			// seat_1 through seat_4 in order, and later entries are skipped.
			int[] SEATS = getIDs();
			if (i >= SEATS.length) {
				break;
			}
			TextView seatView = (TextView) findViewById(SEATS[i]);

			if (seatView != null) {

				seatView.setText(Integer.toString(seatNum));

				seatView.setOnClickListener(this);

				// Same icon rule as CarItemView: even is bottom, an odd multiple of 5 is none, any
				// other odd value is top.
				if (seatType % 2 == 0) {
					seatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							R.drawable.img_bottom_place);
				} else if (seatType % 5 == 0) {
					seatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					seatView.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.img_top_place, 0, 0);
				}

				seatView.setEnabled(seatType < 10);
			}
		}
	}

	@Override
	public int[] getIDs() {
		// id in same order
		return new int[] { R.id.seat_1, R.id.seat_2, R.id.seat_3, R.id.seat_4 };
	}

}
