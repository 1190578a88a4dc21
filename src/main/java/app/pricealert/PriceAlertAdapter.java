/*
 * Binds price alerts to list rows in one of two modes: a deletable mode with a delete button and
 * no time, and a history mode that shows the alert's time through the supplied date formats. The
 * adapter owns a single items list that every accessor reads through getmList. setList copies the
 * new rows and applies them on the main thread. setAlertedMap flattens day sections into that
 * list. Row names come from AlertManager.codeNames until setNameMap replaces them, and changes
 * notify the view through a shared main-thread handler.
 */
package app.pricealert;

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
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alert.AlertManager;
import app.price.keypad.PriceEditListener;
import alertdata.AlertData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

public class PriceAlertAdapter extends BaseAdapter {

    /**
     * Shared across all instances; change notifications are posted here so callers on any thread
     * can change data.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Final and mutated only in place, so getmList always returns the same instance.
     */
    public final List<AlertData> items = new ArrayList<>();
    public final Context context;
    public HashMap<String, String> typeLabels;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public boolean deletable = false;
    public PriceEditListener deleteCallback;
    public Map<String, String> nameMap;

    /**
     * Deletable mode: dateFormat and timeFormat stay null, and only the history branch of getView
     * uses them.
     */
    public PriceAlertAdapter(Context context, HashMap<String, String> typeLabels, boolean deletable, PriceEditListener deleteCallback) {
        this.context = context;
        items.addAll(getmList());
        this.typeLabels = typeLabels;
        this.deletable = deletable;
        this.deleteCallback = deleteCallback;
        nameMap = AlertManager.codeNames;
    }

    /**
     * History mode: deletable stays false, so getView formats each alert's time, and
     * deleteCallback is null.
     */
    public PriceAlertAdapter(Context context, HashMap<String, String> typeLabels, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat) {
        this.context = context;
        items.addAll(getmList());
        this.typeLabels = typeLabels;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        nameMap = AlertManager.codeNames;
    }

    public void deleteItem(int position) {
        // Out-of-range positions are ignored. The row is removed at once, but the notification is
        // posted, so the view learns of the change later.
        if (position >= 0 && getmList() != null && getmList().size() > position) {
            getmList().remove(position);
            mainHandler.post(this::notifyDataSetChanged);
        }
    }
    @Override
    public int getCount() {
        return getmList().size();
    }

