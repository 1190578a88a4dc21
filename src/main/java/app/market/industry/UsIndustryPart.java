/*
 * Shows the US industries that are rising and falling most, up to three of each, as two grids,
 * with each industry's change and its leading stock. sendRequest waits until the "90_US" field set
 * is present, then uses one of two paths. The TCP path registers sort subscriptions whose pushes
 * are fed into the two-argument sendLeadingIndustry. The other path is an HTTP sort, which does
 * the up side first and then chains to the down side. Quote updates for industries and their
 * leading stocks come through handleQuoteStruct, which writes into the shared dataMap and sets the
 * up/down dirty flags. handleUI then refreshes the matching grid on the handler's thread.
 */
package app.market.industry;

import app.market.base.BaseQuoteSection;
import app.market.global.UsMarketUtils;
import app.futures.cache.MarketDataCache;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.url.UsUrl;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.QuoteDataLoader;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The up side holds rising industries and the down side falling ones. Each side has a code list, a
 * list of leading-stock codes, an adapter, a grid and a no-data label.
 */
public class UsIndustryPart  extends BaseQuoteSection {
    private MyGridView upGridView,downGridView;
    private TransTextView upNoDataText,downNoDataText;
    private View rootView;
    private LinearLayout industryLayout;
    /**
     * Industry codes currently shown in the up grid. upAdapter is built on this same list
     * instance, so in-place edits are visible to it until setList swaps in a copy.
     */
    private List<String> upCodes = new ArrayList<>();
    private List<String> downCodes = new ArrayList<>();
    /**
     * Leading-stock codes for the up industries, in response order. The HTTP path can add null
     * here when an industry has no leading-stock field.
     */
    private List<String> upStockCodes = new ArrayList<>();
    private List<String> downStockCodes = new ArrayList<>();
    /**
     * Every industry and stock code seen through addCode, kept without duplicates.
     */
    private List<String> stockCodes = new ArrayList<>();
    /**
     * Code-to-QuoteData cache for both industries and leading stocks. An industry's QuoteData
     * stores its leading stock's code in limit_up, and that code is then looked up here again for
     * the stock's own quote.
     */
    private Map<String,Object> dataMap = new HashMap<String,Object>();
    private View divider;
    /**
     * Row count for the TCP sort requests. The HTTP sort and the adapter use a literal 3.
     */
    private int maxCount = 3;

    private IndustryAdapter upAdapter,downAdapter;
    /**
     * Dirty flags set by handleQuoteStruct and cleared by handleUI, so a grid is redrawn only when
     * one of its codes actually changed.
     */
    public boolean upChanged;
    public boolean downChanged;
    /**
     * Subscription ids for the two TCP sorts. They start at -1 and each returned id is passed back
     * on the next request and to removeSortRequestTcp.
     */
    public int downSortId = -1,upSortId =-1;

    /**
     * Must run on the UI thread, which is why callers post it through the handler. A side is
     * redrawn only when its key is in keys and its flag is set; the flag is then reset.
     */
    public void handleUI(HashMap<String,Object> keys){
        if(keys.containsKey("up") && upChanged) {
            upAdapter.notifyDataSetChanged();
            upChanged = false;
        }
        if(keys.containsKey("down")&& downChanged) {
            downAdapter.notifyDataSetChanged();
            downChanged = false;
        }
    }


