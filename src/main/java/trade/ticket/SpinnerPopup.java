/*
 * Shows a drop-down list below an anchor view that acts as a spinner. It keeps the chosen row in
 * selectedIndex and reports choices through OnItemSelectListener. Every constructor calls
 * initWindow first, because it inflates popupView, then fills items, then calls initViews, which
 * finds the list in popupView and binds the adapter. Items come from a String array, from an
 * ArrayList, or from order-type suffixes turned into localized names. The adapter colors the
 * selected row differently, and show and dismiss add the popup to and remove it from
 * CommonUtils.popupWindows.
 */
package trade.ticket;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;

public class SpinnerPopup extends PopupWindow {
    public View popupView;
    public ListView listView;
    public SpinnerAdapter adapter;

    public ArrayList<String> items = new ArrayList<>();
    public  String[] values;
    public OnItemSelectListener listener;
    /**
     * Index into items, starting at the first row.
     */
    public int selectedIndex=0;
    public int selectedColor=0xFFFFFFFF;
    public int unselectedColor=0xFF000000;
    public boolean blockClick;
    public View anchor;
    // When blockClick is true, clicking the anchor opens the popup unless clicks are blocked
    public SpinnerPopup(String[] values, View anchor, boolean blockClick) {
        super(AuxiliaryUtil.getCurActivity());
        // The field always starts false whatever the argument is. The argument only decides
        // whether the anchor gets a click handler, and setBlockClick can later suppress it.
        this.blockClick = false;
        this.anchor = anchor;
        initWindow(anchor);
        if(blockClick){
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!SpinnerPopup.this.blockClick)
                        SpinnerPopup.this.show();
                }
            });
        }
        this.values = values;
        // items keeps its own list of the strings, while values keeps the array reference.
        for (int i = 0; i < this.values.length; i++) {
            this.items.add(this.values[i]);
        }
        initViews();
    }

    public final void initWindow(final View anchor) {
        LayoutInflater inflater = LayoutInflater.from(AuxiliaryUtil.getCurActivity());
        popupView = inflater.inflate(R.layout.com_talrotia_trade_popspinner, null);
        setContentView(popupView);
        // The popup takes the anchor's width once it has been laid out
        anchor.post(new Runnable() {
            @Override
            public void run() {
                // The width is read after layout because getWidth returns 0 before the anchor has
                // been measured.
                int w = anchor.getWidth();
                setWidth(w);
                setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
        // A background drawable, with focus on, lets a touch outside or the back key dismiss the
        // popup.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
    }

    public String getSelectedItem() {
        // Throws IndexOutOfBoundsException when items is empty.
        return items.get(selectedIndex);
    }

    public int getSelectedItemPosition() {
        return selectedIndex;
    }

    public void initViews(){
        int[] attrs = new int[] { R.attr.com_talrotia_trade_spinner_select_txt
                ,R.attr.com_talrotia_trade_spinner_unselect_txt};
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(attrs);
        selectedColor = ta.getColor(0, 0xFFFFFFFF);
        // Each color falls back to its field initializer when the theme lacks the attribute.
        unselectedColor = ta.getColor(1, unselectedColor);
        ta.recycle();
        listView = popupView.findViewById(R.id.sort_list);
        adapter = new SpinnerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectedIndex is updated before the listener runs, so the listener sees the new
                // position. The notify then recolors the rows.
                selectedIndex = position;
                listener.changeSelect(position, items.get(position));
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Removes the popup from the shared list that show adds it to.
                CommonUtils.popupWindows.remove(SpinnerPopup.this);
            }
        });
    }

    public void setBlockClick(boolean blockClick) {
        this.blockClick = blockClick;
    }

    public void setItemSelectChangeListener(OnItemSelectListener l) {
        listener = l;
    }

    public void setSelect(int position) {
        // A negative position is ignored and leaves the selection unchanged.
        if(position<0){
            return;
        }
        selectedIndex = position;
        // Scrolls the list to the position. The row colors change the next time the rows are
        // redrawn.
        listView.setSelection(position);
        // The listener is told only when one is set and the position is within items. A larger
        // index is still stored in selectedIndex.
        if(listener!=null && items.size()>position){
            listener.changeSelect(position, items.get(position));
        }
    }

    public class SpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SpinnerViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_spinner_white_item, parent, false);
                holder = new SpinnerViewHolder();
                holder.label = convertView.findViewById(R.id.text1);

                convertView.setTag(holder);
                AuxiliaryUtil.setTextSize(holder.label,14.0F);
            } else {
                holder = (SpinnerViewHolder) convertView.getTag();
            }
            holder.label.setText(items.get(position));
            // Only the row at selectedIndex gets selectedColor, and every other row gets
            // unselectedColor.
            if (position == selectedIndex) {
                holder.label.setTextColor(selectedColor);
            } else {
                holder.label.setTextColor(unselectedColor);
            }

            return convertView;
        }


        public class SpinnerViewHolder {
            public TextView label;
        }
    }

    public interface OnItemSelectListener {
        void changeSelect(int id, String name);
    }

    /**
     * Same setup as the array constructor, but it never attaches a click handler to the anchor.
     */
    public SpinnerPopup(ArrayList<String> values, View anchor) {
        super(AuxiliaryUtil.getCurActivity());
        blockClick = false;
        this.anchor = anchor;
        initWindow(anchor);
        final String[] valueArray = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            valueArray[i] = values.get(i);
        }
        this.values = valueArray;
        for (int i = 0; i < this.values.length; i++) {
            this.items.add(this.values[i]);
        }
        initViews();
    }
    /**
     * Also attaches no anchor click handler. It builds items from the order-type suffix array
     * instead.
     */
    public SpinnerPopup(final View anchor) {
        super(AuxiliaryUtil.getCurActivity());
        blockClick = false;
        this.anchor = anchor;
        initWindow(anchor);
        this.values = AuxiliaryUtil.getArray(R.array.OrdTypeArraySuffix);
        // Items are the localized order type names looked up by suffix
        for (int i = 0; i < this.values.length; i++) {
            String s = "order_type_"+this.values[i];
            // The resource name is "order_type_" plus the suffix, looked up as a string resource
            // in the app package.
            int id = AuxiliaryUtil.getGlobalResources().getIdentifier(s, "string", AuxiliaryUtil.getGlobalContext().getPackageName());
            this.items.add(AuxiliaryUtil.getString(id));
        }
        initViews();
    }
    public void show(){
        CommonUtils.popupWindows.add(this);
        // Opens directly below the anchor, as wide as the anchor measured after layout.
        SpinnerPopup.this.showAsDropDown(anchor);
    }
}
