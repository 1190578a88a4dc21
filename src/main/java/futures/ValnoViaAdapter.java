/*
 * Lists futures quote rows. Row 0 is the previous day's summary, row 1 is today's, and the rest
 * are records drawn in reverse order, last record first. setList swaps in the records and both
 * summaries on the main thread. getView draws each row, colours last, change and premium through
 * applyChangeColors, and marks any record whose high or low matches today's. Theme colours are
 * read once in the constructor, and setDigit sets the decimals for the change computed for each
 * record.
 */
package futures;

import android.content.res.TypedArray;
import android.graphics.Color;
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
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.future.FutureDataStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the futures record list
 */
public class ValnoViaAdapter extends BaseAdapter {

    /**
     * Theme colours read in the constructor. upColor and downColor mark the records that hold
     * today's high and low.
     */
    private int currentBgColor;
    private int preBgColor;
    private int currentTextColor;
    private int upColor;
    private int downColor;
    private int defaultTextColor;
    /**
     * Decimal places for a record's computed change, 0 until setDigit is called.
     */
    private int digit;
    /**
     * Each record is read by getView as time, last, prem, high, low and vol at indexes 0 to 5.
     */
    private List<String[]> records = new ArrayList<>();
    private FutureDataStruct todayQuote, preDayQuote;
    /**
     * Today's low and high as strings, compared with each record by exact string equality.
     */
    private String lowestPrice;
    private String highestPrice;
    /**
     * Fixed positions of the two summary rows, so records start at position 2.
     */
    private final int todayIndex = 1, preDayIndex = 0;

