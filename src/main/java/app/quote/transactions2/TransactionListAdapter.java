/*
 * Backs an adapter view of trade records, drawing them in reverse so the last record in the
 * supplied list appears at row 0. Each row shows time, bid/ask flag, type, volume, price and
 * turnover. Colours come from the flag and from how the price compares with the previous close set
 * through setPrvClose. setList copies the incoming list and swaps it in on the main thread before
 * notifying. A streaming animation plays once on row 0 for a record marked as latest.
 */
package app.quote.transactions2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.utilities.NumberDisplayFormatter;

import app.futures.data.TransRecord;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class TransactionListAdapter extends BaseAdapter {

    /**
     * setList may be called off the UI thread, so the list swap and notify call are posted to the main looper.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private final Context context;
    private int rowHeight;
    private List<TransRecord> items = new ArrayList<>();
    /**
     * Previous close used to colour prices; it stays 0 until setPrvClose is called, and NaN turns
     * price colouring off.
     */
    private double prvClose;
    private int upColor;
    private int downColor;
    private int textColor;
    private int bgColor;
    /**
     * Chooses 2 or 3 decimal places when formatting prices.
     */
    private boolean twoDecimal;

    public TransactionListAdapter(Context context, int rowHeight, boolean twoDecimal) {
        this.context = context;
        this.rowHeight = rowHeight;
        this.twoDecimal = twoDecimal;
        // Theme colours are resolved once, from the current activity rather than the passed
        // context, falling back to white text and a black band background.
        TypedArray themeColors = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_txt01,
                R.attr.com_talrotia_list_bg,
        });
        textColor = themeColors.getColor(0, Color.WHITE);
        bgColor = themeColors.getColor(1, Color.BLACK);
        themeColors.recycle();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new TransactionViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_quote_trans_dets_list_item, parent, false);

            // Inflating with the parent but without attaching gives the root LayoutParams, so
            // rowHeight can be forced here; it is applied only when a row is first created.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = rowHeight;
            view.setLayoutParams(params);

            holder.time = view.findViewById(com.qualevik.fidosdklib.R.id.time);
            holder.flag = view.findViewById(R.id.flag);
            holder.volume = view.findViewById(R.id.volume);
            holder.price = view.findViewById(R.id.price);
            holder.turnover = view.findViewById(R.id.turnover);
            holder.type = view.findViewById(R.id.type);
            holder.block = view.findViewById(R.id.block);

            view.setTag(holder);
        } else {
            holder = (TransactionViewHolder) view.getTag();
        }

        // Re-read on every bind rather than cached in the constructor, so whatever
        // CommonUtils.getColorByUpDown returns at bind time is used.
        upColor = CommonUtils.getColorByUpDown(false);
        downColor = CommonUtils.getColorByUpDown(true);

        TransRecord item = null;
        if (items != null) {
            // Reverse indexing: with 5 records, position 0 shows index 4 and position 4 shows
            // index 0.
            item = items.get(items.size() - 1 - position);
        }

        int color = textColor;

        if (item != null) {

            String time = item.getTime();
            // Only a time of exactly 10 characters is cut to its first 8; other lengths are shown
            // as is.
            if (!TextUtils.isEmpty(time) && time.length() == 10) {
                time = item.getTime().substring(0, 8);
            }

            holder.time.setText(time);
            holder.flag.setText(TextUtils.isEmpty(item.getBidAskFlag()) ? "-" : item.getBidAskFlag());
            holder.type.setText(item.getTransType());
            if (item.getVolume() != null && !item.getVolume().equals("")) {
                holder.volume.setText(NumberDisplayFormatter.getNumberOfShareDisplay(item.getVolume()));
            }

            if (item.getPrice() != null) {
                String price = StringUtil.formatRoundNumber(item.getPrice(), twoDecimal ? 2 : 3);
                holder.price.setText(price);
            }
            // Flag A rows use downColor, B rows upColor, and any other flag keeps the theme text
            // colour; the price colour is worked out separately below.
            if ("A".equals(item.getBidAskFlag())) {
                color = downColor;
            } else if ("B".equals(item.getBidAskFlag())) {
                color = upColor;
            }

            holder.flag.setTextColor(color);
            holder.volume.setTextColor(color);
            holder.type.setTextColor(color);
            // Turnover is price times volume, or 0 if either is missing; e.g. 25.0 × 40,000 =
            // 1,000,000 reaches the threshold and shows the block marker. INVISIBLE keeps the
            // marker's space, so the row layout does not shift.
            double turnover = item.getPrice() != null && item.getVolume() != null ? item.getPrice() * (item.getVolume()) : 0;
            holder.block.setVisibility(turnover >= 1000000 ? View.VISIBLE : View.INVISIBLE); //bigBlockTurnoverThresholds = 1m
            holder.turnover.setTextColor(color);
            holder.turnover.setText(StringUtil.formatToKBM(turnover, 2, false));

            color = textColor;
            // Price is coloured only when it differs from the previous close; a missing price, an
            // equal price or a NaN close falls back to the text colour.
            if (item.getPrice() != null && !Double.isNaN(prvClose) && prvClose != item.getPrice())
                color = CommonUtils.getColorByUpDown(item.getPrice() > prvClose);
            holder.price.setTextColor(color);
            // Only row 0 animates, and the callback clears the latest mark so a later rebind of
            // the same record does not replay it.
            if (position == 0) {
                if (item.isLasted()) {
                    TransRecord finalItem = item;
                    StreamingAnimationUtil.startStreamingTransFieldAnimation(view, item.getBidAskFlag(), () -> {
                        finalItem.setLasted(false);
                        return Unit.INSTANCE;
                    });
                }
            }

        } else {
            // Placeholder rows are blanked so a recycled view does not keep the previous record's
            // text.
            holder.time.setText("");
            holder.flag.setText("");
            holder.volume.setText("");
            holder.price.setText("");
            holder.turnover.setText("");
        }

        // Alternates in bands of five rows: positions 0–4 and 10–14 get bgColor, while 5–9 have
        // their background cleared.
        if ((position / 5) % 2 == 0) {
            view.setBackgroundColor(bgColor);
        } else {
            CommonUtils.setBackgroundDrawable(view, null);
        }

        return view;
    }

    public void setList(List<TransRecord> items) {
        // Copying on the caller's thread means later edits to the caller's list cannot change what
        // the adapter shows.
        List<TransRecord> copy = new ArrayList<>(items);
        MAIN_HANDLER.post(() -> {
            this.items = copy;
            notifyDataSetChanged();
        });
    }

    public void setPrvClose(double prvClose) {
        this.prvClose = prvClose;
    }

    private static class TransactionViewHolder {
        TransTextView time;
        TransTextView flag;
        TransTextView volume;
        TransTextView price;
        TransTextView turnover;
        TransTextView type;
        View block;
    }

}
