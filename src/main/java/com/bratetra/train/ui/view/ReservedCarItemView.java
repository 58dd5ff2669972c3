/*
 * Lays out a reserved car as a vertical stack of identical seat rows and fills their slots in
 * seat-map order.
 */
package com.bratetra.train.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratetra.train.R;
import com.bratetra.train.remote.response.BaseResponse;

public class ReservedCarItemView extends CarItemView {

	public ReservedCarItemView(Context context) {
		this(context, null);
	}

	public ReservedCarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * This three-argument variant builds its rows itself instead of using initLayout and getIDs.
	 * Subclass 1 gives four seats per row and hides seat_5; any other value gives five.
	 */
	public void setSeats(SparseIntArray seats, BaseResponse.CarClass carClass, int subclass) {

		int seatPerRow;

		switch (subclass) {
		case 1:
			seatPerRow = 4;
			break;
		case 2:
			seatPerRow = 5;
			break;
		default:
			seatPerRow = 5;
		}

		// currentSeat is the 1-based slot within the current row, and seatRow is null whenever the
		// next seat needs a fresh row. With 7 seats and five per row, seats 1 to 5 fill the first
		// row, and seats 6 and 7 go to seat_1 and seat_2 of a second row.
		int currentSeat = 1;
		View seatRow = null;

		final int size = seats.size();
		for (int i = 0; i < size; i++) {

			final int seatNum = seats.keyAt(i);
			final int seatType = seats.valueAt(i);

			if (seatRow == null) {
				seatRow = LayoutInflater.from(getContext()).inflate(
						R.layout.item_reserved_car_view, null);
				addView(seatRow);

				if (subclass == 1) {
					seatRow.findViewById(R.id.seat_5).setVisibility(View.GONE);

				}
			}

			int seatId = getSeatId(currentSeat);
			TextView seatView = (TextView) seatRow.findViewById(seatId);

			if (seatView != null) {

				seatView.setText(Integer.toString(seatNum));

				seatView.setOnClickListener(this);

				seatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				seatView.setEnabled(seatType < 10);
				// The tag marks the slot as used, which the last-row cleanup below relies on.
				seatView.setTag(seatType);

				seatView.setOnClickListener(this);
			}

			if (currentSeat == seatPerRow) {
				seatRow = null;
				currentSeat = 1;
			} else {
				currentSeat++;
			}
		}

		if (seatRow != null) {
			// hide the unused seats of the last, partly filled row
			for (int i = 1; i <= seatPerRow; i++) {

				int seatId = getSeatId(i);
				TextView seatView = (TextView) seatRow.findViewById(seatId);

				if (seatView != null) {
					// Untagged slots become INVISIBLE rather than GONE, so the row keeps its
					// width. In the 7-seat example, seat_3 to seat_5 of row two are hidden.
					if (seatView.getTag() == null) {
						seatView.setVisibility(View.INVISIBLE);

						seatView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								0, 0);
					}
				}
			}
		}
	}

	/**
	 * Resolves "seat_" plus the slot number to a view id by name in the app package.
	 */
	private int getSeatId(int currentSeat) {
		return getResources().getIdentifier(
				"seat_" + currentSeat, "id",
				getContext().getPackageName());
	}

	@Override
	public int[] getIDs() {
		// id in same order
		return new int[] { R.id.seat_1, R.id.seat_2, R.id.seat_3, R.id.seat_4 };
	}

}