    /**
     * Shared by all instances. setList posts its update and redraw here when called off the main
     * thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private class ViewHolder {
        TransTextView timeText;
        TransTextView lastText;
        TransTextView premText;
        TransTextView highText;
        TransTextView lowText;
        TransTextView volText;
        TransTextView chgText;
        ImageView arrowImage;
        View timeBg;
    }

    public ValnoViaAdapter() {
        // Needs CommonUtils.currentActivity to be set. Each colour falls back to black when the
        // theme lacks its attribute, and the array is recycled once read.
        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_futures_active_day_bg, R.attr.com_talrotia_futures_active_night_bg, R.attr.com_talrotia_futures_mth_txt, R.attr.com_talrotia_txt01, R.attr.com_talrotia_future_record_highest, R.attr.com_talrotia_future_record_lowest});
        currentBgColor = typedArray.getColor(0, Color.BLACK);
        preBgColor = typedArray.getColor(1, Color.BLACK);
        currentTextColor = typedArray.getColor(2, Color.BLACK);
        defaultTextColor = typedArray.getColor(3, Color.BLACK);
        upColor = typedArray.getColor(4, Color.BLACK);
        downColor = typedArray.getColor(5, Color.BLACK);
        typedArray.recycle();
    }

    @Override
    public int getCount() {
        // Two summary rows plus one per record, so an empty list still shows both summaries.
        return records == null ? 2 : records.size() + 2;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        String items[] = null;
        String time = null;

        if (contentView == null) {
            contentView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_future_record_list_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.timeText = contentView.findViewById(com.qualevik.fidosdklib.R.id.time);
            viewHolder.lastText = contentView.findViewById(R.id.last);
            viewHolder.premText = contentView.findViewById(R.id.prem);
            viewHolder.highText = contentView.findViewById(R.id.high);
            viewHolder.lowText = contentView.findViewById(R.id.low);
            viewHolder.volText = contentView.findViewById(R.id.vol);
            viewHolder.chgText = contentView.findViewById(R.id.chg);
            viewHolder.arrowImage = contentView.findViewById(R.id.arrow);
            viewHolder.timeBg = contentView.findViewById(R.id.time_bg);
            CommonUtils.reSizeView(viewHolder.arrowImage, 10, 10);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        {

            if (pos == todayIndex || pos == preDayIndex) {
                FutureDataStruct data;
                if (pos == todayIndex)
                    data = todayQuote;
                else
                    data = preDayQuote;
                // A summary whose data has not arrived yet is drawn from a new FutureDataStruct.
                if (data == null)
                    data = new FutureDataStruct();

                if (pos == todayIndex) {
                    viewHolder.timeText.setText(CommonUtils.getString(R.string.com_talrotia_future_today));
                    viewHolder.timeBg.setBackgroundColor(currentBgColor);
                } else {
                    viewHolder.timeText.setText(CommonUtils.getString(R.string.com_talrotia_future_pre_day));
                    viewHolder.timeBg.setBackgroundColor(preBgColor);
                }
                viewHolder.timeText.setTextColor(currentTextColor);


                String chg = data.getChg();
                viewHolder.lastText.setText(data.getNominal());
                viewHolder.premText.setText(data.getPrem());
                viewHolder.chgText.setText(data.getChg());
                viewHolder.highText.setText(data.getHigh());
                viewHolder.lowText.setText(data.getLow());
                viewHolder.volText.setText(data.getVol());
                applyChangeColors(viewHolder, chg, data.getPrem());

                return contentView;
            }
            // Records are shown in reverse. With 3 records there are 5 rows, and position 2 maps
            // to index 2 while position 4 maps to index 0.
            int index = records.size() - pos + 1;
            if (records != null && records.size() > index) {
                items = records.get(index);

            }
        }

        // A position with no record returns the view unchanged.
        if (items == null) return contentView;
        time = items[0];
        //time
        viewHolder.timeText.setText(time);
        (viewHolder.timeBg).setBackgroundColor(Color.TRANSPARENT); // always set to transparent
        // A recycled view may have been a summary row, so the background and text colour set there
        // are reset here.
        viewHolder.timeText.setTextColor(defaultTextColor);
        //last
        viewHolder.lastText.setText(items[1]);

        //prem
        viewHolder.premText.setText(items[2]);
        //high
        viewHolder.highText.setText(items[3]);
        //low
        viewHolder.lowText.setText(items[4]);
        //vol
        viewHolder.volText.setText(items[5]);
        //chg
        String chg = null;
        // The change is last minus today's close. With last 101.5 and close 100 it is 1.5, then
        // rounded to digit places. Without today's quote, close or last, it stays null.
        if (todayQuote != null && !TextUtils.isEmpty(items[1]) && !TextUtils.isEmpty(todayQuote.getClose())) {
            chg = (StringUtil.parseDouble(items[1]) - StringUtil.parseDouble(todayQuote.getClose())) + "";
        }
        viewHolder.chgText.setText(StringUtil.formatRoundNumber(chg, digit, true));
        applyChangeColors(viewHolder, chg, items[2]);

        // Matched by exact string, so every record equal to today's high is marked. upDownColor 0
        // uses upColor for the high and downColor for the low, and any other value swaps them.
        if (!TextUtils.isEmpty(highestPrice) && highestPrice.equals(items[3])) {
            if (SettingLibHelper.upDownColor == 0) {
                viewHolder.highText.setTextColor(upColor);
            } else {
                viewHolder.highText.setTextColor(downColor);
            }
        } else {
            viewHolder.highText.setTextColor(defaultTextColor);
        }

        if (!TextUtils.isEmpty(lowestPrice) && lowestPrice.equals(items[4])) {
            if (SettingLibHelper.upDownColor == 0) {
                viewHolder.lowText.setTextColor(downColor);
            } else {
                viewHolder.lowText.setTextColor(upColor);
            }
        } else {
            viewHolder.lowText.setTextColor(defaultTextColor);
        }

        return contentView;
    }

    public void setDigit(int digit) {
        this.digit = digit;
    }

    public void setList(List<String[]> list, FutureDataStruct data, FutureDataStruct preData) {
        // The copy is taken on the calling thread, so later edits to list don't reach the adapter.
        // records and both summaries change only on the main thread, where getView reads them.
        final List<String[]> copy = new ArrayList<>(list);
        Runnable update = () -> {
            records.clear();
            records.addAll(copy);
            todayQuote = data;
            preDayQuote = preData;
            // The high and low marks come from today's data and are cleared when it is null.
            highestPrice = data == null ? null : data.getHigh();
            lowestPrice = data == null ? null : data.getLow();
            notifyDataSetChanged();
        };
        // Runs at once on the main thread and is posted to uiHandler from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) update.run();
        else uiHandler.post(update);
    }

    /**
     * The array from getCurrentColorArrowInt is used as text colour, arrow drawable and arrow
     * visibility, in that order, for the change text. The premium is coloured by its sign, and
     * zero or empty gets the default colour.
     */
    private void applyChangeColors(ViewHolder viewHolder, String text, String prem) {
        Object[] colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, text);
        viewHolder.lastText.setTextColor((Integer) colorArrow[0]);
        viewHolder.chgText.setTextColor((Integer) colorArrow[0]);
        viewHolder.arrowImage.setImageDrawable((Drawable) colorArrow[1]);
        viewHolder.arrowImage.setVisibility((Integer) colorArrow[2]);
        if (TextUtils.isEmpty(prem)) {
            viewHolder.premText.setTextColor(defaultTextColor);
        } else {
            if (StringUtil.parseDouble(prem) > 0) {
                viewHolder.premText.setTextColor(StockViewHelper.getColorByUpDown(true));
            } else if (StringUtil.parseDouble(prem) < 0) {
                viewHolder.premText.setTextColor(StockViewHelper.getColorByUpDown(false));
            } else viewHolder.premText.setTextColor(defaultTextColor);
        }
    }
}
