/*
 * Centered pick-one dialog that lists strings, marks the selected row with an active bullet and
 * color, and reports taps to a listener. Each constructor fixes wrapContent first, then initWindow
 * inflates the layout and sizes the window, then initViews wires the title, adapter and click
 * handler to that content. A tap stores the index, calls the listener, rebinds the rows and
 * dismisses, while setSelect sets the index from code.
 */
package com.dorravio.android.talrotia.screen.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.List;

public class SpinnerDialog extends Dialog {
    private final List<String> items;
    private final Context context;
    private SpinnerAdapter adapter;

    class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder as the tag, so findViewById runs only on first
            // inflation; both branches reset icon and color because a reused row may carry another
            // row's state.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_diaspinner_listitem, viewGroup, false);
                holder = new ViewHolder();
                holder.nameView = (TransTextView) view.findViewById(R.id.name);
                holder.iconView = (ImageView) view.findViewById(R.id.radioButton);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameView.setText(items.get(i));
            if (i == selectedIndex) {
                holder.iconView.setImageResource(R.drawable.com_talrotia_bullet_active);
                holder.nameView.setTextColor(selectedColor);
            } else {
                holder.iconView.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                holder.nameView.setTextColor(unselectedColor);
            }
            return view;
        }

        class ViewHolder {
            TransTextView nameView;
            ImageView iconView;
        }
    }

    private View contentView;
    private ListView listView;
    private TransTextView titleView;
    private String title;
    private int selectedColor = Color.rgb(0, 132, 255);
    private int unselectedColor = Color.BLACK;
    private boolean wrapContent;

    public SpinnerDialog(Context context, List<String> items, boolean wrapContent) {
        super(context);
        this.context = context;
        this.wrapContent = wrapContent;
        // initWindow reads wrapContent to pick the height, so it must be assigned first; items is
        // not used there.
        initWindow();
        this.items = items;
        initViews();
    }

    public SpinnerDialog(Context context, List<String> items, String title) {
        super(context);
        this.wrapContent = false;
        this.context = context;
        this.title = title;
        this.items = items;

        // Lists of up to seven items wrap their content; longer or null lists use the fixed
        // height.
        if (items != null && items.size() < 8) {
            wrapContent = true;
        }
        initWindow();
        initViews();
    }

    private void initWindow() {
        contentView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_diaspinner, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // The int division happens before scaling, so a 1080-pixel-wide screen gives 216 * 3.5 =
        // 756 pixels.
        lp.width = (int) ((AuxiliaryUtil.getScreenWidth() / 5) * 3.5);
        if (wrapContent) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            // Fixed height of seven tenths, e.g. 1920 / 10 * 7 = 1344 pixels on a 1920-pixel-tall
            // screen.
            lp.height = (AuxiliaryUtil.getScreenHeight() / 10) * 7;
        }
        dialogWindow.setAttributes(lp);
        // A default ColorDrawable is fully transparent, so the window frame behind the inflated
        // layout is not painted.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        this.setCanceledOnTouchOutside(true);
    }

    private void loadColors() {
        // Index 0 and 1 of the TypedArray follow this attribute order; an attribute missing from
        // the theme keeps the current value.
        TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_sort_selected_color, R.attr.com_talrotia_trade_unSelected_color});
        selectedColor = ta.getColor(0, selectedColor);
        unselectedColor = ta.getColor(1, unselectedColor);
        ta.recycle();
    }

    public void initViews() {
        // These two listeners keep this dialog in CommonUtils.dialogs just for as long as it is
        // showing.
        setOnDismissListener(dialog -> CommonUtils.dialogs.remove(SpinnerDialog.this));
        setOnShowListener(dialog -> CommonUtils.dialogs.add(SpinnerDialog.this));
        loadColors();
        titleView = contentView.findViewById(R.id.spinner_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            contentView.findViewById(R.id.line1).setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        listView = contentView.findViewById(R.id.sort_list);
        adapter = new SpinnerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // selectedIndex is updated before notifyDataSetChanged so that the rebind moves the
            // active bullet to the tapped row.
            selectedIndex = i;
            selectChangeListener.changeSelect(i, items.get(i));
            adapter.notifyDataSetChanged();
            dismiss();
        });
    }

    SelectChangeListener selectChangeListener;

    public void setItemSelectChangeListener(SelectChangeListener selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }

    /**
     * Selects from code without dismissing: index must lie within items or items.get throws,
     * setSelection scrolls to it, and the listener runs only if set.
     */
    public void setSelect(int index){
        selectedIndex = index;
        listView.setSelection(index);
        if(selectChangeListener!=null) {
            selectChangeListener.changeSelect(index, items.get(index));
        }
    }

    public interface SelectChangeListener {
        void changeSelect(int index, String text);
    }

    /**
     * Starts at 0, so the first row is marked until a tap or setSelect changes it.
     */
    private int selectedIndex = 0;


}
