/*
 * Shows one coach row in a list: class name, coach number, price and the counts of all, upper,
 * lower and side berths, with count blocks hidden when they do not apply to the class. Child views
 * are looked up once after inflation and reused by each update call. The car and session ids
 * stored by setCarIdentifier are only kept for callers to read back. getClassName is static, so
 * other code can build the same label from a class record.
 */
package com.bratetra.train.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetra.train.R;
import com.bratetra.train.remote.response.TrainResponse;

import java.text.NumberFormat;

public class ClassCarItemView extends LinearLayout {

	private final static String TAG = ClassCarItemView.class.getSimpleName();
	
	private int mCarId;
	private String mSessionId;
	
	private Context mContext;
	private TextView mCoachNameView;
	private TextView mCoachNumberView;
	private TextView mCoachPriceView;

	private View mPlacesContainer;
	
	private View mPlacesSideDivider;
	private View mPlacesSideContainer;

	private TextView mAllPlaceView;
	private TextView mUpperPlaceView;
	private TextView mLowerPlaceView;

	private TextView mSideUpperPlaceView;
	private TextView mSideLowerPlaceView;

	public ClassCarItemView(Context context) {
		super(context);
		
		mContext = context;
		
		// The layout is attached to this view, so the lookups below find its children. The
		// selector background gives list-style press feedback.
		LayoutInflater.from(context).inflate(R.layout.list_item_coach, this,
				true);
		setBackgroundResource(R.drawable.abs__list_selector_holo_light);

		mCoachNameView = (TextView) findViewById(R.id.name);
		mCoachNumberView = (TextView) findViewById(R.id.coach_number);
		mCoachPriceView = (TextView) findViewById(R.id.price);
		
		mPlacesContainer = findViewById(R.id.car_places_container);
		mPlacesSideDivider = findViewById(R.id.car_side_divider);
		mPlacesSideContainer = findViewById(R.id.car_side_container);
		
		mAllPlaceView = (TextView) findViewById(R.id.car_all_places);
		mUpperPlaceView = (TextView) findViewById(R.id.car_uper_places);
		mLowerPlaceView = (TextView) findViewById(R.id.car_lower_places);

		mSideUpperPlaceView = (TextView) findViewById(R.id.car_side_upper_places);
		mSideLowerPlaceView = (TextView) findViewById(R.id.car_side_lower_places);
	}

	public void update(TrainResponse.Train.Class coach, TrainResponse.Train.Car car) {
		mCoachNumberView.setText(mContext.getString(R.string.train_coach_num, car.number));
		// cost must parse as a float or parseFloat throws. The number is then formatted with the
		// device locale's grouping and decimal signs.
		mCoachPriceView.setText(mContext.getString(R.string.train_coach_price, 
				NumberFormat.getInstance().format(Float.parseFloat(coach.cost))));
		mCoachNameView.setText(getClassName(getContext(), coach));
		
		// Counts are written for every class, including those whose blocks are hidden below.
		mAllPlaceView.setText(Integer.toString(car.seats.all));
		mUpperPlaceView.setText(Integer.toString(car.seats.upper));
		mLowerPlaceView.setText(Integer.toString(car.seats.lower));
		mSideUpperPlaceView.setText(Integer.toString(car.seats.side_upper));
		mSideLowerPlaceView.setText(Integer.toString(car.seats.side_lower));

		
		// coach.name must exactly match an enum constant, case included, or valueOf throws. Third
		// class shows every count, second hides the side berth block, and every other class hides
		// the whole places block. Blocks hidden for an earlier car are shown again first.
		TrainItemView.Classes classe = TrainItemView.Classes.valueOf(coach.name);
		mPlacesContainer.setVisibility(View.VISIBLE);
		mPlacesSideDivider.setVisibility(View.VISIBLE);
		mPlacesSideContainer.setVisibility(View.VISIBLE);
		if (classe != TrainItemView.Classes.third) {
			if (classe == TrainItemView.Classes.second) {
				mPlacesSideDivider.setVisibility(View.GONE);
				mPlacesSideContainer.setVisibility(View.GONE);
			} else {
				mPlacesContainer.setVisibility(View.GONE);
			}
		}
	}
	
	public void setCarIdentifier(int carId, String sessionId) {
		mCarId = carId;
		mSessionId = sessionId;
	}
	
	public int getCarId() {
		return mCarId;
	}

	public String getSessionId() {
		return mSessionId;
	}
	
	/**
	 * Builds the full class label from string resources. For example, a second-class record with
	 * subclass "K" yields the second-class string followed by " K". A name that matches no
	 * constant makes valueOf throw, and a null name throws as well.
	 */
	public static String getClassName(Context context, TrainResponse.Train.Class coach) {
		String coachName = "";
		switch (TrainItemView.Classes.valueOf(coach.name)) {
		case first:
			coachName = context.getResources().getString(R.string.classes_first);
			break;
		case third:
			coachName = context.getResources().getString(R.string.classes_third);
			break;
		case second:
			coachName = context.getResources().getString(R.string.classes_second);
			break;
		case comfortable:
			coachName = context.getResources().getString(R.string.classes_comfortable);
			break;			
		case reserved:
			coachName = context.getResources().getString(R.string.classes_reserved);
			break;
		case non_reserved:
			coachName = context.getResources().getString(R.string.classes_non_reserved);
			break;
		}
		
		// An empty or null subclass leaves the label as the bare class name.
		if (!TextUtils.isEmpty(coach.subclass)) {
			coachName = coachName + " " + coach.subclass;
		}
		
		return coachName;
	}

}
