/*
 * Lists per-currency cash figures in a list adapter. setMap picks known currency codes out of a
 * map in a fixed order and swaps them into the row list on the main thread. getView fills each
 * reused row with the currency code and two amounts formatted by TradeUtil. The text and color of
 * each amount are set by a task posted to the main looper, not inline.
 */
package portfolio2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.trade.portfolio.model.AccountInfo;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import java.util.ArrayList;
import java.util.Map;

public class BalanceAdapter extends BaseAdapter {
    /**
     * Rows in display order. Only the task that setMap posts changes this list, and it may hold
     * null entries if the map maps a listed code to null.
     */
    private final ArrayList<AccountInfo.CurrencyAmount> items = new ArrayList<>();
    private final Context context;
    private final int textColor;
    /**
     * Shared main-looper handler that setMap uses to move the list swap onto the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BalanceAdapter(Context c, int textColor) {
        this.context = c;
        this.textColor = textColor;
    }

    /**
     * Formats v at once but sets the text and color in a posted main-looper task. The row keeps
     * its old text until that task runs on a later turn of the loop.
     */
    private static void setAmountText(final TextView view, final double v, final int textColor) {
        final String txt = TradeUtil.getFormattedAmountMoney(v);
        new Handler(Looper.getMainLooper()).post(() -> {
            view.setText(txt);
            view.setTextColor(textColor);
        });
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view;
        BalanceViewHolder holder;
        if (v == null) {
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_portfolio_balance_item, parent, false);
            holder = new BalanceViewHolder();
            holder.currencyView = view.findViewById(R.id.curr);
            holder.balanceView = view.findViewById(R.id.value_balance);
            holder.availCashView = view.findViewById(R.id.value_avail_cash);
            view.setTag(holder);
        } else {
            view = v;
            holder = (BalanceViewHolder) view.getTag();
        }
        // A null entry leaves the recycled row showing whatever it held before. Each amount string
        // is parsed with 0.0 given as the fallback value.
        if (items.get(position) != null) {
            holder.currencyView.setText(items.get(position).getCcy());
            setAmountText(holder.availCashView, TradeUtil.parseDouble(items.get(position).getAmt(), 0.0), textColor);
            setAmountText(holder.balanceView, TradeUtil.parseDouble(items.get(position).getAvailAmt(), 0.0), textColor);
        }
        return view;
    }

    /**
     * values must be non-null. Codes outside the nine checked below are dropped, and each listed
     * code appears at most once; for example, {USD, EUR, HKD} yields the rows HKD then USD.
     */
    public void setMap(Map<String, AccountInfo.CurrencyAmount> values) {
        // This local list shadows the field, so the caller's thread never touches the list the
        // adapter is showing.
        final ArrayList<AccountInfo.CurrencyAmount> items = new ArrayList<>();
        // currencies are listed in a fixed display order
        if (values.containsKey("HKD")) {
            items.add(values.get("HKD"));
        }
        if (values.containsKey("USD")) {
            items.add(values.get("USD"));
        }
        if (values.containsKey("USD$")) {
            items.add(values.get("USD$"));
        }
        if (values.containsKey("CNY")) {
            items.add(values.get("CNY"));
        }
        if (values.containsKey("AUD")) {
            items.add(values.get("AUD"));
        }
        if (values.containsKey("GBP")) {
            items.add(values.get("GBP"));
        }
        if (values.containsKey("JPY")) {
            items.add(values.get("JPY"));
        }
        if (values.containsKey("SGD")) {
            items.add(values.get("SGD"));
        }
        if (values.containsKey("TWD")) {
            items.add(values.get("TWD"));
        }
        // The rows are built here, then swapped in and notified on the main thread, so
        // setMap may be called from another thread.
        mainHandler.post(() -> {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        });
    }


    private static class BalanceViewHolder {
        TextView currencyView;
        TextView balanceView;
        TextView availCashView;
    }
}
