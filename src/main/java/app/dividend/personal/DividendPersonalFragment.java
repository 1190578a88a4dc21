/*
 * Shows the dividend records of one stock in a list, with a code box the user taps to pick another
 * stock. onCreateView picks a default code from the searchType argument that newInstance sets, and
 * initViews wires the views. sendRequest uses codeType to choose one of three endpoints; its
 * listener fills titleText and dividendList and then sends message 0 to mHandler, which _refreshUI
 * handles by filling the header and the adapter. stockCode and codeType must agree, so both are
 * set together when a code comes back through onActivityResult.
 */
package app.dividend.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.futures.cache.MarketDataCache;
import app.dividend2.DividendAdapter;
import app.quote.DataRequests;

import formatter.DividendFormatter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.MarketViewPagerFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 派息:索取资料
 *
 */
public class DividendPersonalFragment extends RefreshContentFragment {
    private View rootView;
    private TransTextView codeView;
    private TransTextView nameView;
    private TextView usNameView;
    private MyListViewItemNoMove listView;
    private DividendAdapter dividendAdapter;
    /**
     * Cleared to an empty string at the start of each request and set from the parsed response.
     */
    private String titleText;
    /**
     * Cleared at the start of each request; a successful parse replaces the whole list rather than
     * filling it.
     */
    private ArrayList<HashMap<String, Object>> dividendList = new ArrayList<>();

