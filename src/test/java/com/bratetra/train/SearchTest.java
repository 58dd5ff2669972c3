/*
 * Drives MainActivity as a user would, against StandIn, with StandIn started and a fresh activity
 * built before every test. The helpers build on one another: pick types into a station field and
 * selects a suggestion; search picks both stations and waits for the schedule list; openCars taps
 * a train and waits for its car rows; openSeats taps a car and builds the seat screen from the
 * intent that tap recorded. seat finds a seat by its number text anywhere below a view. Each test
 * then reads texts, enabled states and visibility from these screens.
 */
package com.bratetra.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratetra.train.entry.Station;
import com.bratetra.train.remote.response.BaseResponse;
import com.bratetra.train.remote.response.TrainResponse;
import com.bratetra.train.ui.activity.MainActivity;
import com.bratetra.train.ui.fragment.ScheduleListFragment;
import com.bratetra.train.ui.order.SelectPlacesActivity;
import com.bratetra.train.ui.view.CarItemView;
import com.bratetra.train.ui.view.ClassCarItemView;
import com.bratetra.train.ui.view.CommonCarItemView;
import com.bratetra.train.ui.view.FirstCarItemView;
import com.bratetra.train.ui.view.TrainItemView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Stations, the train search, a train's cars, a car's seats, and toggling the search, each from
 * MainActivity against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Reassigned in seatingCarsShowTheirSeats, so every helper acts on the MainActivity built most
     * recently.
     */
    private MainActivity mActivity;

    @Before
    public void start() throws Exception {
        StandIn.start();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.settle();
    }

    private View view(int id) {
        return (View) mActivity.findViewById(id);
    }

    /** Types into a station field, waits for the suggestions, and picks the named one. */
    private ListAdapter pick(int fieldId, String typed, String name) throws Exception {
        final AutoCompleteTextView field = (AutoCompleteTextView) view(fieldId);
        // Setting the text starts the suggestion lookup. The adapter is read only once the wait
        // condition sees at least one suggestion.
        field.setText(typed);
        StandIn.waitFor(() -> field.getAdapter().getCount() > 0);
        ListAdapter suggestions = field.getAdapter();
        for (int i = 0; i < suggestions.getCount(); i++) {
            if (((Station) suggestions.getItem(i)).name.equals(name)) {
                // Passing false sets the chosen name without filtering the list again. The
                // listener is then called directly with position i, as a tap on that row would
                // call it.
                field.setText(name, false);
                field.getOnItemClickListener().onItemClick(null, null, i, i);
                // The adapter is returned so a test can count the suggestions that were offered.
                return suggestions;
            }
        }
        // Reached when none of the offered stations has exactly the given name.
        throw new AssertionError(name + " not suggested");
    }

    private ListView search(String from, String to) throws Exception {
        // Only a prefix is typed: four letters of the departure name and three of the arrival
        // name. For example, Kyiv-Pasazhyrskyi becomes Kyiv and Lviv becomes Lvi. Names shorter
        // than that would throw from substring.
        pick(R.id.station_from, from.substring(0, 4), from);
        pick(R.id.station_to, to.substring(0, 3), to);
        view(R.id.search).performClick();
        StandIn.settle();
        // The search puts a ScheduleListFragment in the content container. The cast fails if any
        // other fragment is there.
        final ScheduleListFragment list = (ScheduleListFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        // The wait ends on either outcome, rows in the list or its empty view shown, so the same
        // helper serves searches with and without trains.
        StandIn.waitFor(() -> list.getListView().getChildCount() > 0
                || list.getListView().getEmptyView().isShown());
        return list.getListView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ViewGroup openCars(int train) throws Exception {
        ListView trains = search("Kyiv-Pasazhyrskyi", "Lviv");
        // performItemClick with the row view, its position and id -1 acts as a tap on that train.
        trains.performItemClick(trains.getChildAt(train), train, -1);
        StandIn.settle();
        final ViewGroup cars = (ViewGroup) view(R.id.coachesListContainer);
        StandIn.waitFor(() -> cars.getChildCount() > 0);
        return cars;
    }

    private SelectPlacesActivity openSeats(int train, int car) throws Exception {
        openCars(train).getChildAt(car).performClick();
        // Under Robolectric the car tap only records the started intent, so the test takes it from
        // the shadow and builds SelectPlacesActivity itself.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        final SelectPlacesActivity seats = Robolectric.buildActivity(SelectPlacesActivity.class, intent)
                .setup().get();
        // Seats are read only after the car view is shown, and after one more settle.
        StandIn.waitFor(() -> ((View) seats.findViewById(R.id.car_view)).isShown());
        StandIn.settle();
        return seats;
    }

    private static TextView seat(View root, String number) {
        // Matches exact text depth-first, so numbers must be given as displayed, such as 3. The
        // first matching TextView in child order wins, and null means no match.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(number)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = seat(((ViewGroup) root).getChildAt(i), number);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void typingListsMatchingStations() throws Exception {
        // Typing kyiv must offer exactly two stations, and the first must have the code RemoteTest
        // names KYIV.
        ListAdapter suggestions = pick(R.id.station_from, "kyiv", "Kyiv-Demiivskyi");
        // The group station Kyiv lists its two substations.
        assertEquals(2, suggestions.getCount());
        assertEquals(2200001, ((Station) suggestions.getItem(0)).code);
    }

    @Test
    public void searchListsTrainsOnTheChosenDate() throws Exception {
        // The date is set through the picker before the search: tomorrow's year, month and day,
        // confirmed with the positive button.
        view(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle();

        ListView trains = search("Kyiv-Pasazhyrskyi", "Lviv");
        assertEquals(2, trains.getAdapter().getCount());
        TrainItemView night = (TrainItemView) trains.getChildAt(0);
        assertEquals("091K", text(night, R.id.train_number));
        assertEquals("Kyiv-Pasazhyrskyi", text(night, R.id.train_from));
        assertEquals("Lviv", text(night, R.id.train_to));
        // The start date shows the picked date, not today, in weekday, day.month.year form.
        assertEquals(new SimpleDateFormat("EEE, dd.MM.yyyy").format(tomorrow.getTime()),
                text(night, R.id.train_start_date));
        assertEquals("21:10", text(night, R.id.train_time_start));
        assertEquals("06:30", text(night, R.id.train_time_finish));
        // The trip from 21:10 to 06:30 crosses midnight: 2:50 up to midnight plus 6:30 after it
        // gives 9:20.
        assertEquals("9:20", text(night, R.id.duration));
        assertEquals("1st - 15", ((TextView) ((ViewGroup) night.findViewById(R.id.train_places))
                .getChildAt(0)).getText().toString());
        assertEquals("5:05", text(trains.getChildAt(1), R.id.duration));
        // The search closed the filter.
        assertFalse(view(R.id.filter_fragment).isShown());
    }

    @Test
    public void searchWithoutTrainsShowsEmptyText() throws Exception {
        // Lviv to Kyiv is the direction RemoteTest finds without trains. Here it leaves the
        // adapter empty and shows the empty view's text.
        ListView trains = search("Lviv", "Kyiv-Pasazhyrskyi");
        assertEquals(0, trains.getAdapter().getCount());
        assertEquals(mActivity.getString(R.string.trains_not_found),
                ((TextView) trains.getEmptyView()).getText().toString());
    }

    @Test
    public void tappingTrainShowsItsCars() throws Exception {
        ViewGroup cars = openCars(0);
        assertEquals("Train 091K", mActivity.getSupportActionBar().getTitle());
        assertNotNull(mActivity.getSupportActionBar().getSubtitle());
        assertEquals("Kyiv-Pasazhyrskyi - Lviv", ((TextView) view(R.id.direction)).getText());
        // There are four car rows. Index 0 is the Lux first-class row; index 3 is the third-class
        // car, whose 50 seats and 8 side lower berths match RemoteTest.
        assertEquals(4, cars.getChildCount());
        ClassCarItemView lux = (ClassCarItemView) cars.getChildAt(0);
        assertEquals("Lux, 1st class", text(lux, R.id.name));
        assertEquals("Car 1", text(lux, R.id.coach_number));
        assertEquals("812.4 UAH", text(lux, R.id.price));
        View third = cars.getChildAt(3);
        assertEquals("50", text(third, R.id.car_all_places));
        assertEquals("8", text(third, R.id.car_side_lower_places));
        // The first and second class rows, bound again for a third class car, show all its counts.
        TrainResponse.Train.Class open = new TrainResponse.Train.Class(new JSONObject(
                "{name: third, cost: 1, seats: {}, cars: [{seats: {}}]}"));
        // org.json accepts the unquoted keys and values in the string above, so name reads as the
        // string third. Rows 0 and 1 are each rebound with that class and its single car.
        for (int i = 0; i < 2; i++) {
            ((ClassCarItemView) cars.getChildAt(i)).update(open, open.cars.get(0));
            assertTrue(cars.getChildAt(i).findViewById(R.id.car_side_lower_places).isShown());
        }

        // Back shows the hidden filter first, then returns to the list.
        mActivity.onBackPressed();
        StandIn.settle();
        assertTrue(view(R.id.filter_fragment).isShown());
        mActivity.onBackPressed();
        StandIn.settle();
        // After the second back press, the content container holds the schedule list again.
        Fragment content = mActivity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertTrue(content instanceof ScheduleListFragment);
    }

    @Test
    public void thirdClassSeatsByBerth() throws Exception {
        // Train 0, car 3 is car 6 from RemoteTest, whose first coupe has seats 1 and 54 booked and
        // side seat 53 free. Booked seats show here as disabled.
        SelectPlacesActivity seats = openSeats(0, 3);
        assertEquals("Open berth, 3rd class", ((TextView) seats.findViewById(R.id.car_name)).getText());
        assertEquals("6", ((TextView) seats.findViewById(R.id.coach_number)).getText());
        ViewGroup coupes = (ViewGroup) seats.findViewById(R.id.places_container);
        assertEquals(9, coupes.getChildCount());
        View first = coupes.getChildAt(0);
        assertFalse(((TextView) first.findViewById(R.id.left_bottom_seat)).isEnabled());
        assertEquals("53", text(first, R.id.side_bottom_seat));
        assertFalse(seat(first, "54").isEnabled());
        TextView free = seat(first, "3");
        assertTrue(free.isEnabled());
        // Tapping a free seat only shows the will_work_later toast.
        free.performClick();
        assertEquals(seats.getString(R.string.will_work_later), ShadowToast.getTextOfLatestToast());

        // The home item finishes the seat screen.
        shadowOf(seats).clickMenuItem(android.R.id.home);
        assertTrue(seats.isFinishing());
    }

    @Test
    public void seatingCarsShowTheirSeats() throws Exception {
        // Train 1, car 1 is a reserved-seating car with six coupe groups.
        SelectPlacesActivity reserved = openSeats(1, 1);
        assertEquals("Reserved seating 2", ((TextView) reserved.findViewById(R.id.car_name)).getText());
        ViewGroup coupes = (ViewGroup) reserved.findViewById(R.id.places_container);
        assertEquals(6, coupes.getChildCount());
        assertFalse(seat(coupes.getChildAt(0), "2").isEnabled());
        assertTrue(seat(coupes.getChildAt(0), "10").isEnabled());
        // The rows stack: the first coupe's seat 6 starts its second row, below seat 1.
        int[] one = new int[2];
        int[] six = new int[2];
        // getLocationInWindow fills x then y, so a larger y for seat 6 places it lower than seat
        // 1.
        seat(coupes.getChildAt(0), "1").getLocationInWindow(one);
        seat(coupes.getChildAt(0), "6").getLocationInWindow(six);
        assertTrue(six[1] > one[1]);
        assertFalse(seat(coupes.getChildAt(1), "11").isEnabled());

        // A fresh MainActivity is built because the previous one now shows cars, and openSeats has
        // to repeat the search from the start screen.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.settle();
        SelectPlacesActivity comfortable = openSeats(1, 0);
        View row = ((ViewGroup) comfortable.findViewById(R.id.places_container)).getChildAt(0);
        assertFalse(seat(row, "1").isEnabled());
        assertTrue(seat(row, "4").isEnabled());

        // A coupe with more seats than the view has slots fills the slots and skips the rest.
        SparseIntArray five = new SparseIntArray();
        // Five seats numbered 1 to 5, each given the same value 2.
        for (int number = 1; number <= 5; number++) {
            five.put(number, 2);
        }
        // Both views are built directly on the seat activity as their context. The common view
        // must place seat 4 in its seat_4 slot, and the first-class view must place seat 2 in its
        // right slot.
        CarItemView common = new CommonCarItemView(comfortable);
        common.setSeats(five, BaseResponse.CarClass.comfortable);
        assertEquals("4", text(common, R.id.seat_4));
        CarItemView first = new FirstCarItemView(comfortable);
        first.setSeats(five, BaseResponse.CarClass.first);
        assertEquals("2", text(first, R.id.right_seat));
    }

    @Test
    public void searchTogglesAndBackShowsIt() throws Exception {
        View filter = view(R.id.filter_fragment);
        // The search menu item toggles the filter: the first click hides it and the second shows
        // it again.
        shadowOf(mActivity).clickMenuItem(R.id.menu_search);
        StandIn.settle();
        assertFalse(filter.isShown());
        shadowOf(mActivity).clickMenuItem(R.id.menu_search);
        StandIn.settle();
        assertTrue(filter.isShown());

        // hide_search also hides the filter. Back then shows the filter again instead of finishing
        // the activity.
        view(R.id.hide_search).performClick();
        StandIn.settle();
        assertFalse(filter.isShown());
        mActivity.onBackPressed();
        StandIn.settle();
        assertTrue(filter.isShown());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void searchNeedsPickedStations() throws Exception {
        // With no station picked, the search sets an error on the departure field.
        view(R.id.search).performClick();
        assertNotNull(((TextView) view(R.id.station_from)).getError());

        pick(R.id.station_from, "Lvi", "Lviv");
        ((TextView) view(R.id.station_to)).setText("Odesa");
        view(R.id.search).performClick();
        assertNotNull(((TextView) view(R.id.station_to)).getError());
        // No search ran, so the content container still has no fragment.
        StandIn.settle();
        assertNull(mActivity.getSupportFragmentManager().findFragmentById(R.id.content_container));
    }
}
