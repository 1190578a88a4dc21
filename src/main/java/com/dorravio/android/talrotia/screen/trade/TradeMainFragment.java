/*
 * Hosts four trading pages in a ViewPager with a tab strip and forwards refresh, loading and quote
 * updates to the current page, held in childFM. onViewCreated finds the toolbar buttons and notice
 * bar, then initPager builds the pages and picks the starting tab from the static currentTabIndex,
 * a one-shot jump index or the kept child index. Page selections go through changeMenu to
 * changeFragment, which updates currentTabIndex and childFM and moves the pager. The notice bar
 * shows the account status banner and opens a dialog when tapped.
 */
package com.dorravio.android.talrotia.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import app.account.AccountStatusManager;
import app.core.AppFacade;
import app.portfolio3.PortfolioFragment;
import app.trade.order.TradeTabFragment;
import app.trade.orderstatus.OrderStatusFragment;
import quote.QuoteItem;
import tradehistory.TradeHistoryFragment;

import java.util.ArrayList;
import java.util.List;

public class TradeMainFragment extends BaseFragment implements View.OnClickListener {
    public TradeTabFragment placeOrderFragment;
    public OrderStatusFragment todayOrderFragment;
    private TradeHistoryFragment historyFragment;
    private PortfolioFragment portfolioFragment;
    /**
     * Static, so the chosen tab outlives this fragment and is reused the next time initPager runs;
     * 1 is the portfolio page in the fragments order.
     */
    public static int currentTabIndex = 1;
    private ViewPager viewPager;
    private TabPagerStrip tabStrip;
    private MyFragmentPageAdapter pagerAdapter;
    private String[] tabTitles;
    private View noticeBarLayout;
    private TextView noticeText;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Together with lastPageChangeTime, this arms a one-time redirect in onPageSelected for
     * selections within 50 ms of initPager finishing.
     */
    private boolean firstSelection = true;
    private long lastPageChangeTime;
    private boolean showTodayOrders = false;


    private void initPager() {
        tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpage);
        fragments = new ArrayList<>();

