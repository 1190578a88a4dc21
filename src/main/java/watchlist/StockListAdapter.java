package watchlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StringUtil;

import java.util.List;
import java.util.Vector;

import app.futures.data.StockStruct;

/**
 * The code-search result list of the watch-list and price-alert edit pop-ups: one row per stock,
 * code then name. The pop-ups read the picked stock back through getStockList().
 */
public class StockListAdapter extends BaseAdapter {
    private final Vector<StockStruct> stocks = new Vector<>();

    /**
     * Copies the given list, so the caller may refill its own vector afterwards.
     */
    public void setStockList(List<StockStruct> stockList) {
        stocks.clear();
        if (stockList != null) {
            stocks.addAll(stockList);
        }
        notifyDataSetChanged();
    }

    public List<StockStruct> getStockList() {
        return stocks;
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public Object getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_popup_stock_item, parent, false);
        }
        StockStruct stock = stocks.get(position);
        ((TextView) convertView.findViewById(R.id.popup_stock_code)).setText(StringUtil.formatCodeByRealCode(stock.getCode()));
        ((TextView) convertView.findViewById(R.id.popup_stock_name)).setText(stock.getName());
        return convertView;
    }
}
