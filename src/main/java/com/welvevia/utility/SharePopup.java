/*
 * Shows a dialog that lists the driver's current bookings, one inflated row per
 * AppointmentDetailData. Each row shows the booking id, payment type, customer name, and a pickup
 * or drop address chosen by the booking status. Tapping a row hands that booking to
 * ShareBookingCallback and dismisses the dialog. The list index stored in each row's tag is what
 * maps a click back to its booking.
 */
package com.welvevia.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvevia.R;
import com.welvevia.pojo.AppointmentDetailData;

import java.util.ArrayList;

public class SharePopup {
    Context ctx;
    Dialog dialog;
    ShareBookingCallback callback;
    private LinearLayout bookingsLay;
    private ArrayList<AppointmentDetailData> appointmentDetailData;
    /**
     * Every inflated row is kept here as well as added to the layout; the code shown only appends
     * to it.
     */
    ArrayList<View> bookingsView;

    public SharePopup(Context ctx, ArrayList<AppointmentDetailData> appointmentDetailData, ShareBookingCallback callBack) {
        this.ctx = ctx;
        this.callback = callBack;
        this.appointmentDetailData = appointmentDetailData;
        this.bookingsView = new ArrayList<>();
    }

    public void showPopup() {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogHomeMenuAnimation;
        dialog.setContentView(R.layout.share_popup);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        bookingsLay = (LinearLayout) dialog.findViewById(R.id.bookingLay);

        addBookings();
        dialog.show();
    }

    private void addBookings() {
        for (int i = 0; i < appointmentDetailData.size(); i++) {
            // ctx must be an Activity, or this cast throws. Each row is inflated without a parent
            // and attached through bookingsLay.addView below.
            View view = ((Activity) ctx).getLayoutInflater().inflate(R.layout.share_view_ro, null);
            Typeface latoRegular = Typeface.createFromAsset(ctx.getAssets(), "fonts/Lato-Regular.ttf");

            //setting the view
            RelativeLayout bookingLay = (RelativeLayout) view.findViewById(R.id.layout);
            // The tag holds the row's list index, which the click listener reads back. The list
            // must keep the same order while the dialog is open.
            bookingLay.setTag(i);
            ImageView pickup_drop_img = (ImageView) view.findViewById(R.id.dotImage_segment);
            TextView tv_service_loc = (TextView) view.findViewById(R.id.serviceLocaion_segment);
            tv_service_loc.setTypeface(latoRegular);

            TextView tv_job_id = (TextView) view.findViewById(R.id.jobid_value_segment);
            tv_job_id.setTypeface(latoRegular);

            TextView tv_status = (TextView) view.findViewById(R.id.status_segment);
            tv_status.setTypeface(latoRegular);

            TextView tv_pay_type = (TextView) view.findViewById(R.id.payment_mode_value_segment);
            tv_pay_type.setTypeface(latoRegular);

            TextView tv_passenger_name = (TextView) view.findViewById(R.id.passenger_name_segment);
            tv_passenger_name.setTypeface(latoRegular);

            TextView tv_passengerfulladdress = (TextView) view.findViewById(R.id.passenger_address_segment);
            tv_passengerfulladdress.setTypeface(latoRegular);

            //setting the values in individual views
            tv_job_id.setText(ctx.getResources().getString(R.string.Book_ID_) + " " + appointmentDetailData.get(i).getBid());

            // Only "1" shows Cash; any other payment type shows Card.
            if (appointmentDetailData.get(i).getPayMentType().equals("1")) {
                tv_pay_type.setText(ctx.getResources().getString(R.string.Cash));
            } else {
                tv_pay_type.setText(ctx.getResources().getString(R.string.Card));
            }
            tv_passenger_name.setText(appointmentDetailData.get(i).getCustomerName());

            // Accepted, OnTheWay and Arrived show the pickup address with a green dot, and only
            // the last two set a status label. Begin shows the drop address. Any other status
            // leaves the layout's default texts and image.
            if (AppConstants.getAptStatus_Accepted.value.equals(appointmentDetailData.get(i).getStatus())) {
                tv_service_loc.setText(ctx.getResources().getString(R.string.pick_up_Location));
                tv_passengerfulladdress.setText(appointmentDetailData.get(i).getAdr2());
                pickup_drop_img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.arrived_green_dot_icon));
            } else if (AppConstants.getAptStatus_OnTheWay.value.equals(appointmentDetailData.get(i).getStatus())) {
                tv_service_loc.setText(ctx.getResources().getString(R.string.pick_up_Location));
                tv_passengerfulladdress.setText(appointmentDetailData.get(i).getAdr2());
                tv_status.setText(ctx.getResources().getString(R.string.On_the_way));
                pickup_drop_img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.arrived_green_dot_icon));
            } else if (AppConstants.getAptStatus_Arrived.value.equals(appointmentDetailData.get(i).getStatus())) {
                tv_service_loc.setText(ctx.getResources().getString(R.string.pick_up_Location));
                tv_passengerfulladdress.setText(appointmentDetailData.get(i).getAdr2());
                tv_status.setText(ctx.getResources().getString(R.string.Arrived));
                pickup_drop_img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.arrived_green_dot_icon));
            } else if (AppConstants.getAptStatus_Begin.value.equals(appointmentDetailData.get(i).getStatus())) {
                tv_service_loc.setText(ctx.getResources().getString(R.string.drop_Locations));
                tv_passengerfulladdress.setText(appointmentDetailData.get(i).getDropAddress());
                tv_status.setText(ctx.getResources().getString(R.string.start));
                pickup_drop_img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.history_dropoff_icon));
            }

            bookingLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag's Integer is turned to a String and parsed back, which yields the
                    // row's list index.
                    callback.BookingSelectedCallBack(appointmentDetailData.get(Integer.parseInt(String.valueOf(v.getTag()))));
                    dialog.dismiss();
                }
            });
            bookingsLay.addView(view);
            bookingsView.add(view);
        }
    }

    public interface ShareBookingCallback {
        void BookingSelectedCallBack(AppointmentDetailData model);
    }
}
