/*
 * Runs each request class through execute or parse against StandIn, which is started again before
 * every test, and checks the values each request extracts. The account requests form a chain:
 * signup yields the password for signin, signin's auth key goes into preferences before the
 * password change, and a restoration key then sets the password once more. The rail requests form
 * a similar chain: a station lookup gives codes, a train search gives a session id, and that
 * session carries through the train and car requests. Failures are checked both as a thrown
 * AppException and as a null result.
 */
package com.bratetra.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratetra.train.entry.Station;
import com.bratetra.train.err.AppException;
import com.bratetra.train.pref.PreferencesProvider;
import com.bratetra.train.remote.BaseRequest;
import com.bratetra.train.remote.CarRequest;
import com.bratetra.train.remote.ChangePasswordRequest;
import com.bratetra.train.remote.GetStations;
import com.bratetra.train.remote.RemindPasswordRequest;
import com.bratetra.train.remote.RestorationKeyRequest;
import com.bratetra.train.remote.SearchTrains;
import com.bratetra.train.remote.SigninRequest;
import com.bratetra.train.remote.SignupRequest;
import com.bratetra.train.remote.TrainRequest;
import com.bratetra.train.remote.response.CarResponse;
import com.bratetra.train.remote.response.TrainResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The request classes against the stand-in server, through BaseRequest as the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    /**
     * KYIV must equal the code of the first station GetStations returns for kyiv. Both codes go to
     * SearchTrains as numbers and to TrainRequest as strings.
     */
    static final long KYIV = 2200001;
    static final long LVIV = 2218000;

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    /**
     * Formats the current date as day, month and year, with two-digit day and month and dashes
     * between them, the form the search and train requests take.
     */
    static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    @Test
    public void accountRequests() throws Exception {
        String email = "remote@mail.example";
        ContentValues signup = new SignupRequest(mContext, email, "+380441234567", "Olena").execute();
        assertEquals(email, signup.getAsString(SignupRequest.EXTRA_MAIL));
        assertEquals("Olena", signup.getAsString(SignupRequest.EXTRA_NAME));
        // The password is generated by signup, not chosen by the test, so signin must use this
        // returned value.
        String password = signup.getAsString(SignupRequest.EXTRA_PASSWORD);
        assertNotNull(signup.getAsString(SignupRequest.EXTRA_AUTH_KEY));

        ContentValues signin = new SigninRequest(mContext, email, password).execute();
        assertEquals("+380441234567", signin.getAsString(SigninRequest.EXTRA_PHONE));

        // The auth key is stored in preferences before the change request runs, because that
        // request is built from only the context and the two passwords.
        PreferencesProvider.User.setAuthKey(mContext, signin.getAsString(SigninRequest.EXTRA_AUTH_KEY));
        ContentValues changed = new ChangePasswordRequest(mContext, password, "second").execute();
        assertTrue(changed.getAsBoolean(ChangePasswordRequest.EXTRA_CHANGED));

        ContentValues remind = new RemindPasswordRequest(mContext, email, "app@mail.example").execute();
        assertEquals(email, remind.getAsString(RemindPasswordRequest.EXTRA_MAIL));
        // The expiration is parsed in day-month-year hours:minutes:seconds form and must lie after
        // the current time.
        assertTrue(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .parse(remind.getAsString(RemindPasswordRequest.EXTRA_EXPIRATION)).after(new Date()));

        // The restoration key for this email is read from StandIn. Signing in with third
        // afterwards shows that the restoration really replaced the password second.
        String key = StandIn.restorationKey(email);
        ContentValues restored = new RestorationKeyRequest(mContext, key, "third").execute();
        assertTrue(restored.getAsBoolean(RestorationKeyRequest.EXTRA_CHANGED));
        assertNotNull(new SigninRequest(mContext, email, "third").execute());
    }

    @Test
    public void railRequests() throws Exception {
        List<Station> stations = new GetStations(mContext, "kyiv", "en").execute();
        assertEquals(2, stations.size());
        assertEquals(KYIV, stations.get(0).code);
        assertEquals("Kyiv-Pasazhyrskyi", stations.get(0).name);
        assertEquals("Southwestern", stations.get(1).railroad);

        // Passing null for both time bounds and the session leaves the search unfiltered. The
        // first row's travel_time of 560 matches the 9:20 duration SearchTest shows for train
        // 091K, since 9 × 60 + 20 = 560.
        Cursor trains = new SearchTrains(mContext, KYIV, LVIV, today(), null, null, null).execute();
        assertEquals(2, trains.getCount());
        trains.moveToFirst();
        assertEquals("091K", trains.getString(trains.getColumnIndexOrThrow("number")));
        assertEquals(560, trains.getInt(trains.getColumnIndexOrThrow("travel_time")));
        String session = trains.getString(trains.getColumnIndexOrThrow("session_id"));
        // Passing the session from the first search together with a 06:00 to 08:00 window narrows
        // the two trains down to one.
        assertEquals(1, new SearchTrains(mContext, KYIV, LVIV, today(), "06:00", "08:00", session)
                .execute().getCount());

        // The train request reuses the search session, and the response must echo the same id
        // back.
        TrainResponse train = new TrainRequest(mContext, "091K", Long.toString(KYIV),
                Long.toString(LVIV), today(), session).execute();
        assertEquals(session, train.session.id);
        assertEquals("Lviv", train.train.train_arrival_name);
        // Class index 2 is third class. Its 50 comes from 9 × 4 + 18 = 54 berths, less the 4 that
        // are booked.
        TrainResponse.Train.Class third = train.train.classes.get(2);
        assertEquals("third", third.name);
        // 9 coupes of 4 berths and 18 side berths, 4 of them booked.
        assertEquals(50, third.seats.all);
        assertEquals(8, third.cars.get(0).seats.side_lower);

        // The car is selected by its id from the train response, together with the same session.
        // coupes.get(1) is taken as the first coupe, and its seats are looked up by seat number,
        // which places side berths 53 and 54 in it.
        CarResponse car = new CarRequest(mContext, third.cars.get(0).id, session).execute();
        assertEquals("6", car.car.number);
        assertEquals(9, car.car.coupes.size());
        CarResponse.Car.Coupe first = car.car.coupes.get(1);
        assertEquals(CarResponse.Car.SeatTypes.BOOKED_BOTTOM_SEAT, first.seats.get(1));
        assertEquals(CarResponse.Car.SeatTypes.BOOKED_TOP_SIDE_SEAT, first.seats.get(54));
        assertEquals(CarResponse.Car.SeatTypes.FREE_BOTTOM_SIDE_SEAT, first.seats.get(53));
    }

    @Test
    public void railErrors() throws Exception {
        // Station code 1 must make execute throw an AppException whose message contains the
        // server's description.
        assertServerError("Unknown station", new SearchTrains(mContext, 1, LVIV, today(), null, null, null));
        // The reverse direction has no trains, and that comes back as a null cursor rather than an
        // empty one.
        assertNull("no trains gives no cursor", new SearchTrains(mContext, LVIV, KYIV, today(),
                null, null, null).execute());
    }

    @Test
    public void malformedReplies() throws Exception {
        SigninRequest xml = new SigninRequest(mContext, "a", "b");
        try {
            // A result code that is not a number throws AppException. A reply with no response
            // element parses to null instead.
            xml.parse("<response><result code=\"x\" description=\"\"/></response>");
            fail();
        } catch (AppException expected) {
        }
        assertNull(xml.parse("<html>not found</html>"));

        GetStations json = new GetStations(mContext, "a", "en");
        try {
            // JSON without a result object is rejected with a fixed message. With result code 0,
            // an empty stations array gives an empty list.
            json.parse("{\"response\":{\"stations\":[]}}");
            fail();
        } catch (AppException expected) {
            assertEquals("Unable to parse response", expected.getMessage());
        }
        assertEquals(0, json.parse("{\"response\":{\"result\":{\"code\":0},\"stations\":[]}}").size());
    }

    @Test
    public void noServerGivesNull() throws Exception {
        // With StandIn stopped, both a JSON request and an XML request return null from execute
        // instead of throwing.
        StandIn.stop();
        assertNull(new GetStations(mContext, "kyiv", "en").execute());
        assertNull(new SigninRequest(mContext, "a", "b").execute());
    }

    /**
     * Fails if execute returns normally or if the AppException message lacks the description. Any
     * other exception type is not caught here.
     */
    static void assertServerError(String description, BaseRequest<?> request) {
        try {
            request.execute();
            fail("no error for " + description);
        } catch (AppException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(description));
        }
    }
}
