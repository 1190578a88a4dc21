/*
 * Builds the trading screen as a ViewPager of four child fragments (place order, portfolio,
 * today's orders, history) driven by a TabPagerStrip. childFM always points at the child for
 * currentPage, and refresh, loading and quote updates are forwarded to it. currentPage is static,
 * so the last page chosen carries over to the next instance. initTabs picks the starting page from
 * a pending index or the restore flag in CommonUtils, and then arms a short window in which a
 * stray page-change event is redirected to that page. A notice bar shows the current account
 * status banner and opens a dialog when tapped.
 */
package app.sort;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.account.AccountStatusObject;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import quote.QuoteItem;

import app.notice.AccountStatusDialogs;

import tradehistory.TradeHistoryFragment;

import ui.orderstatus.OrderStatusFragment;

import trade.ticket.PlaceOrderFragment;

import portfolio.PortfolioFragment;

import app.core.AppFacade;

public class TradeMainFragment extends BaseFragment implements View.OnClickListener {
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;

    /**
     * The add order in initTabs fixes the page indices: 0 place order, 1 portfolio, 2 today's
     * orders, 3 history, matching pageTitles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();


    private MyFragmentPageAdapter pagerAdapter;

    private PortfolioFragment portfolioFragment;
    public PlaceOrderFragment placeOrderFragment;
    public OrderStatusFragment todayOrderFragment;
    private TradeHistoryFragment historyFragment;
    private String[] pageTitles;
    /**
     * Static, so the value outlives this fragment instance. The default of 1 opens the portfolio
     * page.
     */
    public static int currentPage = 1;

    private View noticeBar;
    private TextView noticeText;
    /**
     * Set at the end of initTabs; onPageSelected treats events within 50 ms of this time as
     * possible setup noise.
     */
    private long lastSwitchTime;
    /**
     * Allows at most one redirect per initTabs; it is cleared once a redirect happens and re-armed
     * at the end of initTabs.
     */
    private boolean skipPageRedirect = true;
    private boolean openToTodayOrder = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_trade_main, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // refresh and search are inherited view fields assigned in onViewCreated.
        refresh.setOnClickListener(null);
        AuxiliaryUtil.setArgumentsNull(TradeMainFragment.this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh = view.findViewById(R.id.refresh);
        search = view.findViewById(R.id.search);
        noticeBar = view.findViewById(R.id.notice_bar_ll);
        noticeText = view.findViewById(R.id.notice_tv);

        refresh.setOnClickListener(this);
        search.setOnClickListener(this);

        // The refresh button is only made visible here; when isHkQuoteTypeSs is true it keeps
        // whatever visibility the layout gives it.
        if (!ConfigurationUtils.isHkQuoteTypeSs()) {
            refresh.setVisibility(View.VISIBLE);
        }
        initTabs();
        // Runs after noticeBar and noticeText are found, because setNoticeBar returns early while
        // either one is null.
        setNoticeBar();
    }

    private void initTabs() {
        tabStrip = view.findViewById(R.id.id_tab);
        viewPager = view.findViewById(R.id.viewpage);

        fragments = new ArrayList<>();
        pageTitles = new String[4];
        pageTitles[0] = AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order);
        pageTitles[1] = AuxiliaryUtil.getString(R.string.com_talrotia_trade_portfolio);
        pageTitles[2] = AuxiliaryUtil.getString(R.string.com_talrotia_trade_today_order);
        pageTitles[3] = AuxiliaryUtil.getString(R.string.com_talrotia_trade_history_record);

        portfolioFragment = new PortfolioFragment();
        placeOrderFragment = new PlaceOrderFragment();
        todayOrderFragment = new OrderStatusFragment();
        historyFragment = new TradeHistoryFragment();

