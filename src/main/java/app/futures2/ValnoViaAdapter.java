/*
 * Feeds a futures record table. Its first two rows summarise the previous day (position 0) and
 * today (position 1) from FutureDataStruct quotes, and the String[] records follow in reverse
 * order. Theme colors are read once in the constructor from CommonUtils.currentActivity. setList
 * copies the new records on the calling thread and posts the swap to the main thread, where
 * highlightedHigh and highlightedLow are also taken from today's quote. getView works out each
 * record's change from today's close and marks a record whose high or low equals today's.
 */
package app.futures2;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.future.FutureDataStruct;

import java.util.ArrayList;
import java.util.List;

public class ValnoViaAdapter extends BaseAdapter {
    /**
     * Static and bound to the main looper, so every instance posts its list swaps to the UI
     * thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final int todayType = 1;
    public final int preDayType = 0;
    /**
     * Each record is read at indexes 0 to 5 as time, last, premium, high, low and volume, so it
     * needs at least six entries.
     */
    public List<String[]> records = new ArrayList();
    public int rowTextColor;
    public int defaultTextColor;
    public int upColor;
    public int downColor;
    public int digit;
    public int todayBg;
    public int preDayBg;
    public FutureDataStruct todayQuote;
    public FutureDataStruct prevDayQuote;
    public String highlightedHigh;
    public String highlightedLow;

