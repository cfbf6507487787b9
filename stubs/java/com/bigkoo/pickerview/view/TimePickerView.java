// Stand-in for Android-PickerView (not the real library): a dialog with the caller's custom layout above a framework DatePicker (year, month, day).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * returnData hands the date on the picker to the OnTimeSelectListener; the custom layout's
 * buttons call it (and dismiss) through the CustomListener.
 */
public class TimePickerView {

    private final Dialog dialog;
    private final DatePicker datePicker;
    private final OnTimeSelectListener timeSelectListener;
    private final View rootView;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar startDate,
                          Calendar endDate, int layoutRes, CustomListener customListener) {
        this.timeSelectListener = listener;
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, root, false);
            root.addView(custom);
        }
        // The date is picked on the framework DatePicker by year, month and day only, whereas the
        // real library draws its own wheel views.
        datePicker = new DatePicker(context);
        Calendar initial = date == null ? Calendar.getInstance() : date;
        datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH), null);
        if (startDate != null) {
            datePicker.setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            datePicker.setMaxDate(endDate.getTimeInMillis());
        }
        root.addView(datePicker);
        rootView = root;
        dialog.setContentView(root);
        if (customListener != null) {
            customListener.customLayout(root);
        }
    }

    public void returnData() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        timeSelectListener.onTimeSelect(calendar.getTime(), rootView);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
