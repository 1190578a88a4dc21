/*
 * Shows one underlying's quote header and a list of bars giving how many equivalent shares of its
 * bull and bear contracts sit in each call-price bucket. sendRequest sends two requests that both
 * answer through quoteCallback. That callback feeds every QuoteStruct into one map through
 * handleQuoteStruct and handleUnderlyData, then posts the map to handleCallback on mHandler;
 * handleUI renders the underlying fields and the BullBearSummary. The bars need both the nominal
 * price, which sets bucket widths and priceStep, and the summary, so whichever arrives last calls
 * updateBars. The fields nominal, selectedIndex, rangeTitles and outstandingBar carry that state
 * between calls.
 */
package app.warrant.distribution;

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

import app.futures.cache.MarketDataCache;
import app.futures.data.BullBearSummary;
import app.futures.data.WarrantInfo;
import app.chart2.ChartDataUtils;
import app.market.global.QuoteDataUtils;
import app.model2.GroupRangeInfo;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.warrant.distribution2.WarrantDistributionAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.QuoteDataLoader;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows how outstanding bull and bear contracts of one underlying are spread over call-price ranges.
 */
public class WarrantDistributionFragment extends QuoteRefreshFragment {
    private View rootView;
    private TextView codeText, nameText;
    private ImageView arrowImage;
    private TransTextView nominalText, changeText, changePreText;
    private String closeText;
    /**
     * Null until field "34" arrives; handleUI skips the bars while it is null, and resetQuote and
     * readBundleData set it back to null.
     */
    private Double nominal;
    /**
     * The underlying whose data is shown. Empty means none is chosen, and updateEmptyState then
     * shows the search prompt.
     */
    private String underlyingCode = "";
    private String underlyingName;
    private String market = "HK";
    private MyListViewItemNoMove listView;
    private CustomSpinner spinner;
    private TalroTiaSingleRemarkView remarkView;
    private TransTextView todayText;
    private View nodataView, dataView;
    private View listDataLayout;
    private WarrantDistributionAdapter distributionAdapter;
    private View percentLayout;
    private TransTextView bullRatioText;
    private TransTextView bearRatioText;
    private TransTextView nodataText;
    private TransTextView bullRatioView;
    private TransTextView bearRatioView;
    private BullBearSummary outstandingBar;
    private CustomSpinner.StringSpinnerAdapter spinnerAdapter;
    /**
     * Index into rangeTitles of the chosen bucket width; -1 means no choice yet, and
     * getRangeTitles replaces it with that code's default.
     */
    private int selectedIndex = -1;
    private String[] rangeTitles = null; // dynamic because depend on nominal price
    private double priceStep = 1d; // depends on the underlying code
    private TransTextView axisText, barTitleText;
    private TransTextView minText, centerText, maxText;

    /**
     * @param aggregatedShares shares list for each inRangeStrucs, one-to-one correspondence
     */
    private List<GroupRangeInfo> buildBarItems(List<Double[]> inRangeStrucs, List<Double> aggregatedShares, boolean isBullWarrant, int myCount) {
        // Scans the buckets in list order, highest price first, and skips empty buckets at the far
        // end for the contract side. Then it keeps up to myCount buckets, empty ones included.
        // Example: shares [null, 5, null, 3] with myCount 2 gives bull buckets 1 and 2, and bear
        // buckets 2 and 3.
        List<GroupRangeInfo> list = new ArrayList<>();
        if (inRangeStrucs == null || inRangeStrucs.isEmpty() || aggregatedShares == null || aggregatedShares.isEmpty()) {
            return list;
        }
        if (isBullWarrant) {
            // Only whether this is still -1 matters, since it marks that the first non-empty
            // bucket has been passed.
            int firstIdx = -1;
            for (int i = 0; i < aggregatedShares.size(); i++) {
                if (aggregatedShares.get(i) != null && aggregatedShares.get(i) != 0d) {
                    firstIdx = i; // set once a non-zero price level is reached
                }
                if (firstIdx != -1 && list.size() < myCount) {
                    list.add(new GroupRangeInfo(inRangeStrucs.get(i), aggregatedShares.get(i), true));
                }
            }
        } else { // bear warrant
            int lastIdx = -1;
            // Bear side works from the lowest price upward, so the buckets nearest the lowest
            // non-empty one are kept.
            for (int i = aggregatedShares.size() - 1; i >= 0; i--) {
                if (aggregatedShares.get(i) != null && aggregatedShares.get(i) != 0d) {
                    lastIdx = i; // set once a non-zero price level is reached
                }
                if (lastIdx != -1 && list.size() < myCount) {
                    // Inserting at the front keeps the result in the same descending-price order
                    // as the bull list.
                    list.add(0, new GroupRangeInfo(inRangeStrucs.get(i), aggregatedShares.get(i), false));
                }
            }
        }
        return list;
    }


