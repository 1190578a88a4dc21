/*
 * Shows one underlying's quote header together with the bull and bear outstanding distribution of
 * its warrants and CBBCs, grouped into price bands. sendRequest asks for both the underlying quote
 * and the distribution through refreshListener. handleQuoteStruct folds each matching QuoteStruct
 * into one key map, which is posted to mHandler, and handleUI draws the header and ratio bar from
 * it. The chosen underlying lives in underlyCode and is mirrored in the shared
 * StockViewHelper.warrantCode; search results replace it in onActivityResult. The band list is
 * built only once both a price (which sets the range presets through getPriceSteps) and a
 * BullBearSummary have arrived, in either order.
 */
package warrant.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.util.CodeSearch;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.Bmp108UsageUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.marketquote.basefragments.BaseQuoteFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.futures.data.BullBearSummary;
import app.futures.data.WarrantInfo;
import app.adapter.DistributionAdapter;
import app.model.DistributionItem;

import app.chart2.ChartDataUtils;

import app.market.global.QuoteDataUtils;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

import app.quote.QuoteRequests;
import app.quote.DataRequests;

import app.futures.cache.MarketDataCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows the outstanding ratio and the outstanding distribution of warrants / CBBCs for one underlying.
 */
public class WarrantDistributionFragment extends BaseQuoteFragment {
    /**
     * Kept so that setupRangeSpinner, posted later from handleUnderlyData, can find the spinner
     * view.
     */
    public View rootView;
    public View listDataLayout;
    public View searchPromptView;
    public View dataView;
    public TextView codeText;
    public TextView nameText;
    public TransTextView nominalText;
    public ImageView arrowImage;
    public TransTextView changeText;
    public TransTextView changePreText;
    public View percentLayout;
    public TransTextView bullRatioText;
    public TransTextView bearRatioText;
    public TransTextView bullRatioView;
    public TransTextView bearRatioView;
    public BullBearSummary outstandingBar;
    public TransTextView barTitleText;
    public TransTextView axisText;
    public MyListViewItemNoMove listView4;
    public TalroTiaSingleRemarkView remarkView;
    public TransTextView todayText;
    public DistributionAdapter adapter;
    public CustomSpinner rangeSpinner;
    public CustomSpinner.StringSpinnerAdapter rangeAdapter;
    /**
     * -1 means no range has been chosen yet, so getPriceSteps picks the default preset: 0 for the
     * two index codes, 1 otherwise. readBundleData and resetState put it back to -1 when the
     * underlying changes.
     */
    public int selectedRangeIndex = -1;
    /**
     * Band widths offered by the range spinner, as text. It stays null until the first price
     * arrives, and updateDistribution draws nothing while it is null.
     */
    public String[] rangeTitles = null;

    public TransTextView noDataText;

    public String underlyName;
    /**
     * Passed to buildPriceLevels as the offset, so each band ends this far below the start of the
     * next. getPriceSteps sets it to 1 for the index codes and 0.01 for others.
     */
    public double priceStep = 1;
    /**
     * Null until field "34" of the underlying arrives, and a null value in that field becomes 0.
     * handleUI rebuilds the distribution only once this is set.
     */
    public Double currentPrice;
    /**
     * Market passed to QuoteUtils.getAllRefreshTime when building the refresh-time remark.
     */
    public String marketCode = "HK";
    public TransTextView centerText;
    public TransTextView maxText;
    public TransTextView minText;
    /**
     * Formatted from field "49" and passed with the nominal to QuoteUtils.getNominalText for
     * digit-only codes.
     */
    public String prevClose;
    /**
     * Empty means no underlying is chosen: updateEmptyState then shows the search prompt, and
     * sendRequest sends nothing.
     */
    public String underlyCode = "";