    public void initView(LinearLayout parentLayout) {
        // Picks the data path used later by sendRequest: true means TCP sort subscriptions, false
        // means the HTTP sorted-codes request.
        requestSent = ConfigurationUtils.isUSQuoteTypeSs();
        LayoutInflater inflater = LayoutInflater.from(CommonUtils.currentActivity);
        rootView = inflater.inflate(R.layout.com_talrotia_market_hk_industry_part, null);
        industryLayout = rootView.findViewById(R.id.industry_ll);
        // The full height 206 is the two 102-high grids plus the 2-high divider. When both sides
        // are empty, the layout collapses to 102.
        CommonUtils.reSizeView(industryLayout,0,206);
        divider = rootView.findViewById(R.id.div_view);
        CommonUtils.reSizeView(divider,0,2);
        upGridView = rootView.findViewById(R.id.gridview_industry_up);
        downGridView = rootView.findViewById(R.id.gridview_industry_down);
        upNoDataText = rootView.findViewById(R.id.industry_up_nodata);
        downNoDataText = rootView.findViewById(R.id.industry_down_nodata);
        CommonUtils.reSizeView(upGridView,0,102);
        CommonUtils.reSizeView(downGridView,0,102);
        CommonUtils.reSizeView(upNoDataText,0,102);
        CommonUtils.reSizeView(downNoDataText,0,102);
        // Each adapter starts with a reference to its side's code list rather than a copy.
        upAdapter = new IndustryAdapter(upCodes);
        downAdapter = new IndustryAdapter(downCodes);
        upGridView.setAdapter(upAdapter);
        downGridView.setAdapter(downAdapter);
        parentLayout.addView(rootView);
    }

    public UsIndustryPart() {
    }

    /**
     * Stores the handler and code for later callbacks. The "90_US" check makes sure the field set
     * is loaded, via request108_90US, before any sort is sent. The two branches below then run the
     * same logic.
     */
    @Override
    public void sendRequest(int pageId, final Handler handler, final String code, final boolean isRefresh) {
        this.handler = handler;
        currentCode = code;
        if (!CommonUtils.fieldIdSet.contains("90_US")) {
            DataRequests.request108_90US(new QuoteDataLoader.DataChecker() {
                @Override
                public void checkData() {
                    // On the TCP path a refresh sends nothing, because the existing subscriptions
                    // keep pushing. Up sorts field 153 descending ("D") over values >= 0, and down
                    // sorts ascending ("A") over values < 0, each taking rows 0 to maxCount.
                    if (requestSent) {
                        if (!isRefresh) {
                            upSortId = RequestCommand.sendSortRequestTcp("6", upSortId, code, "18", "153", "D", 0, maxCount, "", UsMarketUtils.getFilters("153>=0"), "", true);
                            downSortId = RequestCommand.sendSortRequestTcp("6", downSortId, code, "18", "153", "A", 0, maxCount, "", UsMarketUtils.getFilters("153<0"), "", true);
                        }
                    }
                    else {
                        // The HTTP path always starts with the up side; its response handler then
                        // requests the down side.
                        stockCodes.clear();
                        sendLeadingIndustry(true);
                    }
                }
            }, "90");
        }else {
            if (requestSent) {
                if (!isRefresh) {
                    upSortId = RequestCommand.sendSortRequestTcp("6", upSortId, code, "18", "153", "D", 0, maxCount, "", UsMarketUtils.getFilters("153>=0"), "", true);
                    downSortId = RequestCommand.sendSortRequestTcp("6", downSortId, code, "18", "153", "A", 0, maxCount, "", UsMarketUtils.getFilters("153<0"), "", true);
                }
            }
            else {
                stockCodes.clear();
                sendLeadingIndustry(true);
            }
        }
    }