    /**
     * Builds buckets [lower, upper], highest first, with width precision and upper bound
     * (k+1)*precision - delta. Example: high 12.3, low 11.2, precision 0.5, delta 0.01 gives mid
     * 12.49 and buckets [12.0,12.49], [11.5,11.99], [11.0,11.49]. The loop stops at the first
     * bucket whose lower bound is at or below low.
     */
    private List<Double[]> buildPriceLevels(Double highCallPrice, Double lowCallPrice, double precision, double delta) {
        List<Double[]> list = new ArrayList<>();
        if (highCallPrice == null || lowCallPrice == null) {
            return list;
        }
        final double highPrice = highCallPrice;
        final double lowPrice = lowCallPrice;
        // Rounds the highest call price up to a multiple of precision, using StringUtil arithmetic
        // rather than raw double operators.
        double mid = StringUtil.mul(Math.ceil(StringUtil.div(highPrice, precision)), precision);
        mid = StringUtil.sub(mid, delta);
        double left = priceAt(mid, precision, delta);
        // A high price on an exact multiple lands above mid. For example, 12.5 with precision 0.5
        // gives mid 12.49, so the top bucket moves up to [12.5,12.99].
        if (highPrice > mid) {
            mid = StringUtil.add(mid, precision);
            left = priceAt(mid, precision, delta);
        }
        list.add(new Double[]{left, mid});
        while (lowPrice < left) {
            mid = StringUtil.sub(mid, precision);
            left = priceAt(mid, precision, delta);
            list.add(new Double[]{left, mid});
        }
        return list;
    }

    /**
     * @return for each item in {@code inRangeStrucs} return its corresponding shares
     * <br> shares value will be null if no warrant fall int that range
     */
    private List<Double> aggregateShares(List<Double[]> inRangeStrucs, List<WarrantInfo> warrantList, double precision) {
        if (warrantList == null || warrantList.isEmpty() || inRangeStrucs == null || inRangeStrucs.isEmpty()) {
            return new ArrayList<>();
        }
        // Fixed-size list filled with nulls, one slot per bucket; set works on it, and a slot
        // stays null when no contract falls in that bucket.
        List<Double> aggregatedShares = Arrays.asList(new Double[inRangeStrucs.size()]);
        for (int i = 0; i < warrantList.size(); i++) {
            double callPrice = warrantList.get(i).getCallPrice();
            double share = warrantList.get(i).getEquivalentShare();
            // indexOfPrice only estimates the bucket from the distance to the lowest bound, so the
            // bound check below decides whether the share is counted.
            int idx = indexOfPrice(inRangeStrucs, precision, callPrice);
            if (idx != -1 && idx < inRangeStrucs.size()) {
                Double[] structArr = inRangeStrucs.get(idx);
                if (callPrice >= structArr[0] && callPrice <= structArr[1]) { // fall into range of this item
                    Double v = aggregatedShares.get(idx);
                    // The first contract in a bucket sets the value and later ones add to it.
                    share = v == null ? share : (v + share);
                    aggregatedShares.set(idx, share);
                }
            }
        }
        return aggregatedShares;
    }

