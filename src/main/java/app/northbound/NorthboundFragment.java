/*
 * Shows a sortable stock list for one of four types chosen by the "type" argument: SH or SZ
 * northbound stocks, or HK stocks for the SH or SZ link. onCreate reads the type and sets
 * connectQuotaMode. onCreateView builds the views, and then configureByType sets the market code,
 * sort parameters, quota codes and adapter type. sendRequest asks for the quota and the sorted
 * codes, and a comma-separated code list reaches _refreshUI as a message. Pushed quotes pass
 * through quoteCallback into resultMap, and message 2 hands the codes to the adapter. Quota text
 * reaches title1View through either _refresh or QuotaCallback.
 */
package app.northbound;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.marketquote.basefragments.QuoteListFragment;
import com.talrotia.library.marketquote.basefragments.SortableTitleFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataMapper;
import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import quote.QuoteItem;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import app.url.UrlRequest2;
import app.watchlist3.AShareListAdapter;

public class NorthboundFragment extends SortableTitleFragment {

    public AShareListAdapter listAdapter;
    /**
     * Values of the "type" argument. Types 1 and 2 list A shares; types 3 and 4 list HK stocks and
     * use the HK mappers and requests.
     */
    private static final int TYPE_SH = 1;
    private static final int TYPE_SZ = 2;
    private static final int TYPE_SH_HK = 3;
    private static final int TYPE_SZ_HK = 4;
    public View rootView;
    public TransTextView title1View;
    public int fragmentType;
    /**
     * Filter sent with the sort request; configureByType replaces it with the field-437 form only
     * for TYPE_SZ_HK.
     */
    public String filterExpr = "(319=C|319=E)"; //e.g.,"(319=C|319=E)" or "(437=C|437=E)"

