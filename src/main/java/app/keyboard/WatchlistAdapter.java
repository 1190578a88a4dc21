/*
 * Lists StockStruct rows with a market label, a name and an add button, and adds a stock to its
 * matching watchlist on tap. setStockList swaps in a copy of the rows and redraws. getView labels
 * each row by its checkCodeValid result, asks isInWatchlist whether it is already listed, and
 * wires the add icon to addToWatchlist. addToWatchlist reports through OnToastListener, writing
 * listTitle and listSuffix just before building each toast.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;

import app.futures.data.StockStruct;
import app.watchlist3.WatchlistManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WatchlistAdapter extends BaseAdapter {
    public interface OnToastListener {
        void toastMessage(final String message, final Drawable icon);
    }

    private static class WatchlistViewHolder {
        ImageView codeTagIcon;
        TextView codeText;
        TextView nameText;
        ImageView addIcon;
        TextView addedText;
    }

    private final Context context;
    private final OnToastListener callback;
    private String listTitle;
    private String listSuffix;
    /**
     * Replaced as a whole by setStockList; getStockList hands out this same Vector, so changes
     * made through it show at the next redraw.
     */
    private Vector<StockStruct> stocks = new Vector<>();

    public WatchlistAdapter(final Context context, final OnToastListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each checkCodeValid result checks one list. For results 1 and 2 the code gets an "SH." or
     * "SZ." prefix when it lacks one, so a bare code X classed as 1 is looked up as "SH.X" in
     * getAWatchListCode. Results 0 and 3 are checked as given, and -1 or any other result reports
     * not listed.
     */
    private boolean isInWatchlist(String code) {
        switch (CommonUtils.checkCodeValid(code)) {
            case 0: //HK
                return WatchlistManager.getZenraTroCode().contains(code);
            case 1: //SH
                if (!code.startsWith("SH."))
                    code = "SH." + code;
                return WatchlistManager.getAWatchListCode().contains(code);
            case 2: //SZ
                if (!code.startsWith("SZ."))
                    code = "SZ." + code;
                return WatchlistManager.getAWatchListCode().contains(code);
            case 3: //US
                return WatchlistManager.getZalsaToCode().contains(code);
            default:
                return false;
        }
    }

    private boolean addToWatchlist(final String code) {
        List<String> codes = new ArrayList<>();
        int MaxSize = 0;
        // Result -1 is rejected with a toast; 0, 1 or 2, and 3 each select one list with a limit
        // of 50, with 1 and 2 sharing a list. Any other result leaves codes empty and MaxSize 0,
        // so 0 >= 0 sends it to the full message.
        switch (CommonUtils.checkCodeValid(code)) {
            case -1:
                callback.toastMessage(context.getString(R.string.com_talrotia_keyboard_can_not_add_code),
                        ContextCompat.getDrawable(context, R.drawable.com_talrotia_error_sign));
                return false;
            case 0: //HK
                MaxSize = 50;
                listTitle = CommonUtils.getString(R.string.com_talrotia_hk_watchlist);
                listSuffix = "";
                codes = WatchlistManager.getZenraTroCode();
                break;
            case 1: //SH
            case 2: //SZ
                MaxSize = 50;
                listTitle = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a);
                listSuffix = "";
                codes = WatchlistManager.getAWatchListCode();
                break;
            case 3: //US
                MaxSize = 50;
                listTitle = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
                listSuffix = "";
                codes = WatchlistManager.getZalsaToCode();
                break;
        }
        // A list with 49 codes accepts the add; with 50 the full message is shown and nothing is
        // added.
        if (codes.size() >= MaxSize) {
            callback.toastMessage(listTitle + listSuffix + context.getString(R.string.com_talrotia_portfolio_full),
                    ContextCompat.getDrawable(context, R.drawable.com_talrotia_error_sign));
            return false;
        }
        // The code is passed as given, without the prefix isInWatchlist may add for its lookup.
        WatchlistManager.addWatchList(code);
        // The success string is formatted with the chosen list title as its argument.
        callback.toastMessage(context.getString(R.string.com_talrotia_suc2, listTitle + listSuffix),
                ContextCompat.getDrawable(context, R.drawable.com_talrotia_success_sign));
        return true;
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

    /**
     * Returns the live Vector, not a copy; setStockList replaces the field rather than clearing
     * it, so a reference taken earlier keeps the old rows.
     */
    public List<StockStruct> getStockList() {
        return stocks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WatchlistViewHolder holder;
        if (convertView == null) {
            holder = new WatchlistViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_keyboard_listview_item, parent, false);
            holder.codeTagIcon = convertView.findViewById(R.id.code_tag);
            holder.codeText = convertView.findViewById(R.id.keypad_code);
            holder.nameText = convertView.findViewById(R.id.keypad_name);
            holder.addIcon = convertView.findViewById(R.id.add_icon);
            holder.addedText = convertView.findViewById(R.id.added_tv);
            // Name column capped at 250 scaled by CommonUtils.getResize() and
            // CommonUtils.screenScale, wrapping to at most three lines.
            holder.nameText.setMaxWidth((int) (250 * CommonUtils.getResize() * CommonUtils.screenScale));
            holder.nameText.setMaxLines(3);
            convertView.setTag(holder);
        } else {
            holder = (WatchlistViewHolder) convertView.getTag();
        }
        // A position past the list end or a null stock returns the row with its previous contents
        // unchanged.
        if (stocks.size() > position) {
            final StockStruct stock = stocks.get(position);
            if (stock != null) {
                // Results 1 and 2 get an SH or SZ label; any other result hides the label with
                // GONE, which unlike INVISIBLE frees its space.
                switch (CommonUtils.checkCodeValid(stock.getCode())) {
                    case 1:
                        holder.codeTagIcon.setVisibility(View.VISIBLE);
                        holder.codeTagIcon.setImageResource(R.drawable.com_talrotia_label_sh);
                        break;
                    case 2:
                        holder.codeTagIcon.setVisibility(View.VISIBLE);
                        holder.codeTagIcon.setImageResource(R.drawable.com_talrotia_label_sz);
                        break;
                    default:
                        holder.codeTagIcon.setVisibility(View.GONE);
                        break;
                }
                holder.codeText.setText(StringUtil.formatCodeByRealCode(stock.getCode()));
                holder.nameText.setText(stock.getName());

                // The added state is read on every bind, so a stock added elsewhere shows as added
                // after the next redraw.
                if (isInWatchlist(stock.getCode())) {
                    holder.addedText.setVisibility(View.VISIBLE);
                    holder.addIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.addedText.setVisibility(View.INVISIBLE);
                    holder.addIcon.setVisibility(View.VISIBLE);
                }
                // A new listener on each bind ties the icon to this row's stock and holder, so a
                // recycled view adds the stock it currently shows; on success only this row
                // switches to the added state.
                holder.addIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (addToWatchlist(stock.getCode())) {
                            holder.addedText.setVisibility(View.VISIBLE);
                            holder.addIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Copies the given rows into a fresh Vector and redraws directly rather than posting the
     * redraw as the other adapters do.
     */
    public void setStockList(final Vector<StockStruct> list) {
        stocks = new Vector<>();
        stocks.addAll(list);
        notifyDataSetChanged();
    }
}
