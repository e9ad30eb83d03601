/*
 * Shows a driver the fare breakdown of a finished trip, built from invoice and booking data held
 * in SessionManager, and then runs the end-of-trip steps: cash collection, a wallet update request
 * and a driver review request. onCreate fills the views and, depending on whether a positive
 * minimum amount remains, either sets appointment status 11 or publishes completion and sets
 * status 4. The submit button's label then decides what onClick does. For non-manual bookings the
 * driver must rate, then enter the collected cash in a dialog within the minimum and maximum,
 * after which amountRecieved posts it; on success it relabels the button and clicks it again so
 * RatingValue posts the rating, and that request's success finishes the screen and clears the
 * booking and session ids. Manual bookings skip the rating and the dialog: amountRecieved sends
 * the invoice minimum and calls RatingValue as soon as a reply arrives.
 */
package com.welvevia.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welvevia.R;
import com.welvevia.pojo.AppointmentDetailData;
import com.welvevia.pojo.Invoice;
import com.welvevia.pojo.UpdateCustomerWallet;
import com.welvevia.utility.AppConstants;
import com.welvevia.utility.MyPubnub;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity1 extends Activity implements View.OnClickListener {

    private TextView btn_submit,tv_job_id,tv_system_cal_fare,tv_pick_time,tv_pic_loc,tv_drop_time,tvTip,tv_base_fee,
            tv_wait_fee,tv_drop_loc,tv_distacne,tv_duration,tv_distance_fee,tv_waiting_fee,tv_tax_fee,
            tv_passengerDue_amt,tv_credit_used_fee,tv_discount_fee,tv_airport_fee,tv_total_fee,tv_labour_fee,title_airport_fee;
    private LinearLayout ll_tip_fee, ll_airport_fee;
    private SessionManager sessionManager;
    private AppointmentDetailData appointmentDetailData;
    private ProgressDialog mDialog;
    private Invoice invoice;
    private Gson gson;
    /**
     * Parsed once in onCreate from minAmtToCollect; a value above zero means cash is still to be
     * collected, and it picks both the button label and the appointment status.
     */
    private float minAmt;
    /**
     * Created in onCreate with only the no-title feature requested; its content view is set later,
     * each time Amount_to_be_collect runs.
     */
    Dialog cashCollectionDialog;
    /**
     * These three amounts are kept as invoice text and parsed with Float.parseFloat at several
     * points, so they must hold numeric strings.
     */
    String  minAmtToCollect;
    String apprAmount;
    String maxAmtToCollect;
    private RatingBar ratingbar;
    /**
     * Zero stands for "no rating given": onClick blocks non-manual bookings until it changes, and
     * for manual bookings the bar is hidden before any input, so RatingValue sends 0.0.
     */
    private float ratingvalue = 0.0f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog's window feature has to be requested before its content view is set, which is
        // why this comes before Amount_to_be_collect ever calls setContentView on it.
        cashCollectionDialog =  new Dialog(this);
        cashCollectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invoice1);

        gson =  new Gson();
        // getActionBar returns null when the theme has no action bar; catching the exception lets
        // the screen carry on without one.
        try {
            getActionBar().hide();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        sessionManager = new SessionManager(this);

        // Invoice and booking details must be loaded before initLayout, because initLayout reads
        // the manual-booking flag from appointmentDetailData.
        invoice = sessionManager.getInvoice();

        appointmentDetailData = sessionManager.getBookingDetails();
        apprAmount = invoice.getTripamount();                                            // Approximate amount or estimation amount
        minAmtToCollect = invoice.getMininumAmtToCollect();                // Minimum AMount which has to Collect
        maxAmtToCollect = invoice.getMax_amountTocallect();



        initLayout();

        // Throws NumberFormatException for non-numeric text, so the invoice minimum must be a
        // number such as "12.50".
        minAmt = Float.parseFloat(minAmtToCollect);

        tv_job_id.setText(getResources().getString(R.string.text_jobId)+" "+appointmentDetailData.getBid());

        Utility.printLog("min amount to be collect is ="+minAmtToCollect);
        tv_pic_loc.setText(invoice.getPickup());
        tv_drop_loc.setText(invoice.getDorp());
        // The distance is rounded to two decimals for display, e.g. "3.456" becomes "3.46"; the
        // trip time must be a whole number for Integer.parseInt below.
        double dis = Double.parseDouble(invoice.getTripDistance());
        String disKM = String.format("%.2f", dis);
        tv_distacne.setText(sessionManager.getDistanceType() + " " +"( "+disKM+" )");
        int dur = Integer.parseInt(invoice.getTripTime());
        tv_duration.setText(getResources().getString(R.string.text_duration) + "( "+dur+" )");

        // Currency type "1" places the symbol before the amount ("symbol 12.50"); any other value
        // places it after ("12.50 symbol").
        if(sessionManager.getCurrencyType().equals("1")){
            tv_base_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getBaseFare());
            tv_discount_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getDiscountVal());
            tv_base_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getBaseFare());
            tv_distance_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getTripDistanceFee());
            tv_waiting_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getWaitingTimeFee());
            // Both the system fare and the total show the minimum amount to collect, not a sum of
            // the fee lines above them.
            tv_system_cal_fare.setText(sessionManager.getCurrencySymbol() + " " + invoice.getMininumAmtToCollect());
            tv_total_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getMininumAmtToCollect());
            tv_wait_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getTripTimeFee());
            tv_passengerDue_amt.setText(sessionManager.getCurrencySymbol() + " " + invoice.getSumLastDue());
            tv_tax_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getTax());
            tv_labour_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getLabourcharge());
        } else {
            tv_base_fee.setText(invoice.getBaseFare() + " " + sessionManager.getCurrencySymbol());
            tv_discount_fee.setText(invoice.getDiscountVal() + " " + sessionManager.getCurrencySymbol());
            tv_distance_fee.setText(invoice.getTripDistanceFee() + " " + sessionManager.getCurrencySymbol());
            tv_waiting_fee.setText(invoice.getWaitingTimeFee() + " " + sessionManager.getCurrencySymbol());
            tv_system_cal_fare.setText(invoice.getMininumAmtToCollect() + " " + sessionManager.getCurrencySymbol());
            tv_total_fee.setText(invoice.getMininumAmtToCollect() + " " + sessionManager.getCurrencySymbol());
            tv_wait_fee.setText(invoice.getTripTimeFee() + " " + sessionManager.getCurrencySymbol());
            tv_passengerDue_amt.setText(invoice.getSumLastDue() + " " + sessionManager.getCurrencySymbol());
            tv_tax_fee.setText(invoice.getTax() + " " + sessionManager.getCurrencySymbol());
            tv_labour_fee.setText(invoice.getLabourcharge() + " " + sessionManager.getCurrencySymbol());
        }

        Utility.printLog("the airport fee is : "+invoice.getAirportFee());
        // The row appears only for a non-empty fee that is not exactly the text "0"; since this is
        // a string comparison, "0.00" would still be shown.
        if(!invoice.getAirportFee().isEmpty() && !"0".equals(invoice.getAirportFee())){
            Utility.printLog("the airport fee is 3: "+invoice.getAirportFee());
            if(sessionManager.getCurrencyType().equals("1")){
                Utility.printLog("the airport fee is 1: "+invoice.getAirportFee());
                tv_airport_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getAirportFee());
            }else {
                Utility.printLog("the airport fee is 2: "+invoice.getAirportFee());
                tv_airport_fee.setText(invoice.getAirportFee() + " " + sessionManager.getCurrencySymbol());
            }
            // The row label comes from the invoice's extra-charge title, so the same row can carry
            // different charge names.
            title_airport_fee.setText(invoice.getExtraChargeTitle());
            ll_airport_fee.setVisibility(View.VISIBLE);
        }else {
            ll_airport_fee.setVisibility(View.GONE);
        }

        // Same visibility rule as the airport fee: an empty tip or the exact text "0" hides the
        // row.
        if(!invoice.getTip().isEmpty() && !"0".equals(invoice.getTip())){
            ll_tip_fee.setVisibility(View.VISIBLE);
            if(sessionManager.getCurrencyType().equals("1")){
                tvTip.setText(sessionManager.getCurrencySymbol() + " " + invoice.getTip());
            }else {
                tvTip.setText(invoice.getTip() + " " + sessionManager.getCurrencySymbol());
            }
        }
        else {
            ll_tip_fee.setVisibility(View.GONE);
        }

        // Converts stored timestamps to a 12-hour clock, e.g. a stored time of 14:05:00 is
        // displayed as "02:05 PM".
        tv_pick_time.setText(Utility.changeDateTimeFormate(sessionManager.getpickuptime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
        tv_drop_time.setText(Utility.changeDateTimeFormate(sessionManager.getdropuptime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

        // With money still owed, manual bookings get the Submit label (so onClick goes straight to
        // amountRecieved) and others get the amount-collected label (so onClick opens the cash
        // route); status 11 is stored either way. Zero or negative means nothing to collect, so
        // completion is published now and status 4 is stored.
        if(minAmt>0){
            if (appointmentDetailData.getMannualBooking().equals("1"))
            {
                btn_submit.setText(getResources().getString(R.string.text_submit));
            }
            else
            {
                btn_submit.setText(getResources().getString(R.string.text_amount_collected_button));
            }
            sessionManager.setAppointmentStatus(11);
        }
        else {
            btn_submit.setText(getResources().getString(R.string.text_submit));
            MyPubnub.getInstance(getApplicationContext()).publishOrderStatus(sessionManager.getBid1(), sessionManager.getChn(), sessionManager.getDt(), AppConstants.getAptStatus_Completed.value);
            sessionManager.setAppointmentStatus(4);
        }

    }
    /**
     * Must run after setContentView and after appointmentDetailData is loaded, since it looks up
     * views and reads the manual-booking flag.
     */
    private void initLayout(){
        tv_job_id = (TextView)findViewById(R.id.tv_job_id);
        tv_system_cal_fare = (TextView)findViewById(R.id.tv_system_cal_fare);
        tv_pick_time = (TextView)findViewById(R.id.tv_pick_time);
        tv_pic_loc = (TextView)findViewById(R.id.tv_pic_loc);
        tv_drop_time = (TextView)findViewById(R.id.tv_drop_time);
        tv_drop_loc = (TextView)findViewById(R.id.tv_drop_loc);
        tv_distacne = (TextView)findViewById(R.id.tv_distacne);
        tv_duration = (TextView)findViewById(R.id.tv_duration);
        tv_waiting_fee = (TextView)findViewById(R.id.tv_waiting_fee);
        tv_passengerDue_amt = (TextView)findViewById(R.id.tv_passengerDue_amt);
        tv_tax_fee = (TextView)findViewById(R.id.tv_tax_fee);
        tv_labour_fee = (TextView)findViewById(R.id.tv_labour_fee);
        tv_base_fee = (TextView)findViewById(R.id.tv_base_fee);
        tv_distance_fee = (TextView)findViewById(R.id.tv_distance_fee);
        tv_wait_fee = (TextView)findViewById(R.id.tv_wait_fee);
        tv_airport_fee = (TextView)findViewById(R.id.tv_airport_fee);
        tv_credit_used_fee = (TextView)findViewById(R.id.tv_credit_used_fee);
        tv_discount_fee = (TextView)findViewById(R.id.tv_discount_fee);
        tv_total_fee = (TextView)findViewById(R.id.tv_total_fee);
        tvTip = (TextView)findViewById(R.id.tvTip);
        title_airport_fee = (TextView)findViewById(R.id.title_airport_fee);
        ll_airport_fee = (LinearLayout)findViewById(R.id.ll_airport_fee);
        ll_tip_fee = (LinearLayout)findViewById(R.id.ll_tip_fee);
        ratingbar=(RatingBar)findViewById(R.id.ratingBar);
        ratingbar.setVisibility(View.VISIBLE);
        // Keeps the latest rating in ratingvalue, which onClick checks and RatingValue sends.
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingvalue=rating;
            }
        });
        btn_submit = (TextView)findViewById(R.id.btn_submit);
        // Hiding the bar here, before any input, keeps ratingvalue at 0 for manual bookings.
        if (appointmentDetailData.getMannualBooking().equals("1"))
        {
            Utility.printLog("the manual booking");
            ratingbar.setVisibility(View.GONE);
        }
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The branch taken depends on the button's current text, which onCreate and the
        // amountRecieved success handler set.
        switch (v.getId()){
            case R.id.btn_submit:
                // The label is compared case-insensitively with the string resource; this branch
                // is the cash-collection route.
                if(btn_submit.getText().toString().equalsIgnoreCase(getResources().getString(R.string.text_amount_collected_button))){
                    // The drop location is reset on every tap of this branch, even when the tap is
                    // then refused for a missing rating.
                    sessionManager.setDropLoc("-Not Set-");
                    if (appointmentDetailData.getMannualBooking().equals("1"))
                    {
                        ratingbar.setVisibility(View.GONE);
                        amountRecieved();
                    }
                   else if(ratingvalue==0)
                    {
                        Toast.makeText(this,getString(R.string.text_emptyrating),Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Amount_to_be_collect();
                    }
                }
                else {
                    // Reached when no amount was owed, for manual bookings, and when
                    // amountRecieved relabels the button and calls callOnClick after a successful
                    // wallet update.
                    if (appointmentDetailData.getMannualBooking().equals("1"))
                    {
                        amountRecieved();
                    }
                  else if(ratingvalue!=0)
                    {
                        RatingValue();
                    }
                    else
                    {
                        Toast.makeText(this, "give the rating",Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }
    /**
     * Back presses do nothing, so the screen closes only through finish in the request callbacks
     * or through ErrorMessage's move to MainActivity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Builds and shows the cash-entry dialog, fills its summary of trip amount, previous due and
     * their sum, and checks the driver's entry against the minimum and maximum before calling
     * amountRecieved.
     */
    public void Amount_to_be_collect(){
        cashCollectionDialog.setCanceledOnTouchOutside(false);
        cashCollectionDialog.setContentView(R.layout.activity_amount_entry);
        cashCollectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // The whole body runs only when this constant's value is "11"; otherwise the method does
        // nothing.
        if (AppConstants.getAptStatus_AmountCollect.value.equals("11")) {

            Utility.printLog("min amount to be collect is ="+minAmtToCollect);

            // A positive minimum shows the dialog; a negative one neither shows it nor completes
            // the trip, but the views below are still filled.
            if(Float.parseFloat(minAmtToCollect)>0){
                btn_submit.setText(getResources().getString(R.string.text_amount_collected_button));
                cashCollectionDialog.show();
            }
            else if(Float.parseFloat(minAmtToCollect)==0){
                MyPubnub.getInstance(getApplicationContext()).publishOrderStatus(sessionManager.getBid1(), sessionManager.getChn(), sessionManager.getDt(), AppConstants.getAptStatus_Completed.value);
                sessionManager.setAppointmentStatus(4);
                finish();
                sessionManager.setBid("");
                sessionManager.setSid("");
            }


            TextView tripAmount = (TextView) cashCollectionDialog.findViewById(R.id.tripAmount);
            TextView last_credit_amount = (TextView) cashCollectionDialog.findViewById(R.id.last_credit_amount);
            TextView total_amount = (TextView) cashCollectionDialog.findViewById(R.id.total_amount);

            // Here only type "0" puts the symbol after the amount and any other value puts it
            // before, while onCreate treats "1" as the symbol-first case.
            if(sessionManager.getCurrencyType().equals("0")){
                tripAmount.setText(invoice.getTripamount() + " " + sessionManager.getCurrencySymbol());
                last_credit_amount.setText(invoice.getSumLastDue() + " " + sessionManager.getCurrencySymbol());
            }else{

                tripAmount.setText(sessionManager.getCurrencySymbol() + " " + invoice.getTripamount());
                last_credit_amount.setText(sessionManager.getCurrencySymbol() + " " + invoice.getSumLastDue());
            }
            // Empty strings count as zero, so a trip amount of "12.5" with an empty previous due
            // gives "15.50" only when the due is "3", and "12.50" when it is empty.
            float appAmount = 0;
            float dueAmount = 0;
            if(!invoice.getTripamount().isEmpty()){
                appAmount = Float.parseFloat(invoice.getTripamount());
            }
            if(!invoice.getSumLastDue().isEmpty()){
                dueAmount = Float.parseFloat(invoice.getSumLastDue());
            }
            if(sessionManager.getCurrencyType().equals("0")){
                total_amount.setText(String.format("%.2f", (appAmount + dueAmount))+" "+sessionManager.getCurrencySymbol());
            }else{
                total_amount.setText(sessionManager.getCurrencySymbol() + " " + String.format("%.2f", (appAmount + dueAmount)));
            }


            final TextView etamount = (TextView) cashCollectionDialog.findViewById(R.id.etamount);
            TextView tvCurrencyAmount = (TextView) cashCollectionDialog.findViewById(R.id.tvCurrencyAmount);
            tvCurrencyAmount.setText(sessionManager.getCurrencySymbol());
            final Button submit_amount = (Button) cashCollectionDialog.findViewById(R.id.btnOk);

            // These session values are read back later: the minimum for the error messages and the
            // approximate amount as ent_actual_amt in amountRecieved.
            sessionManager.setMinimumAmount(minAmtToCollect);
            sessionManager.setApprAmount(apprAmount);

            // The field is pre-filled with the minimum, and the session amount defaults to the
            // invoice minimum until the driver confirms an entry.
            etamount.setText(sessionManager.getMinimumAmount());
            sessionManager.setAmount(invoice.getMininumAmtToCollect());
            submit_amount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.printLog("entered amount: ="+ etamount.getText().toString()+" minAmtToCollect="+minAmtToCollect+" apprAmount="+apprAmount);
                    // An empty field is refused with the same minimum-amount message as a low
                    // entry.
                    if (!etamount.getText().toString().equals("")){

                        sessionManager.setAmount(etamount.getText().toString());



                        float minAmountToCollectFlt = Float.parseFloat(minAmtToCollect);
                        float amountEnteredFlt;
                        try {
                            // Text that does not parse counts as 0, which the minimum check below
                            // then refuses unless the minimum is zero or less.
                            amountEnteredFlt = Float.parseFloat(sessionManager.getAmount());
                        } catch (NumberFormatException e) {
                            amountEnteredFlt = 0;
                        }
                        float maxAmountToCollectFlt = Float.parseFloat(maxAmtToCollect);
                        // Both bounds are inclusive: with a minimum of 10 and maximum of 50,
                        // entering 10 or 50 is accepted, 5 gives the minimum message and 60 gives
                        // the maximum message.
                        if (minAmountToCollectFlt<= amountEnteredFlt)
                        {
                            if(amountEnteredFlt<= maxAmountToCollectFlt)
                            {

                                // The dialog is closed before the request starts; the success
                                // handler dismisses it again.
                                cashCollectionDialog.dismiss();
                                amountRecieved();
                            }
                            else
                            {
                                ErrorMessage(getResources().getString(R.string.text_warning), getResources().getString(R.string.err_max_amount) + " " + maxAmtToCollect + " " + sessionManager.getCurrencySymbol(), false);
                            }
                        }
                        else
                        {
                            ErrorMessage(getResources().getString(R.string.text_warning), getResources().getString(R.string.message_err_minimum_amount) + " " + sessionManager.getMinimumAmount() + " " + sessionManager.getCurrencySymbol(), false);
                        }
                    }else{
                        ErrorMessage(getResources().getString(R.string.text_warning), getResources().getString(R.string.message_err_minimum_amount) + " " + sessionManager.getMinimumAmount() + " " + sessionManager.getCurrencySymbol(), false);
                    }
                }

            });



        }



    }


    /**
     * Posts the collected amount for the current appointment and, on a success code, completes the
     * trip and moves on to the rating request.
     */
    public void amountRecieved() {

        // The progress dialog is shared through mDialog with RatingValue; it cannot be cancelled
        // and both callbacks dismiss it.
        mDialog = Utility.GetProcessDialog(InvoiceActivity1.this);
        mDialog.setMessage(getResources().getString(R.string.message_loading));
        mDialog.show();
        mDialog.setCancelable(false);

        JSONObject json = new JSONObject();
        try {
            json.put("ent_sid", sessionManager.getSID());
            // Manual bookings always send the invoice minimum; others send the amount the driver
            // confirmed in the cash dialog.
            if(appointmentDetailData.getMannualBooking().equals("1"))
                json.put("ent_amount", invoice.getMininumAmtToCollect());
            else
                json.put("ent_amount", sessionManager.getAmount());
            json.put("ent_balance_type", "1");
            json.put("ent_appnt_id", sessionManager.getBid());
            // This reads the value stored by Amount_to_be_collect; the manual-booking path does
            // not run that method on this screen.
            json.put("ent_actual_amt", sessionManager.getApprAmount());

            // logged before the session credentials are added
            Utility.printLog("request  of amount  : "+json);

            json.put("ent_sess_token", sessionManager.getSessionToken());
           json.put("ent_dev_id", sessionManager.getDeviceId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST with the JSON built above; exactly one of the two callbacks handles the reply.
        OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/UpdateCustomerWallet", OkHttp3Connection.Request_type.POST, json, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Utility.printLog("response of amount  :"+result);
                Gson gson=new Gson();
                UpdateCustomerWallet updateCustomerWallet=gson.fromJson(result,UpdateCustomerWallet.class);
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }
                // For manual bookings the rating request starts before the wallet result is
                // checked, and its own success finishes the activity.
                if (appointmentDetailData.getMannualBooking().equals("1")) {
                    RatingValue();
                }
                try {
                    Utility.printLog("getAppointmentDetails  response " + result);

                    // Success needs err flag "0" together with err num "69"; any other reply with
                    // flag "0" leaves the screen as it is, with only the progress dialog closed.
                    if (updateCustomerWallet.getErrFlag().equals("0") && updateCustomerWallet.getErrNum().equals("69")) {

                        MyPubnub.getInstance(getApplicationContext()).publishOrderStatus(sessionManager.getBid1(), sessionManager.getChn(), sessionManager.getDt(), AppConstants.getAptStatus_Completed.value);
                        // After the relabel, callOnClick re-enters onClick in the Submit branch; a
                        // non-manual driver could only get here with a non-zero rating, so
                        // RatingValue runs next.
                        btn_submit.setText(getResources().getString(R.string.text_submit));
                        if (!appointmentDetailData.getMannualBooking().equals("1")) {
                            btn_submit.callOnClick();
                        }
                        if (cashCollectionDialog != null) {
                            cashCollectionDialog.dismiss();
                            cashCollectionDialog.cancel();
                        }

                    } else if (updateCustomerWallet.getErrFlag().equals("1")) {

                        // Err flag "1" shows the server's message and keeps the screen open for
                        // another try.
                        ErrorMessage(getResources().getString(R.string.text_warning), updateCustomerWallet.getErrMsg(), false);

                    }

                } catch (Exception e) {
                    Utility.printLog("getAppointmentDetailException = " + e);
                    // An exception inside this block shows a message whose OK button sends the
                    // driver to MainActivity.
                    ErrorMessage(getResources().getString(R.string.text_warning), getResources().getString(R.string.mesage_err_amount_collected_failed), true);

                }

            }

            @Override
            public void onError(String error) {

                Utility.printLog("Animation action Response Didnt Came Error");
                // A network failure only closes the progress dialog and warns; the button keeps
                // its label, so a later tap repeats the step.
                mDialog.dismiss();
                ErrorMessage(getResources().getString(R.string.text_warning), getResources().getString(R.string.internet_error), false);
            }
        });




    }

    /**
     * Shows a blocking alert; when flageforSwithchActivity is true, OK opens MainActivity and
     * finishes this screen, otherwise it only closes the alert.
     */
    private void ErrorMessage(String header,String message,final boolean flageforSwithchActivity){

        AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceActivity1.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(header);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.text_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(flageforSwithchActivity){
                            Intent intent = new Intent(InvoiceActivity1.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        else{
                            dialog.dismiss();

                        }
                    }
                });
        AlertDialog alert = builder.create();
        // Not cancellable, so only the OK button can close it.
        alert.setCancelable(false);
        // For manual bookings the alert is built but never shown, so their errors produce no
        // message and no move to MainActivity.
        if (!appointmentDetailData.getMannualBooking().equals("1"))
        {
            alert.show();
        }

    }

    /**
     * Posts the driver's rating for the booking, then closes the screen and clears the booking and
     * session ids.
     */
    public void RatingValue()
    {
        mDialog = Utility.GetProcessDialog(InvoiceActivity1.this);
        mDialog.setMessage(getResources().getString(R.string.message_loading));
        // The spinner is skipped for manual bookings, where this call follows straight on from the
        // wallet request.
        if (!appointmentDetailData.getMannualBooking().equals("1")) {
            mDialog.show();
        }
        mDialog.setCancelable(false);

        JSONObject json = new JSONObject();


        try {
            // The request carries the current GMT time, an empty reason, the booking id and the
            // float rating, e.g. 4.0 for four stars.
            json.put("ent_date_time", Utility.getCurrentDateTimeStringGMT());
            json.put("ent_reason", "");
            json.put("ent_booking_id", sessionManager.getBid());
            json.put("ent_rating_num", ratingvalue);

            // logged before the session credentials are added
            Utility.printLog("request  of rating  : " + json);

            json.put("ent_sess_token", sessionManager.getSessionToken());
            json.put("ent_dev_id", sessionManager.getDeviceId());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/updateDriverReview", OkHttp3Connection.Request_type.POST, json, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {

                Utility.printLog("response of amount  :" + result);


                // Any success reply finishes the screen, whatever its content; the ids are cleared
                // only here, after both requests have used them.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }

                try {

                    Utility.printLog("updateDriverReview response " + result);
                    finish();
                    sessionManager.setBid("");
                    sessionManager.setSid("");


                } catch (Exception e) {
                    // Reached only if the steps above throw; OK then leads to MainActivity.
                    ErrorMessage(getResources().getString(R.string.text_warning), getResources().getString(R.string.mesage_err_amount_collected_failed), true);

                }
            }

            @Override
            public void onError(String error) {

                Utility.printLog("Animation action Response Didnt Came Error");
                // On failure the button still reads Submit, so a later tap sends the rating again
                // for non-manual bookings.
                mDialog.dismiss();
                ErrorMessage(getResources().getString(R.string.text_warning), getResources().getString(R.string.internet_error), false);
            }

        });


    }

}
