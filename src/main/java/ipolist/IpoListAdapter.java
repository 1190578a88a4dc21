/*
 * Shows one row per upcoming IPO in a list view. setList copies the caller's maps into rows and
 * tells the view to redraw. getView inflates a row, or reuses a recycled one through the
 * ViewHolder kept in its tag, then fills five text views. Every value passes through text(), so a
 * missing or JSON-null field shows as blank instead of "null".
 */
package ipolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of the IPO listing calendar (app.calendar.IpoCalendarFragment): one upcoming IPO each, as the maps
 * DataRequests.requestMarketIPOListing hands over (JSON names: code, namechi, nameeng, offerprice, appstart,
 * append, listdate).
 */
public class IpoListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Only setList changes this list. Later changes to the caller's list do not show until setList
     * is called again, but the maps themselves are shared.
     */
    private final List<HashMap<String, Object>> rows = new ArrayList<>();

    public IpoListAdapter(Context context) {
        this.context = context;
    }

    /** Shows a copy of the given rows; null shows none. */
    public void setList(List<HashMap<String, Object>> list) {
        rows.clear();
        if (list != null) {
            rows.addAll(list);
        }
        // Without this call the list view keeps its old count and may read positions that no
        // longer exist.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across setList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // A null convertView means no recycled row. The parent is passed for layout params,
            // and attach is false because the list view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_calendar_ipo_list_item, parent, false);
            vh = new ViewHolder();
            vh.name = convertView.findViewById(R.id.name);
            vh.code = convertView.findViewById(R.id.code);
            vh.offerPrice = convertView.findViewById(R.id.offer_price);
            vh.period = convertView.findViewById(R.id.period);
            vh.listDate = convertView.findViewById(R.id.date);
            convertView.setTag(vh);
        } else {
            // A recycled row carries the holder set when it was inflated, so the findViewById
            // lookups run once per row view.
            vh = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> row = rows.get(position);
        // The name in the chosen language, else the other one (language 2 is English).
        String chi = text(row, "namechi");
        String eng = text(row, "nameeng");
        // For example, with English chosen, an empty nameeng and a non-empty namechi, the Chinese
        // name is shown.
        vh.name.setText(SettingLibHelper.checkLan(2) ? (eng.isEmpty() ? chi : eng) : (chi.isEmpty() ? eng : chi));
        vh.code.setText(text(row, "code"));
        vh.offerPrice.setText(text(row, "offerprice"));
        String start = text(row, "appstart");
        String end = text(row, "append");
        // If only appstart is present, the period reads as that value followed by " - ".
        vh.period.setText(start.isEmpty() && end.isEmpty() ? "" : start + " - " + end);
        vh.listDate.setText(text(row, "listdate"));
        return convertView;
    }

    /** The value as text; a missing or JSON-null value is "". */
    private static String text(HashMap<String, Object> row, String name) {
        Object value = row.get(name);
        // JSONObject.NULL is a sentinel object, not Java null, so it needs its own check. Numbers
        // print as String.valueOf gives them, e.g. a Double 3.5 shows "3.5".
        return value == null || value == org.json.JSONObject.NULL ? "" : String.valueOf(value);
    }

    private static class ViewHolder {
        TextView name;
        TextView code;
        TextView offerPrice;
        TextView period;
        TextView listDate;
    }
}