    /**
     * Lifecycle callbacks.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The code is read from StockViewHelper.warrantCode, which is also written on item click
        // and on a search result.
        underlyCode = StockViewHelper.warrantCode;
        rootView = inflater.inflate(R.layout.com_talrotia_warrant_distribution_layout, container, false);
        initRight(ConfigurationUtils.isHkQuoteTypeSs());
        return createView(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list adapter is created here, while handleUnderlyData and updateDistribution check
        // adapter for null, so quote data reaching them before this point does not touch the list.
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initPullToRefresh(view);

        View bullView = view.findViewById(R.id.bull_view);
        View bearView = view.findViewById(R.id.bear_view);
        CommonUtils.reSizeView(bullView, 13, 13);
        CommonUtils.reSizeView(bearView, 13, 13);

        percentLayout = view.findViewById(R.id.ln_percent);
        bullRatioText = view.findViewById(R.id.bull_ratie_txt);
        bearRatioText = view.findViewById(R.id.bear_ratie_txt);
        bullRatioView = view.findViewById(R.id.bull_ratie_view);
        bearRatioView = view.findViewById(R.id.bear_ratie_view);
        axisText = view.findViewById(R.id.axis_txt);
        barTitleText = view.findViewById(R.id.bar_title);
        // Legend squares and ratio bars take the same up and down colours from
        // CommonUtils.getColorByUpDown, so bull and bear stay consistent with price colouring.
        int bull = CommonUtils.getColorByUpDown(true);
        int bear = CommonUtils.getColorByUpDown(false);
        bullView.setBackgroundColor(bull);
        bearView.setBackgroundColor(bear);
        bullRatioView.setBackgroundColor(bull);
        bearRatioView.setBackgroundColor(bear);

        listView4 = view.findViewById(R.id.listview);
        remarkView = view.findViewById(R.id.remark_view);
        // The remark shows either streaming (SS) or refresh (RT) state, and only in RT state does
        // handleTime write refresh times into it.
        remarkView.setState(isStreaming ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
        todayText = view.findViewById(R.id.today);
        // Registers lastDayListener with Bmp108UsageUtil; each onChanged call rewrites todayText
        // from the last trading day.
        Bmp108UsageUtil.usage108Data(this, new String[]{"17"}, lastDayListener);
        searchPromptView = view.findViewById(R.id.nodata);
        dataView = view.findViewById(R.id.data);
        noDataText = view.findViewById(R.id.nodata_txt);
        listDataLayout = view.findViewById(R.id.list_data_layout);
        listView4 = view.findViewById(R.id.listview);
        adapter = new DistributionAdapter(view.getContext());
        listView4.setAdapter(adapter);
        listView4.setSwipe(swipe);
        listView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only rows carrying a ViewHolder tag open the warrant and CBBC screen; a row
                // without a tag does nothing.
                if (view.getTag() != null) {
                    DistributionAdapter.ViewHolder holder = (DistributionAdapter.ViewHolder) view.getTag();
                    DistributionItem it = (DistributionItem) adapter.getItem(position);
                    if (holder != null) {
                        // The opened screen gets the underlying code, the band's min and max
                        // exactly as the row shows them, and whether the band is bull or bear.
                        // warrantCode is set too, so readBundleData finds the same underlying on
                        // return and keeps the cached state.
                        StockViewHelper.warrantCode = underlyCode;
                        Bundle bundle = new Bundle();
                        bundle.putString("code", underlyCode);
                        bundle.putString("min", holder.minText.getText());
                        bundle.putString("max", holder.maxText.getText());
                        bundle.putBoolean("isBull", it.isBull());
                        StockViewHelper.startWarrantCBBC(underlyCode, bundle, 53);
                    }
                }
            }
        });

        View footer = LayoutInflater.from(view.getContext()).inflate(R.layout.com_talrotia_warrant_distribution_list_footer_layout, null);
        View rateBarView = footer.findViewById(R.id.rate_bar);
        ViewGroup.LayoutParams lp = rateBarView.getLayoutParams();
        // The rate bar is half the screen width plus 3%; for example, 1080 px gives 556. When that
        // is not positive, the layout's own width is kept.
        double ori = AuxiliaryUtil.getScreenWidth() * 0.5D * 1.03D;
        int treamW = (int) ori > 0 ? (int) ori : lp.width;
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(treamW, lp.height);
        rateBarView.setLayoutParams(rlp);
        centerText = footer.findViewById(R.id.center);
        maxText = footer.findViewById(R.id.max);
        minText = footer.findViewById(R.id.min);
        // The footer holds the min, middle and max axis labels that updateDistribution writes.
        listView4.addFooterView(footer);
        // Both depend only on underlyCode, so they are applied at once, before any data arrives.
        updateEmptyState();
        updateAxisTitles();
        
    }

    /** Bundle/restored code passed from navigation. */