    // Applies pushed quote data to the listed codes and refreshes the list
    public final RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void errorResponse() {
        }

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            // Stays false unless a pushed code is in codes and already has a QuoteData in
            // resultMap; pushes for any other code are dropped.
            boolean updated = false;
            if (queue.size() > 0) {
                for (QuoteStruct quoteStruct : queue.getQueue()) {
                    String code = quoteStruct.getCode();
                    Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
                    if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                        QuoteData quoteData = (QuoteData) resultMap.get(code);
                        if (quoteData != null) {
                            setReturnData(code, quoteData, fieldValueMap);
                            updated = true;
                        }
                    }
                }
            }
            if (updated) {
                // Message 2 is handled in _refreshUI, which ends the loading state and hands codes
                // to the adapter; it is sent once per queue, not once per code, so each batch
                // causes one redraw.
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void handleTime(String[] time) {
            // The times travel as msg.obj and are formatted in _refreshUI using this fragment's
            // marketCode.
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, time));
        }
    };

    /**
     * The type should be one of the TYPE_ constants; any other value takes the default branch in
     * configureByType, so sortType and requestDomain stay null and marketCode stays empty.
     */
    public static NorthboundFragment newInstance(int type) {
        NorthboundFragment fragment = new NorthboundFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, fragmentType stays 0, which matches no type.
        Bundle args = getArguments();
        if (args != null) {
            this.fragmentType = args.getInt("type");
        }

        // Quota is subscribed through QuoteRequests only for SH/SZ under the isHkQuoteTypeSs setting.
        // sendRequest and removeRequestsAndTimer both branch on this flag, so it must be set
        // before either runs.
        this.connectQuotaMode = ConfigurationUtils.isHkQuoteTypeSs() &&
                (this.fragmentType == TYPE_SH || this.fragmentType == TYPE_SZ);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_ashare_northbound, container, false);
        // initViews must run before configureByType, because configureByType calls setType on the
        // adapter that initViews creates.
        initViews();
        configureByType();
        return createView(rootView);
    }

    @Override
    public void removeRequestsAndTimer() {
        super.removeRequestsAndTimer();
        // Only SH and SZ under connect-quota mode subscribed through QuoteRequests, so only they
        // unsubscribe here.
        if (this.connectQuotaMode) {
            QuoteRequests.removeMarketConnectQuota(connectCodeList);
        }
    }

    private void initViews() {
        swipe = rootView.findViewById(R.id.refresh_layout);
        // Setting isRefreshing lets the empty-list path or message 2 later call refreshFinish; the
        // flag passed to performRequest is true only when SettingLibHelper.updateType is 1.
        swipe.setOnRefreshListener(() -> {
            isRefreshing = true;
            performRequest(SettingLibHelper.updateType == 1);
        });

        listView = rootView.findViewById(R.id.list);
        // The adapter shares codes and resultMap with this fragment, so changes to them show up
        // after setList.
        listAdapter = new AShareListAdapter(codes, resultMap, imageCache);
        listView.setAdapter(listAdapter);
        setSwipeToListView(swipe);
        listView.setOnScrollListener(this);

        TransTextView titleView = rootView.findViewById(com.qualevik.fidosdklib.R.id.title);
        title1View = rootView.findViewById(R.id.title1);

        // configure layout
        if (TabbedSubMenuFragment.topLayout != null) TabbedSubMenuFragment.topLayout.setVisibility(View.VISIBLE);
        if (this.fragmentType == TYPE_SH) {
            // SH gets the SH northbound label and both HK types get the southbound label; every
            // other type, SZ included, falls to the SZ northbound label.
            titleView.setText(CommonUtils.getString(R.string.com_talrotia_ashare_sh_north) + ":");
        } else if (this.fragmentType == TYPE_SZ_HK || this.fragmentType == TYPE_SH_HK) {
            titleView.setText(CommonUtils.getString(R.string.com_talrotia_ashare_hk_south) + ":");
        } else {
            titleView.setText(CommonUtils.getString(R.string.com_talrotia_ashare_sz_north) + ":");
        }

        fieldIds = new int[] {R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        // Only TYPE_SH_HK adds "55", so TYPE_SZ_HK carries the same eight keys as the A-share
        // types.
        if(this.fragmentType == TYPE_SH_HK){
            fieldTitles = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        }else{
            fieldTitles = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
        }

        // Slot 0 holds the per-market label from initSortLabels and slot 1 holds the shared sort
        // label; they match the two icons in sortIconIds.
        sortTitles = new String[2];
        initSortLabels();
        sortTitles[1] = CommonUtils.context.getString(R.string.com_talrotia_ashare_connect_more_sort);
        sortIconIds = new int[]{R.drawable.com_talrotia_icon_connect, R.drawable.com_talrotia_desc};
        findTitleAndSetClick(rootView);
        if (TabbedSubMenuFragment.bottomLayout != null) TabbedSubMenuFragment.bottomLayout.setVisibility(View.VISIBLE);
        TabbedSubMenuFragment.showTalroTiaRemark();
    }

    /**
     * Codes subscribed and unsubscribed through QuoteRequests when connectQuotaMode is on; only SH
     * and SZ fill it, each with its own two codes.
     */
    public final List<String> connectCodeList = new ArrayList<>();
    /**
     * Comma-separated codes passed to DataRequests.requestQuota when connectQuotaMode is off.
     */
    public String quoteCodes = "";
    public String requestDomain;
    public String marketCode = "";
    public String sortType;
    public boolean connectQuotaMode = false;
    private void configureByType() {
        // Clearing first keeps the list free of duplicates if configureByType runs again on the
        // same instance.
        connectCodeList.clear();
        switch (this.fragmentType) {
            case TYPE_SH:
                this.marketCode = "SH";
                extraInfo = RequestCommand.groupIdKey + "=dl&type=csistock";
                sortType = "9";
                listAdapter.setType(0);
                quoteCodes = "HSIS.SDQ,GLOBAL.SDL";
                connectCodeList.add("HSIS.SDQ");
                connectCodeList.add("GLOBAL.SDL");
                requestDomain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
                break;
            case TYPE_SZ:
                this.marketCode = "SZ";
                extraInfo = RequestCommand.groupIdKey + "=dl&type=szstock";
                sortType = "11";
                listAdapter.setType(0);
                quoteCodes = "HSIS.ZDQ,GLOBAL.ZDL";
                connectCodeList.add("HSIS.ZDQ");
                connectCodeList.add("GLOBAL.ZDL");
                requestDomain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
                break;
            case TYPE_SH_HK:
                this.marketCode = "HK";
                extraInfo = RequestCommand.groupIdKey + "=dl";
                sortType = "1";
                listAdapter.setType(1);
                quoteCodes = "GLOBAL.HDQ,GLOBAL.HDL";
                requestDomain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
                break;
            case TYPE_SZ_HK:
                this.marketCode = "HK";
                extraInfo = RequestCommand.groupIdKey + "=dl";
                sortType = "1";
                listAdapter.setType(2);
                quoteCodes = "GLOBAL.KDQ,GLOBAL.KDL";
                requestDomain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
                filterExpr = "(437=C|437=E)";
                break;
            default:
                break;
        }

        // Defaults apply only when no sort is set yet, so a field or order chosen earlier survives
        // a rebuilt view. The first request sorts by field "1" with order "A".
        if (sortField == null) sortField = "1";
        if (sortOrder2 == null) sortOrder2 = "A";
    }

    @Override
    public void sendCurCodesData(List<String> indexCodes) {
        super.sendCurCodesData(indexCodes);
        // Picks one of four DataRequests methods, all with quoteCallback. The type decides HK or
        // A-share, and QuoteDataUtils.mode decides the variant: 0 means collapse, anything else
        // means expand.
        if (this.fragmentType == TYPE_SH_HK || this.fragmentType == TYPE_SZ_HK) {
            if (QuoteDataUtils.mode == 0) {
                DataRequests.requestAShareHKStockCollapse(quoteCallback, QuoteUtils.convertToString(indexCodes));
            } else {
                DataRequests.requestAShareHKStockExpand(quoteCallback, QuoteUtils.convertToString(indexCodes));
            }
        } else {
            if (QuoteDataUtils.mode == 0) {
                DataRequests.requestAStockCollapse(quoteCallback, QuoteUtils.convertToString(indexCodes));
            } else {
                DataRequests.requestAStockExpand(quoteCallback, QuoteUtils.convertToString(indexCodes));
            }
        }
    }

    @Override
    public void _refresh(List<QuoteItem> notify) {
        QuoteQueue queue;
        // Only QuoteQueue items are read, and only the four quota codes carrying key "37" change
        // the title; a push without "37" leaves the old text.
        for (QuoteItem item : notify) {
            if (item instanceof QuoteQueue) {
                queue = (QuoteQueue) item;
                if (queue.size() > 0) {
                    for (QuoteStruct quoteStruct : queue.getQueue()) {
                        String code = quoteStruct.getCode();
                        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
                        if (code.equals("HSIS.SDQ") || code.equals("GLOBAL.HDQ") || code.equals("HSIS.ZDQ") || code.equals("GLOBAL.KDQ")) {
                            if (fieldValueMap.containsKey("37")) {
                                String quotaStr = formatQuota(fieldValueMap);
                                // Posting through mHandler makes the view change run on the
                                // handler's thread instead of the caller's.
                                mHandler.post(() -> title1View.setText(quotaStr));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 8575494:
                // msg.obj holds the codes as one comma-separated string, and it replaces the
                // current codes instead of being merged into them.
                String codeList = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(codeList, ","));
                // An empty list stops the spinner and any pull-to-refresh, then returns, so
                // neither the sort structure nor CodesThread is started.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    return;
                }
                structureDataForSort(codes);
                new QuoteListFragment.CodesThread(QuoteUtils.getTempListWithScreenCache(listView, codes)).start();
                break;

            case 7859631:
                TabbedSubMenuFragment.bottomLayout.setVisibility(View.VISIBLE);
                String[] allTimes = (String[]) msg.obj;
                // The refresh time is formatted for this fragment's marketCode and shown after the
                // tip string in the bottom bar.
                String result = QuoteUtils.getAllRefreshTime(allTimes, marketCode);
                TabbedSubMenuFragment.leftText.setText(CommonUtils.context.getString(R.string.com_talrotia_tip_dl15) + result);
                break;

            case 2:
                setLoadingVisibility(false);
                // Mirrors the empty-list path, but here the list is then passed to the adapter.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                listAdapter.setList(codes);
                break;

            case 10086:
                // Rebuilds sort label 0, then sets the remark per type; the side layout is hidden
                // for every type except SZ.
                initSortLabels();
                TabbedSubMenuFragment.topLayout.setVisibility(View.VISIBLE);
                TabbedSubMenuFragment.sideLayout.setVisibility(View.GONE);
                switch (this.fragmentType) {
                    case TYPE_SH:
                        TabbedSubMenuFragment.rightText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
                        break;
                    case TYPE_SZ:
                        TabbedSubMenuFragment.rightText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
                        TabbedSubMenuFragment.sideLayout.setVisibility(View.VISIBLE);
                        break;
                    case TYPE_SH_HK:
                    case TYPE_SZ_HK:
                        TabbedSubMenuFragment.rightText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_hk));
                        break;
                }
                // With no parent, the refresh control is left as it is.
                BaseFragment fragment = (BaseFragment) getParentFragment();
                if (fragment != null) fragment.refresh.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills only sortTitles[0]; for any type outside the four constants, the slot keeps whatever
     * it held before.
     */
    public final void initSortLabels() {
        switch (this.fragmentType) {
            case TYPE_SH:
                sortTitles[0] = CommonUtils.context.getString(R.string.com_talrotia_ashare_connect_more_sh);
                break;
            case TYPE_SZ:
                sortTitles[0] = CommonUtils.context.getString(R.string.com_talrotia_ashare_connect_more_sz);
                break;
            case TYPE_SZ_HK:
            case TYPE_SH_HK:
                sortTitles[0] = CommonUtils.context.getString(R.string.com_talrotia_ashare_connect_more_hk);
            default:
                break;
        }
    }

    public void sendSortRequest() {
        // Combines requestDomain, sortType and filterExpr from configureByType with the current
        // sortField and sortOrder2, using mHandler as the handler.
        RequestCommand.send4SortedCodes(mHandler, requestDomain, "6", sortType, sortField, sortOrder2, 0, 2000, "", filterExpr);
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        // The quota comes either from the QuoteRequests subscription (SH and SZ under
        // isHkQuoteTypeSs) or from DataRequests answered by QuotaCallback. The sort request is
        // sent in both cases.
        if (connectQuotaMode) {
            QuoteRequests.requestMarketConnectQuota(connectCodeList);
        } else {
            DataRequests.requestQuota(new QuotaCallback(this), quoteCodes);
        }
        sendSortRequest();
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> fieldValueMap) {
        // HK types go through the HK mapper; every other type uses the A-share mapper.
        if (this.fragmentType == TYPE_SH_HK || this.fragmentType == TYPE_SZ_HK) {
            QuoteDataMapper.setReturnCodeDataForHK(code, quoteData, fieldValueMap);
        } else {
            QuoteDataMapper.setReturnCodeData(code, quoteData, fieldValueMap);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen name is reported from a posted runnable; both HK types report the same name,
        // and unknown types report nothing.
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (fragmentType) {
                        case TYPE_SH:
                            StockViewHelper.setGAscreen("AShare_RaldeLia_ListSH");
                            break;
                        case TYPE_SZ:
                            StockViewHelper.setGAscreen("AShare_RaldeLia_ListSZ");
                            break;
                        case TYPE_SZ_HK:
                        case TYPE_SH_HK:
                            StockViewHelper.setGAscreen("AShare_RaldeLia_ListHK");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Returns "--" when key "37" is absent or null, and the quota-available string when the value
     * is -1. Any other value goes to StringUtil.formatToKBM with 2 as its second argument. The
     * value is expected to be a Long.
     */
    public final String formatQuota(Map<String, Object> fieldValueMap) {
        Object quotaValue = fieldValueMap.get("37");
        if (quotaValue == null) {
            return "--";
        }
        Long value = (Long) quotaValue;
        if (value == -1) {
            return CommonUtils.getString(R.string.com_talrotia_connect_quota_available);
        }
        return StringUtil.formatToKBM(value, 2);
    }
}