    @Override
    public Object getItem(int position) {
        return getmList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_price_monitor_field_value, parent, false);
            holder = new ViewHolder();
            holder.hourText = convertView.findViewById(R.id.hour);
            holder.dateText = convertView.findViewById(R.id.date);
            holder.codeText = convertView.findViewById(R.id.code);
            holder.nameText = convertView.findViewById(R.id.name);
            holder.typeText = convertView.findViewById(R.id.type);
            holder.alertedValueText = convertView.findViewById(R.id.alerted_val);
            holder.deleteButton = convertView.findViewById(R.id.delete);
            holder.timeLayout = convertView.findViewById(R.id.time_ly);
            holder.chartIcon = convertView.findViewById(R.id.imageView1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Sizes are reapplied on every bind, recycled rows included. The padding is 5 times
        // getResize times screenScale, truncated to int; for example 1.0 and 2.0 give 10.
        CommonUtils.reSizeView(holder.deleteButton, 0, 30);

        int padding = (int) (5.0f * CommonUtils.getResize() * CommonUtils.screenScale);
        holder.deleteButton.setPadding(padding, padding, padding, padding);
        CommonUtils.reSizeView(holder.chartIcon, 0, 30);

        if (getmList() != null && getmList().size() > position) {
            final AlertData alert = getmList().get(position);
            // A null entry returns the view unchanged, so a recycled row keeps its previous
            // content.
            if (alert == null) return convertView;
            if(deletable){
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.chartIcon.setVisibility(View.INVISIBLE);
                holder.timeLayout.setVisibility(View.GONE);
                // The handler captures the alert id and the position at bind time and passes both
                // to AlertManager with the callback.
                holder.deleteButton.setOnClickListener(v -> {
                    AlertManager.deleteAlert(alert.getId(),position,deleteCallback);
                });
            }else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.chartIcon.setVisibility(View.VISIBLE);
                holder.timeLayout.setVisibility(View.VISIBLE);
                String millsStr = alert.getTime();
                // The time string is read as epoch milliseconds; a null or non-numeric value makes
                // Long.valueOf throw NumberFormatException.
                Date date = new Date(Long.valueOf(millsStr));
                String hourStr = dateFormat.format(date);
                holder.hourText.setText(hourStr);
                String dateStr = timeFormat.format(date);
                holder.dateText.setText(dateStr);
            }
            String code = alert.getCode();
            String value = alert.getValue();
            String alerttype = alert.getAlerttype();
            // Three decimals by default, two for codes starting SH. or SZ.; decimal is used only
            // in the volume formatting below.
            int decimal = 3;
            if (code.startsWith("SH.") || code.startsWith("SZ.")) {
                decimal = 2;
            }
            // For this alert type an empty value shows as "". A value is reformatted only when it
            // parses to at least 10000, otherwise the raw string is kept.
            if (alert.getAlerttype().equals("38")) {
                if (TextUtils.isEmpty(value)) {
                    value = "";
                } else {
                    double volume = StringUtil.formatKMBToDouble(value);
                    if (volume >= 10000)
                    {
                        value = StringUtil.bigNumVolumeFormatEx4Double(StringUtil.formatKMBToDouble(value), decimal, true, 10000);
                    }
                }
            }
            holder.codeText.setText(QuoteUtils.formatCodeByRealCode(code));
            // Cleared first so that a recycled row shows no stale name when nameMap is null.
            holder.nameText.setText("");
            String type = alerttype;
            // Falls back to the raw type code when there is no label for it.
            if (typeLabels != null && typeLabels.containsKey(alerttype)) {
                type = typeLabels.get(alerttype);
            }
            holder.typeText.setText(type);
            holder.alertedValueText.setText(value);
            if (nameMap != null) {
                // A code missing from the map sets null, which shows as an empty name.
                holder.nameText.setText(nameMap.get(alert.getCode()));
            }

        }
        return convertView;
    }

    public List<AlertData> getmList() {
        return items;
    }

    public void setList(List<AlertData> codes) {
        // The copy is taken at call time, so later changes to the caller's list do not reach the
        // adapter. Items change only on the main thread, either directly or through a post.
        final List<AlertData> copy = new ArrayList<>(codes);
        Runnable apply = () -> {
            this.getmList().clear();
            this.getmList().addAll(copy);
            notifyDataSetChanged();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            apply.run();
        } else {
            mainHandler.post(apply);
        }
    }

    /**
     * Triggered alerts grouped by day: the rows are the alerts of each section in the order of
     * sections. A null sections list leaves no rows.
     */
    public void setAlertedMap(Map<String, List<AlertData>> data, List<String> sections) {
        List<AlertData> rows = new ArrayList<>();
        if (data != null && sections != null) {
            // Sections missing from data add nothing, and a repeated section name adds its rows
            // twice.
            for (String section : sections) {
                List<AlertData> sectionRows = data.get(section);
                if (sectionRows != null) {
                    rows.addAll(sectionRows);
                }
            }
        }
        setList(rows);
    }

    public void setNameMap(Map<String, String> nameMap) {
        this.nameMap = nameMap;
        // The notification is always posted, even when called on the main thread.
        mainHandler.post(this::notifyDataSetChanged);
    }

    public static class ViewHolder {
        public TransTextView hourText;
        public TransTextView dateText;
        public TransTextView codeText;
        public TransTextView nameText;
        public TransTextView typeText;
        public TransTextView alertedValueText;
        public LinearLayout timeLayout;
        public ImageView deleteButton;
        public ImageView chartIcon;
    }
}
