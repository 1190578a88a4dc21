/*
 * Shows a list of market index quotes, one row per code, looking each code up in a shared quote
 * map. For local indices in one data mode, a row also shows turnover, close, an intraday chart
 * image and an up/unchanged/down breadth bar. setList must run before rows are drawn: it hands the
 * codes to the base adapter, whose list getView reads by position, and gives each code a type
 * once. Codes whose type is not -1 are also kept in a second list of clickable codes. A row click
 * passes that clickable list and the tapped code to QuoteDataUtils before opening the next screen,
 * and a chart tap opens a chart page for the code stored in the chart view's tag.
 */
package app.belrotor;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.market.model.IndexQuote;

import app.market.global.QuoteDataUtils;

import watchlist.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexListAdapter extends BaseListAdapter {

    /**
     * Colors read once from the current activity's theme, with white as the fallback when an
     * attribute does not resolve.
     */
    private final int txtColor, priceUpColor, priceDownColor, unchangeColor;
    /**
     * Passed to the breadth-bar helper as the row size; for example, a 1920-pixel-high screen
     * gives 1920 / 3.5 ≈ 548.6.
     */
    private final float rowHeight = CommonUtils.screenHeight / 3.5f;

    private final Map<String, Drawable> charts;
    private final HashMap<String, IndexQuote> quoteMap;
    /**
     * Type for each code, filled once by setList; -1 marks a code whose row gets no click action.
     */
    private final HashMap<String, Integer> indexTypes = new HashMap<>();
    /**
     * Compared with "LocalIndex" and "ChinaIndex"; any other value makes setList give every code
     * type -1.
     */
    private String indexType;
    /**
     * Codes with a type other than -1, in first-seen order and without duplicates, because setList
     * skips codes already in indexTypes; this list is handed on when a row is clicked and is
     * separate from the base adapter's list.
     */
    private final List<String> codeList = new ArrayList<>();

    public IndexListAdapter(String indexType, Map<String, Drawable> charts, HashMap<String, IndexQuote> quoteMap) {
        codeList.clear();
        this.indexType = indexType;
        this.charts = charts;
        this.quoteMap = quoteMap;
        int[] colorAttrs = {R.attr.com_talrotia_txt01, R.attr.com_talrotia_list_price_up,
                R.attr.com_talrotia_list_price_down, R.attr.com_talrotia_list_price_unchange,
                R.attr.com_talrotia_bg_hightlight};
        // Indices 0 to 3 match the first four entries of colorAttrs; recycle releases the array
        // once the colors are copied into fields.
        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(colorAttrs);
        txtColor = typedArray.getColor(0, Color.WHITE);
        priceUpColor = typedArray.getColor(1, Color.WHITE);
        priceDownColor = typedArray.getColor(2, Color.WHITE);
        unchangeColor = typedArray.getColor(3, Color.WHITE);
        typedArray.recycle();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder holder;
        // New rows inflate the layout and cache their child views in a ViewHolder stored as the
        // tag, and recycled rows reuse it, so the breadth-bar colors set only here stay fixed for
        // the life of a row view.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_index_item, parent, false);
            holder.nameView = view.findViewById(R.id.name);
            holder.nominalView = view.findViewById(R.id.nominal);
            holder.changeView = view.findViewById(R.id.change);
            holder.changePerView = view.findViewById(R.id.change_per);
            holder.turnoverView = view.findViewById(R.id.turnover);
            holder.closeView = view.findViewById(R.id.close);
            holder.arrowImageView = view.findViewById(R.id.arrow_img);
            holder.updownBarLayout = view.findViewById(R.id.updown_bar_ly);
            holder.expandLayout = view.findViewById(R.id.expend_ly);
            holder.highLowView = view.findViewById(R.id.high_low);
            holder.upView = view.findViewById(R.id.up_tv);
            holder.noChangeView = view.findViewById(R.id.nochg_tv);
            holder.downView = view.findViewById(R.id.down_tv);
            holder.upBgView = view.findViewById(R.id.up_bg);
            holder.invariantBgView = view.findViewById(R.id.invariant_bg);
            holder.downBgView = view.findViewById(R.id.down_bg);
            holder.chartView = view.findViewById(R.id.chart);
            holder.progressBar = view.findViewById(R.id.progressBar1);

            holder.noChangeView.setTextColor(unchangeColor);
            // A non-zero upDownColor swaps the palette, so the up count and its bar take the
            // price-down color and the down count takes the price-up color.
            if (SettingLibHelper.upDownColor != 0) {
                holder.upView.setTextColor(priceDownColor);
                holder.upBgView.setBackgroundColor(priceDownColor);
                holder.downView.setTextColor(priceUpColor);
                holder.downBgView.setBackgroundColor(priceUpColor);
            } else {
                holder.upView.setTextColor(priceUpColor);
                holder.upBgView.setBackgroundColor(priceUpColor);
                holder.downView.setTextColor(priceDownColor);
                holder.downBgView.setBackgroundColor(priceDownColor);
            }

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        CommonUtils.setTextSize(holder.nameView, 15);
        // Row order comes from the base adapter's codeList, not this class's clickable list; a
        // code with no quote leaves the row's previous content and listener as they were.
        final IndexQuote quote = quoteMap.get(super.codeList.get(position));
        if (quote != null) {
            holder.nameView.setText(quote.getName());
            // For local indices the first row shows only the name and the turnover in the plain
            // text color, hides the change, range, arrow and expanded views, and has no click
            // listener.
            if (position == 0 && indexType.equals("LocalIndex")) {
                holder.nominalView.setText(quote.getTurnover());
                holder.nominalView.setTextColor(txtColor);
                holder.expandLayout.setVisibility(View.GONE);
                holder.highLowView.setVisibility(View.GONE);
                holder.changePerView.setVisibility(View.GONE);
                holder.arrowImageView.setVisibility(View.GONE);
                holder.changeView.setVisibility(View.GONE);
                view.setOnClickListener(null);
                return view;
            }
            // These views are made visible again because a recycled view may come from the first
            // local-index row, which hid them.
            holder.nominalView.setText(quote.getNominal());
            holder.highLowView.setVisibility(View.VISIBLE);
            holder.changeView.setVisibility(View.VISIBLE);
            holder.changePerView.setVisibility(View.VISIBLE);
            holder.changeView.setText(quote.getChange());
            holder.changePerView.setText(quote.getPerChg());
            // When both bounds are empty the range is blank; otherwise low comes first, e.g. low
            // "100" and high "120" give "100-120".
            if (quote.getHigh().equals("") && quote.getLow().equals(""))
                holder.highLowView.setText("");
            else
                holder.highLowView.setText(quote.getLow() + "-" + quote.getHigh());
            // The helper returns color, arrow drawable and arrow visibility for the change value,
            // and the color is applied to price, change and percent; on null the previous colors
            // and arrow stay.
            Object[] changes = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quote.getChange());
            if (changes != null) {
                holder.nominalView.setTextColor(((Integer) changes[0]));
                holder.changeView.setTextColor(((Integer) changes[0]));
                holder.changePerView.setTextColor(((Integer) changes[0]));
                holder.arrowImageView.setImageDrawable(((Drawable) changes[1]));
                holder.arrowImageView.setVisibility((Integer) changes[2]);
                CommonUtils.reSizeView(holder.arrowImageView, CommonUtils.defaultSpacing, CommonUtils.defaultPadding);
            }
            // The expanded area appears only in mode 1, for local indices other than HSIS.AOI, and
            // not when isIndex60DLwithNonStreaming is true.
            if (QuoteDataUtils.mode == 1
                    && indexType.equals("LocalIndex") && !quote.getCode().equals("HSIS.AOI")) {
                if (CommonUtils.isIndex60DLwithNonStreaming()) {
                    holder.expandLayout.setVisibility(View.GONE);
                } else {
                    holder.expandLayout.setVisibility(View.VISIBLE);
                    holder.turnoverView.setText(quote.getTurnover());
                    holder.closeView.setText(quote.getClose());
                    //此处可能性非常小，但是有可能客户端没有，或者图片还没拿到
                    if (charts.containsKey(super.codeList.get(position))) {
                        holder.chartView.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.chartView.setImageDrawable(charts.get(super.codeList.get(position)));
                        // A key mapped to null shows an empty chart without the spinner and
                        // without a tap action; only a real drawable makes the chart tappable,
                        // with the code saved as its tag for chartClickListener.
                        if (charts.get(super.codeList.get(position)) != null) {
                            holder.chartView.setTag(quote.getCode());
                            holder.chartView.setOnClickListener(chartClickListener);
                        } else {
                            holder.chartView.setOnClickListener(null);
                        }
                    } else {
                        // With no entry yet the spinner takes the chart's place, and the drawable
                        // and listener are cleared so a recycled row shows no earlier chart.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.chartView.setVisibility(View.GONE);
                        holder.chartView.setImageDrawable(null);
                        holder.chartView.setOnClickListener(null);
                    }
                    // The up, unchanged and down counts size the three bar segments; with no
                    // struct the bar views are left untouched.
                    if (quote.getPriceUpDownStruct() != null) {
                        long up = quote.getPriceUpDownStruct().getUp();
                        long no = quote.getPriceUpDownStruct().getNo();
                        long down = quote.getPriceUpDownStruct().getDown();
                        StockViewHelper.handleUpDownBar(holder.upBgView, holder.invariantBgView,
                                holder.downBgView, up, no, down, rowHeight);
                    }
                }
            } else {
                holder.expandLayout.setVisibility(View.GONE);
            }

            bindItemClick(quote.getCode(), view);
        }
        return view;
    }

    private final View.OnClickListener chartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the code stored when a chart drawable exists; an empty or missing tag
            // makes the tap do nothing, otherwise isFinalOrder is set before the jump with "I5" as
            // the last argument.
            if (!TextUtils.isEmpty(((String) v.getTag()))) {
                StockViewHelper.isFinalOrder = true;
                StockViewHelper.jumpToChartPage(CommonUtils.currentActivity, v.getTag().toString(), "I5");
            }
        }
    };

    /**
     * For type -1 this clears click and touch listeners and makes the background transparent. Any
     * other type makes a click pass the clickable code list and the tapped code to initIndexData,
     * then call startCommonAct(7). The code must have gone through setList first so that
     * indexTypes holds it.
     */
    private void bindItemClick(final String code, View view) {
        if (indexTypes.get(code) != -1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuoteDataUtils.initIndexData(codeList, code);
                    StockViewHelper.startCommonAct(7);
                }
            });
        } else {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
            view.setBackgroundColor(CommonUtils.getColor(R.color.com_talrotia_transparent));
        }
    }

    @Override
    public void setList(List<String> codeList) {
        super.setList(codeList);
        for (String c : codeList) {
            if (!indexTypes.containsKey(c)) {
                int type;
                if ("LocalIndex".equals(indexType)) { // local index
                    type = "HSIS.AOI".equals(c) ? -1 : 1;
                } else if ("ChinaIndex".equals(indexType)) { // china
                    // Only the codes listed here get a type; any other China code, for example an
                    // unlisted CSI code, gets -1 and so no row click.
                    switch (c) {
                        case "CSI.000001":
                            type = 0;
                            break;
                        case "CSI.000002":
                            type = 3;
                            break;
                        case "CSI.000009":
                            type = 2;
                            break;
                        case "CSI.000010":
                            type = 1;
                            break;
                        case "SZSE.399015":
                            type = 6;
                            break;
                        case "SZSE.399001":
                            type = 4;
                            break;
                        case "SZSE.399004":
                            type = 5;
                            break;
                        case "GLOBAL.SZ100":
                            type = 5;
                            break;
                        case "GLOBAL.SZPI":
                            type = 4;
                            break;
                        case "GLOBAL.SZSI":
                            type = 6;
                            break;
                        default:
                            type = -1;
                            break;
                    }
                } else // global
                    type = -1;

                indexTypes.put(c, type);
                // Only clickable codes are recorded with their name in extraParamMap, so quoteMap
                // must already hold a quote for each of them.
                if (type != -1) {
                    this.codeList.add(c);
                    StockViewHelper.extraParamMap.put(c, quoteMap.get(c).getName());
                }
            }
        }
    }

    /**
     * Caches a row's child views so that getView calls findViewById only when it inflates a new
     * row.
     */
    static class ViewHolder {
        TextView nameView;
        TransTextView nominalView, changeView, changePerView,
                turnoverView, closeView, upView, noChangeView, downView, highLowView, upBgView,
                invariantBgView, downBgView;
        ImageView arrowImageView;
        LinearLayout updownBarLayout, expandLayout;
        ImageView chartView;
        ProgressBar progressBar;
    }
}
