// Stand-in for Android-PickerView (not the real library): a dialog of up to three linked wheels (framework NumberPickers) and a confirm button.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * setPicker links the wheels (the second lists the children of the first's choice, the third
 * those of the second's); setNPicker keeps them apart. Confirm reports the three indexes.
 */
public class OptionsPickerView<T> {

    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final OnOptionsSelectListener selectListener;
    private final OnOptionsSelectChangeListener changeListener;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private boolean linked;
    private boolean filling;

    public OptionsPickerView(Context context, String title, OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener, int textColorCenter) {
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        // A plain Dialog holds the picker here; the library by default adds its picker view to the
        // activity's window instead of showing a dialog.
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title == null ? "" : title);
        titleView.setTextColor(textColorCenter);
        root.addView(titleView);
        LinearLayout wheelRow = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int level = i;
            // a wheel moved by the user or set by value tells the picker, which refills the wheels below it
            wheels[i] = new NumberPicker(context) {
                @Override
                public void setValue(int value) {
                    int old = getValue();
                    super.setValue(value);
                    if (!filling && old != getValue()) {
                        onWheelChanged(level);
                    }
                }
            };
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelChanged(level);
                }
            });
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelRow);
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the listener gets the indexes, whereas the
                // library reports the selection first and then dismisses.
                OptionsPickerView.this.selectListener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
            }
        });
        root.addView(confirm);
        dialog.setContentView(root);
    }

    private void onWheelChanged(int level) {
        if (linked && level < 2) {
            refreshWheels(level + 1);
        }
        if (changeListener != null) {
            changeListener.onOptionsSelectChanged(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
        }
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.linked = true;
        this.options2 = options2;
        this.options3 = options3;
        fill(wheels[0], options1);
        refreshWheels(1);
    }

    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        this.linked = false;
        fill(wheels[0], options1);
        fill(wheels[1], options2);
        fill(wheels[2], options3);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheels[0].setValue(option1);
        wheels[1].setValue(option2);
        wheels[2].setValue(option3);
    }

    private void refreshWheels(int fromLevel) {
        int o1 = wheels[0].getValue();
        if (fromLevel <= 1) {
            fill(wheels[1], options2 != null && o1 < options2.size() ? options2.get(o1) : null);
        }
        int o2 = wheels[1].getValue();
        fill(wheels[2], options3 != null && o1 < options3.size() && o2 < options3.get(o1).size() ? options3.get(o1).get(o2) : null);
    }

    private void fill(NumberPicker wheel, List<?> items) {
        filling = true;
        try {
            fillWheel(wheel, items);
        } finally {
            filling = false;
        }
    }

    private void fillWheel(NumberPicker wheel, List<?> items) {
        if (items == null || items.isEmpty()) {
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(0);
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
        wheel.setVisibility(View.VISIBLE);
    }

    public void show() {
        dialog.show();
    }
}
