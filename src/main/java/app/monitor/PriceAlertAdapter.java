/*
 * Backs a list of price alerts. Each AlertData row is bound into a recycled view that shows either
 * its trigger time or, in delete mode, a delete button that calls AlertManager.deleteAlert with
 * the adapter's PriceEditListener. setList and deleteItem change the item list only on the main
 * looper through runOnMain, then call notifyDataSetChanged. Row labels come from two maps: typeMap
 * turns an alert type into text, and nameMap, which starts as AlertManager.codeNames and can be
 * replaced through setNameMap, supplies the stock name.
 */
package app.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import app.price.keypad.PriceEditListener;
import alertdata.AlertData;
import alert.AlertManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceAlertAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlertData> monitorItems = new ArrayList<>();
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat dateFormat;
    private HashMap<String, String> typeMap;
    private Map<String, String> nameMap;
    /**
     * When true, getView shows the delete button and hides the status icon and time; only the
     * second constructor sets it.
     */
    private boolean deleteMode = false;
    /**
     * Handed to AlertManager.deleteAlert, together with the row's id and position, when a delete
     * button is tapped.
     */
    private PriceEditListener deleteCallback;

    /**
     * Display-mode constructor: deleteMode stays false, so getView formats every row's time with
     * the two formats given here.
     */
    public PriceAlertAdapter(Context context, final HashMap<String, String> typeMap, final SimpleDateFormat hourFormat, final SimpleDateFormat dateFormat) {
        this.context = context;
        this.monitorItems.addAll(monitorItems);
        this.typeMap = typeMap;
        this.hourFormat = hourFormat;
        this.dateFormat = dateFormat;
        // Holds the AlertManager.codeNames reference itself, so rows show whatever names that map
        // holds when they are bound.
        nameMap = AlertManager.codeNames;
    }

    /**
     * Out-of-range positions are ignored. The removal and refresh run on the main looper, so this
     * may be called from any thread.
     */
    public void deleteItem(int position) {
        runOnMain(() -> {
            // Bounds are checked inside the task, against the list as it is when the task runs
            // rather than when deleteItem was called.
            if (position >= 0 && monitorItems != null && monitorItems.size() > position) {
                monitorItems.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return monitorItems.size();
    }

    @Override
    public Object getItem(int position) {
        return monitorItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only when no recycled view is given; its children are looked up
        // once and kept in a ViewHolder tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.com_talrotia_price_monitor_field_value, parent, false);
            holder = new ViewHolder();
            holder.hourText = convertView.findViewById(R.id.hour);
            holder.dateText = convertView.findViewById(R.id.date);
            holder.codeText = convertView.findViewById(R.id.code);
            holder.nameText = convertView.findViewById(R.id.name);
            holder.typeText = convertView.findViewById(R.id.type);
            holder.alertedValText = convertView.findViewById(R.id.alerted_val);
            holder.deleteButton = convertView.findViewById(R.id.delete);
            holder.timeLayout = convertView.findViewById(R.id.time_ly);
            holder.statusIcon = convertView.findViewById(R.id.imageView1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder finalHolder = holder;

        // Size and padding are reapplied on every bind, recycled views included; with a resize of
        // 1.2 and a screen scale of 2.0, each side gets (int) 12.0 = 12 pixels.
        CommonUtils.reSizeView(holder.deleteButton, 0, 30);
        int paddingSize = (int) (5 * CommonUtils.getResize() * CommonUtils.screenScale);
        holder.deleteButton.setPadding(paddingSize,paddingSize,paddingSize,paddingSize);
        CommonUtils.reSizeView(holder.statusIcon, 0, 30);
        // A position past the end leaves the view with whatever it last showed.
        if (monitorItems != null && monitorItems.size() > position) {
            final AlertData item = monitorItems.get(position);
            if (item != null) {
                if (deleteMode) {
                    finalHolder.deleteButton.setVisibility(View.VISIBLE);
                    finalHolder.statusIcon.setVisibility(View.INVISIBLE);
                    finalHolder.timeLayout.setVisibility(View.GONE);

                    // The listener captures this bind's item and position; rebinding a recycled
                    // view replaces it.
                    finalHolder.deleteButton.setOnClickListener(v -> AlertManager.deleteAlert(item.getId(), position, PriceAlertAdapter.this.deleteCallback));
                } else {
                    finalHolder.deleteButton.setVisibility(View.GONE);
                    finalHolder.statusIcon.setVisibility(View.VISIBLE);
                    finalHolder.timeLayout.setVisibility(View.VISIBLE);
                    String time = item.getTime();

                    // The time string is parsed as epoch milliseconds, and a non-numeric value
                    // throws NumberFormatException.
                    Date date = new Date(Long.valueOf(time));
                    String format1 = hourFormat.format(date);

                    finalHolder.hourText.setText(format1);
                    String format2 = dateFormat.format(date);


                    finalHolder.dateText.setText(format2);
                }
                String stockCode = item.getCode();
                String alertedVal = item.getValue();
                // Codes starting with SH. or SZ. get a precision of 2 and all others get 3; only
                // the shortened value below uses it.
                int precision = stockCode.startsWith("SH.") || stockCode.startsWith("SZ.") ? 2 : 3;
                // volume alerts show large values in shortened form
                if (item.getAlerttype().equals("38")) {
                    if (TextUtils.isEmpty(alertedVal)) alertedVal = "";
                    else {
                        // Only values of 10000 or more are reformatted; smaller values keep their
                        // original text.
                        Double alertedValDouble = StringUtil.formatKMBToDouble(alertedVal);
                        if (alertedValDouble >= 10000) {
                            alertedVal = StringUtil.bigNumVolumeFormatEx4Double(StringUtil.formatKMBToDouble(alertedVal), precision, true, 10000);
                        }
                    }
                }
                String alertType = item.getAlerttype();

                finalHolder.codeText.setText(QuoteUtils.formatCodeByRealCode(stockCode));
                // Clearing the name first stops a recycled row from showing the previous stock's
                // name when nameMap is null.
                finalHolder.nameText.setText("");
                // An unknown type falls back to showing the raw type code.
                if (typeMap != null && typeMap.containsKey(alertType)) {
                    finalHolder.typeText.setText(typeMap.get(alertType));
                } else {
                    finalHolder.typeText.setText(alertType);
                }
                finalHolder.alertedValText.setText(alertedVal);
                if (nameMap != null) {
                    finalHolder.nameText.setText(nameMap.get(stockCode));
                }

            }
        }
        return convertView;

    }

    /**
     * One static Handler on the main looper is shared by all instances.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs inline on the main thread, so a main-thread caller sees the change before returning;
     * any other thread queues the task.
     */
    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }


    /**
     * Returns the adapter's own backing list rather than a copy.
     */
    public List<AlertData> getmList() {
        return monitorItems;
    }

    public void setList(final List<AlertData> list) {

        // The caller's list is copied at once, so later changes to it don't reach the adapter, and
        // a null list throws here on the calling thread.
        final List<AlertData> copy = new ArrayList<>(list);
        runOnMain(() -> {
            this.monitorItems.clear();
            this.monitorItems.addAll(copy);
            notifyDataSetChanged();
        });
    }

    public void setNameMap(Map<String, String> nameMap) {
        this.nameMap = nameMap;
        // The refresh is always posted, even from the main thread, so it runs after the current
        // message.
        mainHandler.post(this::notifyDataSetChanged);
    }

    private static class ViewHolder {

        TransTextView hourText;
        TransTextView dateText;
        TransTextView codeText;
        TransTextView nameText;
        TransTextView typeText;
        TransTextView alertedValText;
        LinearLayout timeLayout;

        ImageView deleteButton;
        ImageView statusIcon;
    }

    /**
     * Delete-mode constructor: it sets no date formats, and getView reads those formats only when
     * deleteMode is false.
     */
    public PriceAlertAdapter(Context context, final HashMap<String, String> typeMap, boolean deleteMode, PriceEditListener deleteCallback) {
        this.context = context;
        this.monitorItems.addAll(monitorItems);
        this.typeMap = typeMap;
        this.deleteMode = deleteMode;
        this.deleteCallback = deleteCallback;
        nameMap = AlertManager.codeNames;
    }
}
