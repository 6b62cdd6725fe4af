/*
 * Builds date or time picker dialogs seeded from a Calendar and reports the choice as a full
 * date-time through DateTimeCallback. The two dialog subclasses make the platform pickers
 * cancelable, give them a title and add a Cancel button that calls cancel(). createPickerDialog
 * chooses one of them by type and fills the fields that picker does not ask for from the same
 * Calendar. The dialog is returned without being shown, so the caller decides when to show it.
 */
package com.uzmap.pkg.uzcore.external;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evdavex.UiStrings;

import java.util.Calendar;

public class PickerDialogs {
    public interface DateTimeCallback {
        /**
         * The month is counted from 1.
         */
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }

    static class CancelableDatePicker extends DatePickerDialog {
        CancelableDatePicker(Context context, OnDateSetListener callback,
                             int year, int month, int day) {
            super(context, callback, year, month, day);
            setCancelable(true);
            setTitle(UiStrings.DATE_PICKER_TITLE);
            // The Cancel button replaces the picker's own click handling for the negative button
            // and runs the dialog's cancel path, so any cancel listener the caller sets will fire.
            setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    UiStrings.CANCEL,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel();
                        }
                    });
        }

        @Override
        protected void onStop() {
            // 不调用父类实现
        }
    }

    static class CancelableTimePicker extends TimePickerDialog {

        CancelableTimePicker(Context context,
                             TimePickerDialog.OnTimeSetListener callback, int hour, int minute) {
            // The final true selects 24-hour mode whatever the device setting is.
            super(context, callback, hour, minute, true);
            setCancelable(true);
            setTitle(UiStrings.TIME_PICKER_TITLE);
            setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    UiStrings.CANCEL,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel();
                        }
                    });
        }

        @Override
        protected void onStop() {
            // 不调用父类实现
        }

    }

    public static AlertDialog createPickerDialog(Context context, int type,
                                                 final Calendar calendar, final DateTimeCallback callback) {
        AlertDialog dialog = null;
        // Types 0 and 2 both open a date picker and type 1 opens a time picker. Any other value
        // leaves dialog null, which disableAllCaps passes through, so the method returns null.
        if (type == 0 || 2 == type) {
            // 日期
            DatePickerDialog.OnDateSetListener callbackD = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // A date picker does not ask for the time, so hour and minute are read from
                    // calendar when the date is set; calendar is read inside the listener, so
                    // changes made to it after the dialog was built are seen.
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    if (callback != null) {
                        // DatePicker months count from 0 while the callback's count from 1:
                        // choosing March gives monthOfYear 2, which is passed on as 3.
                        callback.onDateTimeSet(year, monthOfYear + 1, dayOfMonth, hour, minute);
                    }
                }
            };

            // Calendar.MONTH already counts from 0, as DatePickerDialog expects, so it is passed
            // unchanged.
            dialog = new CancelableDatePicker(context, callbackD,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        } else if (type == 1) {
            // 时间
            TimePickerDialog.OnTimeSetListener callbackT = new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    int year = calendar.get(Calendar.YEAR);
                    // Same conversion for the time picker: a Calendar.MONTH of 11 (December) is
                    // reported as 12.
                    int monthOfYear = calendar.get(Calendar.MONTH) + 1;
                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    if (callback != null) {
                        callback.onDateTimeSet(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                    }
                }
            };
            dialog = new CancelableTimePicker(context, callbackT,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));
        }
        dialog = DialogUtils.disableAllCaps(dialog);
        return dialog;
    }


}
