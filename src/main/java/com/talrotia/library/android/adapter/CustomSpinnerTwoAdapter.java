/*
 * Supplies the rows of a CustomSpinner from a fixed string array. Each row is a text view with a
 * tick icon, and rows are recycled through a ViewHolder stored in the view's tag. The row at the
 * base adapter's selectedIndex gets the selected background and a visible tick; every other row
 * gets the normal background and a hidden tick. Row height is scaled from the screen width.
 */
package com.talrotia.library.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;

public class CustomSpinnerTwoAdapter extends CustomSpinner.SpinnerBaseAdapter {


    private String[] items;
    /**
     * Background colors for unselected and selected rows, as packed ARGB ints with full alpha.
     */
    private int normalColor = Color.rgb(29, 34, 40);
    private int selectedColor = Color.rgb(31, 38, 48);

    @Keep
    public CustomSpinnerTwoAdapter(Context c, String[] items) {
        this.items = items;
        CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_pulldown_txt}).recycle();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int arg0) {
        // An index at or past the end returns an empty string instead of throwing.
        if (items.length <= arg0) return "";
        return items[arg0];
    }

    @Override
    public long getItemId(int arg0) {
        // The position also serves as the item id.
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {

        ViewHolder holder;
        if (arg1 == null) {
            arg1 = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_custom_spinner_textview, arg2, false);
            holder = new ViewHolder();
            holder.setTextView((TransTextView) arg1.findViewById(R.id.text_view));
            holder.setTickView((ImageView) arg1.findViewById(R.id.tick));
            // Height is the resize factor times 40 times the screen width, truncated to int; for
            // example 0.001 × 40 × 1080 gives 43 pixels.
            arg1.getLayoutParams().height = (int) (CommonUtils.getResize() * 40.0F * CommonUtils.screenWidth);
            CommonUtils.reSizeView(holder.getTickView(), 15, 15);

            arg1.setTag(holder);

        } else {
            holder = (ViewHolder) arg1.getTag();
        }
        // Both branches set the background and the tick, because a recycled view still carries the
        // state of its previous position.
        if (selectedIndex == arg0) {
            arg1.setBackgroundColor(selectedColor);
            holder.getTickView().setVisibility(View.VISIBLE);
        } else {
            arg1.setBackgroundColor(normalColor);
            holder.getTickView().setVisibility(View.GONE);
        }
        if (items != null && items.length > 0)
            holder.getTextView().setText(items[arg0]);
        return arg1;
    }

    class ViewHolder {
        private TransTextView textView;
        private ImageView tickView;

        private TransTextView getTextView() {
            return textView;
        }

        private ImageView getTickView() {
            return tickView;
        }

        private void setTextView(TransTextView textView) {
            this.textView = textView;
        }

        private void setTickView(ImageView tickView) {
            this.tickView = tickView;
        }

    }
}
