/*
 * Builds a market-breadth section and keeps it filled: a row of four coloured bars with counts
 * labelled up, unchanged, down and no-trade, plus two panels that each show one industry, the top
 * rising or the top falling, with its leading stock. sendRequest stores the handler, picks the
 * index code from aShare, asks for the counts through quoteListener, clears structMap and sends
 * two sorted industry requests. Each industry reply refills the code lists and the QuoteData
 * entries in structMap, then asks for the leading stocks, whose reply is posted to the handler to
 * repaint the panels. initView must run first, because every callback writes to the views it
 * finds.
 */
package app.market.industry;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.url.UrlRequest2;
import app.futures.data.UpDownCount;
import app.market.base.BaseQuoteSection;
import app.quote.DataRequests;
import app.quote2.QuoteData;
import app.url.UrlRequest;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The handler used by the callbacks belongs to BaseQuoteSection and is assigned only in
 * sendRequest, so replies are only posted after sendRequest has run.
 */
public class IndustryBreadthView extends BaseQuoteSection {
    private View rootView;
    TextView upTv, downTv, nochgTv, noTrvTv, noTrvValue, nochgValue, downValue, upValue;
    /**
     * upDownValue is the container whose width sets the bar scale in updateBars.
     */
    View noTrvBar, upDownValue;
    TransTextView upIndustryName, upIndustryChg, upName, upChg, upChgPer, downIndustryName, downIndustryChg, downName,
            downChg, downChgPer, upNoData, downNoData;
    LinearLayout upLayout, downLayout;
    View upBar, nochgBar, downBar;

    private String domain;
    /**
     * Overwritten in sendRequest according to aShare, so this initial value only matters before
     * the first request.
     */
    String indexCode = "CSI.000001";
    /**
     * Industry codes from the latest sorted reply. The click listeners and updataUpDownIndustry
     * read only index 0.
     */
    private List<String> upCodes = new ArrayList<String>();
    private List<String> downCodes = new ArrayList<String>();
    /**
     * Holds one entry per industry that carried field 153, and an entry may be null or empty when
     * neither 901 nor 902 was present.
     */
    private List<String> upLeadingCodes = new ArrayList<String>();
    private List<String> downLeadingCodes = new ArrayList<String>();
    /**
     * Maps a code to its QuoteData for industries and leading stocks alike. It is emptied at every
     * sendRequest and refilled by addIndustryStock.
     */
    private Map<String, Object> structMap = new HashMap<String, Object>();
    /**
     * Selects the index code, the market argument ("10" or "12"), the startCommonAct argument and
     * the message code in handleTime.
     */
    private boolean aShare = true;


    /**
     * Gives each row's label, bar and value text one shared colour, so the four rows differ only
     * by the colour passed in.
     */
    private void applyColorScheme(int upColor, int downColor, int unchangeColor, int noTrvColor) {
        upTv.setTextColor(upColor);
        upBar.setBackgroundColor(upColor);
        upValue.setTextColor(upColor);
        nochgTv.setTextColor(unchangeColor);
        nochgBar.setBackgroundColor(unchangeColor);
        nochgValue.setTextColor(unchangeColor);
        downTv.setTextColor(downColor);
        downBar.setBackgroundColor(downColor);
        downValue.setTextColor(downColor);
        noTrvTv.setTextColor(noTrvColor);
        noTrvBar.setBackgroundColor(noTrvColor);
        noTrvValue.setTextColor(noTrvColor);
    }

