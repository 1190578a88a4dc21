/*
 * Builds the HSI section with three proportional bars: warrant/CBBC turnover against market
 * turnover, call against put turnover, and bull against bear outstanding shares. initView must run
 * first, since it inflates the views, reads the quote mode and fills requestCodes. sendRequest
 * stores the Handler and issues requests whose replies reach quoteListener. The listener folds
 * each batch into the turnover fields and a key map, then posts handleUI to that Handler to draw
 * only the bars whose keys were marked. Each bar's width is its percentage of its container's
 * current width.
 */
package app.market.hsi;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.quote.DataRequests;
import app.quote.QuoteRequests;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.futures.data.BullBearSummary;
import app.futures.data.CallPutTurnover;
import app.futures.data.BullBearTurnover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppFacade;

import app.market.base.BaseQuoteSection;

public class HsiTurnoverBars extends BaseQuoteSection {
    private List<String> requestCodes = new ArrayList<>();
    private View rootView, warrBarLayout, callPutLayout, outstandingLayout;
    private TransTextView warrTurnoverText, mtTurnoverText, warrRatioText, mtRatioText,
            callText, putText, callRatioText, putRatioText, bullRatioText, bearRatioText, bullBarView, bearBarView;
    private LinearLayout warrPercentLayout, callPutPercentLayout, outstandingPercentLayout;
    /**
     * Keys for the per-batch map. Their presence, not their value, tells handleUI which bar to
     * redraw.
     */
    private static String warrCbbcBarKey = "warrCbbcMTBar";
    private static String callPutBarKey = "callPutBar";
    private static String outstandingBarKey = "outstandingDistributionBar";
    /**
     * Running figures updated by handleQuoteStruct from HSIS.AOI data; totalTurnover is
     * callPutTurnover plus warrantTurnover.
     */
    double totalTurnover;
    double aoiTurnover;
    double warrantTurnover;
    double callPutTurnover;
    private BullBearSummary outstandingData;
    /**
     * Set in initView from the configured HK quote type. It chooses between a streaming
     * subscription and one-off turnover requests.
     */
    private boolean hkSsQuote;


    /**
     * Takes the call and put percentages from data as fractions and scales the bars to the
     * container width: with width 600 and call 0.4, the call bar gets 240 px. A zero percentage
     * shows empty text, but its bar stays visible at zero width. Null data hides both bars and
     * clears both labels. An unmeasured container gives zero-width bars.
     */
    public static void handleHSICallPutBar(CallPutTurnover data, View rootView,
                                           TransTextView percent1TxtView, TransTextView percent2TxtView,
                                           TransTextView percent1BarTxtView, TransTextView percent2BarTxtView) {
        double parentWidth = rootView.getWidth();
        if (data != null) {
            percent1BarTxtView.setVisibility(View.VISIBLE);
            percent2BarTxtView.setVisibility(View.VISIBLE);

            double percent1 = data.getCallPercent() * 100;
            double percent2 = data.getPutPercent() * 100;

            if (percent1 != 0) {
                percent1TxtView.setText(StringUtil.formatChgPer(percent1, 0, false, false));
            } else {
                percent1TxtView.setText("");
            }
            if (percent2 != 0) {
                percent2TxtView.setText(StringUtil.formatChgPer(percent2, 0, false, false));
            } else {
                percent2TxtView.setText("");
            }
            percent1BarTxtView.setWidth((int) (parentWidth * percent1 / 100), percent1TxtView.getHeight());
            percent2BarTxtView.setWidth((int) (parentWidth * percent2 / 100), percent2TxtView.getHeight());
        } else {
            percent1BarTxtView.setVisibility(View.GONE);
            percent2BarTxtView.setVisibility(View.GONE);
            percent1TxtView.setText("");
            percent2TxtView.setText("");
        }
    }

