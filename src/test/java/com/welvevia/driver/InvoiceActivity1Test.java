/*
 * Tests the trip invoice screen against the test backend. Each test signs the driver in, creates a
 * booking and moves it through statuses with direct HTTP calls. completeTrip then builds the home
 * activity twice so that its sync launches the invoice screen, which the test operates. The tests
 * cover cash collection with a rating, refusal of a missing rating and out-of-range amounts, a
 * network failure and a refused payment, a card trip with nothing to collect, and a manual trip.
 */
package com.welvevia.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvevia.AppTest;
import com.welvevia.R;
import com.welvevia.utility.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InvoiceActivity1Test extends AppTest {

    /**
     * Set by begunTrip or the manual test, then read by completeTrip, published9 and the
     * assertions.
     */
    private String bid;

    /** A call of the signed-in driver to the replacement, for setting up the trip. */
    private static JsonObject call(String name, String... pairs) throws Exception {
        // The session token is read from the backend's record of the signed-in driver. pairs
        // alternate key and value, so an odd count throws an index error.
        JSONObject json = new JSONObject().put("ent_sess_token", backend.driver("driver@example.com").get("token").getAsString());
        for (int i = 0; i < pairs.length; i += 2) json.put(pairs[i], pairs[i + 1]);
        // The request is a JSON POST to the local backend port, and the response body must parse
        // as a JSON object.
        return JsonParser.parseString(new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + backend.port() + "/services/services_test.php/" + name)
                .post(RequestBody.create(MediaType.parse("application/json"), json.toString())).build())
                .execute().body().string()).getAsJsonObject();
    }

    /** A passenger's booking (payType 1 cash, 2 card), accepted and begun. */
    private void begunTrip(String payType) throws Exception {
        signIn();
        bid = backend.book("driver@example.com", "1 Main St", 40.0, -74.0, "9 Elm St", 40.01, -74.01, "Pat", "5550111", payType);
        // The three responses are sent in order on the same booking.
        call("respondToAppointment", "ent_booking_id", bid, "ent_response", "6");
        call("updateApptStatus", "ent_booking_id", bid, "ent_response", "7");
        call("updateApptStatus", "ent_booking_id", bid, "ent_response", "8");
    }

    /** Home's sync takes the begun trip (as the trip screen opens), the trip completes, and Home's sync opens the invoice. */
    private InvoiceActivity1 completeTrip() throws Exception {
        // The first home activity sees the trip while it has not completed yet. Only a later sync,
        // after status 9 with a distance of 3.5, leads to the invoice.
        Robolectric.buildActivity(MainActivity.class).setup();
        call("updateApptStatus", "ent_booking_id", bid, "ent_response", "9", "ent_dist", "3.5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peekNextStartedActivity does not consume the intent, so polling can repeat. The get
        // below consumes it.
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(InvoiceActivity1.class.getName());
        });
        return Robolectric.buildActivity(InvoiceActivity1.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean published9() {
        // This is a text search for status 9 among the messages sent on the passenger's channel.
        return backend.messages("passenger_" + bid).toString().contains("\"status\":\"9\"");
    }

    @Test
    public void collectsTheCashAndRatesThePassenger() throws Exception {
        begunTrip("1");
        InvoiceActivity1 invoice = completeTrip();
        // The total comes from the backend's invoice, so the fare is not hardcoded here.
        String total = backend.booking(bid).getAsJsonObject("invoice").get("MininumAmtToCollect").getAsString();
        assertEquals("Job ID: " + bid, text(invoice, R.id.tv_job_id));
        assertEquals("9 Elm St", text(invoice, R.id.tv_drop_loc));
        assertEquals("$ 3.00", text(invoice, R.id.tv_base_fee));
        assertEquals("$ " + total, text(invoice, R.id.tv_total_fee));
        assertEquals("Amount collected", text(invoice, R.id.btn_submit));

        ((RatingBar) invoice.findViewById(R.id.ratingBar)).setRating(4);
        invoice.findViewById(R.id.btn_submit).performClick();
        Dialog cash = ShadowDialog.getLatestDialog();
        EditText amount = cash.findViewById(R.id.etamount);
        // The cash dialog opens prefilled with the minimum amount to collect.
        assertEquals(total, amount.getText().toString());
        amount.setText("12.50");
        cash.findViewById(R.id.btnOk).performClick();
        waitFor(invoice::isFinishing);

        JsonObject booking = backend.booking(bid);
        assertEquals("12.50", booking.getAsJsonObject("payment").get("amount").getAsString());
        assertEquals("4", booking.getAsJsonObject("review").get("rating").getAsString());
        assertEquals("9", booking.get("status").getAsString());
        waitFor(this::published9);
        // After the trip completes, the session's booking id is empty.
        assertEquals("", new SessionManager(invoice).getBid());
    }

    @Test
    public void refusesAMissingRatingAndAmountsOutsideTheLimitsWithoutACall() throws Exception {
        begunTrip("1");
        InvoiceActivity1 invoice = completeTrip();
        View submit = invoice.findViewById(R.id.btn_submit);
        // With no rating, a toast appears and no cash dialog is shown.
        submit.performClick();
        assertEquals("Please rate the passenger.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ((RatingBar) invoice.findViewById(R.id.ratingBar)).setRating(5);
        submit.performClick();
        Dialog cash = ShadowDialog.getLatestDialog();
        String min = backend.booking(bid).getAsJsonObject("invoice").get("MininumAmtToCollect").getAsString();
        String max = backend.booking(bid).getAsJsonObject("invoice").get("max_amountTocallect").getAsString();
        // 1 falls below the minimum and 99 above the maximum. Each refusal is an alert while the
        // cash dialog stays open.
        String[][] refusals = {{"1", "The amount cannot be less than " + min + " $"},
                {"99", "The amount cannot be more than " + max + " $"}};
        for (String[] r : refusals) {
            ((EditText) cash.findViewById(R.id.etamount)).setText(r[0]);
            cash.findViewById(R.id.btnOk).performClick();
            assertEquals(r[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        assertTrue(cash.isShowing());
        // The pause gives any stray request time to land before checking that no payment was
        // recorded.
        Thread.sleep(500);
        assertFalse(backend.booking(bid).has("payment"));
        assertFalse(invoice.isFinishing());
    }

    @Test
    public void aFailedOrRefusedPaymentWarnsAndLetsTheDriverTryAgain() throws Exception {
        begunTrip("1");
        // A currencyType of "0" moves the symbol after the amount, as the base fee text shows.
        backend.booking(bid).addProperty("currencyType", "0");
        InvoiceActivity1 invoice = completeTrip();
        assertEquals("3.00 $", text(invoice, R.id.tv_base_fee));
        ((RatingBar) invoice.findViewById(R.id.ratingBar)).setRating(4);
        String server = System.getProperty("welvevia.server");
        System.setProperty("welvevia.server", "127.0.0.1:1"); // nothing listens there
        try {
            invoice.findViewById(R.id.btn_submit).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && invoice.getString(R.string.internet_error)
                    .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        } finally {
            System.setProperty("welvevia.server", server);
        }

        // An existing payment object makes the backend refuse a second payment with the message
        // waited for below.
        backend.booking(bid).add("payment", new JsonObject());
        invoice.findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> "This booking is not waiting for payment".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNoProgressShows();
        assertFalse(invoice.isFinishing());
    }

    @Test
    public void withNothingToCollectPublishesAtOnceAndSubmitSendsTheRating() throws Exception {
        begunTrip("2");
        InvoiceActivity1 invoice = completeTrip();
        // For a card trip with nothing to collect, status 9 is published before any button is
        // pressed.
        waitFor(this::published9);
        assertEquals("Submit", text(invoice, R.id.btn_submit));

        ((RatingBar) invoice.findViewById(R.id.ratingBar)).setRating(3);
        invoice.findViewById(R.id.btn_submit).performClick();
        waitFor(invoice::isFinishing);
        JsonObject booking = backend.booking(bid);
        assertEquals("3", booking.getAsJsonObject("review").get("rating").getAsString());
        // Submitting sends only the rating; no payment is recorded.
        assertFalse(booking.has("payment"));
        assertEquals("9", booking.get("status").getAsString());
    }

    @Test
    public void aManualTripSkipsTheRatingAndSendsTheMinimum() throws Exception {
        signIn();
        // The manual booking's id comes from the backend's answer, not from backend.book.
        bid = call("manualBookingDriver", "ent_lat", "40.0", "ent_lng", "-74.0", "riders", "2").get("bid").getAsString();
        InvoiceActivity1 invoice = completeTrip();
        // A manual trip hides the rating bar, and submitting still records a rating of 0.
        assertEquals(View.GONE, invoice.findViewById(R.id.ratingBar).getVisibility());
        assertEquals("Submit", text(invoice, R.id.btn_submit));

        int dialogs = ShadowDialog.getShownDialogs().size();
        invoice.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> invoice.isFinishing() && "9".equals(backend.booking(bid).get("status").getAsString()));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // one wallet update, not another on its answer
        JsonObject booking = backend.booking(bid);
        // The recorded payment equals the invoice's minimum amount to collect.
        assertEquals(booking.getAsJsonObject("invoice").get("MininumAmtToCollect").getAsString(),
                booking.getAsJsonObject("payment").get("amount").getAsString());
        assertEquals("0", booking.getAsJsonObject("review").get("rating").getAsString());
    }
}