    @Override
    public void readBundleData() {
        super.readBundleData();
        // When the shared code no longer matches, the cached price and range choice belong to the
        // old underlying. They are dropped so getPriceSteps picks a fresh default.
        if (!underlyCode.equals(StockViewHelper.warrantCode)) {
            currentPrice = null;
            selectedRangeIndex = -1;
            underlyCode = StockViewHelper.warrantCode;
        }
    }

    /**
     * Handle push types.
     */

    /** Quote refresh for the underlying and its outstanding distribution. */
    public final RefreshContentLibFragment.RefreshCallback refreshListener = new RefreshContentLibFragment.RefreshCallback() {

        @Override
        public void handleTime(String[] time) {
            // In streaming mode the remark keeps its SS state, and refresh times are ignored.
            if (remarkView != null && !isStreaming) {
                String all = QuoteUtils.getAllRefreshTime(time, marketCode);
                remarkView.setTime(TalroTiaRemarkViewBase.State.RT, all);
            }
        }

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            setLoadingVisibility(false);
            // Every struct in the batch goes into the one map h, and the view work is posted to
            // mHandler as a single handleCallback. isNeedRefresh is the shared flag that
            // handleQuoteStruct raises when h gained entries.
            if (queue.size() > 0) {
                final HashMap<String, Object> h = new HashMap<String, Object>();
                List<QuoteStruct> quotes = queue.getQueue();
                for (Iterator<QuoteStruct> iterator = quotes.iterator(); iterator.hasNext(); ) {
                    QuoteStruct struct = iterator.next();
                    handleQuoteStruct(struct, h);
                }
                if (isNeedRefresh) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleCallback(h);
                        }
                    });
                }
            }
        }

        // A failed response leaves the screen as it was.
        @Override
        public void errorResponse() {
        }

    };

    @Override
    public void forceRefresh() {
        // Removes the current request first, which also drops the underlying subscription when
        // streaming, and then sends again with buffer false.
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

    /** Route incoming underlying fields into quote header or outstanding distribution UI. */
    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> h) {
        // Structs for any other code are ignored. Fields "482" and "483" both land under the
        // single "bar" key, so if one struct carries both, "483" is written last and wins.
        if (struct.getCode().equals(underlyCode)) {
            handleUnderlyData(struct.getFieldValueMap(), h);
            if (!h.isEmpty()) isNeedRefresh = true;
            if (struct.getFieldValueMap().containsKey("482")) {
                h.put("bar", (BullBearSummary) struct.getFieldValueMap().get("482"));
                isNeedRefresh = true;
            }
            if (struct.getFieldValueMap().containsKey("483")) {
                h.put("bar", (BullBearSummary) struct.getFieldValueMap().get("483"));
                isNeedRefresh = true;
            }
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> h) {
        // updateQuoteInfo runs on both branches, so the header updates even when a batch brings no
        // summary.
        if (h.containsKey("bar")) {
            updateQuoteInfo(h);
            outstandingBar = (BullBearSummary) h.get("bar");
            // A "bar" entry holding null hides the list and shows the prompt view instead; the
            // band list keeps whatever it last held.
            if (outstandingBar == null) {
                listDataLayout.setVisibility(View.GONE);
                searchPromptView.setVisibility(View.VISIBLE);
                return;
            } else {
                listDataLayout.setVisibility(View.VISIBLE);
                searchPromptView.setVisibility(View.GONE);
                QuoteDataUtils.handleOutstandingBar(outstandingBar, percentLayout, bullRatioText, bearRatioText, bullRatioView, bearRatioView);
                // Without a price there are no range presets yet. In that case handleUnderlyData
                // draws the distribution once the price comes in.
                if (currentPrice != null) {
                    updateDistribution(outstandingBar);
                }
            }
        } else {
            updateQuoteInfo(h);
        }
    }

    public void handleUnderlyData(Map<String, Object> map, Map<String, Object> h) {
        // Digit-only codes show prices with 3 decimals and others with 2, while the change percent
        // always uses 2.
        int decimal = 2;
        if (StringUtil.isNumeric(underlyCode)) {
            decimal = 3;
        }
        // The name is built from any of fields "2", "3" and "4" by CommonUtils.processCodeName,
        // and is put into h only when it is non-empty.
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            underlyName = CommonUtils.processCodeName(map.get("2"), map.get("3"), map.get("4"));
            if (!TextUtils.isEmpty(underlyName))
                h.put("unname", underlyName);
        }
        if (map.containsKey("34")) {
            h.put("unnominal", map.get("34") == null ? "" : StringUtil.formatRoundNumber(map.get("34"), decimal));
            currentPrice = map.get("34") == null ? 0D : (Double) map.get("34");
            if (adapter != null) adapter.setCurrentNominal(currentPrice);
            // Each new price recomputes the presets, because the price tier, and so the number of
            // titles, can change. The clamp keeps a saved index inside a shorter list; for
            // example, index 3 of four titles becomes 2 when only three remain.
            rangeTitles = this.getPriceSteps(this.underlyCode, currentPrice);
            if (selectedRangeIndex >= rangeTitles.length) {
                selectedRangeIndex = rangeTitles.length - 1;
            }
            // The spinner and list are views, so their update is posted to mHandler. If a summary
            // came in an earlier batch, the distribution is drawn now that a price exists.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WarrantDistributionFragment.this.setupRangeSpinner(WarrantDistributionFragment.this.rootView);
                    if (outstandingBar != null) updateDistribution(outstandingBar);
                }
            });
        }
        if (map.containsKey("49")) {
            // prevClose is stored directly rather than through h, so it is already set when
            // updateQuoteInfo formats the nominal from the same batch.
            this.prevClose = map.get("49") != null ? StringUtil.formatRoundNumber(map.get("49"), decimal) : "";
        }
        if (map.containsKey("40")) {
            h.put("unchg", StringUtil.formateChg(map.get("40"), decimal, true));
        }
        if (map.containsKey("36")) {
            h.put("unchgpre", StringUtil.formatChgPer(map.get("36"), 2, true));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String code = data != null ? data.getStringExtra("code") : "";
        if (!StringUtil.isEmpty(MarketDataCache.getUnderlyingCode(code))) {
            code = MarketDataCache.getUnderlyingCode(code);
        }
        if (!TextUtils.isEmpty(code)) {
            // The old underlying's summary, price, range and bars are cleared before the new code
            // is stored everywhere.
            resetState();
            StockViewHelper.warrantCode = code;
            underlyCode = code;
            updateEmptyState();
            updateAxisTitles();
        }
    }

    /**
     * Request lifecycle.
     */

    @Override
    public void sendRequest(final boolean buffer) {
        super.sendRequest(buffer);
        // With no underlying, the loading indicator and pull-to-refresh are ended on mHandler, and
        // nothing is requested.
        if (TextUtils.isEmpty(this.underlyCode)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WarrantDistributionFragment.this.setLoadingVisibility(false);
                    WarrantDistributionFragment.this.completeRefresh();
                }
            });
            return;
        }
        // Both requests report to refreshListener, so quote fields and the summary can arrive in
        // separate batches, in either order.
        DataRequests.requestQuoteUnderly(this.refreshListener, this.underlyCode);
        DataRequests.requestOutstandingDistribution(this.refreshListener, this.underlyCode);
    }

    /** Unsubscribes the underlying when streaming. */
    @Override
    public void removeRequest() {
        super.removeRequest();
        // Only streaming mode holds an underlying subscription to drop.
        if (isStreaming) QuoteRequests.removeWarrantUnderly(underlyCode);
    }

    /**
     * Bmp108 last trading day handler.
     */
    public final Bmp108UsageUtil.Bmp108DataObserver lastDayListener = new Bmp108UsageUtil.Bmp108DataObserver() {

        @Override
        public void onChanged(Object object) {
            // The first eight characters are split 4, 2 and 2 and joined with hyphens. An empty or
            // shorter value leaves todayText as it was.
            String time = ChartDataUtils.getHkLastDay();
            if (todayText != null && !TextUtils.isEmpty(time) && time.length() >= 8) {
                String date = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
                todayText.setText(date);
            }
        }
    };

    /**
     * Builds list items from the first non-empty level on, up to maxSize items.
     */
    public final List<DistributionItem> buildLevels(List<Double[]> levels, List<Double> levelValues, boolean isBull, int maxSize) {
        List<DistributionItem> items = new ArrayList<DistributionItem>();
        if (levels == null || levels.isEmpty() || levelValues == null || levelValues.isEmpty())
            return items;
        // Bands run from the highest down. Bulls walk from the top and start at the first band
        // with a non-zero total, then take up to maxSize bands, empty ones included. For example,
        // values [0, 5, 0, 3] with maxSize 2 give bands 1 and 2.
        if (isBull) {
            int skipIdx = -1;
            for (int i = 0; i < levelValues.size(); i++) {
                Double val = levelValues.get(i);
                // A null value, meaning a band aggregateShares left empty, counts as zero. Once
                // skipIdx leaves -1 it never returns to -1, so later empty bands are still listed.
                if (val != null && val != 0D)
                    skipIdx = i;
                if (skipIdx != -1 && items.size() < maxSize) {
                    items.add(new DistributionItem(levels.get(i), levelValues.get(i), true));
                }
            }
        } else {
            // Bears walk up from the bottom band, start at the lowest non-zero one and insert each
            // item at the front, so the result keeps the high-to-low order. With [0, 5, 0, 3] and
            // maxSize 2 they give bands 2 and 3.
            int skipIdx = -1;
            for (int i = levelValues.size() - 1; i >= 0; i--) {
                Double val = levelValues.get(i);
                if (val != null && val != 0D)
                    skipIdx = i;
                if (skipIdx != -1 && items.size() < maxSize)
                    items.add(0, new DistributionItem(levels.get(i), levelValues.get(i), false));
            }
        }
        return items;
    }

    /**
     * Builds price bands of the given step from the highest call price down to the lowest.
     */
    public final List<Double[]> buildPriceLevels(Double highest, Double lowest, double step, double offset) {
        List<Double[]> levels = new ArrayList<Double[]>();
        if (highest == null || lowest == null)
            return levels;
        // high is highest rounded up to a multiple of step, less offset. For example, with step
        // 0.5, offset 0.01 and highest 12.3, ceil(24.6) is 25, so high is 12.49 and low is 12.00.
        double high = StringUtil.sub(StringUtil.mul(Math.ceil(StringUtil.div(highest, step)), step), offset);
        double low = computeLevelPrice(high, step, offset);
        // When highest sits in the offset gap just under a multiple, such as 12.495, the first
        // band would miss it. So the band moves one step up, to 12.50 to 12.99.
        if (highest > high) {
            high = StringUtil.add(high, step);
            low = computeLevelPrice(high, step, offset);
        }
        levels.add(new Double[]{low, high});
        // Bands are added downwards until one reaches lowest. Continuing the example with lowest
        // 11.2 gives 12.00–12.49, 11.50–11.99 and 11.00–11.49, highest first.
        while (lowest < low) {
            high = StringUtil.sub(high, step);
            low = computeLevelPrice(high, step, offset);
            levels.add(new Double[]{low, high});
        }
        return levels;
    }

    /**
     * Sums the equivalent shares of each warrant into its price band.
     */
    public final List<Double> aggregateShares(List<Double[]> levels, List<WarrantInfo> warrants, double step) {
        if (warrants == null || warrants.isEmpty() || levels == null || levels.isEmpty())
            return new ArrayList<Double>();
        // Arrays.asList gives a fixed-size list of nulls, one per band: set works but add would
        // not. A band that no warrant falls into stays null.
        List<Double> result = Arrays.asList(new Double[levels.size()]);
        for (int j = 0; j < warrants.size(); j++) {
            double exercisePrice = warrants.get(j).getCallPrice();
            Double volume = warrants.get(j).getEquivalentShare();
            double shares = volume;
            // findLevelIndex checks only the overall span, so the band's own bounds are checked
            // again. A call price in a gap between bands, such as 11.995 in the example above, is
            // counted nowhere.
            int index = findLevelIndex(levels, step, exercisePrice);
            if (index != -1 && index < levels.size()) {
                if (exercisePrice >= levels.get(index)[0] && exercisePrice <= levels.get(index)[1]) {
                    Double current = result.get(index);
                    result.set(index, current != null ? current + shares : volume);
                }
            }
        }
        return result;
    }

    /**
     * Find the price band index for a call price, or -1 when outside the current range.
     */
    public final int findLevelIndex(List<Double[]> levels, double step, double callPrice) {
        int index = -1;
        if (levels == null || levels.isEmpty())
            return index;
        // Bands are ordered high to low, so the overall span runs from the last band's low to the
        // first band's high.
        double low = levels.get(levels.size() - 1)[0];
        double high = levels.get(0)[1];
        if (callPrice >= low && callPrice <= high)
            return levels.size() - (int) StringUtil.div(StringUtil.sub(callPrice, low), step) - 1;
        return index;
    }

    /**
     * Returns the largest getTotal, or null for a null or empty list. It sorts a descending copy,
     * so the caller's list keeps its order.
     */
    public final Double maxTotal(List<DistributionItem> items) {
        if (items == null || items.isEmpty()) return null;
        List<DistributionItem> tmp = new ArrayList<DistributionItem>(items);
        Collections.sort(tmp, new Comparator<DistributionItem>() {
            @Override
            public int compare(DistributionItem lhs, DistributionItem rhs) {
                if (lhs.getTotal() > rhs.getTotal()) {
                    return -1;
                } else if (lhs.getTotal() < rhs.getTotal()) {
                    return 1;
                }
                return 0;
            }
        });
        return tmp.get(0).getTotal();
    }

    /** Lower bound of the band whose upper bound is high. */
    public final double computeLevelPrice(double high, double step, double offset) {
        // For example, 12.49 + 0.01 − 0.5 gives 12.00, so every band spans step minus offset.
        return StringUtil.sub(StringUtil.add(high, offset), step);
    }

    /** Range presets: index underlyings (HSI / CEI) or by price for other underlyings. */
    public final String[] getPriceSteps(String code, double price) {
        // Besides returning titles, this sets priceStep and sets selectedRangeIndex to a default
        // only while it is -1. The index codes get steps of 100 to 500; others get a tier by
        // price. For example, price 8 falls in the 10 tier, giving 0.1, 0.2 and 0.5, with 0.2
        // preselected.
        if ("HSIS.HSI".equals(code) || "HSIS.CEI".equals(code)) {
            if (selectedRangeIndex == -1)
                selectedRangeIndex = 0;
            priceStep = 1;
            return new String[]{"100", "200", "300", "500"};
        } else {
            if (selectedRangeIndex == -1)
                selectedRangeIndex = 1;
            priceStep = 0.01;
            if (price <= 0.3D) {
                return new String[]{"0.01", "0.05", "0.1"};
            } else if (price <= 0.5D) {
                return new String[]{"0.05", "0.15", "0.2"};
            } else if (price <= 10D) {
                return new String[]{"0.1", "0.2", "0.5"};
            } else if (price <= 50D) {
                return new String[]{"0.5", "1", "2"};
            } else if (price <= 100D) {
                // This tier and the index branch have four titles and the rest have three, which
                // is why callers clamp selectedRangeIndex.
                return new String[]{"1", "2", "5", "10"};
            }
            return new String[]{"2", "5", "10"};
        }
    }

    /** Range spinner; changing selection rebuilds the distribution bars. */
    public final void setupRangeSpinner(View view) {
        // The spinner is created once, on the first price. Later prices only swap its titles and
        // reselect the saved index.
        if (rangeSpinner == null) {
            rangeSpinner = view.findViewById(R.id.news_talrotia_spinner);
            rangeSpinner.setTitleTextPrefix(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_range_title) + " ");
            rangeAdapter = new CustomSpinner.StringSpinnerAdapter(rangeTitles);
            rangeSpinner.setAdapter(rangeAdapter);
            rangeSpinner.setSelection(selectedRangeIndex);
            rangeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                @Override
                public void onItemClick(int position) {
                    // The user's choice is kept in selectedRangeIndex, so later price updates
                    // reselect it, clamped when the new tier has fewer titles.
                    selectedRangeIndex = position;
                    updateDistribution(outstandingBar);
                }
            });
        } else {
            rangeAdapter.setTitles(rangeTitles);
            rangeSpinner.setSelection(selectedRangeIndex);
        }
    }

    /** Rebuilds the distribution list for the selected range. */
    public final void updateDistribution(BullBearSummary data) {

        List<DistributionItem> levels = new ArrayList<DistributionItem>();
        // Nothing is rebuilt until range titles exist.
        if (data != null && rangeTitles != null && rangeTitles.length > selectedRangeIndex) {
            // The chosen title is parsed as the band step, and a title that does not parse gives
            // 0.
            String rangeStr = rangeTitles[selectedRangeIndex];
            double step = StringUtil.parseDouble(rangeStr, 0D);
            // Digit-only codes list at most 10 bands per side, others 15.
            int size = StringUtil.isNumeric(underlyCode) ? 10 : 15;
            List<Double[]> bullLevels = buildPriceLevels(data.getHighestBullCallPrice(), data.getLowestBullCallPrice(), step, priceStep);
            List<Double> bullValues = aggregateShares(bullLevels, data.getBullStructList(), step);
            List<Double[]> bearLevels = buildPriceLevels(data.getHighestBearCallPrice(), data.getLowestBearCallPrice(), step, priceStep);
            List<Double> bearValues = aggregateShares(bearLevels, data.getBearStructList(), step);
            List<DistributionItem> bull = buildLevels(bullLevels, bullValues, true, size);
            List<DistributionItem> bear = buildLevels(bearLevels, bearValues, false, size);
            // Bears come first and bulls after them, and each side keeps its high-to-low band
            // order.
            levels.addAll(bear);
            levels.addAll(bull);
            Double maxBull = maxTotal(bull);
            Double maxBear = maxTotal(bear);
            if (adapter != null) {
                adapter.setHighest(maxBull, maxBear);
                adapter.setList(levels);
                // The axis runs to 3% above the larger side's biggest band, rounded down, with the
                // middle label at half of that. For example, max bull 2,000,000 and max bear
                // 1,500,000 give 2,060,000 and 1,030,000.
                double upperBound = Math.floor(Math.max(maxBull == null ? 0D : maxBull, maxBear == null ? 0D : maxBear) * 1.03D);
                double medianAxis = Math.floor(upperBound / 2D);
                minText.setText("0");
                maxText.setText(StringUtil.formatRoundNumber(Double.valueOf(upperBound), 0));
                centerText.setText(StringUtil.formatRoundNumber(Double.valueOf(medianAxis), 0));
            }
        }
    }

    /** Empty underlying copy / search hint. */
    public final void updateEmptyState() {
        // The prompt view chosen here is the same one handleUI shows when a summary is null, and
        // then it carries the no-data text.
        if (TextUtils.isEmpty(this.underlyCode)) {
            noDataText.setText(CommonUtils.getString(R.string.com_talrotia_warrant_distribution_search));
            searchPromptView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
        } else {
            noDataText.setText(CommonUtils.getString(R.string.com_talrotia_nodata));
            searchPromptView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles taps on the search area, code, name and underlying area, which bindViews wires up.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_ly:
                case R.id.code:
                    // The chosen code comes back through onActivityResult, which swaps the
                    // underlying.
                    new CodeSearch.CodeSearchBuilder(WarrantDistributionFragment.this.getActivity()).isFromQuoteOrRefresh(true).isOnlyHCode(true).isWarrantCBBC(true).build(WarrantDistributionFragment.this);
                    break;
                case R.id.underly_ly:
                case R.id.name:
                    if (TextUtils.isEmpty(underlyCode) || TextUtils.isEmpty(underlyCode))
                        break;
                    // Numeric codes open through the search code. Other codes pass the code and
                    // its name through StockViewHelper.
                    if (StringUtil.isNumeric(underlyCode)) {
                        CommonUtils.setSearchCode(underlyCode);
                        StockViewHelper.startCommonAct(1);
                    } else {
                        StockViewHelper.commonCode = underlyCode;
                        StockViewHelper.commonNameMap.put(StockViewHelper.commonCode, underlyName);
                        StockViewHelper.startCommonAct(7);
                    }
                    break;
            }
        }
    };

    /**
     * The axis label and bar title differ between digit-only codes and others. Nothing changes
     * while no code is set.
     */
    public final void updateAxisTitles() {
        if (TextUtils.isEmpty(underlyCode)) return;
        if (StringUtil.isNumeric(underlyCode)) {
            axisText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_axis2));
            barTitleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_ratio_header2));
        } else {
            axisText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_axis1));
            barTitleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_ratio_header1));
        }
    }

    /**
     * Looks up the header views, sizes the arrow and search icons, and routes taps on the search
     * area, code, name and underlying area to clickListener.
     */
    public final void bindViews(View root) {
        codeText = root.findViewById(R.id.code);
        nameText = root.findViewById(R.id.name);
        nominalText = root.findViewById(R.id.nominal);
        changeText = root.findViewById(R.id.change);
        changePreText = root.findViewById(R.id.changepre);
        arrowImage = root.findViewById(R.id.arrow);
        CommonUtils.reSizeView(arrowImage, 13, 11);

        ImageView searchIcon = root.findViewById(R.id.search_icon);
        CommonUtils.reSizeView(searchIcon, ViewGroup.LayoutParams.WRAP_CONTENT, 24);
        root.findViewById(R.id.search_ly).setOnClickListener(clickListener);
        codeText.setOnClickListener(clickListener);
        nameText.setOnClickListener(clickListener);
        root.findViewById(R.id.underly_ly).setOnClickListener(clickListener);
    }

    public final void updateQuoteInfo(HashMap<String, Object> values) {
        if (TextUtils.isEmpty(underlyCode)) return;
        String code = underlyCode;
        // Digit-only codes are padded by StringUtil.formatCode to 5 characters. Others show the
        // part after the first dot, so "HSIS.HSI" shows "HSI", and a code without a dot is shown
        // whole.
        boolean isUnderlyingCash = code.matches("[0-9]+");
        String displayCode = isUnderlyingCash ? StringUtil.formatCode(code, 5) : code.substring(code.indexOf(".") + 1);
        codeText.setText(displayCode);

        if (values.containsKey("unname")) {
            nameText.setText(values.get("unname").toString());
        }
        if (values.containsKey("unclose")) {
            prevClose = values.get("unclose").toString();
        }
        if (values.containsKey("unnominal")) {
            String nominal = values.get("unnominal").toString();
            // The adapter also gets the parsed nominal, or 0 when it does not parse.
            if (adapter != null) adapter.setCurrentNominal(StringUtil.parseDouble(nominal, 0D));
            nominal = isUnderlyingCash ? QuoteUtils.getNominalText(nominal, prevClose) : nominal;
            nominalText.setText(nominal);
        }
        // Change and change percent are shown joined in one text. The text colour, arrow drawable
        // and arrow visibility all come from getCurrentColorArrowInt applied to the change text.
        if (values.containsKey("unchgpre")) {
            String chg = values.get("unchg").toString();
            String chgPer = values.get("unchgpre").toString();
            changeText.setText(chg + chgPer);
            Object[] colors = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, chg);
            nominalText.setTextColor((Integer) colors[0]);
            changeText.setTextColor((Integer) colors[0]);
            arrowImage.setImageDrawable((Drawable) colors[1]);
            arrowImage.setVisibility((Integer) colors[2]);
        }
    }

    /**
     * Forgets the previous underlying's summary, price and range choice, so getPriceSteps picks a
     * default again. It then blanks the header and ratio bars, empties the spinner and list, and
     * hides the list until a new summary arrives.
     */
    private void resetState() {
        outstandingBar = null;
        currentPrice = null;
        selectedRangeIndex = -1;
        clearQuoteTexts();
        hideBars();
        if (rangeAdapter != null) {
            rangeAdapter.setTitles(new String[0]);
            rangeSpinner.setSelection(0);
        }
        adapter.setHighest(0D, 0D);
        adapter.setList(new ArrayList<DistributionItem>());
        listDataLayout.setVisibility(View.GONE);
    }

    /**
     * Hides both ratio bar views and clears their labels; QuoteDataUtils.handleOutstandingBar is
     * given these views again when the next summary is drawn.
     */
    public final void hideBars() {
        bullRatioView.setVisibility(View.GONE);
        bearRatioView.setVisibility(View.GONE);
        bullRatioText.setText("");
        bearRatioText.setText("");
    }

    /**
     * Blanks every header text and removes the arrow image; updateQuoteInfo fills them again from
     * the next batch.
     */
    public final void clearQuoteTexts() {
        codeText.setText("");
        nameText.setText("");
        nominalText.setText("");
        changeText.setText("");
        changePreText.setText("");
        arrowImage.setImageDrawable(null);
    }
}
