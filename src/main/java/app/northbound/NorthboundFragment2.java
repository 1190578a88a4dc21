/*
 * Shows a sortable live list of Stock Connect stocks for the market chosen by the "type" argument,
 * with a subtitle holding that market's quota. onCreateView builds the list and title in initViews
 * and then fills the market's request settings and its two connect codes in initRequestParams.
 * That order matters because initRequestParams writes sortTitles and casts adapter, and both are
 * created in initViews. Each sendRequest syncs the quota subscriptions and then reopens the server
 * sort request. Quota updates arrive in handleQuoteStruct and are posted to mHandler as what=1
 * messages, the case _refreshUI turns into subtitle text, while removeRequest drops the sort,
 * quota and expanded-field subscriptions together.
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
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.SortFieldFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataMapper;
import app.quote2.QuoteData;
import app.quote.QuoteRequests;
import app.watchlist3.AShareListAdapter;

public class NorthboundFragment2 extends SortFieldFragment {
    // 1: Shanghai, 2: Shenzhen, 3 and 4: Hong Kong lists
    public int marketType;

    public View rootView;
    public TransTextView subtitleView;

    /**
     * Server-side filter sent with every sort request; initRequestParams replaces it with a filter
     * on field 437 only for market 4.
     */
    public String filterExpression = "(319=C|319=E)";
    /**
     * Sort type sent to the server, set by initRequestParams: "9" for market 1, "11" for 2 and "1"
     * for 3 and 4; it stays null for any other market value.
     */
    public String sortTypeCode;
    public final int defaultMode = 1;

    /**
     * Connect codes currently subscribed for quota updates; requestQuotaSubscriptions compares it
     * with connectCodes, and removeRequest empties it.
     */
    public final List<String> quotaCodes = new ArrayList<>();
    /**
     * The market's two connect codes, refilled by initRequestParams; only the first code of each
     * pair updates the subtitle in handleQuoteStruct.
     */
    public final List<String> connectCodes = new ArrayList<>();

    /** The "more" sort entries: the market's more-list title and the current sort name, with their icons. */
    public String[] sortTitles;
    public int[] sortIcons;
    /** The field the open sort request was sent with. */
    public String previousField = "1";

    /**
     * Static accessor the visibility Runnable in setUserVisibleHint uses to read marketType when
     * it runs.
     */
    public static int getMarketType(NorthboundFragment2 fragment) {
        return fragment.marketType;
    }

    /**
     * The type is stored under "type" and read back into marketType in onCreate. Without arguments
     * marketType stays 0, which gets the Shenzhen title, no connect codes and no sortTypeCode.
     */
    public static NorthboundFragment2 newInstance(int type) {
        NorthboundFragment2 fragment = new NorthboundFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run after rootView is inflated. Market 3 and 4 lists get a ninth sortable field, "55",
     * on top of the eight they share with the other markets.
     */
    private void initViews() {
        sortTitles = new String[2];
        sortTitles[1] = CommonUtils.context.getString(R.string.com_talrotia_ashare_connect_more_sort);
        sortIcons = new int[] {
                R.drawable.com_talrotia_icon_connect,
                R.drawable.com_talrotia_desc
        };
        fieldIds = new int[] {
                R.id.code,
                R.id.name,
                R.id.nominal,
                R.id.change,
                R.id.changePer
        };

        if (marketType == 3 || marketType == 4) {
            sortFieldNames = new String[] {"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        } else {
            sortFieldNames = new String[] {"1", "2", "34", "40", "36", "37", "38", "43"};
        }
        findTitleAndSetClick(rootView);

        listView = rootView.findViewById(R.id.list);
        adapter = new AShareListAdapter(codes, resultMap, imageCache);
        listView.setAdapter(adapter);
        initPullToRefresh(rootView);

        // Swipe handling is attached to the list only when the pull-to-refresh view set up by
        // initPullToRefresh reports that it is pullable.
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);

        TransTextView titleView = rootView.findViewById(com.qualevik.fidosdklib.R.id.title);
        subtitleView = rootView.findViewById(R.id.title1);

        // Market 1 gets the Shanghai label and markets 3 and 4 the Hong Kong label; any other
        // value, including 2 and 0, falls to the Shenzhen label.
        if (marketType == 1) {
            titleView.setText(CommonUtils.getString(R.string.com_talrotia_ashare_sh_north) + ":");
        } else if (marketType == 3 || marketType == 4) {
            titleView.setText(CommonUtils.getString(R.string.com_talrotia_ashare_hk_south) + ":");
        } else {
            titleView.setText(CommonUtils.getString(R.string.com_talrotia_ashare_sz_north) + ":");
        }
        // The sub-menu views are static fields on TabbedSubMenuFragment and may not exist yet, so
        // they are touched only when both are non-null.
        if (TabbedSubMenuFragment.bottomLayout != null && TabbedSubMenuFragment.leftText != null) {
            TabbedSubMenuFragment.bottomLayout.setVisibility(View.VISIBLE);
            TabbedSubMenuFragment.leftText.setVisibility(View.GONE);
        }
        TabbedSubMenuFragment.showTalroTiaRemark();
    }

    /**
     * Reads field "37" from a quote's value map. A missing value gives "--", -1 gives the
     * quota-available text, and any other number is shortened by StringUtil.formatToKBM with two
     * decimals. The value must be a Long; any other type makes the cast throw ClassCastException.
     */
    private String formatQuota(Map<String, Object> map) {
        Object quotaValue = map.get("37");

        if (quotaValue == null) return "--";

        Long quotaData = (Long) quotaValue;
        String quota = quotaData == -1
                ? CommonUtils.getString(R.string.com_talrotia_connect_quota_available)
                : StringUtil.formatToKBM(quotaData, 2);

        return quota;
    }

    /**
     * Sets sortTitles[0] to the market's more-list title. Markets 3 and 4 share the Hong Kong
     * text, and any other value leaves the entry unchanged, which is null on first use. sortTitles
     * must already exist, so initViews has to run first.
     */
    private void updateMoreTitle() {
        switch (marketType) {
            case 1:
                sortTitles[0] = CommonUtils.context.getString(R.string.com_talrotia_ashare_connect_more_sh);
                break;
            case 2:
                sortTitles[0] = CommonUtils.context.getString(R.string.com_talrotia_ashare_connect_more_sz);
                break;
            case 3:
                sortTitles[0] = CommonUtils.context.getString(R.string.com_talrotia_ashare_connect_more_hk);
                break;
            case 4:
                sortTitles[0] = CommonUtils.context.getString(R.string.com_talrotia_ashare_connect_more_hk);
                break;
            default:
                break;
        }
    }

    /**
     * Clears fieldList and connectCodes first, so a repeated call does not stack codes. Each
     * market sets the request group in typeParam, its sort type, the adapter's display type (0 for
     * markets 1 and 2, 1 and 2 for markets 3 and 4) and its two connect codes.
     */
    private void initRequestParams() {
        fieldList.clear();
        connectCodes.clear();

        updateMoreTitle();

        switch (marketType) {
            case 1:
                typeParam = RequestCommand.groupIdKey + "=dl&type=csistock";
                sortTypeCode = "9";
                ((AShareListAdapter) adapter).setType(0);
                connectCodes.add("HSIS.SDQ");
                connectCodes.add("GLOBAL.SDL");
                break;
            case 2:
                typeParam = RequestCommand.groupIdKey + "=dl&type=szstock";
                sortTypeCode = "11";
                ((AShareListAdapter) adapter).setType(0);
                connectCodes.add("HSIS.ZDQ");
                connectCodes.add("GLOBAL.ZDL");
                break;
            case 3:
                typeParam = RequestCommand.groupIdKey + "=rt";
                sortTypeCode = "1";
                ((AShareListAdapter) adapter).setType(1);
                connectCodes.add("GLOBAL.HDQ");
                connectCodes.add("GLOBAL.HDL");
                break;
            case 4:
                typeParam = RequestCommand.groupIdKey + "=rt";
                sortTypeCode = "1";
                ((AShareListAdapter) adapter).setType(2);
                connectCodes.add("GLOBAL.KDQ");
                connectCodes.add("GLOBAL.KDL");
                // The field is replaced here and not reset elsewhere, so once market 4 sets it,
                // the field 437 filter stays for later sort requests.
                filterExpression = "(437=C|437=E)";
                break;
            default:
                break;
        }

        // Any sort already chosen is kept; field "1" in ascending order applies only when none is
        // set.
        if (sortField == null) sortField = "1";
        if (sortOrder == null) sortOrder = "A";
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 201:
                sendRequest(false);
                break;
            case 10086:
                updateMoreTitle();
                // The side layout is hidden first and shown again only for market 2.
                TabbedSubMenuFragment.sideLayout.setVisibility(View.GONE);
                switch (marketType) {
                    case 1:
                        TabbedSubMenuFragment.rightText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
                        break;
                    case 2:
                        TabbedSubMenuFragment.sideLayout.setVisibility(View.VISIBLE);
                        TabbedSubMenuFragment.rightText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
                        break;
                    case 3:
                    case 4:
                        TabbedSubMenuFragment.rightText.setText(CommonUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_hk));
                        break;
                    default:
                        break;
                }
                // getParentFragment can be null when the fragment is not nested, so the refresh
                // view is hidden only through an existing parent.
                BaseFragment parent = (BaseFragment) getParentFragment();
                if (parent != null) {
                    parent.refresh.setVisibility(View.GONE);
                }
                break;
            case 2:
                adapter.notifyDataSetChanged();
                break;
            case 1:
                String quota = (String) msg.obj;
                subtitleView.setText(quota);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> updateFlag) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleQuoteStruct(QuoteStruct oldStruct, HashMap<String, Object> updateFlag) {
        super.handleQuoteStruct(oldStruct, updateFlag);
        String code = oldStruct.getCode();
        Map<String, Object> map = oldStruct.getFieldValueMap();

        // only the quota codes of each market update the quota subtitle
        if (code != null && !TextUtils.isEmpty(code) && connectCodes.contains(code)) {
            switch (code) {
                case "HSIS.SDQ":
                case "GLOBAL.HDQ":
                case "HSIS.ZDQ":
                case "GLOBAL.KDQ":
                    if (map.containsKey("37")) {
                        String data = formatQuota(map);
                        Message msg = Message.obtain();
                        msg.obj = data;
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            marketType = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_ashare_northbound, container, false);

        initViews();
        initRequestParams();

        return createView(rootView);
    }

    @Override
    public void removeRequest() {
        super.removeRequest();

        if (sortSeqNo != -1) {
            RequestCommand.removeSortRequestTcp("6", sortSeqNo, sortField);
            sortSeqNo = -1;
        }

        if (connectCodes.size() > 0) {
            QuoteRequests.removeMarketConnectQuota(connectCodes);
            // Emptying quotaCodes means the next requestQuotaSubscriptions starts from an empty
            // subscribed set.
            quotaCodes.clear();
        }
        if (curCodes.size() > 0) {
            if (marketType == 1
                    || marketType == 2) {
                QuoteRequests.removeMarketConnectExpandA(curCodes);
            }
            if (marketType == 3
                || marketType == 4) {
                QuoteRequests.removeMarketConnectExpandHK(curCodes);
            }
            curCodes.clear();
            lastCodes.clear();
        }
    }

    /**
     * checkCodes returns two lists: the first is subscribed and the second unsubscribed.
     * quotaCodes becomes a copy of connectCodes only when something new was subscribed, and it is
     * what the next call compares against.
     */
    public final void requestQuotaSubscriptions() {
        final List<String>[] check = checkCodes(connectCodes, quotaCodes);
        if (check[0].size() > 0) {
            QuoteRequests.requestMarketConnectQuota(check[0]);
            quotaCodes.clear();
            quotaCodes.addAll(connectCodes);
        }
        if (check[1].size() > 0) {
            QuoteRequests.removeMarketConnectQuota(check[1]);
        }
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> code) {
        super.sendCurQuoteRequestTcp(code);

        if (marketType == 1 || marketType == 2) {
            QuoteRequests.requestMarketConnectExpandA(curCodes);
        }
        if (marketType == 3 || marketType == 4) {
            QuoteRequests.requestMarketConnectExpandHK(curCodes);
        }
    }

    @Override
    public void sendRequest(boolean isManual) {
        requestQuotaSubscriptions();
        sendSortRequest();
    }

    /**
     * Sends sortTypeCode, the current sortField and sortOrder, and filterExpression, so a new sort
     * field or order reaches the server only through this call.
     */
    public void sendSortRequest() {
        if (sortSeqNo != -1) {
            // The old request is removed with previousField, the field it was opened with;
            // removeRequest uses sortField instead.
            RequestCommand.removeSortRequestTcp("6", sortSeqNo, previousField);
        }
        // The returned id replaces sortSeqNo, so the next call removes this request first.
        sortSeqNo = RequestCommand.sendSortRequestTcp("6", sortSeqNo, commandType, sortTypeCode,
                sortField, sortOrder, 0, 3000, "", filterExpression, "");
        // This copy is taken only here, so changing sortField before the next call does not change
        // which field the open request is removed with.
        previousField = sortField;
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> currentMap) {
        if (marketType == 3 || marketType == 4) {
            QuoteDataMapper.setReturnCodeDataForHK(code, quoteData, currentMap);
        } else {
            QuoteDataMapper.setReturnCodeData(code, quoteData, currentMap);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (getMarketType(NorthboundFragment2.this)) {
                        case 3:
                            StockViewHelper.setGAscreen("AShare_RaldeLia_ListHK");
                            break;
                        case 4:
                            StockViewHelper.setGAscreen("AShare_RaldeLia_ListHK");
                            break;
                        case 1:
                            StockViewHelper.setGAscreen("AShare_RaldeLia_ListSH");
                            break;
                        case 2:
                            StockViewHelper.setGAscreen("AShare_RaldeLia_ListSZ");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}