    /**
     * Takes the whole span from the last bucket's lower bound to the first bucket's upper bound.
     * It counts whole widths from the bottom and mirrors them, because buckets are stored highest
     * first. Example: buckets from 11.0, size 3, width 0.5, price 12.2 gives floor(1.2/0.5)=2 and
     * index 3-2-1=0.
     */
    private int indexOfPrice(List<Double[]> structs, double pre, double price) {
        if (structs == null || structs.isEmpty()) {
            return -1;
        }
        final double a1 = structs.get(structs.size() - 1)[0];
        final double an = structs.get(0)[1];
        // Prices outside the span give -1, and aggregateShares then ignores those contracts.
        if (price < a1 || price > an) {
            return -1;
        }
        double delta = StringUtil.sub(price, a1);
        return structs.size() - (int) (StringUtil.div(delta, pre)) - 1;
    }

    /* 找到里面 total value 最大的元素 */
    private Double maxTotal(List<GroupRangeInfo> list) {
        // Returns null for no items; updateBars then treats that side's maximum as 0 for the axis.
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Sorting a copy in descending total order leaves the caller's list order, which is the
        // display order, untouched.
        List<GroupRangeInfo> copy = new ArrayList<>(list);
        Collections.sort(copy, new Comparator<GroupRangeInfo>() {
            @Override
            public int compare(GroupRangeInfo lhs, GroupRangeInfo rhs) {
                double c1 = lhs.getTotal();
                double c2 = rhs.getTotal();
                return c1 > c2 ? -1 : (c1 < c2 ? 1 : 0);
            }
        });
        return copy.get(0).getTotal();
    }

    /**
     * Lower bound of the price range whose upper bound is {@code upperBound}.
     */
    private double priceAt(double upperBound, double precision, double delta) {
        // Example: upper 12.49, delta 0.01, precision 0.5 gives 12.49 + 0.01 - 0.5 = 12.0.
        return StringUtil.sub(StringUtil.add(upperBound, delta), precision);
    }

    /**
     * Returns the bucket-width choices for the spinner. As side effects it sets priceStep, the gap
     * between one bucket's upper bound and the next one's lower bound, and a default
     * selectedIndex.
     */
    private String[] getRangeTitles(String code, double nominalPrice) {
        // These two codes use whole-number widths with step 1 and default to the first choice.
        // Every other code uses step 0.01, defaults to the second choice and picks its widths by
        // nominal price.
        if ("HSIS.HSI".equals(code) || "HSIS.CEI".equals(code)) {
            if (selectedIndex == -1) {
                selectedIndex = 0; // default value
            }
            priceStep = 1d;
            return new String[]{"100", "200", "300", "500"};
        }
        if (selectedIndex == -1) {
            selectedIndex = 1; // default value
        }
        priceStep = 1 / 100d;
        // Example: nominal 0.4 falls in the second band and gives choices 0.05, 0.15 and 0.2, with
        // 0.15 chosen by default.
        if (nominalPrice <= 0.3) {
            return new String[]{"0.01", "0.05", "0.1"};
        } else if (nominalPrice <= 0.5) {
            return new String[]{"0.05", "0.15", "0.2"};
        } else if (nominalPrice <= 10) {
            return new String[]{"0.1", "0.2", "0.5"};
        } else if (nominalPrice <= 50) {
            return new String[]{"0.5", "1", "2"};
        } else if (nominalPrice <= 100) {
            return new String[]{"1", "2", "5", "10"};
        } else {
            return new String[]{"2", "5", "10"};
        }
    }

