/*
 * Hosts the quote screen: a tab strip over a ViewPager, an IndexPanel, and the child page that
 * currently receives pushes (childFM). Tabs 0, 1 and 2 map to HK, US and SH/SZ codes. The last
 * code per market and the current tab are static, so they carry over between instances. Incoming
 * codes are routed to a tab by their prefix, and the alerted-codes map is reloaded through
 * uiHandler with message 205 or 206. onCreate builds the child fragments, onViewCreated wires the
 * pager, and later pushes go to whichever child is current.
 */
package app.quote2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.quote.QuoteFragment;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import alert.AlertManager;
import app.core.AppFacade;
import app.marketindex.IndexPanel;
import trade.ticket.PreIpoOrderFragment;
import quote.QuoteItem;

/**
 * Main entrance for quote
 */
public class QuoteMainFragment extends BaseFragment {
    /**
     * Setup time, used to spot a page switch that fires within 50 ms of initViewPager.
     */
    private long initTime;
    /**
     * Last chosen code per market. onChange and preChangeCode update these, and setCodeForTab
     * reads them.
     */
    public static String defaultHkCode = "1428";
    private static String defaultUsCode = "US.AAPL";
    private static String defaultShCode = "SH.600000";

    public static String currentCode;
    /**
     * Static, so a re-created fragment reopens the same tab unless onCreate overrides it.
     */
    private static int currentTab = 0;
    /**
     * True until the first sendBaseRequest after pager setup, which passes a different flag to the
     * IndexPanel.
     */
    private boolean firstRequest;

    private Fragment firstQuoteFragment;
    private Fragment secondQuoteFragment;
    private Fragment tradeFragment;

    public IndexPanel quoteManager;
    public TabPagerStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Codes that received notifications while another code was current, so their alerts reload
     * when they become current.
     */
    public Set<String> alertedCodes = new HashSet<>();
    private ArrayList<Fragment> pages = new ArrayList<>();

    /**
     * One-shot guard for onPageSelected, armed again by each initViewPager.
     */
    private boolean pendingReset = true;
    public boolean fromActivityResult;

    public QuoteMainFragment() {
    }

    /**
     * Clears the pending set and asks for a fresh alert map, which comes back as message 205 in
     * _refreshUI.
     */
    public void updateCurrentAlert() {
        alertedCodes.clear();
        AlertManager.requestAlertedCodeMap(uiHandler, 205);
    }