    /**
     * The isUp flag selects which side's lists, label, adapter and grid are used. The request is
     * for the top 3 industries by field 153, descending with filter "153>0" for up and ascending
     * with "153<0" for down. An error response leaves the current display unchanged.
     */
    public void sendLeadingIndustry(final boolean isUp){
        final List<String> codes = isUp?upCodes:downCodes;
        final List<String> stockList =  isUp?upStockCodes:downStockCodes;
        final TransTextView emptyText = isUp?upNoDataText:downNoDataText;
        final IndustryAdapter adapter = isUp?upAdapter:downAdapter;
        final MyGridView gridView = isUp?upGridView:downGridView;
        RequestCommand.send4SortedCodes(new RequestCommand.CodesResponseHandler() {
            @Override
            public void errorResponse() {

            }

            @Override
            public void handleCodes(List<String> ccodes, HashMap<String, Object> objCodeResponses) {
                // The response fully replaces this side's codes and leading stocks.
                codes.clear();
                codes.addAll(ccodes);
                stockList.clear();
               for(String code : codes){
                   addCode(code);
                   QuoteData data = (QuoteData) dataMap.get(code);
                   // The response map for an industry gives its change (field 153) and its leading
                   // stock: field 901 on the up side, 902 on the down side.
                   HashMap<String, Object> map = (HashMap<String, Object>) objCodeResponses.get(code);
                   data.setIep(MarketDataCache.getIndustryNameUS(data.getCode()));
                   if(map.containsKey("153")){
                       // A null value for 153 is shown as empty. Otherwise it is rounded to 2
                       // decimals and gets a "%" suffix.
                       data.setIev(map.get("153")==null?"":StringUtil.formatRoundNumber(map.get("153"),2,true)+"%");
                       String key =  isUp?"901":"902";
                       String stock = null;
                       if(map.containsKey(key)){
                           stock = QuoteUtils.getStringFromMap(map,key);
                       }
                       // A leading stock is added to stockList only when field 153 exists. It is
                       // recorded on the industry and cached only when non-empty.
                       stockList.add(stock);
                       if(!TextUtils.isEmpty(stock)) {
                           data.setLimit_up(stock);
                           addCode(stock);
                       }
                   }
               }
                // The in-place list edits above reach the adapter because it still holds this list
                // instance.
                adapter.notifyDataSetChanged();
                if(codes.size()>0){
                    gridView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    CommonUtils.reSizeView(industryLayout,0,206);
                    divider.setVisibility(View.VISIBLE);
                    if(stockList.size()>0)
                        requestLeadingStocks(stockList);
                    // The other side's label is checked here because its grid may already be
                    // empty. On the up pass, downCodes still holds the previous down result.
                    if(upCodes.size()==0){
                        upNoDataText.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                        upNoDataText.setVisibility(View.VISIBLE);
                    }
                    if(downCodes.size()==0){
                        downNoDataText.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    // If both sides are empty, the whole block shrinks to one row. The up label
                    // then carries the generic no-data text and the down label is hidden.
                    gridView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    if(upCodes.size()==0 && downCodes.size()==0) {
                        divider.setVisibility(View.GONE);
                        CommonUtils.reSizeView(industryLayout, 0, 102);
                            upNoDataText.setText(CommonUtils.getString(R.string.com_talrotia_nodata));
                            downNoDataText.setVisibility(View.GONE);
                    }
                }
                // Chains the down request only after the up response is handled, so the down pass
                // sees the new upCodes.
                if(isUp) sendLeadingIndustry(false);
            }
        }, UsUrl.CommonSortIndustryUs.INSTANCE.getReplacedDomain(ConfigurationUtils.isUSQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey), "6", "18", "153", isUp?"D":"A", 0, 3,
                "", UsMarketUtils.getFilters(isUp?"153>0":"153<0"), true);
    }

    /**
     * Handles a sorted code list pushed by a TCP sort subscription. It replaces this side's codes,
     * makes sure each has a cache entry, updates the views on the handler's thread and adjusts the
     * quote subscriptions.
     */
    public void sendLeadingIndustry(final boolean isUp, List<String> codes){
        final List<String> codesU =  isUp?upCodes:downCodes;
        final List<String> stockList =  isUp?upStockCodes:downStockCodes;
        final View emptyText = isUp?upNoDataText:downNoDataText;
        final IndustryAdapter adapter = isUp?upAdapter:downAdapter;
        final MyGridView gridView = isUp?upGridView:downGridView;
        // The previous codes are kept so the market with code "2" can diff old against new below.
        List<String> oldCodes = new ArrayList<>();
        oldCodes.addAll(codesU);
        codesU.clear();
        codesU.addAll(codes);
        for(String code : codesU){
            addCode(code);
        }
        // View changes are posted because this method is not guaranteed to run on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // setList gives the adapter its own copy. From here on it no longer follows
                // in-place edits to codesU.
                adapter.setList(codesU);
                emptyText.setVisibility(View.GONE);
                if(codesU.size()==0){
                    gridView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    if(upCodes.size()==0 && downCodes.size()==0) {
                        divider.setVisibility(View.GONE);
                        CommonUtils.reSizeView(industryLayout, 0, 102);
                        upNoDataText.setText(CommonUtils.getString(R.string.com_talrotia_nodata));
                        downNoDataText.setVisibility(View.GONE);
                    }
                }
                else{
                    // Restores the industry-specific up text in case an earlier empty state
                    // replaced it with the generic no-data text.
                    upNoDataText.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                    CommonUtils.reSizeView(industryLayout,0,206);
                    gridView.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    if(upCodes.size()==0){
                        upNoDataText.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_upnodata));
                        upNoDataText.setVisibility(View.VISIBLE);
                    }
                    if(downCodes.size()==0){
                        downNoDataText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // For code "2", subscriptions are diffed with checkCodes. The codes in the second list
        // lose their leading-stock subscription and cache entry and are unsubscribed, and only the
        // first list is subscribed. For any other code, all current codes are subscribed.
        if(currentCode.equals("2")) {
            List<String>[] arrs = checkCodes(codesU, oldCodes);
            for(String code:arrs[1]){
                QuoteData quoteData = (QuoteData) dataMap.get(code);
                if(quoteData!=null){
                    String stock = quoteData.getLimit_up();
                    if(stockList.contains(stock)){
                        stockList.remove(stock);
                        QuoteRequests.removeMarketUSIndustryStockListCodes(stock);
                    }
                }
                dataMap.remove(code);
            }
            QuoteRequests.removeMarketUSIndustryCodes(arrs[1]);
            QuoteRequests.requestMarketUSIndustryCodes(arrs[0]);
        }
        else
            QuoteRequests.requestMarketUSIndustryCodes(codesU);
    }

    /**
     * Industry codes take fields 153 (change) and 901/902 (leading stock). Leading-stock codes
     * take fields 4 (name), 36 (change percent, 2 decimals) and 40 (change, 3 decimals).
     */
    public void setReturnData(String code, QuoteData data, Map<String, Object> fieldValueMap) {
        if(upCodes.contains(code) || downCodes.contains(code)){
            data.setIep(MarketDataCache.getIndustryNameUS(data.getCode()));
            if(fieldValueMap.containsKey("153")){
                String changePrice = fieldValueMap.get("153")==null?"":StringUtil.formatRoundNumber(fieldValueMap.get("153"),2,true)+"%";
                String stockCode = null; List<String> stockList = null;
                // A code in both lists is treated as up. If the matching 901/902 key is absent,
                // stockList stays null and no leading stock is replaced.
                if(upCodes.contains(code)){
                    if(fieldValueMap.containsKey("901")) {
                        stockCode = QuoteUtils.getStringFromMap(fieldValueMap, "901");
                        stockList = upStockCodes;
                    }
                }
                else if(downCodes.contains(code)){
                    if(fieldValueMap.containsKey("902")) {
                        stockCode = QuoteUtils.getStringFromMap(fieldValueMap, "902");
                        stockList = downStockCodes;
                    }
                }
                // The change is written even when the leading-stock field is missing. It becomes
                // "" when the field 153 value is null.
                data.setIev(changePrice);
                if(!TextUtils.isEmpty(stockCode)) {
                    replaceLimitUpCode(code, stockCode,stockList);
                }
            }

        }
        else if(upStockCodes.contains(code) || downStockCodes.contains(code)){
            if(fieldValueMap.containsKey("4"))
                data.setName(QuoteUtils.getStringFromMap(fieldValueMap, "4"));
            if(fieldValueMap.containsKey("36"))
                data.setChgPercent(StringUtil.formatChgPer(fieldValueMap.get("36"), 2, true,false));
            if(fieldValueMap.containsKey("40"))
                data.setChg(StringUtil.formateChg(fieldValueMap.get("40"), 3, true));
        }
    }

    /**
     * Does nothing when the industry has no cache entry. Otherwise the industry's previous leading
     * stock is swapped out for the new one.
     */
    private void replaceLimitUpCode(String code,String stock,List<String> stockList) {
        QuoteData quoteData = (QuoteData) dataMap.get(code);

        if(quoteData!=null){
            String oldStockCode = quoteData.getLimit_up();
            // With a null stockList, the side's list is left alone, but the industry still points
            // to the new stock and the stock is still subscribed below. If the new code equals the
            // old one, it is removed and then added back at the end.
            if(stockList!=null){
                if(stockList.contains(oldStockCode)){
                    stockList.remove(oldStockCode);
                    if(currentCode.equals("2")) {
                        QuoteRequests.removeMarketUSIndustryStockListCodes(oldStockCode);
                    }
                }
            stockList.add(stock);
            }
            quoteData.setLimit_up(stock);
            addCode(stock);
            // The stock gets a cache entry before its quote is requested, so handleQuoteStruct can
            // find it when the quote arrives.
            QuoteRequests.requestMarketUSIndustryStockListCodes(stock);
        }
    }

    /**
     * Applies one quote record to the cache. It records which side needs a redraw by putting "up"
     * or "down" into handleValues and setting the matching flag. Records with no cache entry are
     * still checked for side membership.
     */
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> handleValues){
        String code = struct.getCode();
        Map<String, Object> fieldValueMap = struct.getFieldValueMap();
        if (code != null && !"".equals(code)) {
            QuoteData quoteData = (QuoteData) dataMap.get(code);
            if(quoteData!=null)
                setReturnData(code,quoteData, fieldValueMap);
        }
        if(upCodes.contains(code) || upStockCodes.contains(code)) {handleValues.put("up", null); upChanged = true;}
        if(downCodes.contains(code) ||downStockCodes.contains(code)) {handleValues.put("down", null);downChanged = true;}
    }

