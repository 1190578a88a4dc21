/*
 * Builds the same four-tab trading screen as a ViewPager with a tab strip, adding a back button
 * that finishes the host activity and a search button that starts code search through
 * CodeSearchLauncher. The current page is kept in the instance field currentIndex, which starts at
 * 0. It carries across a theme-driven recreation only through the static savedState Bundle:
 * configChangeByThemeSavaData writes it, and the next initTabs reads it and clears it. childFM
 * follows currentIndex, and refresh, loading and quote updates are forwarded to it. A short window
 * after setup redirects one stray page-change event to the intended page.
 */
package app.sort;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import quote.QuoteItem;

import tradehistory.TradeHistoryFragment;

import ui.orderstatus.OrderStatusFragment;

import trade.ticket.PlaceOrderFragment;

import portfolio.PortfolioFragment;

import app.core.AppFacade;

public class TradeRestorableFragment extends BaseFragment {

    private LinearLayout mainContent;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;

    private ArrayList<Fragment> fragments = new ArrayList<>();


    private MyFragmentPageAdapter pagerAdapter;

    private PortfolioFragment portfolioFragment;
    public PlaceOrderFragment placeOrderFragment;
    public OrderStatusFragment todayOrderFragment;
    private TradeHistoryFragment historyFragment;
    private String[] pageTitles;
    /**
     * Starts at 0 (place order) unless a pending, restored or saved index overrides it in
     * initTabs.
     */
    private int currentIndex=0;
    /**
     * Static, so it outlives the fragment instance; it holds a "POSITION" only between
     * configChangeByThemeSavaData and the next initTabs.
     */
    private static Bundle savedState = null;

    private long lastSwitchTime;
    private boolean pendingPageReset = true;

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
        refresh.setOnClickListener(null);
        AuxiliaryUtil.setArgumentsNull(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainContent = view.findViewById(R.id.main_content);
        refresh = view.findViewById(R.id.refresh);
        search = view.findViewById(R.id.search);
        ImageView backView = view.findViewById(R.id.back);
        // The back button is hidden in the layout by default and shown only on this screen.
        backView.setVisibility(View.VISIBLE);

        refresh.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);

        if (!ConfigurationUtils.isHkQuoteTypeSs()) {
            refresh.setVisibility(View.VISIBLE);
        }
        initTabs();
    }

    /**
     * A single listener serves the refresh, search and back buttons, branching on the view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == R.id.refresh) {
                refresh();
            } else if (id == R.id.search) {
                // The builder takes the host activity, and this fragment is passed to build.
                new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity()).build(TradeRestorableFragment.this);
            } else if (id == R.id.back) {
                Activity activity = getActivity();
                // getActivity is null when the fragment is detached, so finish is called only
                // while it is attached.
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    };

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
        // The place order child is created through newInstance with 2001; the other three children
        // use plain constructors.
        placeOrderFragment = PlaceOrderFragment.newInstance(2001);
        todayOrderFragment = new OrderStatusFragment();
        historyFragment = new TradeHistoryFragment();


        fragments.add(placeOrderFragment);
        fragments.add(portfolioFragment);
        fragments.add(todayOrderFragment);
        fragments.add(historyFragment);

        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);

        // With four pages, an offscreen limit of 3 keeps every child alive across tab switches.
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
                        if (pendingPageReset && System.currentTimeMillis() - lastSwitchTime < 50) {
                            // Example: currentIndex is 2 and the pager reports 0 within 50 ms of
                            // setup, so position becomes 2 and pendingPageReset turns false.
                            if (position != currentIndex){
                                pendingPageReset = false;
                                position = currentIndex;
                            }
                        }
                        // A pending jump from AppFacade overrides the selected page.
                        if (AppFacade.getmJumpPosition() != -1) {
                            changeMenu(AppFacade.getmJumpPosition());
                            return;
                        }
                        // select the tab for the new position
                        tabStrip.setCurrentItem(position);
                        changeMenu(position);
                    }
                });

        // Sources of the start index are applied in order (pending index, then restore flag, then
        // saved state), and the last one present wins. Example: pending 2 with a saved POSITION of
        // 3 gives 3.
        if (CommonUtils.pendingChildIndex != -1) {
            currentIndex = CommonUtils.pendingChildIndex;
            CommonUtils.pendingChildIndex = -1;
        }
        tabStrip.setTitles(viewPager, pageTitles);
        if (CommonUtils.restoreChildIndex) {
            currentIndex = currentChildIndex;
        }
        if (savedState != null) {
            currentIndex = savedState.getInt("POSITION");
            // Cleared so the saved position applies to one recreation only.
            savedState = null;
        }
        // childFM is set before the tab is selected, so forwarded calls reach the starting page
        // right away.
        childFM = (RefreshContentFragment) fragments.get(currentIndex);
        tabStrip.setCurrentItem(currentIndex);
        // The redirect window is armed last, covering page events that the pager delivers after
        // setup.
        pendingPageReset = true;
        lastSwitchTime = System.currentTimeMillis();
    }

    @Override
    public void changeMenu(int newPos) {
        super.changeMenu(newPos);
        changeFragment(newPos);
    }

    public void changeFragment(int newPos) {
        // Indices of 4 or more are ignored, leaving the page and childFM as they were.
        if (newPos >= fragments.size()) {
            return;
        }
        currentIndex = newPos;

        if (AppFacade.isJumpFromMenu()) {
            AppFacade.setJumpFromMenu(false);
        }
        childFM = (RefreshContentFragment) fragments.get(currentIndex);
        // A different item fires onPageSelected, which returns here through changeMenu with the
        // same index.
        viewPager.setCurrentItem(currentIndex);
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
        super.forceRefresh();
        // The base class refreshes before the current child does.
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
    public void _refreshUI(Message info) {
        // Quote UI messages go straight to the current child.
        childFM._refreshUI(info);
    }

    @Override
    public void _refresh(List<QuoteItem> dataList) {
        // Empty quote lists are dropped, and others are forwarded only when a child is current.
        if (dataList.size() != 0) {
            if (childFM != null) {
                childFM._refresh(dataList);
            }
        }
    }

    @Override
    public void configChangeByThemeSavaData() {
        // The "POSITION" key must match the one read in initTabs, which restores this index after
        // the theme change rebuilds the view.
        savedState = new Bundle();
        savedState.putInt("POSITION", currentIndex);
    }
}
