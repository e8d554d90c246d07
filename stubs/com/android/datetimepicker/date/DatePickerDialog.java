/*
 * Stand-in for the AOSP datetimepicker's date dialog (com.android.datetimepicker is not served): a
 * DialogFragment showing the platform DatePicker, limited to the min and max dates, that hands the
 * chosen date to its OnDateSetListener when the user confirms.
 */
package com.android.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * These fields are set only by newInstance and the setters and are never saved to the Bundle,
     * so a recreated dialog loses its date and listener; the library's dialog saves its selected
     * date across recreation.
     */
    private OnDateSetListener mCallBack;
    private int mYear;
    private int mMonth;
    private int mDay;
    private Calendar mMinDate;
    private Calendar mMaxDate;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallBack = callBack;
        dialog.mYear = year;
        dialog.mMonth = monthOfYear;
        dialog.mDay = dayOfMonth;
        return dialog;
    }

    public void setMinDate(Calendar calendar) {
        mMinDate = calendar;
    }

    public void setMaxDate(Calendar calendar) {
        mMaxDate = calendar;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker picker = new DatePicker(getActivity());
        picker.init(mYear, mMonth, mDay, null);
        if (mMinDate != null) {
            picker.setMinDate(mMinDate.getTimeInMillis());
        }
        if (mMaxDate != null) {
            picker.setMaxDate(mMaxDate.getTimeInMillis());
        }

        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallBack != null) {
                            mCallBack.onDateSet(DatePickerDialog.this, picker.getYear(), picker.getMonth(),
                                    picker.getDayOfMonth());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