    public static void handleOutstandingBar(BullBearSummary data, View rootView, TransTextView bullRatioTextView, TransTextView bearRatioTextView,
                                            TransTextView bullBarView, TransTextView bearBarView) {
        // Null data changes nothing, so the previous bars stay on screen.
        if (data != null) {
            Double totalBullShare = data.getTotalBullEquivalentShare();
            Double totalBearShare = data.getTotalBearEquivalentShare();
            // Missing totals count as zero, so the sum below never unboxes a null.
            double bullShare = (totalBullShare == null) ? 0 : totalBullShare;
            double bearShare = (totalBearShare == null) ? 0 : totalBearShare;
            double totalShare = bullShare + bearShare;
            double parentWidth = rootView.getWidth();
            // Hides both bars and clears the labels when the container is not measured yet or
            // there are no shares, which also avoids dividing by zero.
            if (!(parentWidth > 0 && totalShare > 0)) {
                bullBarView.setVisibility(View.GONE);
                bearBarView.setVisibility(View.GONE);
                bullRatioTextView.setText("");
                bearRatioTextView.setText("");
                return;
            }
            bullBarView.setVisibility(View.VISIBLE);
            bearBarView.setVisibility(View.VISIBLE);
            // For example, bull 3000 and bear 1000 give 75 and 25 percent; in a 400 px container
            // the bars are 300 and 100 px.
            double bullPercent = bullShare / totalShare * 100;
            double bearPercent = bearShare / totalShare * 100;
            String showBull = StringUtil.formatChgPer(bullPercent, 0, false, false);
            String showBear = StringUtil.formatChgPer(bearPercent, 0, false, false);
            String showBullShare = (bullShare >= 1e3) ? StringUtil.formatDistribution(bullShare) : StringUtil.formatRoundNumber(bullShare, 0);
            String showBearShare = (bearShare >= 1e3) ? StringUtil.formatDistribution(bearShare) : StringUtil.formatRoundNumber(bearShare, 0);
            bullRatioTextView.setText(showBull);
            bearRatioTextView.setText(showBear);

            bullBarView.setWidth((int) (parentWidth * bullPercent / 100), bullRatioTextView.getHeight());
            bearBarView.setWidth((int) (parentWidth * bearPercent / 100), bearRatioTextView.getHeight());
        }
    }

    public static void handleWarrCBBCMTBar(double warrantTurnover, double totalTurnover, View rootView,
                                           TransTextView turnoverText, TransTextView ratiotxt, TransTextView warTxtView, TransTextView cTxtView) {
        // Whatever part of totalTurnover is not warrantTurnover forms the second segment, so the
        // two ratios add up to 100.
        double marketNominalTurnover = totalTurnover - warrantTurnover;
        double warrantTurnoverRatio = 0;
        double marketNominalTurnoverRatio = 0;
        double parentWidth = rootView.getWidth();

        // An unmeasured container or a non-positive total hides both bars and clears the labels
        // before any division.
        if (!(parentWidth > 0 && totalTurnover > 0)) {
            warTxtView.setVisibility(View.GONE);
            cTxtView.setVisibility(View.GONE);
            turnoverText.setText("");
            ratiotxt.setText("");
            return;
        }
        warTxtView.setVisibility(View.VISIBLE);
        cTxtView.setVisibility(View.VISIBLE);

        // For example, warrant 30 of total 120 in a 500 px container gives ratios 25 and 75 and
        // bars of 125 and 375 px. Ratios are shown with one decimal.
        warrantTurnoverRatio = warrantTurnover / totalTurnover * 100;
        marketNominalTurnoverRatio = marketNominalTurnover / totalTurnover * 100;
        String showwarrantTurnoverRatio = StringUtil.formatChgPer(warrantTurnoverRatio, 1, false, false);
        String showmarketNominalTurnoverRatio = StringUtil.formatChgPer(marketNominalTurnoverRatio, 1, false, false);

        // Amounts of 1000 or more use the distribution format, and smaller ones are rounded to
        // whole numbers. The first label joins the ratio and the amount in parentheses.
        String warrantTurnoverShowWithoutPer = (warrantTurnover >= 1e3) ? StringUtil.formatDistribution(warrantTurnover) : StringUtil.formatRoundNumber(warrantTurnover, 0);
        turnoverText.setText(showwarrantTurnoverRatio + " (" + warrantTurnoverShowWithoutPer + ")");
        ratiotxt.setText(showmarketNominalTurnoverRatio);
        warTxtView.setWidth((int) (parentWidth * warrantTurnoverRatio / 100), turnoverText.getHeight());
        cTxtView.setWidth((int) (parentWidth * marketNominalTurnoverRatio / 100), ratiotxt.getHeight());
    }