    /**
     * Cancels both sort subscriptions and all industry and leading-stock quote subscriptions, then
     * empties the four lists. dataMap and stockCodes are kept.
     */
    @Override
    public void removeRequest() {
        RequestCommand.removeSortRequestTcp("6", upSortId,"153", true);
        RequestCommand.removeSortRequestTcp("6", downSortId,"153", true);
        QuoteRequests.removeMarketUSIndustryCodes(upCodes);
        QuoteRequests.removeMarketUSIndustryCodes(downCodes);
        QuoteRequests.removeMarketUSIndustryStockListCodes(upStockCodes);
        QuoteRequests.removeMarketUSIndustryStockListCodes(downStockCodes);
        upCodes.clear();
        downCodes.clear();
        upStockCodes.clear();
        downStockCodes.clear();
    }

    /**
     * Empty codes are ignored. An existing cache entry is never replaced, so values already filled
     * in survive repeated calls.
     */
    private void addCode(String code){
        if(!TextUtils.isEmpty(code)) {
            if(!stockCodes.contains(code))
                stockCodes.add(code);
            if(!dataMap.containsKey(code))
                dataMap.put(code,new QuoteData(code));

        }
    }

    /**
     * Fetches quotes for the given leading stocks as one string of codes. The records are
     * processed on the callback's thread and only the redraw is posted to the handler. Empty
     * results, errors and time updates are ignored.
     */
    private void requestLeadingStocks(List<String> codes){
        DataRequests.requestMarketUsLeadingStock(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleQuoteData(QuoteQueue struct) {
                if(struct.size()>0){
                    List<QuoteStruct> queue = struct.getQueue();
                    final HashMap<String,Object> handleValues = new HashMap<>();
                    for(QuoteStruct qstruct:queue){
                        handleQuoteStruct(qstruct,handleValues);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(handleValues);
                        }
                    });
                }
            }