    public ValnoViaAdapter() {
        // The getColor indexes below follow the order of this attribute array, and each falls back
        // to opaque black when the theme lacks the attribute. CommonUtils.currentActivity must be
        // set when the adapter is built.
        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_futures_active_day_bg,
                R.attr.com_talrotia_futures_active_night_bg,
                R.attr.com_talrotia_futures_mth_txt,
                R.attr.com_talrotia_txt01,
                R.attr.com_talrotia_future_record_highest,
                R.attr.com_talrotia_future_record_lowest
        });
        todayBg = typedArray.getColor(0, 0xFF000000);
        preDayBg = typedArray.getColor(1, 0xFF000000);
        rowTextColor = typedArray.getColor(2, 0xFF000000);
        defaultTextColor = typedArray.getColor(3, 0xFF000000);
        upColor = typedArray.getColor(4, 0xFF000000);
        downColor = typedArray.getColor(5, 0xFF000000);
        typedArray.recycle();
    }

    public final void updateChangeColors(ViewHolder holder, String change, String premium) {
        // The result is read as [0] text color, [1] arrow drawable and [2] arrow visibility.
        Object[] colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.currentActivity, change);
        holder.lastText.setTextColor((int) colorArrow[0]);
        holder.chgText.setTextColor((int) colorArrow[0]);
        holder.arrowView.setImageDrawable((Drawable) colorArrow[1]);
        holder.arrowView.setVisibility((int) colorArrow[2]);
        // Premium is colored by sign: positive uses the up color, negative the down color, and
        // empty or zero the default.
        if (TextUtils.isEmpty(premium)) {
            holder.premText.setTextColor(defaultTextColor);
        } else if (StringUtil.parseDouble(premium) > 0) {
            holder.premText.setTextColor(StockViewHelper.getColorByUpDown(true));
        } else if (StringUtil.parseDouble(premium) < 0) {
            holder.premText.setTextColor(StockViewHelper.getColorByUpDown(false));
        } else {
            holder.premText.setTextColor(defaultTextColor);
        }
    }

    @Override
    public int getCount() {
        // Two summary rows always come before the records; a null list still shows them.
        return records == null ? 2 : records.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String[] rowData;
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_future_record_list_item, parent, false);
            holder = new ViewHolder();
            holder.timeText = (TransTextView) convertView.findViewById(com.qualevik.fidosdklib.R.id.time);
            holder.lastText = (TransTextView) convertView.findViewById(R.id.last);
            holder.premText = (TransTextView) convertView.findViewById(R.id.prem);
            holder.highText = (TransTextView) convertView.findViewById(R.id.high);
            holder.lowText = (TransTextView) convertView.findViewById(R.id.low);
            holder.volText = (TransTextView) convertView.findViewById(R.id.vol);
            holder.chgText = (TransTextView) convertView.findViewById(R.id.chg);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            holder.timeBgView = convertView.findViewById(R.id.time_bg);
            CommonUtils.reSizeView(holder.arrowView, 10, 10);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == 1 || position == 0) {
            // A missing quote is replaced by an empty FutureDataStruct so the summary row is still
            // rebound.
            FutureDataStruct quote = position == 1 ? todayQuote : prevDayQuote;
            if (quote == null) {
                quote = new FutureDataStruct();
            }
            if (position == 1) {
                holder.timeText.setText(CommonUtils.getString(R.string.com_talrotia_future_today));
                holder.timeBgView.setBackgroundColor(todayBg);
            } else {
                holder.timeText.setText(CommonUtils.getString(R.string.com_talrotia_future_pre_day));
                holder.timeBgView.setBackgroundColor(preDayBg);
            }
            // Summary rows reset high and low to the default color, since a recycled record row
            // may still carry a highlight.
            holder.timeText.setTextColor(rowTextColor);
            holder.highText.setTextColor(defaultTextColor);
            holder.lowText.setTextColor(defaultTextColor);
            holder.lastText.setText(quote.getNominal());
            holder.premText.setText(quote.getPrem());
            holder.chgText.setText(quote.getChg());
            holder.highText.setText(quote.getHigh());
            holder.lowText.setText(quote.getLow());
            holder.volText.setText(quote.getVol());
            updateChangeColors(holder, quote.getChg(), quote.getPrem());
        } else {
            // Records are shown in reverse order: with 5 records, position 2 maps to index 4 and
            // position 6 to index 0.
            int recordIndex = records.size() - position + 1;
            rowData = (records != null && records.size() > recordIndex) ? records.get(recordIndex) : null;
            if (rowData != null) {
                holder.timeText.setText(rowData[0]);
                // A color of 0 is transparent, so record rows drop the summary row's time
                // background.
                holder.timeBgView.setBackgroundColor(0);
                holder.timeText.setTextColor(defaultTextColor);
                holder.lastText.setText(rowData[1]);
                holder.premText.setText(rowData[2]);
                holder.highText.setText(rowData[3]);
                holder.lowText.setText(rowData[4]);
                holder.volText.setText(rowData[5]);
                String chg = null;
                // Change is this record's last price minus today's close, e.g. last 100.5 and
                // close 100 give "0.5". It stays null when today's quote or either value is
                // missing.
                if (todayQuote != null && !TextUtils.isEmpty(rowData[1]) && !TextUtils.isEmpty(todayQuote.getClose()))
                    chg = StringUtil.parseDouble(rowData[1]) - StringUtil.parseDouble(todayQuote.getClose()) + "";
                // Rounded to digit decimals, which stays 0 until setDigit is called.
                holder.chgText.setText(StringUtil.formatRoundNumber(chg, digit, true));
                updateChangeColors(holder, chg, rowData[2]);
                // A record whose high equals today's high is marked: upDownColor 0 picks upColor
                // and any other value picks downColor. The low check below swaps the two.
                if (!TextUtils.isEmpty(highlightedHigh) && highlightedHigh.equals(rowData[3])) {
                    if (SettingLibHelper.upDownColor == 0) {
                        holder.highText.setTextColor(upColor);
                    } else {
                        holder.highText.setTextColor(downColor);
                    }
                } else {
                    holder.highText.setTextColor(defaultTextColor);
                }
                if (!TextUtils.isEmpty(highlightedLow) && highlightedLow.equals(rowData[4])) {
                    if (SettingLibHelper.upDownColor == 0) {
                        holder.lowText.setTextColor(downColor);
                    } else {
                        holder.lowText.setTextColor(upColor);
                    }
                } else {
                    holder.lowText.setTextColor(defaultTextColor);
                }
            }
        }
        return convertView;
    }

    public void setDigit(int digit) {
        this.digit = digit;
    }

    public void setList(List<String[]> recordList, FutureDataStruct todayQuote, FutureDataStruct prevDayQuote) {
        // The records are copied on the calling thread; replacing the records and quotes and the
        // change notification are posted to the main looper.
        final List<String[]> newRecords = new ArrayList<>(recordList);
        // The swap and notifyDataSetChanged run on the main thread, the same thread that calls
        // getView.
        mainHandler.post(() -> {
            records.clear();
            records.addAll(newRecords);
            ValnoViaAdapter.this.todayQuote = todayQuote;
            ValnoViaAdapter.this.prevDayQuote = prevDayQuote;
            // The highlights follow today's quote; with no quote both are null and no record is
            // marked.
            ValnoViaAdapter.this.highlightedHigh = todayQuote == null ? null : todayQuote.getHigh();
            ValnoViaAdapter.this.highlightedLow = todayQuote == null ? null : todayQuote.getLow();
            ValnoViaAdapter.this.notifyDataSetChanged();
        });
    }

    /**
     * Cached in each row's tag so recycled rows skip the findViewById calls.
     */
    public class ViewHolder {
        public TransTextView timeText;
        public TransTextView lastText;
        public TransTextView premText;
        public TransTextView highText;
        public TransTextView lowText;
        public TransTextView volText;
        public TransTextView chgText;
        public ImageView arrowView;
        public View timeBgView;
    }
}