    /**
     * Builds bull and bear buckets with the chosen width, merges them and passes the side maxima
     * to the adapter. It also labels the footer axis.
     */
    private void updateBars(BullBearSummary outstandingBar) {
        List<GroupRangeInfo> list = new ArrayList<>();
        // Needs rangeTitles from handleUnderlyData, so this does nothing before the nominal price
        // has arrived.
        if (outstandingBar != null && rangeTitles != null && rangeTitles.length > selectedIndex) {
            String selectStr = rangeTitles[selectedIndex];
            double precision = StringUtil.parseDouble(selectStr, 0);
            // Numeric underlying codes show at most 10 buckets per side, all others 15.
            int myCount = StringUtil.isNumeric(underlyingCode) ? 10 : 15;
            // share bull
            List<Double[]> inRangeStrucs = buildPriceLevels(outstandingBar.getHighestBullCallPrice(), outstandingBar.getLowestBullCallPrice(), precision, priceStep);
            List<Double> aggregatedShares = aggregateShares(inRangeStrucs, outstandingBar.getBullStructList(), precision);
            List<GroupRangeInfo> bullList = buildBarItems(inRangeStrucs, aggregatedShares, true, myCount);
            // share bear
            inRangeStrucs = buildPriceLevels(outstandingBar.getHighestBearCallPrice(), outstandingBar.getLowestBearCallPrice(), precision, priceStep);
            aggregatedShares = aggregateShares(inRangeStrucs, outstandingBar.getBearStructList(), precision);
            List<GroupRangeInfo> bearList = buildBarItems(inRangeStrucs, aggregatedShares, false, myCount);
            // Bears come first, then bulls, and each side is already ordered highest price first.
            list.addAll(bearList);
            list.addAll(bullList);
            Double maxBull = maxTotal(bullList);
            Double maxBear = maxTotal(bearList);

            if (distributionAdapter != null) {
                distributionAdapter.setHighest(maxBull, maxBear);
                distributionAdapter.setList(list);

                // The axis top is 3% above the larger side maximum, which matches the 1.03 factor
                // in the footer bar width. Example: bull 2000 and bear 1500 give 2060, with 1030
                // at the centre.
                double maxValWithOffset = Math.max(maxBull == null ? 0d : maxBull, maxBear == null ? 0d : maxBear) * 1.03;
                maxValWithOffset = Math.floor(maxValWithOffset);
                double centerVal = Math.floor(maxValWithOffset/2);
                minText.setText("0");
                maxText.setText(StringUtil.formatRoundNumber(maxValWithOffset, 0));
                centerText.setText(StringUtil.formatRoundNumber(centerVal, 0));
            }

        }
    }

