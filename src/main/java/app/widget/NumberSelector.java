package app.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of number choices (rows to show in a price-level or broker-queue list: 1 / 5 / 10 ...) laid out in the
 * given container; the chosen one is shown selected and handed to the listener.
 */
public class NumberSelector {

    /** Gets the number chosen. */
    public interface OnNumberSelectListener {
        void onClick(int number);
    }

    private final View container;
    private final int[] numbers;
    private final OnNumberSelectListener listener;
    private final TextView[] options;

    public NumberSelector(View container, int[] numbers, OnNumberSelectListener listener) {
        this.container = container;
        this.numbers = numbers;
        this.listener = listener;
        this.options = new TextView[numbers.length];
        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            group.removeAllViews();
            for (int i = 0; i < numbers.length; i++) {
                TextView option = new TextView(container.getContext());
                option.setText(String.valueOf(numbers[i]));
                option.setGravity(Gravity.CENTER);
                final int index = i;
                option.setOnClickListener(v -> setSelect(index));
                group.addView(option, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                options[i] = option;
            }
        }
    }

    /** Chooses the number at the index: it shows selected and the listener gets it. */
    public void setSelect(int index) {
        if (index < 0 || index >= numbers.length) {
            return;
        }
        for (int i = 0; i < options.length; i++) {
            if (options[i] != null) {
                options[i].setSelected(i == index);
            }
        }
        if (listener != null) {
            listener.onClick(numbers[index]);
        }
    }

    public void setVisibility(int visibility) {
        container.setVisibility(visibility);
    }
}
