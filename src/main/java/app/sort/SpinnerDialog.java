/*
 * Shows a centred dialog with an optional title and a ListView of string choices, one row per
 * item, with a bullet image and text colour marking the selected row. Both constructors set
 * wrapHeight, size the window in initWindow and then build the views in initViews. The row adapter
 * reads items, selectedIndex and the two theme colours straight from the outer instance, so a
 * change to selectedIndex followed by notifyDataSetChanged repaints the bullets. Tapping a row
 * records the index, notifies the listener, repaints and dismisses. setSelect does the same
 * without dismissing. While shown, the dialog is registered in CommonUtils.dialogs.
 */
package app.sort;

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

/**
 * Dialog that shows a list of choices and marks the selected one with a bullet.
 */
public class SpinnerDialog extends Dialog {

    private final List<String> items;
    private String title;
    /**
     * These are fallback colours; readStyleColors replaces them when the theme defines the
     * attributes.
     */
    private int selectedColor = Color.rgb(0,132,255);
    private int unselectedColor = Color.BLACK;
    private final Context context;
    private View rootView;
    private TransTextView titleView;
    private ItemAdapter adapter;
    /**
     * Starts at 0, so the first row shows the active bullet until a click or setSelect changes it.
     */
    private int selectedIndex = 0;
    private ListView listView;
    private boolean wrapHeight;
    /**
     * Set through setItemSelectChangeListener; setSelect skips the callback while it is null.
     */
    private OnItemSelectListener itemSelectListener;

    public void setItemSelectChangeListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Needs initViews to have run, so listView is set, and a position inside items. The
     * listener is told and the rows repaint with the new bullet.
     */
    public void setSelect(int position) {
        selectedIndex = position;
        listView.setSelection(selectedIndex);
        adapter.notifyDataSetChanged();
        if (itemSelectListener != null) {
            itemSelectListener.changeSelect(position, items.get(selectedIndex));
        }
    }

    public SpinnerDialog(Context context, List<String> list, String mTitle) {
        super(context);
        this.context = context;
        this.title = mTitle;
        this.items = list;
        // Example: 5 items gives true, so the window wraps its content; 8 or more items, or a null
        // list, gives false, so the window takes 70% of the screen height.
        wrapHeight = list != null && list.size() < 8;
        // wrapHeight has to be assigned before initWindow, which reads it to choose the height.
        initWindow();
        initViews();
    }

    /**
     * This constructor leaves title null, so initViews hides the title and its divider line.
     */
    public SpinnerDialog(Context context, List<String> items, boolean wrapHeight) {
        super(context);
        this.context = context;
        this.wrapHeight = wrapHeight;
        initWindow();
        // items is assigned before initViews, because the adapter created there reads it.
        this.items = items;
        initViews();
    }

    public final void initWindow() {
        rootView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_diaspinner, null);
        // Android needs window features requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Integer division runs before the multiply. Example: a width of 1080 gives 1080/5=216,
        // and 216*3.5=756 px. Any remainder of the division by 5 is dropped.
        params.width = (int) (AuxiliaryUtil.getScreenWidth() / 5 * 3.5);
        if (wrapHeight) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Example: a height of 2340 gives 234*7=1638 px.
            params.height = AuxiliaryUtil.getScreenHeight() / 10 * 7;
        }
        window.setAttributes(params);
        // ColorDrawable with no colour argument is transparent, so only the inflated layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        setCanceledOnTouchOutside(true);
    }

    public void initViews() {
        // Keeps the dialog in the shared CommonUtils.dialogs collection only between show and
        // dismiss.
        setOnDismissListener(dialog -> CommonUtils.dialogs.remove(SpinnerDialog.this));
        setOnShowListener(dialog -> CommonUtils.dialogs.add(SpinnerDialog.this));
        // Colours are read before the adapter exists, so the first rows are drawn with the theme
        // colours.
        readStyleColors();
        titleView = rootView.findViewById(R.id.spinner_title);
        // A null or empty title hides both the title view and the line1 divider; otherwise both
        // are shown.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            rootView.findViewById(com.qualevik.fidosdklib.R.id.line1).setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            rootView.findViewById(com.qualevik.fidosdklib.R.id.line1).setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        listView = rootView.findViewById(R.id.sort_list);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);

        // A tap selects the row, tells the listener, repaints the bullets and closes the dialog,
        // in that order.
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            selectedIndex = position;
            itemSelectListener.changeSelect(position, items.get(selectedIndex));
            adapter.notifyDataSetChanged();
            dismiss();
        });
    }

    /**
     * Index 0 and index 1 of the returned array follow the order of the attribute ids. Each
     * getColor keeps the current value when the theme lacks that attribute. recycle releases the
     * TypedArray once both values are read.
     */
    public final void readStyleColors() {
        TypedArray attrsArray = context.obtainStyledAttributes(
                new int[]{
                        R.attr.com_talrotia_sort_selected_color,
                        R.attr.com_talrotia_trade_unSelected_color}
        );
        selectedColor = attrsArray.getColor(0, selectedColor);
        unselectedColor = attrsArray.getColor(1, unselectedColor);
        attrsArray.recycle();
    }

    public interface OnItemSelectListener {
        void changeSelect(int position, String data);
    }

    /**
     * Row count and row text come directly from the outer items list, and the item id is simply
     * the position.
     */
    public class ItemAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row layout is inflated only when there is no recycled view; its views are cached
            // in a ViewHolder stored as the view's tag and reused later.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.com_talrotia_trade_diaspinner_listitem, parent, false);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.name);
                holder.bulletView = convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(items.get(position));
            // Both branches set the image and the text colour, because a recycled row still
            // carries the state of the position it last showed.
            if (position == selectedIndex) {
                holder.bulletView.setImageResource(R.drawable.com_talrotia_bullet_active);
                holder.nameView.setTextColor(selectedColor);
            } else {
                holder.bulletView.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                holder.nameView.setTextColor(unselectedColor);
            }

            return convertView;
        }

        private class ViewHolder {
            TransTextView nameView;
            ImageView bulletView;
        }
    }
}
