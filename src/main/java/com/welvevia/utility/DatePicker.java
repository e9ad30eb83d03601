/*
 * Wraps a DatePickerDialog that opens at a preset date and limits the selectable range according
 * to the type code. It returns the picked day through DateCallBack, both as a yyyy-MM-dd string
 * and as epoch milliseconds. Construct it, then call show; onDateSet reports the result and closes
 * the dialog.
 */
package com.welvevia.utility;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;

import com.welvevia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePicker implements DatePickerDialog.OnDateSetListener {

    private DatePickerDialog pickerDialog;
    private DateCallBack callBack;

    /**
     * preDate must not be null; an empty string means there is no previous date, and any other
     * value must be in yyyy-MM-dd form.
     */
    public DatePicker(Context context, DateCallBack callBack, String preDate, int type) {

        this.callBack = callBack;
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (preDate.equals("")) {

            // With type 62 and no previous date, the dialog opens on today's month and day in the
            // year 2000.
            if (type == 62) {
                calendar.set(java.util.Calendar.YEAR, 2000);
            }

        } else {
            Date pre = null;
            try {
                pre = dateFomate.parse(preDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(pre);
        }

        // dialog theme style resources
        int style = R.style.DatePickerSpinnerTheme;
        // Above KITKAT_WATCH (API 20) the dialog theme is used; API 20 and below keep the spinner
        // theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            style = R.style.DatePickerDialogTheme;
        }
        pickerDialog = new DatePickerDialog(context, style, this,
            calendar.get(java.util.Calendar.YEAR),
            calendar.get(java.util.Calendar.MONTH),
            calendar.get(java.util.Calendar.DATE));

        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        android.widget.DatePicker datePicker = pickerDialog.getDatePicker();
        // Blocking descendant focus stops the picker's inner fields from taking focus, so dates
        // are chosen with the controls rather than typed.
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        pickerDialog.setTitle("");

        // Type 62 sets the latest selectable moment to exactly now minus 18 years and leaves no
        // lower bound.
        if (type == 62) {

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -18);
            datePicker.setMaxDate(cal.getTimeInMillis());

        } else if (type == 68) {

            // Type 68 sets the earliest selectable moment to 00:00:00.000 on the day 20 years
            // before today and leaves no upper bound.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -20);
            cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            datePicker.setMinDate(cal.getTimeInMillis());
        } else {

            // Any other type forbids earlier days. The minimum is midnight today, or the previous
            // date when one was given, so a new pick cannot come before it.
            if (preDate.equals("")) {
                Calendar cal = Calendar.getInstance();
                cal.set(java.util.Calendar.HOUR_OF_DAY, cal.getActualMinimum(java.util.Calendar.HOUR_OF_DAY));
                cal.set(java.util.Calendar.MINUTE, 0);
                cal.set(java.util.Calendar.SECOND, 0);
                cal.set(java.util.Calendar.MILLISECOND, 0);
                datePicker.setMinDate(cal.getTimeInMillis());
            } else {
                Date pre = null;
                try {
                    pre = dateFomate.parse(preDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(pre);
                datePicker.setMinDate(cal.getTimeInMillis());
            }

        }
        pickerDialog.setTitle("");
    }

    private static final SimpleDateFormat dateFomate = new SimpleDateFormat("yyyy-MM-dd");

    public void show() {
        pickerDialog.show();
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Starts from the current time, so the returned timestamp keeps the current hour, minute
        // and second; only year, month and day take the picked values.
        java.util.Calendar temp = java.util.Calendar.getInstance();
        temp.set(java.util.Calendar.YEAR, year);
        temp.set(java.util.Calendar.MONTH, monthOfYear);
        temp.set(java.util.Calendar.DATE, dayOfMonth);

        // The string and the timestamp come from the same instant, so they always name the same
        // day.
        callBack.onDateSet(dateFomate.format(temp.getTimeInMillis()), temp.getTimeInMillis());
        pickerDialog.dismiss();
    }

    public interface DateCallBack {
        public void onDateSet(String date, long timeStamp);
    }

}