        tabTitles = new String[]{
                AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order),
                AuxiliaryUtil.getString(R.string.com_talrotia_trade_portfolio),
                AuxiliaryUtil.getString(R.string.com_talrotia_trade_today_order),
                AuxiliaryUtil.getString(R.string.com_talrotia_trade_history_record)
        };

        portfolioFragment = new PortfolioFragment();
        placeOrderFragment = new TradeTabFragment();
        todayOrderFragment = new OrderStatusFragment();
        historyFragment = new TradeHistoryFragment();

        // This order fixes the page indexes used everywhere else: 0 place order, 1 portfolio, 2
        // today's orders, 3 history, matching tabTitles.
        fragments.add(placeOrderFragment);
        fragments.add(portfolioFragment);
        fragments.add(todayOrderFragment);
        fragments.add(historyFragment);

        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);

        // A limit of 3 with four pages keeps all pages alive, so switching tabs does not destroy a
        // child.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // a selection right after setup that differs from the intended tab is redirected to it once
                if(firstSelection && System.currentTimeMillis() - lastPageChangeTime < 50 && arg0 != currentTabIndex){
                    firstSelection = false;
                    // firstSelection is cleared so the redirect happens at most once per initPager
                    // call.
                    arg0 = currentTabIndex;
                }

                // A pending jump position from AppFacade takes over and the tab strip is not moved
                // here; this method reads the value but does not reset it.
                if (AppFacade.getmJumpPosition() != -1) {
                    changeMenu(AppFacade.getmJumpPosition());
                    return;
                }
                tabStrip.setCurrentItem(arg0);

                changeMenu(arg0);
            }
        });

        // The one-shot jump index is consumed and reset to -1 so that it applies to this setup
        // alone.
        if (CommonUtils.jumpTabIndex != -1) {
            currentTabIndex = CommonUtils.jumpTabIndex;
            CommonUtils.jumpTabIndex = -1;
        }
        tabStrip.setTitles(viewPager, tabTitles);

        if (CommonUtils.keepChildIndex) {
            currentTabIndex = currentChildIndex;
        }
        // Each page must extend RefreshContentFragment, or this cast throws ClassCastException.
        childFM = (RefreshContentFragment) fragments.get(currentTabIndex);

        if(showTodayOrders){
            tabStrip.setCurrentItem(2);
        }else {
            tabStrip.setCurrentItem(currentTabIndex);
        }
        // Armed after the tab strip has been positioned; a page selection arriving within the next
        // 50 ms is redirected to currentTabIndex.
        firstSelection = true;
        lastPageChangeTime = System.currentTimeMillis();
    }

    @Override
    public void _refresh(List<QuoteItem> requestMap) {
        // An empty quote list is dropped rather than forwarded.
        if (requestMap.size() == 0)
            return;
        if (childFM != null) {
            childFM._refresh(requestMap);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        childFM._refreshUI(msg);
    }

    public void changeFragment(int position) {
        // Positions past the last page are ignored; with four pages, 4 or more returns without
        // changes.
        if (position >= fragments.size()) {
            return;
        }
        currentTabIndex = position;
        if (AppFacade.isJumpFromMenu()) {
            AppFacade.setJumpFromMenu(false);
        }
        childFM = (RefreshContentFragment) fragments.get(currentTabIndex);
        // ViewPager fires onPageSelected only when the item actually changes, so the resulting
        // changeMenu call lands on the same position and does not loop.
        viewPager.setCurrentItem(currentTabIndex);
    }

    @Override
    public void changeMenu(int position) {
        super.changeMenu(position);
        changeFragment(position);
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        if (childFM != null) {
            childFM.forceRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String code = "";
        if (data != null) {
            // The returned intent's code extra, when present and non-empty, is handed to onChange.
            code = data.getStringExtra("code");
        }
        if (!StringUtil.isEmpty(code))
            onChange(code);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.refresh) {
            refresh();

        } else if (i == R.id.search) {
            showPopupBar(true);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_trade_main, container,
                false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The refresh button's click listener is cleared when the view is torn down, so the button
        // no longer points back at this fragment.
        refresh.setOnClickListener(null);
        AuxiliaryUtil.setArgumentsNull(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        search = (ImageView) view.findViewById(R.id.search);
        noticeBarLayout = view.findViewById(R.id.notice_bar_ll);
        noticeText = view.findViewById(R.id.notice_tv);
        refresh.setOnClickListener(this);
        search.setOnClickListener(this);
        // The refresh button is made visible unless the HK quote type is SS; otherwise it keeps
        // the visibility from the layout.
        if (!ConfigurationUtils.isHkQuoteTypeSs()) {
            refresh.setVisibility(View.VISIBLE);
        }
        // initPager must run before anything that uses childFM, viewPager or tabStrip, since they
        // are only assigned there.
        initPager();
        setNoticeBar();
    }

    @Override
    public void refresh() {
        if (childFM != null) {
            // The place order page refreshes through refreshChild; other pages re-request data,
            // with the flag true only when SettingLibHelper.updateType is 1.
            if (childFM instanceof TradeTabFragment) {
                ((TradeTabFragment) childFM).refreshChild();
            } else {
                childFM.performRequest(SettingLibHelper.updateType == 1);
            }
        }
    }

    @Override
    public void refreshBaseAndScrollTop() {
        super.refreshBaseAndScrollTop();
    }

    public void setNoticeBar(){
        if(noticeBarLayout != null && noticeText != null){
            AccountStatusObject accountStatusObject = AccountStatusManager.getCurrentAccountStatusObject();
            // The bar is hidden and its click cleared when there is no account status, when the
            // banner text is empty, or when the fragment is not added.
            if(accountStatusObject == null || TextUtils.isEmpty(accountStatusObject.getBannerMsg()) || !isAdded()){
                noticeBarLayout.setVisibility(View.GONE);
                noticeBarLayout.setOnClickListener(null);
            } else {
                noticeBarLayout.setOnClickListener(v -> {
                    // Context is read at tap time and checked, because the fragment may have been
                    // detached since the bar was set up.
                    Context context = getContext();
                    if (context != null) {
                        AccountStatusManager.createNoticeBarDialog(context, accountStatusObject).show();
                    }
                });
                noticeBarLayout.setVisibility(View.VISIBLE);
                noticeText.setText(accountStatusObject.getBannerMsg());
            }
        }
    }
}