    /**
     * Inflates the section, binds and sizes its views, colours the four rows and wires the panel
     * clicks. rootView is attached to the given layout only at the end.
     */
    public void initView(LinearLayout layout, boolean isAShare) {
        aShare = isAShare;
        rootView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_ashare_industry_part, null);
        upDownValue = rootView.findViewById(R.id.up_down_value);
        upTv = rootView.findViewById(R.id.up_tv);
        upBar = rootView.findViewById(R.id.up_bar);
        upValue = rootView.findViewById(R.id.up_value);
        nochgTv = rootView.findViewById(R.id.nochg_tv);
        nochgBar = rootView.findViewById(R.id.nochg_bar);
        nochgValue = rootView.findViewById(R.id.nochg_value);
        downTv = rootView.findViewById(R.id.down_tv);
        downBar = rootView.findViewById(R.id.down_bar);
        downValue = rootView.findViewById(R.id.down_value);
        noTrvTv = rootView.findViewById(R.id.no_trv_tv);
        noTrvBar = rootView.findViewById(R.id.no_trv_bar);
        noTrvValue = rootView.findViewById(R.id.no_trv_value);
        CommonUtils.setTextSize(upTv, 14.0F);
        CommonUtils.setTextSize(nochgTv, 14.0F);
        CommonUtils.setTextSize(downTv, 14.0F);
        CommonUtils.setTextSize(noTrvTv, 14.0F);
        CommonUtils.setTextSize(upValue, 14.0F);
        CommonUtils.setTextSize(nochgValue, 14.0F);
        CommonUtils.setTextSize(downValue, 14.0F);
        CommonUtils.setTextSize(noTrvValue, 14.0F);
        CommonUtils.reSizeView(upBar, 0, 15);
        CommonUtils.reSizeView(nochgBar, 0, 15);
        CommonUtils.reSizeView(downBar, 0, 15);
        CommonUtils.reSizeView(noTrvBar, 0, 15);

