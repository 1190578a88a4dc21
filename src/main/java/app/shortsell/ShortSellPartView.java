/*
 * Shows a market section with four counts (up, unchanged, down, and the noTrv count) as bars
 * scaled to the widest value, plus net flow, short-sell turnover and short-sell ratio. initView
 * must run first: it inflates and binds the views, applies theme colours and sets isHkQuote, which
 * decides how sendRequest and removeRequest subscribe. On the DataRequests path, quoteCallback
 * receives a QuoteQueue and setReturnData copies the fields of the "HSIS.AOI" and "MAIN" codes
 * into one map. That map is then posted to the handler stored by sendRequest, where handleUI draws
 * the bars and then the text fields.
 */
package app.shortsell;

import android.content.res.TypedArray;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.futures.data.AuctionPercent;
import app.futures.data.UpDownCount;
import app.market.base.BaseQuoteSection;
import app.quote.DataRequests;
import app.quote.QuoteRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortSellPartView extends BaseQuoteSection {
    private View partLayout;
    TextView upTextView;
    TextView downTextView;
    TextView nochgTextView;
    TextView noTrvTextView;
    TextView upValueView;
    TextView nochgValueView;
    TextView downValueView;
    TextView noTrvValueView;
    View upBar;
    View downBar;
    View nochgBar;
    View noTrvBar;
    View upDownValueLayout;
    TransTextView netflowView;
    TransTextView shortSellDataView;
    TransTextView shortSellTrvView;
    TransTextView shortSellRatioView;
    private boolean isHkQuote;

    /**
     * Codes subscribed on the QuoteRequests path; sendRequest fills it and removeRequest passes
     * the same list back to unsubscribe.
     */
    private List<String> requestCodes = new ArrayList<>();


	 /**
	  * Receives DataRequests results; it relies on the handler field that sendRequest assigns, so
	  * it only works after sendRequest has run.
	  */
	 RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {

        @Override
        public void handleTime(String[] time) {

        }

        @Override
        public void handleQuoteData(QuoteQueue quote) {
            // One map collects the fields of every struct in the queue, so a queue holding both
            // codes fills a single map and triggers a single UI update.
            final HashMap<String, Object> map = new HashMap<>();
            if (quote.size() > 0) {
                for (QuoteStruct struct : quote.getQueue()) {
                    setReturnData(struct, map);

                }
                // The map is built on the callback's thread and applied through the handler; an
                // empty queue posts nothing and leaves the views as they were.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleUI(map);
                    }
                });
            }
        }


        @Override
        public void errorResponse() {
        }



    };

    /**
     * A null count object hides every bar. A missing part stays -1, so its label reads -1 and its
     * bar drops to the 1-pixel minimum. The bars are shown only if at least one count is positive.
     */
    private void applyUpDownData(Map<String, Object> map) {
        if (map.containsKey("160")) {//涨跌分布
            UpDownCount upDownCount = (UpDownCount) map.get("160");
            if(upDownCount==null){
                hideBars();
                return;
            }
            long up = -1,no = -1,down = -1,noTrv = -1;

            if (upDownCount.getUp() != null) {
                up = upDownCount.getUp();
            }
            if (upDownCount.getNo() != null) {
                no = upDownCount.getNo();
            }
            if (upDownCount.getDown() != null) {
                down = upDownCount.getDown();
            }
            if (upDownCount.getNoTrv() != null) {
                noTrv = upDownCount.getNoTrv();
            }
            if (down <= 0 && up <= 0 && no <= 0 && noTrv <= 0) {
                hideBars();
            } else {
                downBar.setVisibility(View.VISIBLE);
                upBar.setVisibility(View.VISIBLE);
                nochgBar.setVisibility(View.VISIBLE);
                noTrvBar.setVisibility(View.VISIBLE);
                updateBars(up, no, down, noTrv);
            }
        }
    }

    /**
     * Each category's label, bar background and value text share one colour, so a category reads
     * as a single coloured row.
     */
    private void setTextColors(int upTextColor, int downTextColor, int nochgTextColor, int noTrvTextColor) {
        upTextView.setTextColor(upTextColor);
        upBar.setBackgroundColor(upTextColor);
        upValueView.setTextColor(upTextColor);
        nochgTextView.setTextColor(nochgTextColor);
        nochgBar.setBackgroundColor(nochgTextColor);
        nochgValueView.setTextColor(nochgTextColor);
        downTextView.setTextColor(downTextColor);
        downBar.setBackgroundColor(downTextColor);
        downValueView.setTextColor(downTextColor);
        noTrvTextView.setTextColor(noTrvTextColor);
        noTrvBar.setBackgroundColor(noTrvTextColor);
        noTrvValueView.setTextColor(noTrvTextColor);
    }

    /**
     * Sets the bar's width, not its height, to value × pixels-per-unit, with a floor of 1 pixel.
     * For example, 50 × 1.667 gives 83, while 0 or -1 gives 1.
     */
    private void resizeBar(View bar, long height, Double scale) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
        if ((height * scale) < 1) {
            layoutParams.width = 1;
        } else {
            layoutParams.width = ((int) (height * scale));
        }
        bar.setLayoutParams(layoutParams);
    }

    private void hideBars() {
        downBar.setVisibility(View.GONE);
        upBar.setVisibility(View.GONE);
        nochgBar.setVisibility(View.GONE);
        noTrvBar.setVisibility(View.GONE);
    }

    private void applyOtherData(Map<String, Object> map) {

        // The timestamp is parsed and its hour picks the heading: before 13 it gets the AM label,
        // otherwise month and day, zero-padded, so month 3 and day 7 become "(03-07)". If parsing
        // fails, the stack trace is printed and the heading is left unchanged.
        if (map.containsKey("227")) {//日期
            DateFormat sdf2 = StringUtil.getSimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            try {
                java.util.Date date = sdf2.parse((String)map.get("227"));
                @SuppressWarnings("deprecation")
                int month = date.getMonth() + 1;
                @SuppressWarnings("deprecation")
                int day = date.getDate();
                @SuppressWarnings("deprecation")
                int hours = date.getHours();
                String monthStr = month <10?"0"+month :month+"";
                String dayStr = day <10?"0"+day :day+"";
                if (hours < 13) {
                    shortSellDataView.setText(CommonUtils.getString(R.string.com_talrotia_menu_market_short_sell) + "(" + CommonUtils.getString(R.string.com_talrotia_fid_am) + ")");
                } else {
                    shortSellDataView.setText(CommonUtils.getString(R.string.com_talrotia_menu_market_short_sell)  + "(" + monthStr + "-" + dayStr + ")");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(map.containsKey("455")){
            AuctionPercent net=(AuctionPercent)map.get("455");
            if(net!=null){
                // Net flow is bid minus ask; its sign chooses the up or down colour through
                // QuoteUtils. A key present with a null value clears the text.
                Double netFlow=net.getBid()- net.getAsk();
                netflowView.setText(StringUtil.format2KBMIncludeLan(netFlow,2,true));
                netflowView.setTextColor(QuoteUtils.getColorByUpDown(netFlow));
            }else{
                netflowView.setText("");
            }

        }
        // setReturnData has already formatted this value, so it is shown as received.
        if (map.containsKey("78")) {//Short Selling Data
            String dataStr = (String) map.get("78");
            shortSellTrvView.setText(dataStr);
        }
        if (map.containsKey("419")) {//占比
            String ratioStr = (String) map.get("419");
            // The value arrives already rounded to two places, e.g. "12.34" displays as "(<ratio
            // label>12.34%)".
            String ratioStr419=ratioStr+"%";
            shortSellRatioView.setText("("+ CommonUtils.getString(R.string.com_talrotia_dashboard_market_ratio) + ratioStr419 + ")");
        }
    }

    /**
     * The bars are scaled against the largest count. The space left for bars is the layout width
     * minus that count's text width and a fixed margin of 12 scaled units. Example: counts
     * 300/50/150/0, a 600 px layout and a 100 px allowance give (600−100)/300 ≈ 1.667 px per unit,
     * so the bars are 500, 83, 250 and 1 px wide.
     */
    private synchronized void updateBars(long up, long no, long down, long noTrv) {
        // All four counts at -1 means no count arrived at all.
        if (up == -1 && no == -1 && down == -1 && noTrv == -1) return;
        upValueView.setText(up + "");
        nochgValueView.setText(no + "");
        downValueView.setText(down + "");
        noTrvValueView.setText(noTrv + "");
        double maxVal = Math.max(Math.max(up, no), Math.max(down, noTrv));
        TextView maxTv=null ;
        if (maxVal == up) {
            maxTv= upValueView;
        } else if (maxVal == no) {
            maxTv = nochgValueView;
        } else if (maxVal == down) {
           maxTv = downValueView;
        } else if (maxVal == noTrv) {
            maxTv = noTrvValueView;
        }
        // measure(0, 0) uses unspecified constraints, so the label reports its natural width even
        // before it is laid out.
        maxTv.measure(0, 0);
        int maxWidth = (int) (12 * CommonUtils.getResize() *CommonUtils.screenScale)
                + maxTv.getMeasuredWidth();
        Double width = (double) (upDownValueLayout.getWidth() - maxWidth);
        width = width / maxVal;
        resizeBar(upBar, up, width);
        resizeBar(nochgBar, no, width);
        resizeBar(downBar, down, width);
        resizeBar(noTrvBar, noTrv, width);
    }

    /**
     * Up/down data is applied before the other fields; each step checks its own keys, so a partial
     * map updates only what it carries.
     */
    public void handleUI(HashMap<String, Object> map) {
        applyUpDownData(map);
        applyOtherData(map);
    }

    public void initView(LinearLayout layout) {
        // This flag is read by sendRequest and removeRequest, so initView must run before either
        // of them.
        isHkQuote=ConfigurationUtils.isHkQuoteTypeSs();
        LayoutInflater inflater = LayoutInflater.from(CommonUtils.currentActivity);
        partLayout = inflater.inflate(R.layout.com_talrotia_market_hk_shortsell_part, null);
        CommonUtils.reSizeView(partLayout.findViewById(R.id.left_top_layout), 0, 100);

        partLayout.findViewById(R.id.netflow_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StockViewHelper.startCommonAct(100);
            }
        });
        partLayout.findViewById(R.id.short_sell_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both taps open the same screen, but this one first sets jumpPosition to 2.
                CommonUtils.jumpPosition = 2;
                StockViewHelper.startCommonAct(100);
            }
        });
        upDownValueLayout = partLayout.findViewById(R.id.up_down_value);
        upTextView = partLayout.findViewById(R.id.up_tv);
        upBar = partLayout.findViewById(R.id.up_bar);
        upValueView = partLayout.findViewById(R.id.up_value);


        nochgTextView = partLayout.findViewById(R.id.nochg_tv);
        nochgBar = partLayout.findViewById(R.id.nochg_bar);
        nochgValueView = partLayout.findViewById(R.id.nochg_value);


        downTextView = partLayout.findViewById(R.id.down_tv);
        downBar = partLayout.findViewById(R.id.down_bar);
        downValueView = partLayout.findViewById(R.id.down_value);


        noTrvTextView = partLayout.findViewById(R.id.no_trv_tv);
        noTrvBar = partLayout.findViewById(R.id.no_trv_bar);
        noTrvValueView = partLayout.findViewById(R.id.no_trv_value);

        CommonUtils.setTextSize(upTextView, 14f);
        CommonUtils.setTextSize(nochgTextView, 14f);
        CommonUtils.setTextSize(downTextView, 14f);
        CommonUtils.setTextSize(noTrvTextView, 14f);
        CommonUtils.setTextSize(upValueView, 14f);
        CommonUtils.setTextSize(nochgValueView, 14f);
        CommonUtils.setTextSize(downValueView, 14f);
        CommonUtils.setTextSize(noTrvValueView, 14f);
        CommonUtils.reSizeView(upBar, 0, 15);
        CommonUtils.reSizeView(nochgBar, 0, 15);
        CommonUtils.reSizeView(downBar, 0, 15);
        CommonUtils.reSizeView(noTrvBar, 0, 15);


        netflowView = partLayout.findViewById(R.id.netflow);

        shortSellDataView = partLayout.findViewById(R.id.shortsell_data);
        shortSellTrvView = partLayout.findViewById(R.id.short_sell_trv);
        shortSellRatioView = partLayout.findViewById(R.id.short_sell_ratio);
        int upTextColor = -1;
        int downTextColor = -1;
        int nochgTextColor = -1;
        int noTrvTextColor = -1;
        TypedArray arr = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_up_txt,
                R.attr.com_talrotia_unchange_txt, R.attr.com_talrotia_down_txt, R.attr.com_talrotia_notrv_txt});
        // With upDownColor 0, the first attribute's colour goes to "down" and the third to "up";
        // any other value keeps them in order. The array is recycled in both branches, and a
        // missing attribute gives -1.
        if (SettingLibHelper.upDownColor == 0) {
            downTextColor = arr.getColor(0, -1);
            nochgTextColor = arr.getColor(1, -1);
            upTextColor = arr.getColor(2, -1);
            noTrvTextColor = arr.getColor(3, -1);
            arr.recycle();
        } else {
            upTextColor = arr.getColor(0, -1);
            nochgTextColor = arr.getColor(1, -1);
            downTextColor = arr.getColor(2, -1);
            noTrvTextColor = arr.getColor(3, -1);
            arr.recycle();
        }
        setTextColors(upTextColor, downTextColor, nochgTextColor, noTrvTextColor);
        layout.addView(partLayout);
    }

    @Override
    public void removeRequest() {
        // Only the QuoteRequests path registers codes, so only that path has anything to release.
        if(isHkQuote){
            QuoteRequests.removeMarketADUIBar(requestCodes);
        }
    }

    @Override
    public void sendRequest(int type, Handler handler, String packageTmp, boolean tcp) {
        // The handler is stored before any request goes out, so the callback can post UI updates
        // through it.
        this.handler = handler;
        if(isHkQuote){
            // On this path a tcp call sends nothing; a non-tcp call clears the list before adding
            // the codes, so repeated calls don't pile up duplicate codes.
            if(!tcp){
                requestCodes.clear();
                requestCodes.add("HSIS.AOI");
                requestCodes.add("MAIN");
                QuoteRequests.requestMarketADUIBar(requestCodes);
            }
        } else{
            // This path ignores the tcp flag and sends both codes as one comma-separated string,
            // plus a separate net-flow request.
            DataRequests.requestMarketHKADUIBar(quoteCallback, "HSIS.AOI,MAIN");
            DataRequests.requestMarketNetFlow(quoteCallback, "HSIS.AOI");
        }

    }

    /**
     * Copies the fields of one struct into the shared map, already formatted for display; codes
     * other than the two handled ones add nothing.
     */
    @SuppressWarnings({ "rawtypes" })
    public void setReturnData(QuoteStruct quote, Map<String, Object> map) {

        String code = quote.getCode();
        if (code.equals("HSIS.AOI")) {
            Map fields = quote.getFieldValueMap();
            if (fields.containsKey("160")) {
                // The count is stored only when it is non-null and non-empty, so applyUpDownData
                // never sees this key tied to an empty value.
                if (fields.get("160") != null && !"".equals(fields.get("160"))) {
                    UpDownCount upDownCount = (UpDownCount)fields.get("160");
                    if(upDownCount!=null){
                        map.put("160", upDownCount);
                    }
                }
            }
            if (fields.containsKey("227")) {
                map.put("227", fields.get("227") != null ? fields.get("227").toString() : "");// Date
            }
            if(fields.containsKey("455")){
                // This is stored even when null; applyOtherData turns a null value into empty
                // net-flow text.
                AuctionPercent auctionPercent=(AuctionPercent)fields.get("455");
                map.put("455",auctionPercent);
            }
        } else if (code.equals("MAIN")) {
            Map fields = quote.getFieldValueMap();
            if (fields.containsKey("78")) {
                map.put("78",
                        fields.get("78") == null ? "" : StringUtil.format2KBMIncludeLan(Double.valueOf(StringUtil.parseDouble(fields.get("78").toString())), 2));// Shortsell
            }
            if (fields.containsKey("419")) {
                map.put("419", fields.get("419") != null ? StringUtil.formatRoundNumber(fields.get("419").toString(), 2) : "");// 419
            }
        }
        // This flag is set for every struct passed in, whatever its code.
        hasPendingData=true;
    }


}