    @Override
    public void sendRequest(int portionFlag, Handler handler, String category, boolean delayQuote) {
        // Stored before any request so that the listener has a Handler to post UI work to.
        this.handler = handler;
        // Outstanding bull/bear data is requested in every quote mode.
        DataRequests.requestOutstandingDistribution(quoteListener, "HSIS.HSI");
        if (hkSsQuote) {
            // In SS mode the warrant/CBBC subscription for both codes is made only for real-time
            // quotes. Other modes fetch today's turnover for each code through quoteListener.
            if (!delayQuote) {
                QuoteRequests.requestWarrCBBCMT(requestCodes);
            }
        } else {
            DataRequests.requestMarketTurnoverToday(quoteListener, "HSIS.AOI");
            DataRequests.requestMarketTurnoverToday(quoteListener, "HSIS.HSI");
        }
    }

    @Override
    public void removeRequest() {
        // Only SS mode subscribes, so only it has anything to remove.
        if (hkSsQuote){
            QuoteRequests.removeWarrCBBCMT(requestCodes);
        }
    }

    RefreshContentLibFragment.RefreshCallback quoteListener = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleQuoteData(QuoteQueue quoteQueue) {
            // A fresh map for each batch collects what changed. handleUI is posted once per
            // non-empty batch, not once per struct.
            if (quoteQueue.size() > 0) {
                boolean tag = false;
                HashMap<String, Object> map = new HashMap<String, Object>();
                for (QuoteStruct quoteStruct : quoteQueue.getQueue()) {
                    // Field 483 carries the bull/bear summary, which is stored under the
                    // outstanding key whichever code the struct belongs to.
                    if (quoteStruct.getFieldValueMap().containsKey("483")) {
                        BullBearSummary ob = (BullBearSummary) quoteStruct.getFieldValueMap().get("483");
                        map.put(outstandingBarKey, ob);
                    }
                    handleQuoteStruct(quoteStruct, map);
                    tag = true;
                }
                if (tag) {
                    // handler comes from sendRequest, which must have run before replies arrive.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(map);
                        }
                    });
                }
            }
        }

        @Override
        public void handleTime(String[] time) {
        }

        @Override
        public void errorResponse() {
        }
    };

    /**
     * Updates the turnover fields and marks bars for redraw. For HSIS.AOI, field 37 is parsed with
     * 0 as fallback, and fields 94 and 93 give the call/put and bull/bear totals cut to whole
     * numbers. totalTurnover is then recomputed from the latest two totals, so a field absent from
     * this update keeps its previous value. For HSIS.HSI, field 94 is passed on under key "94"
     * along with the call/put marker.
     */
    public void handleQuoteStruct(QuoteStruct quoteStruct, final HashMap<String, Object> map) {
        if (quoteStruct != null) {
            String code = quoteStruct.getCode();
            Map<String, Object> _map = quoteStruct.getFieldValueMap();

            if ("HSIS.AOI".equals(code)) {
                if (_map.containsKey("37")) {
                    aoiTurnover = StringUtil.parseDouble(_map.get("37") + "", 0);
                }
                if (_map.containsKey("94")) {
                    CallPutTurnover tmpRData = (CallPutTurnover) _map.get("94");
                    callPutTurnover = (tmpRData == null) ? 0 : tmpRData.getAllTurnover().longValue();
                }
                if (_map.containsKey("93")) {
                    BullBearTurnover tmpRData = (BullBearTurnover) _map.get("93");
                    warrantTurnover = (tmpRData == null) ? 0 : tmpRData.getAllTurnover().longValue();
                }
                totalTurnover = callPutTurnover + warrantTurnover;
                map.put(warrCbbcBarKey, null);
                // Cleared again in handleUI when the posted redraw runs.
                hasPendingData = true;
            }
            if ("HSIS.HSI".equals(code)) {
                if (_map.containsKey("94")) {
                    CallPutTurnover tmpRData = (CallPutTurnover) _map.get("94");
                    map.put(callPutBarKey, null);
                    map.put("94", tmpRData);
                    hasPendingData = true;
                }
            }
        }
    }

    /**
     * Runs on the Handler's thread and draws only the bars marked in this batch; the outstanding
     * summary is also kept in outstandingData.
     */
    public void handleUI(HashMap<String, Object> map) {
        hasPendingData = false;
        if (map.containsKey(outstandingBarKey)) {
            outstandingData = (BullBearSummary) map.get(outstandingBarKey);
            handleOutstandingBar(outstandingData, outstandingPercentLayout, bullRatioText, bearRatioText, bullBarView, bearBarView);
        }

        if (map.containsKey(warrCbbcBarKey)) {
            // Compares totalTurnover as the first segment against aoiTurnover as the whole.
            // warrRatioText and mtRatioText serve as labels, and warrTurnoverText and
            // mtTurnoverText as bars.
            handleWarrCBBCMTBar(totalTurnover, aoiTurnover, warrPercentLayout, warrRatioText, mtRatioText, warrTurnoverText, mtTurnoverText);
        }

        if (map.containsKey(callPutBarKey)) {
            // Reads the call/put data stored under "94". A null value here hides the call/put
            // bars.
            CallPutTurnover tmpRData = (CallPutTurnover) map.get("94");
            handleHSICallPutBar(tmpRData, callPutPercentLayout, callRatioText, putRatioText, callText, putText);
        }
    }

    public void initView(LinearLayout linearLayout) {
        hkSsQuote = ConfigurationUtils.isHkQuoteTypeSs();
        // Inflated without a parent and added to linearLayout at the end; the bars measure against
        // the percent layouts inside it.
        rootView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_hk_warcbbc_part, null);
        warrBarLayout = rootView.findViewById(R.id.warrCBBCTurnoverMT_ll);
        warrPercentLayout = rootView.findViewById(R.id.WarrCBBCTurnoverMT_ln_percent);
        warrTurnoverText = rootView.findViewById(R.id.warrCBBCTurView);
        mtTurnoverText = rootView.findViewById(R.id.MTView);
        warrRatioText = rootView.findViewById(R.id.warrCBBCTurViewRatieTxt);
        mtRatioText = rootView.findViewById(R.id.MTViewRatieTxt);

        callPutLayout = rootView.findViewById(R.id.HSICallPut_ll);
        callPutPercentLayout = rootView.findViewById(R.id.HSICallPut_ln_percent);
        callText = rootView.findViewById(R.id.HSICallView);
        putText = rootView.findViewById(R.id.HSIPutView);
        callRatioText = rootView.findViewById(R.id.HSICallRatieTxt);
        putRatioText = rootView.findViewById(R.id.HSIPutRatieTxt);

        outstandingLayout = rootView.findViewById(R.id.hsiBullBear_ll);
        // Tapping the bull/bear row sets jump position 1 and opens a screen through
        // StockViewHelper, with HSIS.HSI as the chart code.
        outstandingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppFacade.setmJumpPosition(1);
                StockViewHelper.currentChartCode = "HSIS.HSI";
                StockViewHelper.startCommonAct(52);
            }
        });
        outstandingPercentLayout = rootView.findViewById(R.id.hsiBullBearln_percent);
        bullRatioText = rootView.findViewById(R.id.bull_ratie_txt);
        bearRatioText = rootView.findViewById(R.id.bear_ratie_txt);
        bullBarView = rootView.findViewById(R.id.bull_ratie_view);
        bearBarView = rootView.findViewById(R.id.bear_ratie_view);
        linearLayout.addView(rootView);
        // Each call appends both codes again, so calling initView twice duplicates them in later
        // subscriptions.
        requestCodes.add("HSIS.AOI");
        requestCodes.add("HSIS.HSI");
    }
    public void updateBarColor() {
        // The bull bar takes the up color and the bear bar the down color.
        int colorUp = CommonUtils.getColorByUpDown(true);
        int colorDown = CommonUtils.getColorByUpDown(false);
        bullBarView.setBackgroundColor(colorUp);
        bearBarView.setBackgroundColor(colorDown);
    }
}