    /**
     * Also sets the no-data text: the search prompt when no underlying is chosen, otherwise the
     * generic message that handleUI shows when the summary is null.
     */
    private void updateEmptyState() {
        if (TextUtils.isEmpty(underlyingCode)) {
            nodataText.setText(CommonUtils.getString(R.string.com_talrotia_warrant_distribution_search));
            nodataView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
        } else {
            nodataText.setText(CommonUtils.getString(R.string.com_talrotia_nodata));
            nodataView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first call creates the spinner with the current rangeTitles. Later calls only swap the
     * titles and reselect, because rangeTitles changes with every nominal update.
     */
    private void initSpinner(View view) {
        if (spinner == null) {
            spinner = view.findViewById(R.id.news_talrotia_spinner);
            spinner.setTitleTextPrefix(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_range_title) + " ");
            spinnerAdapter = new CustomSpinner.StringSpinnerAdapter(rangeTitles);
            spinner.setAdapter(spinnerAdapter);
            spinner.setSelection(selectedIndex);
            spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                @Override
                public void onItemClick(int position) {
                    selectedIndex = position;
                    // Redraws from the stored summary, so changing the width sends no new request.
                    updateBars(outstandingBar);
                }
            });
        } else {
            spinnerAdapter.setTitles(rangeTitles);
            spinner.setSelection(selectedIndex);
        }
    }

    /**
     * All header and search taps go to clickListener, which tells them apart by view id.
     */
    private void bindViews(View rootView) {
        codeText = rootView.findViewById(R.id.code);
        nameText = rootView.findViewById(R.id.name);
        nominalText = rootView.findViewById(R.id.nominal);
        changeText = rootView.findViewById(R.id.change);
        changePreText = rootView.findViewById(R.id.changepre);
        arrowImage = rootView.findViewById(R.id.arrow);
        CommonUtils.reSizeView(arrowImage, 13, 11);
        CommonUtils.reSizeView(rootView.findViewById(R.id.search_icon), -2, 24);
        rootView.findViewById(R.id.search_ly).setOnClickListener(clickListener);
        codeText.setOnClickListener(clickListener);
        nameText.setOnClickListener(clickListener);
        rootView.findViewById(R.id.underly_ly).setOnClickListener(clickListener);
    }

    /**
     * Reads the display strings that handleUnderlyData put in the map, under keys such as "unname"
     * and "unnominal".
     */
    private void updateUnderlyingInfo(HashMap<String, Object> map) {
        if (!TextUtils.isEmpty(underlyingCode)) {
            String code = underlyingCode;
            boolean isNumeric = code.matches("[0-9]+");
            // Non-numeric codes drop everything up to the first dot (for example "HSIS.HSI" shows
            // "HSI"). Numeric codes go through StringUtil.formatCode with width 5.
            code = !isNumeric ? code.substring(code.indexOf(".") + 1) : StringUtil.formatCode(code, 5);
            codeText.setText(code);
            if (map.containsKey("unname")) {
                nameText.setText(map.get("unname").toString());
            }
            // The close price is stored before the nominal is handled, because numeric codes build
            // their nominal text from it.
            if (map.containsKey("unclose")) {
                this.closeText = map.get("unclose").toString();
            }
            if (map.containsKey("unnominal")) {
                String nominalText = map.get("unnominal").toString();
                if (distributionAdapter != null) {
                    distributionAdapter.setCurrentNominal(StringUtil.parseDouble(nominalText,0));
                }
                this.nominalText.setText(isNumeric ? QuoteUtils.getNominalText(nominalText, closeText) : nominalText);
            }
            if (map.containsKey("unchgpre")) {
                String change = map.get("unchg").toString();
                String changepre = map.get("unchgpre").toString();
                this.changeText.setText(change + changepre);
                // The returned array holds the text colour, the arrow drawable and the arrow
                // visibility, in that order.
                Object[] objs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, change);
                this.nominalText.setTextColor((Integer) objs[0]);
                this.changeText.setTextColor((Integer) objs[0]);
                this.arrowImage.setImageDrawable((Drawable) objs[1]);
                this.arrowImage.setVisibility((Integer) objs[2]);
            }
        }
    }

    /**
     * Numeric underlyings and the rest get different axis and bar-header strings; this does
     * nothing when no underlying is set.
     */
    private void updateAxisLabels() {
        if (TextUtils.isEmpty(underlyingCode)) {
            return;
        }
        if (StringUtil.isNumeric(underlyingCode)) {
            axisText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_axis2));
            barTitleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_ratio_header2));
        } else {
            axisText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_axis1));
            barTitleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_ratio_header1));
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.code:
                case R.id.search_ly://search
                    // The search result comes back through onActivityResult, which switches the
                    // underlying.
                    CodeSearchLauncher.CodeSearchIntentBuilder builder = new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity())
                            .isFromQuoteOrRefresh(true)
                            .isOnlyHCode(true)
                            .isWarrantCBBC(true);
                    builder.build(WarrantDistributionFragment.this);
                    break;
                case R.id.name:
                case R.id.underly_ly:
                    if (TextUtils.isEmpty(underlyingCode) || TextUtils.isEmpty(underlyingCode)) {
                        return;
                    } else if (StringUtil.isNumeric(underlyingCode)) {
                        CommonUtils.setSearchCode(underlyingCode);
                        StockViewHelper.startCommonAct(1);
                    } else {
                        StockViewHelper.defaultChartCode = underlyingCode;
                        StockViewHelper.extraParamMap.put(StockViewHelper.defaultChartCode, underlyingName);
                        StockViewHelper.startCommonAct(7);
                    }
                    break;
            }
        }
    };

    /**
     * Clears everything that belongs to the old underlying, so that the next nominal price picks a
     * new default width. spinnerAdapter is still null if no nominal price has arrived yet.
     */
    private void resetQuote() {
        outstandingBar = null;
        this.nominal = null;
        selectedIndex = -1;
        resetTexts();
        resetRatio();
        if (spinnerAdapter != null) {
            spinnerAdapter.setTitles(new String[0]);
            spinner.setSelection(0);
        }
        distributionAdapter.setHighest(0d, 0d);
        distributionAdapter.setList(new ArrayList<GroupRangeInfo>());
        listDataLayout.setVisibility(View.GONE);
    }

    private void resetRatio() {
        bullRatioView.setVisibility(View.GONE);
        bearRatioView.setVisibility(View.GONE);
        bullRatioText.setText("");
        bearRatioText.setText("");
    }

    private void resetTexts() {
        this.codeText.setText("");
        this.nameText.setText("");
        this.nominalText.setText("");
        this.changeText.setText("");
        this.changePreText.setText("");
        this.arrowImage.setImageDrawable(null);
    }

    /**
     * Splits the returned day string 4/2/2 and joins the parts with hyphens. Strings shorter than
     * eight characters leave the label as it is.
     */
    private final QuoteDataLoader.DataObserver dayChangedListener = new QuoteDataLoader.DataObserver() {
        @Override
        public void onChanged(Object data) {
            String next = ChartDataUtils.getHkLastDay();
            if (todayText != null && !TextUtils.isEmpty(next) && next.length() >= 8) {
                String text = next.substring(0, 4) + "-" + next.substring(4, 6) + "-" + next.substring(6, 8);
                todayText.setText(text);
            }
        }
    };

    /**
     * Drops the current request and subscription before sending fresh requests, so they are not
     * registered twice.
     */
    @Override
    public void forceRefresh() {
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

    /**
     * Ignores structs for other codes. Because the map is shared across all structs of one
     * response, a non-empty map may come from an earlier struct.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> map) {
        if (quoteStruct.getCode().equals(underlyingCode)) {
            handleUnderlyData(quoteStruct.getFieldValueMap(), map);
            if (!map.isEmpty()) {
                isNeedRefresh = true;
            }
            // Both fields carry a BullBearSummary under the same "bar" key, so when both are
            // present the later one, "483", wins.
            if (quoteStruct.getFieldValueMap().containsKey("482")) {
                map.put("bar", (BullBearSummary) quoteStruct.getFieldValueMap().get("482"));
                isNeedRefresh = true;
            }
            if (quoteStruct.getFieldValueMap().containsKey("483")) {
                map.put("bar", (BullBearSummary) quoteStruct.getFieldValueMap().get("483"));
                isNeedRefresh = true;
            }
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        // A map with "bar" updates the header, stores the summary and shows either the list or the
        // no-data view.
        if (map.containsKey("bar")) {
            updateUnderlyingInfo(map);
            outstandingBar = (BullBearSummary) map.get("bar");
            if (outstandingBar == null) {
                listDataLayout.setVisibility(View.GONE);
                nodataView.setVisibility(View.VISIBLE);
                return;
            }
            listDataLayout.setVisibility(View.VISIBLE);
            nodataView.setVisibility(View.GONE);
            // update percentage
            QuoteDataUtils.handleOutstandingBar(outstandingBar, percentLayout, bullRatioText, bearRatioText, bullRatioView, bearRatioView);

            // Without a nominal price the bars wait; handleUnderlyData draws them once the price
            // arrives.
            if (this.nominal != null) {
                updateBars(outstandingBar);
            }
        } else {
            updateUnderlyingInfo(map);
        }
    }


    /**
     * Runs during quote handling and turns raw field values into display strings in resultMap.
     * When the nominal changes, it also recomputes the bucket widths.
     */
    public void handleUnderlyData(Map<String, Object> tmpMap, Map<String, Object> resultMap) {
        // Numeric underlying codes show three decimals, all others two.
        final int precision = StringUtil.isNumeric(underlyingCode) ? 3 : 2;
        if (tmpMap.containsKey("2")
                || tmpMap.containsKey("3")
                || tmpMap.containsKey("4")) {
            underlyingName = CommonUtils.processCodeName(tmpMap.get("2"),
                    tmpMap.get("3"), tmpMap.get("4"));
            if (!TextUtils.isEmpty(underlyingName))
                resultMap.put("unname", underlyingName);
        }
        if (tmpMap.containsKey("34")) {
            resultMap.put("unnominal", tmpMap.get("34") == null ? "" : StringUtil.formatRoundNumber(tmpMap.get("34"), precision));
            // A null nominal counts as 0, which selects the lowest price band in getRangeTitles.
            this.nominal = tmpMap.get("34") == null ? 0 : (Double) tmpMap.get("34");
            if (distributionAdapter != null) {
                distributionAdapter.setCurrentNominal(nominal);
            }
            rangeTitles = getRangeTitles(underlyingCode, nominal);
            // Title lists have three or four entries, so a choice kept from a four-entry list is
            // clamped to the last valid index.
            if (selectedIndex >= rangeTitles.length) {
                selectedIndex = rangeTitles.length - 1;
            }
            // Spinner and list changes are posted to mHandler, which is also how handleQuoteData
            // reaches the UI.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initSpinner(rootView);
                    if (outstandingBar != null) { //有些话是当前行价晚来
                        updateBars(outstandingBar);
                    }
                }
            });
        }

        if (tmpMap.containsKey("49")) {
            closeText = tmpMap.get("49") == null ? "" : StringUtil.formatRoundNumber(tmpMap.get("49"), precision);
        }
        if (tmpMap.containsKey("40")) {
            resultMap.put("unchg", StringUtil.formateChg(tmpMap.get("40"), precision, true));
        }

        if (tmpMap.containsKey("36")) {
            // Change percent always uses two decimals, whatever the code type.
            resultMap.put("unchgpre", StringUtil.formatChgPer(tmpMap.get("36"), 2, true));
        }
    }

    @Override
    protected void readBundleData() {
        super.readBundleData();
        if (!underlyingCode.equals(StockViewHelper.currentChartCode)) {
            this.nominal = null;
            selectedIndex = -1;
            underlyingCode = StockViewHelper.currentChartCode;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String code = "";
        if (data != null) {
            code = data.getStringExtra("code");
        }
        // A returned contract code is replaced by its underlying when MarketDataCache knows one;
        // otherwise the returned code is used.
        if (!StringUtil.isEmpty(MarketDataCache.getUnderlyingCode(code))) {
            code = MarketDataCache.getUnderlyingCode(code);
        }
        // Switching happens only for a non-empty code, so cancelling the search leaves the current
        // underlying as it is.
        if (!TextUtils.isEmpty(code)) {
            resetQuote();
            StockViewHelper.currentChartCode = code;
            underlyingCode = code;
            updateEmptyState();
            updateAxisLabels();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The starting underlying comes from the shared current chart code, the same value that
        // readBundleData compares against.
        underlyingCode = StockViewHelper.currentChartCode;
        rootView = inflater.inflate(R.layout.com_talrotia_warrant_distribution_layout, container, false);
        initRight(ConfigurationUtils.isHkQuoteTypeSs());
        return createView(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initPullToRefresh(view);

        View bullLine = view.findViewById(R.id.bull_view);
        View bearLine = view.findViewById(R.id.bear_view);
        CommonUtils.reSizeView(bullLine, 13, 13);
        CommonUtils.reSizeView(bearLine, 13, 13);
        percentLayout = view.findViewById(R.id.ln_percent);
        bullRatioText = view.findViewById(R.id.bull_ratie_txt);
        bearRatioText = view.findViewById(R.id.bear_ratie_txt);
        bullRatioView = view.findViewById(R.id.bull_ratie_view);
        bearRatioView = view.findViewById(R.id.bear_ratie_view);
        axisText = view.findViewById(R.id.axis_txt);
        barTitleText = view.findViewById(R.id.bar_title);
        int upColor = CommonUtils.getColorByUpDown(true);
        int downColor = CommonUtils.getColorByUpDown(false);
        bullLine.setBackgroundColor(upColor);
        bearLine.setBackgroundColor(downColor);
        bullRatioView.setBackgroundColor(upColor);
        bearRatioView.setBackgroundColor(downColor);

        listView = view.findViewById(R.id.listview);
        remarkView = view.findViewById(R.id.remark_view);
        remarkView.setState(isStreaming ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
        todayText = view.findViewById(R.id.today);
        // Registers dayChangedListener so that the today label follows the day value.
        QuoteDataLoader.usage108Data(this, new String[]{"17"}, dayChangedListener);

        nodataView = view.findViewById(R.id.nodata);
        dataView = view.findViewById(R.id.data);
        nodataText = view.findViewById(R.id.nodata_txt);

        listDataLayout = view.findViewById(R.id.list_data_layout);
        listView = view.findViewById(R.id.listview);
        distributionAdapter = new WarrantDistributionAdapter(view.getContext());
        listView.setAdapter(distributionAdapter);
        listView.setSwipe(swipe);
        // A tap on a bucket opens the contract list limited to that bucket. Its bounds are read
        // from the row's text, and the side comes from the item.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.getTag() != null) {
                    WarrantDistributionAdapter.RowViewHolder holder = (WarrantDistributionAdapter.RowViewHolder) view.getTag();
                    GroupRangeInfo item = (GroupRangeInfo)distributionAdapter.getItem(position);
                    if (holder != null) {
                        StockViewHelper.currentChartCode = underlyingCode;
                        Bundle bundle = new Bundle();
                        bundle.putString("code", underlyingCode);
                        bundle.putString("min", holder.min.getText());
                        bundle.putString("max", holder.max.getText());
                        bundle.putBoolean("isBull", item.isBull());
                        StockViewHelper.startWarrantCBBC(underlyingCode, bundle, 53); // show available warrant list
                    }

                }
            }
        });
        View listFooterView = LayoutInflater.from(view.getContext()).inflate(R.layout.com_talrotia_warrant_distribution_list_footer_layout, null);
        View footBar = listFooterView.findViewById(R.id.rate_bar);
        ViewGroup.LayoutParams layoutParams = footBar.getLayoutParams();
        int w = (int) (AuxiliaryUtil.getScreenWidth() * 0.5 * 1.03); // half the screen width plus the 3% headroom of the bar maximum
        // Falls back to the layout's own width if the screen width comes back as zero.
        if (w <= 0) {
            w = layoutParams.width;
        }
        footBar.setLayoutParams(new LinearLayout.LayoutParams(w, layoutParams.height));
        centerText = listFooterView.findViewById(com.qualevik.fidosdklib.R.id.center);
        maxText = listFooterView.findViewById(R.id.max);
        minText = listFooterView.findViewById(R.id.min);
        // The footer holds the 0, centre and maximum labels that updateBars fills in.
        listView.addFooterView(listFooterView);

        updateEmptyState();
        updateAxisLabels();
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        if (isStreaming) {
            QuoteRequests.removeWarrantUnderly(underlyingCode);
        }
    }

    @Override
    public void sendRequest(boolean isFirst) {
        super.sendRequest(isFirst);
        // With no underlying nothing is requested; the loading indicator and pull-to-refresh are
        // still closed on mHandler.
        if (TextUtils.isEmpty(underlyingCode)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setLoadingVisibility(false);
                    completeRefresh();
                }
            });
        } else {
            DataRequests.requestQuoteUnderly(quoteCallback, underlyingCode);
            DataRequests.requestOutstandingDistribution(quoteCallback, underlyingCode);
        }
    }

    private final RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void errorResponse() {

        }

        @Override
        public void handleQuoteData(QuoteQueue quoteArr) {
            setLoadingVisibility(false);
            if (quoteArr.size() > 0) {
                final HashMap<String, Object> map = new HashMap<String, Object>();
                Iterator<QuoteStruct> it = quoteArr.getQueue().iterator();
                while (it.hasNext()) {
                    final QuoteStruct struct = it.next();
                    WarrantDistributionFragment.this.handleQuoteStruct(struct, map);
                }
                if (isNeedRefresh) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WarrantDistributionFragment.this.handleCallback(map);
                        }
                    });
                }
            }
        }

        @Override
        public void handleTime(String[] time) {
            // Refresh time is shown only outside streaming mode, and it is always computed for
            // market "HK".
            if (remarkView != null && !isStreaming) {
                remarkView.setTime(TalroTiaRemarkViewBase.State.RT, QuoteUtils.getAllRefreshTime(time, market));
            }

        }
    };
}