        fragments.add(placeOrderFragment);
        fragments.add(portfolioFragment);
        fragments.add(todayOrderFragment);
        fragments.add(historyFragment);

        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);

        // With four pages, an offscreen limit of 3 keeps every child fragment alive, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    public void onPageScrollStateChanged(int position) {
                    }

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    public void onPageSelected(int position) {
                        // A page change fired right after setup is redirected once to the intended page
                        if (skipPageRedirect && System.currentTimeMillis() - lastSwitchTime < 50) {
                            // Example: currentPage is 3 and the pager reports 0 within 40 ms of
                            // setup, so position becomes 3 and later events pass through
                            // unchanged.
                            if (position != currentPage) {
                                skipPageRedirect = false;
                                position = currentPage;
                            }
                        }
                        // A pending jump from AppFacade wins over the selected page, and the tab
                        // strip is not updated here.
                        if (AppFacade.getmJumpPosition() != -1) {
                            changeMenu(AppFacade.getmJumpPosition());
                            return;
                        }
                        // select the tab for the new position
                        tabStrip.setCurrentItem(position);
                        changeMenu(position);
                    }
                });

        // The pending index is used only once: it is read and then reset to -1.
        if (CommonUtils.pendingChildIndex != -1) {
            currentPage = CommonUtils.pendingChildIndex;
            CommonUtils.pendingChildIndex = -1;
        }
        tabStrip.setTitles(viewPager, pageTitles);
        // When the restore flag is set, the inherited currentChildIndex overrides any pending
        // index taken above.
        if (CommonUtils.restoreChildIndex) {
            currentPage = currentChildIndex;
        }
        // childFM is set before the tab is selected, so forwarded calls reach the starting page
        // even if no page-change event follows.
        childFM = (RefreshContentFragment) fragments.get(currentPage);
        // When openToTodayOrder is set, the strip opens on index 2 (today's orders); otherwise it
        // opens on currentPage.
        if (openToTodayOrder) {
            tabStrip.setCurrentItem(2);
        }else {
            tabStrip.setCurrentItem(currentPage);
        }
        // The redirect window is armed after the tab selection, so it covers events that the pager
        // delivers after setup.
        skipPageRedirect = true;
        lastSwitchTime = System.currentTimeMillis();
    }

    @Override
    public void changeMenu(int newPos) {
        // The base class handles its own menu state first; changeFragment then moves the pager and
        // childFM.
        super.changeMenu(newPos);
        changeFragment(newPos);
    }


    public void changeFragment(int newPos) {
        // Indices of 4 or more are ignored, leaving currentPage, childFM and the pager unchanged.
        if (newPos >= fragments.size()) {
            return;
        }

        currentPage = newPos;

        // The jump-from-menu flag is cleared on the first page change after it was set.
        if (AppFacade.isJumpFromMenu()) {
            AppFacade.setJumpFromMenu(false);
        }
        childFM = (RefreshContentFragment) fragments.get(currentPage);
        // Moving the pager to a different item fires onPageSelected, which comes back through
        // changeMenu with the same index.
        viewPager.setCurrentItem(currentPage);
    }


    @Override
    public void refresh() {
        if (childFM != null) {
            if (childFM instanceof PlaceOrderFragment) {
                ((PlaceOrderFragment) childFM).refreshChild();
            }else {
                childFM.performRequest(SettingLibHelper.updateType == 1);
            }
        }
    }

    @Override
    public void refreshBaseAndScrollTop() {
        super.refreshBaseAndScrollTop();
    }

    @Override
    public void forceRefresh() {
        // The base class is refreshed first, then the visible child.
        super.forceRefresh();
        if (childFM != null) {
            childFM.forceRefresh();
        }
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String code = "";
        if (data != null) {
            code = data.getStringExtra("code");
        }
        if (!StringUtil.isEmpty(code)) {
            onChange(code);
        }
    }

    @Override
    public void _refreshUI(Message info) {
        // Quote UI messages go straight to the current child.
        childFM._refreshUI(info);
    }

    @Override
    public void _refresh(List<QuoteItem> dataList) {
        // Empty quote lists are dropped, and non-empty ones are forwarded only when a child is
        // current.
        if (dataList.size() != 0) {
            if (childFM != null) {
                childFM._refresh(dataList);
            }
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.refresh) {
            refresh();

        } else if (id == R.id.search) {
            // The search button opens the inherited popup bar instead of starting another screen.
            showPopupBar(true);
        }
    }

    public void setNoticeBar() {
        if (noticeBar == null || noticeText == null) {
            return;
        }
        AccountStatusObject accountStatusObj = AccountStatusDialogs.getCurrentAccountStatusObject();
        // The banner shows only when a status object exists, its banner message is non-empty and
        // the fragment is still added. The click handler builds the dialog from the same status
        // object captured here.
        if (accountStatusObj != null && !TextUtils.isEmpty(accountStatusObj.getBannerMsg()) && isAdded()) {
            noticeBar.setOnClickListener(v -> {
                Context context = getContext();
                if (context != null) {
                    AccountStatusDialogs.createNoticeBarDialog(context, accountStatusObj).show();
                }
            });
            noticeBar.setVisibility(View.VISIBLE);
            noticeText.setText(accountStatusObj.getBannerMsg());
        } else {
            // The listener is removed along with hiding the bar, so a hidden bar cannot open a
            // dialog for an old status.
            noticeBar.setVisibility(View.GONE);
            noticeBar.setOnClickListener(null);
        }
    }
}
