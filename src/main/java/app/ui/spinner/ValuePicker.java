/*
 * Turns a text view into a small drop-down chooser of up to three integers. Clicking the anchor
 * builds the popup on first use and shows it below the anchor. Choosing an option writes its value
 * into the anchor, passes it to the listener and closes the popup. setSelectPos shows a value
 * without notifying the listener.
 */
package app.ui.spinner;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;

public class ValuePicker  {
    private TransTextView anchorView;
    private PopupWindow popup;
    /**
     * There are three slots, one for each option view in the layout. values must hold at most
     * three entries, or the fill loop indexes past this array.
     */
    private TransTextView[] numberViews = new TransTextView[3];
    private ValueListener listener;
    private int[] values;

    public interface ValueListener {
        void onClick(int value);
    }

    public ValuePicker(TransTextView anchorView, int[] values, ValueListener listener) {
        this.anchorView = anchorView;
        this.values = values;
        this.listener = listener;

        anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup();
            }
        });
    }

    private void showPopup() {
        // The popup is built once and then reused. The layout is inflated from
        // CommonUtils.currentActivity, which must be set before the first click.
        if(popup==null){
            View root = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_pop_num_layout, null);
            numberViews[0] = root.findViewById(R.id.num_1);
            numberViews[1] = root.findViewById(R.id.num_2);
            numberViews[2] = root.findViewById(R.id.num_3);
            popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The first loop fills and shows one slot per value and binds each slot to its index.
            // The second loop hides the remaining slots. For example, two values leave num_3 gone.
            int i = 0;
            while (i < values.length){
                numberViews[i].setText(String.valueOf(values[i]));
                numberViews[i].setVisibility(View.VISIBLE);
                numberViews[i].setOnClickListener(new OptionClickListener(i));
                i++;
            }
            while (i < numberViews.length){
                numberViews[i].setVisibility(View.GONE);
                i++;
            }

            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());

        }
        // On API level N only, the position is computed by hand. The popup goes at the anchor's
        // screen x, 10 pixels below its bottom edge, which matches the 10-pixel offset of the
        // drop-down path.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popup.showAsDropDown(anchorView, 0, 10);
        } else {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            //根据控件的位置情况来设置y值
            int x = location[0];
            int y = location[1];
            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y + anchorView.getHeight() + 10);
        }
    }

    class OptionClickListener implements View.OnClickListener {
        int index;

        OptionClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // The listener is notified before the popup closes.
            setSelect(index);
            popup.dismiss();
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * index must lie inside values; it is not range-checked here. The listener is called on every
     * call, including calls made from code.
     */
    public void setSelect(int index) {
        int value = values[index];
        anchorView.setText("" + value);
        if (listener != null) {
            listener.onClick(value);
        }
    }

    public void setSelectPos(int index) {
        // An index at or above values.length is ignored. The listener is never called from this
        // method.
        if (index < values.length) {
            int value = values[index];
            anchorView.setText("" + value);
        }
    }
    public void setVisibility(int visibility){
    	// Only the anchor changes visibility; an open popup stays as it is.
    	anchorView.setVisibility(visibility);
    }
}
