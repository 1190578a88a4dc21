/*
 * Shows dividend records as rows of code, name, particulars and ex-date, each record a map read by
 * the keys "code", "name", "particulars" and "exdate". setData copies the list and refreshes.
 * setCurrentTabType chooses the date formatter, formatDividendTime for tab 1 and formatTime2 for
 * all others, but it does not refresh, so it applies from the next bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The latest dividends of a market (DividendFragment's tabs: 0 HK, 1 US, 2 A shares): one row a stock with its
 * code, name, particulars and ex-date. US dates come as yyyy/MM/dd, the others as dd/MM/yyyy.
 */
public class DividendListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Starts empty so getCount is 0 before setData.
     */
    private ArrayList<HashMap<String, Object>> data = new ArrayList<>();
    private int tabType;

    public DividendListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Call before setData or the rows already drawn keep the old date format.
     */
    public void setCurrentTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setData(ArrayList<HashMap<String, Object>> list) {
        // Copied so later edits to the caller's list do not reach the rows until the next setData.
        data = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused row views are refilled; child views are looked up on every bind, as no holder is
        // kept.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.com_talrotia_dividend_list_item, parent, false);
        }
        HashMap<String, Object> item = data.get(position);
        // Each value is cast to String, so a map value of another type throws ClassCastException.
        String exDate = (String) item.get("exdate");
        ((TextView) convertView.findViewById(R.id.dividend_code)).setText((String) item.get("code"));
        ((TextView) convertView.findViewById(R.id.dividend_name)).setText((String) item.get("name"));
        ((TextView) convertView.findViewById(R.id.dividend_particulars)).setText((String) item.get("particulars"));
        ((TextView) convertView.findViewById(R.id.dividend_exdate)).setText(
                tabType == 1 ? QuoteUtils.formatDividendTime(exDate) : QuoteUtils.formatTime2(exDate));
        return convertView;
    }
}