    private void initViews(Context context) {
        LinearLayout searchButton = rootView.findViewById(R.id.code_ll);
        // hideCodeLayout is only read here, so it must be set before onCreateView runs.
        if (hideCodeLayout)
            searchButton.setVisibility(View.GONE);

        codeView = rootView.findViewById(R.id.code);
        ViewGroup.LayoutParams lp = codeView.getLayoutParams();
        // The code box is 80 by 25 units, scaled by both the app resize factor and the screen
        // scale.
        lp.width = (int) (80 * CommonUtils.getResize() * CommonUtils.screenScale);
        lp.height = (int) (25 * CommonUtils.getResize() * CommonUtils.screenScale);
        codeView.setLayoutParams(lp);
        // Per the codeType field comment, 3 means a US stock; US codes are shown in IB form,
        // numeric codes are formatted to a width of 5, and anything else goes through
        // formatCodeByRealCode.
        codeType = CommonUtils.checkCodeValid(stockCode);
        if (codeType == 3) {
            codeView.setText(MarketDataCache.getUSIBCode(stockCode));
        } else if (StringUtil.isNumeric(stockCode)) {
            codeView.setText(StringUtil.formatCode(stockCode, 5));
        } else {
            codeView.setText(QuoteUtils.formatCodeByRealCode(stockCode));
        }

        nameView = rootView.findViewById(R.id.name);
        usNameView = rootView.findViewById(R.id.name_us);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current code to the quote screen through whichever store isShowSec
                // selects, then opens common screen 1.
                if (CommonUtils.isShowSec())
                    CommonUtils.setSecQuoteCode(stockCode);
                else
                    CommonUtils.setSearchCode(stockCode);
                StockViewHelper.startCommonAct(1);
            }
        });
        ImageView arrowCode = rootView.findViewById(R.id.arrow);
        CommonUtils.reSizeView(arrowCode, ViewGroup.LayoutParams.WRAP_CONTENT, 15);
        arrowCode.setVisibility(View.VISIBLE);

        listView = rootView.findViewById(R.id.list);
        TransTextView emptyView = rootView.findViewById(R.id.empty_tv);
        listView.setEmptyView(emptyView);
        dividendAdapter = new DividendAdapter(context);
        listView.setAdapter(dividendAdapter);

        // swipe is inherited; a pull sets isRefreshing so that _refreshUI knows to end the pull
        // animation when the data arrives.
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView.setSwipe(swipe);

        // Tapping the code opens the code search; the picked code comes back through
        // onActivityResult.
        codeView.setOnClickListener(v -> showPopupBar(true));
        TabbedSubMenuFragment.showTalroTiaRemark();
    }

    public static DividendPersonalFragment newInstance(int type) {
        Bundle args = new Bundle();
        // 993, 994 and 995 map to search types 0, 2 and 1. Any other type leaves the bundle empty,
        // so onCreateView reads the default 0 and starts with code "1".
        switch (type) {
            case 993:
                args.putInt("searchType", 0);
                break;
            case 994:
                args.putInt("searchType", 2);
                break;
            case 995:
                args.putInt("searchType", 1);
                break;
        }
        DividendPersonalFragment dividendPersonalFragment = new DividendPersonalFragment();
        dividendPersonalFragment.setArguments(args);
        return dividendPersonalFragment;
    }

    private int searchType = 0;
    /**
     * Default code used when no arguments are set; onCreateView overwrites it whenever arguments
     * exist.
     */
    public String stockCode = "1";
    public boolean hideCodeLayout = false;
    /**
     * checkCodeValid may return other values, and sendRequest sends all of them to the A-share
     * endpoint.
     */
    private int codeType = 0;//0:港股   3:美股

    @Override
    public void _refreshUI(Message msg) {
        // Message 0 is sent after both a successful and a failed request, so loading and pull
        // state always end; 10086 shows the pager's refresh view.
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }

                // US names go in their own view, and only one of the two name views is visible at
                // a time.
                if (codeType == 3) {
                    usNameView.setVisibility(View.VISIBLE);
                    nameView.setVisibility(View.GONE);
                    usNameView.setText(titleText);
                } else {
                    nameView.setVisibility(View.VISIBLE);
                    usNameView.setVisibility(View.GONE);
                    nameView.setText(titleText);
                }
                // The list may have been replaced by the parser's result, so it is checked before
                // it reaches the adapter.
                if (dividendList != null) {
                    dividendAdapter.setCodeType(codeType);
                    dividendAdapter.setData(dividendList);
                }
                break;
            case 10086:
                MarketViewPagerFragment.instance.refresh.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 with result 10000 carries a picked code; any other result is
        // ignored.
        if (requestCode == 123 && resultCode == 10000) {
            String code = "";
            if (data != null) {
                code = data.getStringExtra("code");
            }
            if (!StringUtil.isEmpty(code)) {
                // A US code sets codeType to 3 directly. Numeric codes are turned into an integer
                // string, so "00700" becomes "700", before codeType is worked out again from the
                // stored code.
                if (MarketDataCache.isUsCode(code)) {
                    codeType = 3; //美股
                    stockCode = code;
                    codeView.setText(MarketDataCache.getUSIBCode(stockCode));
                } else {
                    if (StringUtil.isNumeric(code)) {
                        stockCode = StringUtil.parseToInt(code, 1) + "";
                    } else {
                        stockCode = code;
                    }
                    codeView.setText(QuoteUtils.formatCodeByRealCode(stockCode));
                    codeType = CommonUtils.checkCodeValid(stockCode);
                }


                // Reloads for the new code and attaches the adapter to the list again.
                performRequest(false);
                listView.setAdapter(dividendAdapter);

                StockViewHelper.setGAevent("Quote", "Calender_Dividend_ChgCode");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Search type 0 starts on "1", 1 on "US.AAPL", and any other value on "SH.600000";
        // newInstance(994) gives 2 and so "SH.600000".
        if(getArguments()!=null){
            searchType = getArguments().getInt("searchType",0);
            if (searchType == 0) {
                stockCode = "1";
            } else if (searchType == 1) {
                stockCode = "US.AAPL";
            } else {
                stockCode = "SH.600000";
            }
        }
        rootView = inflater.inflate(R.layout.com_talrotia_dividend_personal_content, container, false);
        Context context = inflater.getContext();
        initViews(context);
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showPopupBar(false);
    }


    @Override
    public boolean refreshChildAndScrollTop() {
        // Only when the list is scrolled down: jumps to the first row, reloads and returns true.
        // At the top it returns false and does nothing.
        if (listView != null && !listView.isTop()) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest(boolean needBackgroundLoading) {
        dividendList.clear();
        titleText = "";
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DividendFormatter df = new DividendFormatter();
                ArrayList<Object> mList;
                // Only codeType 0 uses the HK parser; US and every other type use
                // formatDividendPersonalUS.
                if (codeType == 0) {//港股
                    mList = df.formatDividendPersonal(response);
                } else {
                    mList = df.formatDividendPersonalUS(response);
                }
                // Element 1 holds the title and element 2 the rows; a shorter result leaves both
                // as reset at the start of the request.
                if (mList.size() >= 3) {
                    titleText = (String) mList.get(1);
                    dividendList = (ArrayList<HashMap<String, Object>>) mList.get(2);
                }
                mHandler.sendEmptyMessage(0);
            }

        };


        if (codeType == 0) {
            DataRequests.requestDividendPersonal(listener, new CommonUtils.FragmentErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHandler.sendEmptyMessage(0);
                }
            }, stockCode);
        } else if (codeType == 3) {
            // Spaces in the US code are encoded for the URL, so "BRK B" becomes "BRK%20B".
            DataRequests.requestDividendPersonalUS(listener, new CommonUtils.FragmentErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHandler.sendEmptyMessage(0);
                }
            }, MarketDataCache.getUSIBCode(stockCode).replaceAll(" ", "%20"));
        } else {
            // Exchange prefixes are stripped, so "SH.600000" is sent as "600000".
            DataRequests.requestDividendPersonalAShare(listener, new CommonUtils.FragmentErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHandler.sendEmptyMessage(0);
                }
            }, stockCode.replace("SZ.", "").replace("SH.", ""));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("Calendar_Dividend_Stock");
        }
    }

    public void showPopupBar(boolean isShow) {
        // Only true launches the code search, passing searchType so the search opens on the
        // matching market.
        if(isShow){
            new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity())
                    .isFromQuoteOrRefresh(true)
                    .setType(searchType)
                    .build(this);
        }
    }
}