        // Attribute order fixes the indexes read below: 0 up, 1 unchanged, 2 down, 3 no-trade, all
        // taken from the current activity's theme.
        TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_up_txt, R.attr.com_talrotia_unchange_txt, R.attr.com_talrotia_down_txt,
                R.attr.com_talrotia_notrv_txt});
        int upColor, upDownColor, noTouchColor, noChgColor;
        // Each branch reads all four colours before calling recycle, since a TypedArray must not
        // be read after it is recycled.
        if (SettingLibHelper.upDownColor == 0) {
            upColor = ta.getColor(0, Color.WHITE);
            noTouchColor = ta.getColor(1, Color.WHITE);
            upDownColor = ta.getColor(2, Color.WHITE);
            noChgColor = ta.getColor(3, Color.WHITE);
            ta.recycle();
        } else {
            upDownColor = ta.getColor(0, Color.WHITE);
            noTouchColor = ta.getColor(1, Color.WHITE);
            upColor = ta.getColor(2, Color.WHITE);
            noChgColor = ta.getColor(3, Color.WHITE);
            ta.recycle();
        }
        // The first argument colours the up row and the second the down row, so with upDownColor 0
        // the up row takes com_talrotia_down_txt and the down row com_talrotia_up_txt, and otherwise the
        // reverse. The unchanged and no-trade colours are the same in both branches.
        applyColorScheme(upDownColor, upColor, noTouchColor, noChgColor);

        upIndustryName = rootView.findViewById(R.id.up_industry_name);
        upIndustryChg = rootView.findViewById(R.id.up_industry_chg);
        upName = rootView.findViewById(R.id.up_name);
        upChg = rootView.findViewById(R.id.up_chg);
        upChgPer = rootView.findViewById(R.id.up_chgper);
        CommonUtils.reSizeView(upIndustryName, 0, 20);
        CommonUtils.reSizeView(upIndustryChg, 0, 24);
        CommonUtils.reSizeView(upName, 0, 20);
        CommonUtils.reSizeView(upChg, 0, 20);
        CommonUtils.reSizeView(upChgPer, 0, 20);

        downIndustryName = rootView.findViewById(R.id.down_industry_name);
        downIndustryChg = rootView.findViewById(R.id.down_industry_chg);
        downName = rootView.findViewById(R.id.down_name);
        downChg = rootView.findViewById(R.id.down_chg);
        downChgPer = rootView.findViewById(R.id.down_chgper);
        CommonUtils.reSizeView(downIndustryName, 0, 20);
        CommonUtils.reSizeView(downIndustryChg, 0, 24);
        CommonUtils.reSizeView(downName, 0, 20);
        CommonUtils.reSizeView(downChg, 0, 20);
        CommonUtils.reSizeView(downChgPer, 0, 20);

        upLayout = rootView.findViewById(R.id.up_ll);
        downLayout = rootView.findViewById(R.id.down_ll);
        upNoData = rootView.findViewById(R.id.up_nodata);
        downNoData = rootView.findViewById(R.id.down_nodata);
        CommonUtils.reSizeView(upLayout, 0, 100);
        CommonUtils.reSizeView(downLayout, 0, 100);
        CommonUtils.reSizeView(upNoData, 0, 100);
        CommonUtils.reSizeView(downNoData, 0, 100);

        // Does nothing until the up industry reply has filled upCodes and structMap. The sort
        // order comes from the industry's change text, so "+1.25%" gives "D" and any text without
        // a leading "+" gives "A".
        upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (upCodes.size() > 0) {
                    String code = upCodes.get(0);
                    QuoteData item = (QuoteData) structMap.get(code);
                    if (item != null) {
                        StockViewHelper.sortOrder = item.getIev().startsWith("+") ? "D" : "A";
                        StockViewHelper.selectedCode = code;
                        StockViewHelper.commonActTitle = item.getIep();
                        StockViewHelper.startCommonAct(aShare ? 35 : 36);
                    }
                }
            }
        });

        // Same as the up panel but for the first falling industry. A change of "-0.80%" has no
        // leading "+" and so gives "A".
        downLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downCodes.size() > 0) {
                    String code = downCodes.get(0);
                    QuoteData item = (QuoteData) structMap.get(code);
                    if (item != null) {
                        StockViewHelper.sortOrder = item.getIev().startsWith("+") ? "D" : "A";
                        StockViewHelper.selectedCode = code;
                        StockViewHelper.commonActTitle = item.getIep();
                        StockViewHelper.startCommonAct(aShare ? 35 : 36);
                    }
                }

            }
        });

        layout.addView(rootView);
    }

    /**
     * Callback for the breadth counts. It gathers the data into a fresh map and posts the view
     * update to the handler, so the UI changes run on the handler's thread. handleTime forwards
     * the time array as a message whose code depends on aShare, and errors are ignored.
     */
    RefreshContentLibFragment.RefreshCallback quoteListener = new RefreshContentLibFragment.RefreshCallback() {
        @SuppressWarnings("unchecked")
        public void handleQuoteData(QuoteQueue quotes) {
            final HashMap<String, Object> dataMap = new HashMap<String, Object>();
            // An empty queue posts nothing, so the bars keep whatever they last showed.
            if (quotes.size() > 0) {
                for (QuoteStruct quote : quotes.getQueue()) {
                    setADUIBarReturnData(quote, dataMap);
                }
                handler.post(new Runnable() {
                    public void run() {
                        handleADUIBarData(dataMap);
                    }
                });

            }
        }

        public void errorResponse() {
        }

        public void handleTime(String[] time) {
            if (handler == null) return;
            handler.sendMessage(Message.obtain(handler, aShare ? 32141 : 32142, time));
        }
    };

    /**
     * Copies field "160" into dataMap only when it is present, non-null and not an empty string.
     * Each quote in the queue writes the same key, so the last quote that has one wins.
     */
    public void setADUIBarReturnData(QuoteStruct quote, Map<String, Object> dataMap) {
        Map<String, Object> map = quote.getFieldValueMap();
        if (map.containsKey("160") && map.get("160") != null && !"".equals(map.get("160"))) {
            UpDownCount adu = (UpDownCount) map.get("160");
            if (adu != null) {
                dataMap.put("160", adu);
            }
        }
    }

    /**
     * A missing count becomes -1. When no count is above zero the bars are hidden: for example up
     * 0, unchanged null (so -1), down 0 and no-trade 0 hide all four. A map without "160" leaves
     * the bars unchanged.
     */
    public void handleADUIBarData(Map<String, Object> dataMap) {
        if (dataMap.containsKey("160")) {
            UpDownCount curPrice = (UpDownCount) dataMap.get("160");
            if (curPrice == null) {
                hideBars();
                return;
            }
            long up = curPrice.getUp() == null ? -1 : curPrice.getUp();
            long nochg = curPrice.getNo() == null ? -1 : curPrice.getNo();
            long down = curPrice.getDown() == null ? -1 : curPrice.getDown();
            long notrv = curPrice.getNoTrv() == null ? -1 : curPrice.getNoTrv();
            if (down <= 0 && up <= 0 && nochg <= 0 && notrv <= 0) {
                hideBars();
            } else {
                downBar.setVisibility(View.VISIBLE);
                upBar.setVisibility(View.VISIBLE);
                nochgBar.setVisibility(View.VISIBLE);
                noTrvBar.setVisibility(View.VISIBLE);
                updateBars(up, nochg, down, notrv);
            }
        }
    }

    /**
     * Width is value times ratio, truncated, with a 1-pixel floor. Value 500 at ratio 0.5 gives
     * 250, value 3 at 0.2 gives 0.6 and so 1, and a count of -1 also gets 1.
     */
    private void setBarWidth(View view, long value, Double screenRatio) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (value * screenRatio < 1) {
            params.width = 1;
        } else {
            params.width = (int) (value * screenRatio);
        }
        view.setLayoutParams(params);
    }

    private void hideBars() {
        downBar.setVisibility(View.GONE);
        upBar.setVisibility(View.GONE);
        nochgBar.setVisibility(View.GONE);
        noTrvBar.setVisibility(View.GONE);
    }

    /**
     * handleADUIBarData only calls this when some count is above zero, so maxValue is positive and
     * the division is safe. On a tie the up row is chosen first when picking the widest label.
     */
    private synchronized void updateBars(final long up, final long nochg, final long down, final long notrv) {
        if (up == -1 && nochg == -1 && down == -1 && notrv == -1) return;
        upValue.setText("" + up);
        nochgValue.setText("" + nochg);
        downValue.setText("" + down);
        noTrvValue.setText("" + notrv);
        // The largest count's bar plus its label must fit the container. Container 600, label 40
        // plus padding 12 gives a ratio of (600 - 52) / 1200 ≈ 0.457, so up 1200 gets 548 px and
        // down 300 gets 137 px.
        double maxValue = Math.max(Math.max(up, nochg), Math.max(down, notrv));
        View view = null;
        if (maxValue == up) {
            view = upValue;
        } else if (maxValue == nochg) {
            view = nochgValue;
        } else if (maxValue == down) {
            view = downValue;
        } else if (maxValue == notrv) {
            view = noTrvValue;
        }
        // Measuring with 0 specs, which means UNSPECIFIED, yields the text's natural width.
        view.measure(0, 0);
        int maxWidth = view.getMeasuredWidth() + (int) (12 * CommonUtils.getResize() * CommonUtils.screenScale);
        // Before the container is laid out its width is 0, so the ratio goes negative and every
        // bar falls to the 1-pixel floor.
        Double screenRatio = ((double) (upDownValue.getWidth() - maxWidth) / (double) maxValue);
        setBarWidth(upBar, up, screenRatio);
        setBarWidth(nochgBar, nochg, screenRatio);
        setBarWidth(downBar, down, screenRatio);
        setBarWidth(noTrvBar, notrv, screenRatio);
    }

    /**
     * Requests one side's industries sorted on field 153, descending for up and ascending for
     * down. The reply replaces that side's code lists, creates the QuoteData entries, requests the
     * leading stocks and switches between the panel and its no-data view.
     */
    public void sendLeadingIndustry(final boolean isUp) {
        this.domain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey);
        final List<String> codes = isUp ? upCodes : downCodes;
        final List<String> leadingCodes = isUp ? upLeadingCodes : downLeadingCodes;
        final LinearLayout layout = isUp ? upLayout : downLayout;
        final TransTextView noDataView = isUp ? upNoData : downNoData;
        // The filter splits industries by sign, so a change of exactly 0 belongs to the up side.
        String filterField = isUp ? "153>=0" : "153<0";
        // fields 901 / 902 carry the code of the industry's leading stock
        String fieldStr = (isUp ? "2,3,4,153,901" : "2,3,4,153,902");
        RequestCommand.send4SortedCodes(new RequestCommand.CodesResponseHandler() {
            @Override
            public void handleCodes(List<String> codeList, HashMap<String, Object> fieldMapList) {
                // codes aliases the field list, so clearing it also changes what the click
                // listeners and updataUpDownIndustry read.
                codes.clear();
                codes.addAll(codeList);
                leadingCodes.clear();
                for (String code : codes) {
                    addIndustryStock(code);
                    QuoteData structBean = (QuoteData) structMap.get(code);
                    java.util.HashMap<String, Object> fieldMap = (java.util.HashMap<String, Object>) fieldMapList.get(code);
                    // The display name is built from fields 2, 3 and 4 when any of them is
                    // present.
                    boolean cond = fieldMap.containsKey("2") || fieldMap.containsKey("3")
                            || fieldMap.containsKey("4");
                    if (cond) {
                        structBean.setIep(CommonUtils.processCodeName(fieldMap.get("2"),
                                fieldMap.get("3"), fieldMap.get("4")));
                    }
                    cond = fieldMap.containsKey("153");
                    if (cond) {
                        // A null field 153 gives an empty string. Otherwise the value is rounded
                        // to two decimals with "%" appended, and the click listeners later test it
                        // for a leading "+".
                        structBean.setIev(fieldMap.get("153") == null ? "" : StringUtil.formatRoundNumber(fieldMap.get("153"), 2, true) + "%");
                        String leadingCode = null;
                        // If both fields are present, 902 is read last and wins.
                        if (fieldMap.containsKey("901")) {
                            leadingCode = QuoteUtils.getStringFromMap(fieldMap, "901");
                        }
                        if (fieldMap.containsKey("902")) {
                            leadingCode = QuoteUtils.getStringFromMap(fieldMap, "902");
                        }
                        // The entry is added even when empty, so the size check below can pass
                        // with only empty codes, and requestLeadingStocks would then receive them.
                        leadingCodes.add(leadingCode);
                        if (!TextUtils.isEmpty(leadingCode)) {
                            structBean.setLimit_up(leadingCode);// the leading stock code is kept in this field
                            addIndustryStock(leadingCode);
                        }
                    }
                }
                // With no industries the panel is hidden and the no-data view is shown instead.
                if (codes.size() > 0) {
                    if (leadingCodes.size() > 0) {
                        requestLeadingStocks(leadingCodes);
                    }
                    layout.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void errorResponse() {

            }
        }, domain, "6", aShare ? "10" : "12", "153", isUp ? "D" : "A", 0, 1, fieldStr, filterField, true);
    }

    /**
     * Asks for quotes on the joined leading codes. Quotes with an empty code, or with no QuoteData
     * in structMap, are skipped. The collected flags are posted to the handler, and an empty queue
     * posts nothing.
     */
    private void requestLeadingStocks(List<String> leadingCodes) {
        DataRequests.requestMarketLeadingStock(new RefreshContentLibFragment.RefreshCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleQuoteData(QuoteQueue quotes) {
                if (quotes.size() > 0) {
                    List<QuoteStruct> list = quotes.getQueue();
                    // Used as a set of the flags "up" and "down". The values are null and only the
                    // keys are tested.
                    HashMap<String, Object> dataMap = new HashMap<String, Object>();
                    for (QuoteStruct quote : list) {
                        String code = quote.getCode();
                        Map<String, Object> fieldMap = quote.getFieldValueMap();
                        if (code == null || "".equals(code)) continue;
                        QuoteData item = (QuoteData) structMap.get(code);
                        if (item != null) {
                            setIndustryReturnData(code, item, fieldMap, dataMap);
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updataUpDownIndustry(dataMap);
                        }
                    });
                }

            }

            @Override
            public void handleTime(String[] time) {
            }

            @Override
            public void errorResponse() {

            }
        }, QuoteUtils.convertToString(leadingCodes), false);
    }

    /**
     * Only codes found in either leading list get a name from fields 2, 3 and 4, a percent change
     * from 36 to two decimals and a change from 40 to three decimals. A code on both sides flags
     * both.
     */
    public void setIndustryReturnData(String code, QuoteData quoteData, Map<String, Object> fieldMap, Map<String, Object> dataMap) {
        if (upLeadingCodes.contains(code) || downLeadingCodes.contains(code)) {
            if (fieldMap.containsKey("2") || fieldMap.containsKey("3") || fieldMap.containsKey("4")) {
                quoteData.setName(CommonUtils.
                        processCodeName(fieldMap.get("2"), fieldMap.get("3"), fieldMap.get("4")));
            }
            if (fieldMap.containsKey("36")) {
                String chgPer = StringUtil.formatChgPer(fieldMap.get("36"), 2, true, false);
                quoteData.setChgPercent(chgPer);
            }
            if (fieldMap.containsKey("40")) {
                String chg = StringUtil.formateChg(fieldMap.get("40"), 3, true);
                quoteData.setChg(chg);
            }
        }

        if (upCodes.contains(code) || upLeadingCodes.contains(code)) {
            //up industry
            dataMap.put("up", null);
        }
        if (downCodes.contains(code) || downLeadingCodes.contains(code)) {
            //down industry
            dataMap.put("down", null);
        }
    }

    /**
     * Empty codes and codes already present are skipped, so an existing entry keeps its fields and
     * a code seen twice shares one QuoteData.
     */
    private void addIndustryStock(String code) {
        if (!TextUtils.isEmpty(code) && !structMap.containsKey(code)) {
            QuoteData item = new QuoteData(code);
            structMap.put(code, item);
        }
    }

    /**
     * Each flagged side repaints from its first industry: the name and change text, a colour from
     * element 0 of the colour array, and the leading stock found through the code kept in
     * limit_up.
     */
    public void updataUpDownIndustry(HashMap<String, Object> dataMap) {
        if (dataMap.containsKey("up") && upLeadingCodes != null && upLeadingCodes.size() > 0) {
            QuoteData data = (QuoteData) structMap.get(upCodes.get(0));
            if (data != null) {
                upIndustryName.setText(data.getIep());
                upIndustryChg.setText(data.getIev());
                Object[] objArr = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, data.getIev());
                upIndustryChg.setTextColor((Integer) objArr[0]);
                QuoteData leadingQuote = (QuoteData) structMap.get(data.getLimit_up());
                if (leadingQuote != null) {
                    // On the up side an empty name leaves the old text, and a missing change shows
                    // "--".
                    if (!StringUtil.isEmpty(leadingQuote.getName()))
                        upName.setText(leadingQuote.getName());
                    if (StringUtil.isEmpty(leadingQuote.getChg())) {
                        upChg.setText("--");
                    } else {
                        upChg.setText(leadingQuote.getChg());
                    }
                    if (StringUtil.isEmpty(leadingQuote.getChgPercent())) {
                        upChgPer.setText("--");
                    } else {
                        upChgPer.setText(leadingQuote.getChgPercent());
                    }
                }
            }
        }
        if (dataMap.containsKey("down") && downLeadingCodes != null && downLeadingCodes.size() > 0) {
            QuoteData data = (QuoteData) structMap.get(downCodes.get(0));
            if (data != null) {
                downIndustryName.setText(data.getIep());
                downIndustryChg.setText(data.getIev());
                Object[] objArr = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, data.getIev());
                downIndustryChg.setTextColor((Integer) objArr[0]);
                QuoteData leadingQuote = (QuoteData) structMap.get(data.getLimit_up());
                // On the down side nothing about the leading stock is updated unless it has a
                // name, and a missing change hides its view instead of showing "--".
                if (leadingQuote != null && !TextUtils.isEmpty(leadingQuote.getName())) {
                    downName.setText(leadingQuote.getName());
                    if (StringUtil.isEmpty(leadingQuote.getChg())) {
                        downChg.setVisibility(View.GONE);
                    } else {
                        downChg.setVisibility(View.VISIBLE);
                        downChg.setText(leadingQuote.getChg());
                    }
                    if (StringUtil.isEmpty(leadingQuote.getChgPercent())) {
                        downChgPer.setVisibility(View.GONE);
                    } else {
                        downChgPer.setVisibility(View.VISIBLE);
                        downChgPer.setText(leadingQuote.getChgPercent());
                    }
                }
            }
        }
    }

    /**
     * The handler is stored before any request so that replies can post to it. structMap is
     * cleared before both industry requests so that each can rebuild its entries, while the
     * breadth reply does not use structMap. The two industry replies may arrive in either order,
     * and both write to structMap.
     */
    @Override
    public void sendRequest(int requestType, Handler handler, String key, boolean isFromOnResume) {
        this.handler = handler;
        if (aShare) {
            indexCode = "CSI.000001";
        } else {
            indexCode = "SZSE.395099";
        }
        DataRequests.requestMarketAShareADUIBar(quoteListener, indexCode);
        structMap.clear();
        sendLeadingIndustry(true);
        sendLeadingIndustry(false);
    }

    @Override
    public void removeRequest() {
    }

    /**
     * Takes no action here, because the data reaches the views through quoteListener and
     * requestLeadingStocks.
     */
    public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> dataMap) {
    }

}
