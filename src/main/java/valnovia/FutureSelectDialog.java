/*
 * Shows a centred two-list picker: the left list holds one label per future and the right list
 * holds the month names of the future picked on the left. The picked row in each list is kept in
 * two static fields, so a caller can preset them before building the dialog and they carry over to
 * the next dialog. Clicking a future swaps the month list through loadMonths, which also pulls the
 * month index back into range. The confirm button passes both indexes to the registered listener
 * and closes the dialog.
 */
package valnovia;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class FutureSelectDialog extends Dialog {

    private List<String> futureNames = new ArrayList<>();
    private Map<String, String[]> monthMap = new HashMap<>();

    /**
     * Static, so the values outlive each dialog and are shared with any code that sets them before
     * the constructor runs; initViews reads them to mark the first rows.
     */
    public static int selectedDraviNix;
    public static int selectedMonthIndex;

    private View contentView;
    private TransTextView sureButton;
    private ListView futureListView;
    private ListView monthListView;
    private SelectAdapter futureAdapter;
    private SelectAdapter monthAdapter;

    /**
     * Fallback colours; loadColors replaces them with the theme attributes when the theme defines
     * them.
     */
    private int selectedColor = Color.rgb(0, 132, 255);
    private int unselectedColor = Color.rgb(100, 99, 99);

    private String[] futureLabels;
    OnFutureChangeListener callback;

    /**
     * futureNames and futureLabels are read by the same position: a click on label i looks up
     * futureNames.get(i) in monthMap. The window is set up before the views so that contentView
     * exists when initViews looks up its children.
     */
    public FutureSelectDialog(Map<String, String[]> monthMap,List<String> futureNames, String[] futureLabels) {
        super(CommonUtils.currentActivity);
        this.monthMap = monthMap;
        this.futureNames = futureNames;
        this.futureLabels = futureLabels;
        initWindow();
        initViews();
    }

    private void initWindow() {
        contentView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_future_record_pop, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Integer division happens first: a screenHeight of 1000 gives 1000 / 5 = 200, then 200 *
        // 4 = 800 pixels of width.
        lp.width = CommonUtils.screenHeight / 5 * 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // A BitmapDrawable with no bitmap replaces the default window frame, so only the inflated
        // layout is drawn.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
    }

    /**
     * Returns the month names for the future at selectedDraviNix, or null when monthMap has no
     * entry for it; a null array gives the adapter a count of 0.
     */
    private String[] loadMonths() {
        String futureName = futureNames.get(selectedDraviNix);

        String[] months = monthMap.get(futureName);

        //在切换future的时候，可能前面合约的月份已经超过了当前的months长度
        if (months != null && selectedMonthIndex >= months.length) {
            // With selectedMonthIndex 5 and a new future that has 3 months, the index becomes 2,
            // the last month. monthAdapter is still null during the first call from initViews, so
            // only later calls move the highlight here.
            selectedMonthIndex = months.length - 1;
            if (monthAdapter != null)
                monthAdapter.setSelectedPosition(selectedMonthIndex);
        }
        return months;
    }

    private void loadColors() {
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(
                new int[]{
                        R.attr.com_talrotia_sort_selected_color,
                        R.attr.com_talrotia_sort_unSelected_color
                }
        );

        // Index 0 and 1 follow the order of the attribute array above; a missing attribute keeps
        // the default colour.
        selectedColor = a.getColor(0, selectedColor);
        unselectedColor = a.getColor(1, unselectedColor);

        a.recycle();
    }

    public void initViews() {
        loadColors();

        sureButton = contentView.findViewById(R.id.sure);
        sureButton.setOnClickListener(sureClickListener);

        futureListView = contentView.findViewById(R.id.future_list);
        monthListView = contentView.findViewById(R.id.montgh_list);

        // Both lists use the same adapter class; only the items and the highlighted position
        // differ.
        futureAdapter = new SelectAdapter(futureLabels);
        futureAdapter.setSelectedPosition(selectedDraviNix);
        futureListView.setAdapter(futureAdapter);

        // loadMonths runs before the month highlight is set, so a clamped selectedMonthIndex is
        // the one marked.
        monthAdapter = new SelectAdapter(loadMonths());
        monthAdapter.setSelectedPosition(selectedMonthIndex);
        monthListView.setAdapter(monthAdapter);

        futureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedDraviNix = i;

                futureAdapter.setSelectedPosition(i);
                // The month array is swapped in place and both lists are redrawn; the month index
                // is kept unless loadMonths had to clamp it.
                monthAdapter.setStr(loadMonths());
                monthAdapter.notifyDataSetChanged();
                futureAdapter.notifyDataSetChanged();
            }
        });

        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedMonthIndex = position;
                monthAdapter.setSelectedPosition(position);
                monthAdapter.notifyDataSetChanged();
            }
        });
    }

    View.OnClickListener sureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sure) {
                if(callback != null){
                    // The listener gets the indexes as they are at click time, which may be the
                    // ones preset by the caller if the user changed nothing.
                    callback.onFuturechange(selectedDraviNix,selectedMonthIndex);
                }
                FutureSelectDialog.this.dismiss();
            }
        }
    };

    public void setmCallback(OnFutureChangeListener mCallback) {
        this.callback = mCallback;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Draws each string with a bullet image and a colour that mark whether it is the selected row;
     * selectedPosition starts at 0 until set.
     */
    class SelectAdapter extends BaseAdapter {

        private String[] items;
        private int selectedPosition = 0;

        public SelectAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            // Unlike getCount, this does not check items for null.
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when the list has none to reuse, and
            // its views are cached in a ViewHolder tag so later calls skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_sort_listitem, parent, false);
                holder = new ViewHolder();
                holder.nameText = convertView.findViewById(R.id.name);
                holder.radioImage = convertView.findViewById(R.id.radioButton);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(items[position]);

            if(position == selectedPosition){
                holder.radioImage.setImageResource(R.drawable.com_talrotia_bullet_active);
                holder.nameText.setTextColor(selectedColor);
            }else{
                holder.radioImage.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                holder.nameText.setTextColor(unselectedColor);
            }

            return convertView;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        /**
         * Only replaces the array; the caller must call notifyDataSetChanged for the list to
         * redraw.
         */
        public void setStr(String[] items) {
            this.items = items;
        }

        class ViewHolder {
            TextView nameText;
            ImageView radioImage;
        }
    }

    public interface OnFutureChangeListener {
        void onFuturechange(int future, int index);
    }
}