            @Override
            public void errorResponse() {

            }

            @Override
            public void handleTime(String[] timeString) {

            }
        },QuoteUtils.convertToString(codes));
    }

    /**
     * Shows one cell per industry code: name, change and leading stock, with its name, change and
     * change percent. Tapping a cell opens the industry list.
     */
    class IndustryAdapter extends BaseAdapter{
        private List<String> codes = new ArrayList<>();

        /**
         * Stores the caller's list itself, so the adapter follows edits to that list until setList
         * replaces it.
         */
        public IndustryAdapter(List<String> codes) {
            this.codes = codes;
        }
        class ViewHolder {
            TextView value1,value3;
            TransTextView value2,chg,chgPercent;
            LinearLayout layout;
        }

        /**
         * Blanks every text on a recycled cell that has no code to show.
         */
        private void clearViewHolder(ViewHolder holder){
            holder.value1.setText("");
            holder.value2.setText("");
            holder.value3.setText("");
            holder.chg.setText("");
            holder.chgPercent.setText("");
        }

        // Always three slots once there is data; positions without a code are shown blank
        @Override
        public int getCount() {
            if(codes.size()==0) return 0;
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cells are reused through the ViewHolder tag. Sizes and padding are applied only when a
         * cell is first inflated.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                LayoutInflater mInflater = LayoutInflater.from(CommonUtils.currentActivity);
                view = mInflater.inflate(R.layout.com_talrotia_market_us_industry_item, viewGroup, false);
                holder = new ViewHolder();
                holder.value1 = view.findViewById(R.id.value1);
                holder.value2 = view.findViewById(R.id.value2);
                holder.value3 = view.findViewById(R.id.value3);
                holder.chg = view.findViewById(R.id.chg);
                holder.chgPercent = view.findViewById(R.id.chg_per);
                holder.layout = view.findViewById(com.qualevik.fidosdklib.R.id.layout);
                // The padding is 10 units scaled by the app's resize factor and screen scale. It
                // is the same on all four sides.
                int padding = (int) (CommonUtils.getResize()*10.0f*CommonUtils.screenScale);
                holder.layout.setPadding(padding,padding,padding,padding);
                CommonUtils.reSizeView(holder.value1,0,20);
                CommonUtils.reSizeView(holder.value2,0,24);
                CommonUtils.reSizeView(holder.value3,0,20);
                CommonUtils.reSizeView(holder.chg,0,20);
                CommonUtils.reSizeView(holder.chgPercent,0,20);
                view.setTag(holder);
            }
            else{
                holder = (ViewHolder)view.getTag();
            }
            // This handles the padding slots from getCount. For example, with 2 codes, position 2
            // is blanked and made unclickable.
            if(codes.size()==0||position>=codes.size()) {clearViewHolder(holder);view.setOnClickListener(null);return view;}
            final String code = codes.get(position);
            final QuoteData quoteData = (QuoteData) dataMap.get(code);
            if(quoteData==null) return view;
            holder.value1.setText(quoteData.getIep());
            holder.value2.setText(quoteData.getIev());
            // The text color comes from the sign of the formatted change string.
            Object[] colorObj = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quoteData.getIev());
            holder.value2.setTextColor((Integer) colorObj[0]);
            String stockCode = quoteData.getLimit_up();
            QuoteData stockquoteData = (QuoteData) dataMap.get(stockCode);
            // Stock texts are set only when the leading stock is cached. An empty name leaves the
            // cell's previous name text in place, while an empty change or percent shows "--".
            if(stockquoteData!=null){
                if (!StringUtil.isEmpty(stockquoteData.getName()))
                    holder.value3.setText(stockquoteData.getName());
                holder.chg.setText(!StringUtil.isEmpty(stockquoteData.getChg()) ? stockquoteData.getChg() : "--");
                holder.chgPercent.setText(!StringUtil.isEmpty(stockquoteData.getChgPercent()) ? stockquoteData.getChgPercent() : "--");
            }

            // For example, "+1.25%" opens the list sorted "D" (descending), and any other value,
            // including "", sorts "A".
            final String direction = quoteData.getIev().startsWith("+")?"D":"A";
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!TextUtils.isEmpty(code)){
                        // The target screen reads its sort order, industry code and title from
                        // these static fields, so they are set before startCommonAct is called.
                        StockViewHelper.sortOrder = direction;
                        StockViewHelper.selectedCode = code;
                        StockViewHelper.commonActTitle = quoteData.getIep();
                        StockViewHelper.startCommonAct(64);
                    }
                }
            });
            return view;
        }

        /**
         * Stores a copy, so later changes to the passed list do not affect the grid until setList
         * is called again.
         */
        public void setList(List<String> codes){
            this.codes = new ArrayList<>(codes);
            notifyDataSetChanged();
        }

    }
}