    private void initViewPager(final Context context) {
        pages = new ArrayList<>();
        // Four titles are always passed even if only one page exists. Page order is HK quote,
        // trade fragment under the US title, second quote, then pre-IPO.
        String[] data = new String[]{context.getString(R.string.com_talrotia_market_hk), context.getString(R.string.com_talrotia_place_order_us), context.getString(R.string.com_talrotia_market_sh_sz), context.getString(R.string.com_talrotia_menu_preipo)};

        pages.add(firstQuoteFragment);
        if (!LoginUtil.isGameServer()) {
            pages.add(tradeFragment);
            pages.add(secondQuoteFragment);
            Fragment mFragment = PreIpoOrderFragment.newInstance(false,1,StockViewHelper.activityArgs);
            pages.add(mFragment);
        } else {
            // A game server gets only the first page, and its tabs are disabled.
            tabStrip.setTabEnable(false);
        }
        MyFragmentPageAdapter viewPagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), pages);
        viewPager.setAdapter(viewPagerAdapter);
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                setCodeForTab(position);
            }

            @Override
            public void onTabReSelected(int position) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // ignore a page switch fired right after setup and stay on the chosen tab
                if (pendingReset && (System.currentTimeMillis() - initTime < 50) && position != currentTab) {
                    pendingReset = false;
                    position = currentTab;
                }
                currentTab = position;
                changeMenu(currentTab);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Every page must be a RefreshContentFragment or this cast fails. currentTab is a valid
        // index because onCreate forces it to 0 on a game server.
        childFM = ((RefreshContentFragment) pages.get(currentTab));
        tabStrip.setTitles(viewPager, data);
        tabStrip.setCurrentItem(currentTab);
        pendingReset = true;
        firstRequest = true;
        initTime = System.currentTimeMillis();
    }

    /**
     * Any position other than 0 or 1, including pre-IPO page 3, picks the SH/SZ code. If the new
     * code got a notification while it was not current, the set is cleared and the alert map
     * reloaded.
     */
    private void setCodeForTab(int pos) {
        if (pos == 0) {
            currentCode = defaultHkCode;
        } else if (pos == 1) {
            currentCode = defaultUsCode;
        } else {
            currentCode = defaultShCode;
        }
        if (alertedCodes != null && alertedCodes.contains(currentCode)) {
            alertedCodes.clear();
            AlertManager.requestAlertedCodeMap(uiHandler, 205);
        }
    }

    @Override
    public void _refresh(List<QuoteItem> list) {
        // Empty batches are dropped. Otherwise the same list goes to the current child and to the
        // index panel.
        if (list.size() == 0)
            return;
        if (childFM != null) {
            childFM._refresh(list);
        }
        if (quoteManager != null)
            quoteManager.handleSSData(list);
    }

    @Override
    public void _refreshUI(Message message) {
        switch (message.what) {
            // Both reply codes store the map globally. Only a QuoteFragment child is told, with
            // the same what value, so the child can tell a tab-switch reload (205) from a
            // notification reload (206).
            case 205:
                if (message.obj == null)
                    return;
                AlertManager.alertsByCode = (Map) message.obj;
                if (childFM instanceof QuoteFragment)
                    childFM.mHandler.sendEmptyMessage(205);
                break;
            case 206:
                if (message.obj == null)
                    return;
                AlertManager.alertsByCode = (Map) message.obj;
                if (childFM instanceof QuoteFragment)
                    childFM.mHandler.sendEmptyMessage(206);
                break;
        }
    }

    @Override
    public void changeMenu(int input) {
        super.changeMenu(input);
        // The index panel is updated before the bound check, so it sees any index, even one with
        // no page.
        quoteManager.update(input);
        if (input >= pages.size())
            return;
        currentTab = input;
        // Switching childFM here redirects all later _refresh pushes to the new page, and
        // onTabChanged lets that page react.
        childFM = (RefreshContentFragment) pages.get(input);
        if (childFM instanceof QuoteFragment) {
            ((QuoteFragment) childFM).onTabChanged();
        } else if (childFM instanceof QuoteTradeFragment) {
            ((QuoteTradeFragment) childFM).onTabChanged();
        }
        tabStrip.setCurrentItem(currentTab, false);
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Refreshes the index panel as well as the current child.
        refresh();
        if (childFM != null)
            childFM.forceRefresh();
    }

    public void handleNotification(String code) {
        // An empty code is ignored. A notification for the current code reloads alerts at once as
        // 206; any other code is remembered until its tab is chosen.
        if (!TextUtils.isEmpty(code)) {
            if (code.equals(currentCode)) {
                alertedCodes.clear();
                AlertManager.requestAlertedCodeMap(uiHandler, 206);
            } else {
                alertedCodes.add(code);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing intent or a missing "code" extra means no change.
        String code = data != null ? data.getStringExtra("code") : "";
        if (!StringUtil.isEmpty(code)) {
            // The flag is true only while onChange runs, which stops onChange from re-sending the
            // child's request.
            fromActivityResult = true;
            onChange(code);
            fromActivityResult = false;
        }
    }


    @Override
    public void onChange(String code) {
        int pos = 0;
        // Prefix rules: "SH" or "SZ" go to tab 2 and "US" to tab 1; anything else, including an
        // empty code, is treated as HK on tab 0. For example, "US.TSLA" sets defaultUsCode and
        // targets tab 1.
        if (code.startsWith("SH") || code.startsWith("SZ")) {
            pos = 2;
            defaultShCode = code;
        } else if (code.startsWith("US")) {
            pos = 1;
            defaultUsCode = code;
        } else {
            defaultHkCode = code;
        }

        // If the code's tab is already showing, the current code is set here and the child
        // re-requests, unless the change came from an activity result. Otherwise only the strip is
        // moved to that tab.
        if (pos == currentTab) {
            setCodeForTab(pos);
            if (!fromActivityResult) {
                if (childFM instanceof QuoteRefreshFragment) {
                    ((QuoteRefreshFragment) childFM).removeRequest();
                }
                childFM.performRequest(false);
            }
        } else {
            tabStrip.setCurrentItem(pos, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each child is created once per instance. "type" is true for the first quote page and
        // false for the second.
        if (firstQuoteFragment == null) {
            firstQuoteFragment = new QuoteFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("levelone", true);
            bundle.putBoolean("type", true);
            firstQuoteFragment.setArguments(bundle);
        }

        if (secondQuoteFragment == null) {
            secondQuoteFragment = new QuoteFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("levelone", true);
            bundle.putBoolean("type", false);
            secondQuoteFragment.setArguments(bundle);
        }

        if (tradeFragment == null) {
            tradeFragment = new QuoteTradeFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("levelone", true);
            tradeFragment.setArguments(bundle);
        }

        // A pending jump index is reset to -1, so it applies only once. A game server has only the
        // first page, so it stays on 0 even then.
        if (CommonUtils.jumpIndexD != -1) {
            currentTab = CommonUtils.jumpIndexD;
            CommonUtils.jumpIndexD = -1;
        }
        if (LoginUtil.isGameServer()) currentTab = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_quote_main_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The index panel, tab strip and pager must exist before initViewPager, which uses all
        // three. The pager sits in a ViewStub that is inflated here.
        quoteManager = new IndexPanel(view.getContext(), view);
        tabStrip = view.findViewById(R.id.id_tab);
        ViewStub stub = view.findViewById(R.id.stub);
        stub.setLayoutResource(R.layout.com_talrotia_viewpager_layout);
        View innerView = stub.inflate();
        viewPager = innerView.findViewById(R.id.viewpage);

        initViewPager(view.getContext());
    }

    /**
     * Uses the same prefix rules as onChange but only records the code and tab, without any
     * request. Before the view exists tabStrip is null and only currentTab changes, and
     * initViewPager picks that up later.
     */
    public void preChangeCode(String code) {
        int pos = 0;
        if (code.startsWith("SH") || code.startsWith("SZ")) {
            pos = 2;
            defaultShCode = code;
            currentCode = code;
        } else if (code.startsWith("US")) {
            pos = 1;
            defaultUsCode = code;
            currentCode = code;
        } else {
            pos = 0;
            defaultHkCode = code;
            currentCode = code;
        }

        if (pos != currentTab) {
            currentTab = pos;
            if (tabStrip != null)
                tabStrip.setCurrentItem(pos, false);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (quoteManager != null)
            quoteManager.sendRequest();
    }

    @Override
    protected void removeBaseRequest() {
        super.removeBaseRequest();
        if (quoteManager != null)
            quoteManager.stop();
    }

    @Override
    protected void sendBaseRequest() {
        super.sendBaseRequest();
        if (quoteManager != null) {
            // On the first request the flag is true only when currentTab is 0, so tab 2 gives
            // false; every later request passes true.
            quoteManager.update(currentTab, firstRequest ? !(currentTab != 0) : true);
            firstRequest = false;
        }
        // Alerts are reloaded with each base request only when the user is logged in and HK quotes
        // use the SS type.
        if (AppFacade.isLoginOn() && ConfigurationUtils.isHkQuoteTypeSs()) {
            alertedCodes.clear();
            AlertManager.requestAlertedCodeMap(uiHandler, 205);
        }
    }

    @Override
    public void setCurrentMainFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (childFM != null)
            childFM.setUserVisibleHint(isVisibleToUser);
    }

    //popup search code
    @Override
    public void showPopupBar(boolean enable) {
        // CommonUtils.flagR mirrors whether the popup is enabled, and disabling stops here without
        // launching a search.
        if (enable) {
            CommonUtils.flagR = true;
        } else {
            CommonUtils.flagR = false;
            return;
        }
        // The search type follows the market of the current code: 2 for SH/SZ, 1 for US, and 0
        // otherwise.
        int type = 0;
        if (defaultShCode.equals(currentCode)) {
            type = 2;
        } else if (defaultUsCode.equals(currentCode)) {
            type = 1;
        }
        new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity()).isFromQuoteOrRefresh(true).setType(type).build(this);
    }
}
