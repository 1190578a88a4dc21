/*
 * Hosts the order-ticket screen as a tab strip over a ViewPager of child order fragments (HK, US,
 * A-share, global and IPO at indexes 0 to 4), or only the HK page on a game server. onCreate picks
 * the start tab and source from the arguments or from a static bundle saved before a theme change.
 * onCreateView loads the tab colours and calls initViews, which builds the pages and selects the
 * start tab. changeTAB keeps the strip styling, the static currentTab, currentFragment and the
 * pager in step. Refresh, quote and visibility calls are forwarded to currentFragment.
 */
package app.trade.order;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginResultHandler;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import app.core.AppFacade;

import quote.QuoteItem;

import app.watchlist3.WatchlistManager;

import logging.Logger;

public class TradeTabFragment extends RefreshContentFragment {
    /**
     * Static, so the last selected tab outlives this instance and becomes the next instance's
     * start tab unless arguments or savedBundle set it.
     */
    public static int currentTab;
    /**
     * Written by configChangeByThemeSavaData and read once by the next onCreate, which then clears
     * it; onActivityResult keeps it current while it is pending.
     */
    private static Bundle savedBundle;
    Bundle savedArguments;
    View rootView;
    public RefreshContentFragment currentFragment;
    private ViewPager viewPager;
    private MyFragmentPageAdapter pagerAdapter;
    private int selectedTextColor, unselectedTextColor;
    private int gameTextColor;
    private Drawable selectedBackground, unselectedBackground;
    /**
     * Always five entries, one per tab, even when the game server leaves fragments with only the
     * HK page; indexes match the fragments list.
     */
    private LinearLayout[] tabLayouts;
    private TransTextView[] tabTexts;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private int sourceType = 0;
    public PlaceOrderFragment hkFragment;
    public USOrderTicket usFragment;
    public OrderTicketFragment2 ashareFragment;
    public OrderTicketFragment globalFragment;
    public PreIpoOrderFragment ipoFragment;

    /**
     * Takes its arguments from the static StockViewHelper.tradeBundle and nulls that field, so a
     * hand-off bundle is used by one instance only.
     */
    public static TradeTabFragment newInstance(int tab) {
        TradeTabFragment fragment = new TradeTabFragment();
        fragment.setArguments(StockViewHelper.tradeBundle);
        StockViewHelper.tradeBundle = null;
        return fragment;
    }

    @Override
    public void _refreshUI(final Message msg) {

    }

    @Override
    public void _refresh(List<QuoteItem> list) {
        // An empty quote list is dropped rather than forwarded to the child.
        if (list.size() == 0) {
            return;
        }

        if (this.currentFragment != null) {
            this.currentFragment._refresh(list);
        }

    }
    /**
     * Picks the tab from the code's form, then passes the code to that child: "US.AAPL" goes to
     * tab 1, "SH.600000" or a bare six-character "600000" goes to tab 2, and anything else, such
     * as "00700", goes to tab 0. currentTab is read after changeTAB, so the cast follows the page
     * that was just selected. Only tabs 0 to 2 receive the code.
     */
    public void changeCode(String code) {
        if (!StringUtil.isEmpty(code)) {
            if (code.startsWith("US.")) {
                changeTAB(1);
            } else if (code.startsWith("SH.") || code.startsWith("SZ.") || code.length() == 6) {
                changeTAB(2);
            } else {
                changeTAB(0);
            }
            if (currentTab == 0) {
                ((PlaceOrderFragment) currentFragment).changeCode("" + code);
            } else if (currentTab == 1) {
                ((USOrderTicket) currentFragment).changeCode("" + code);
            } else if (currentTab == 2) {
                ((OrderTicketFragment2) currentFragment).changeCode("" + code);
            }
        }
    }
    /**
     * Styles every strip entry first, then switches page only if the index has a fragment. On a
     * game server the index is forced to 0 and unselected tabs use the fixed game colour. An
     * out-of-range index leaves currentTab, currentFragment and the page unchanged.
     */
    public void changeTAB(int tab) {
        if (LoginResultHandler.isGameServer()) tab = 0;

        for (int i = 0; i < tabLayouts.length; i++) {
            if (tab == i) {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], selectedBackground);
                tabTexts[i].setTextColor(selectedTextColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], unselectedBackground);
                tabTexts[i].setTextColor(LoginResultHandler.isGameServer()?gameTextColor:unselectedTextColor);
            }
        }
        if (tab >= fragments.size())
            return;//越界

        currentTab = tab;
        // Clears the app-wide jump-from-menu flag whenever a tab actually becomes current.
        if(AppFacade.isJumpFromMenu()){
            AppFacade.setJumpFromMenu(false);
        }
        currentFragment = (RefreshContentFragment) fragments.get(currentTab);
        viewPager.setCurrentItem(tab);
    }

    @Override
    public void configChangeByThemeSavaData() {
        // Stores the source and tab in the static savedBundle, so the instance rebuilt after a
        // theme change reopens on the same tab.
        savedBundle = new Bundle();
        savedBundle.putInt("SRC", sourceType);
        savedBundle.putInt("NEED_JUMPTO", currentTab);
    }

    /**
     * Builds the tab strip and child pages, so it must run after rootView is inflated. Fragment
     * order in the list is the tab index order, so tab 4 is the IPO ticket. After the start tab is
     * selected, only the child on that tab gets this fragment's arguments, and the parent's
     * refresh control is shown or hidden per tab: for example, tab 3 hides it and tab 2 shows it,
     * while tabs 0 and 1 hide it when their quote-type check returns true. The parent must be a
     * BaseLibFragment, or the casts throw.
     */
    void initViews() {
        tabLayouts = new LinearLayout[]{(LinearLayout) rootView.findViewById(R.id.hk_ll), (LinearLayout) rootView.findViewById(R.id.us_ll),(LinearLayout) rootView.findViewById(R.id.ashare_ll),(LinearLayout) rootView.findViewById(R.id.global_ll)
        ,(LinearLayout) rootView.findViewById(R.id.ipo_ll)};

        tabTexts = new TransTextView[]{(TransTextView) rootView.findViewById(R.id.hk_tv), (TransTextView) rootView.findViewById(R.id.us_tv), (TransTextView) rootView.findViewById(R.id.ashare_tv),
        (TransTextView) rootView.findViewById(R.id.global_tv),(TransTextView) rootView.findViewById(R.id.ipo_tv)};

        for (int i = 0; i < tabLayouts.length; i++) {
            // Copied into a final local so each listener keeps its own index.
            final int tab = i;
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTAB(tab);
                }
            });
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpage);
        // Rebuilt on each view creation, so child instances from an earlier view are no longer in
        // the list.
        fragments = new ArrayList<>();

        hkFragment = new PlaceOrderFragment();
        hkFragment.setBundleFromSrc(sourceType);
        fragments.add(hkFragment);

            // The game server gets only the HK page; the US, A-share, global and IPO tickets are
            // not created on this path.
            if (!LoginResultHandler.isGameServer()) {
                usFragment = new USOrderTicket();
                usFragment.setBundleFromSrc(sourceType);
                fragments.add(usFragment);

                ashareFragment = new OrderTicketFragment2();
                ashareFragment.setBundleFromSrc(sourceType);
                fragments.add(ashareFragment);


                globalFragment = new OrderTicketFragment();
                globalFragment.setBundleFromSrc(sourceType);
                fragments.add(globalFragment);
                if (StockViewHelper.tradeBundle != null) {
                    Logger.i("MainUtil.tradeBundle 2 = %s", StockViewHelper.tradeBundle.getInt("SRC"));
                }
                // The IPO ticket receives this fragment's arguments only when the screen opens
                // directly on tab 4.
                ipoFragment = PreIpoOrderFragment.newInstance(true, 0, currentTab == 4 ? savedArguments : null);
                ipoFragment.setFromSrc(sourceType);
                fragments.add(ipoFragment);

            }
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), this.fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the current page plus four on each side alive, which covers all five pages, so
        // switching tabs keeps the tickets in memory.
        viewPager.setOffscreenPageLimit(4);//缓存页数量
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int i) {
                changeTAB(i);
            }
        });
        // Syncs the strip, the pager and currentFragment to the tab chosen in onCreate before that
        // child is given its arguments.
        changeTAB(currentTab);
        if (currentTab == 0) {
            hkFragment.setArguments(savedArguments);
            ((BaseLibFragment) getParentFragment()).refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
        }
        if (currentTab == 1) {
            usFragment.setArguments(savedArguments);
            ((BaseLibFragment) getParentFragment()).refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs() ? View.GONE : View.VISIBLE);
        }
        if (currentTab == 2) {
            ashareFragment.setArguments(savedArguments);
            ((BaseLibFragment) getParentFragment()).refresh.setVisibility(View.VISIBLE);
        }
        if (currentTab == 4) {
            ((BaseLibFragment) getParentFragment()).refresh.setVisibility(View.VISIBLE);
        }
        if (currentTab == 3) {
            globalFragment.setArguments(savedArguments);
            ((BaseLibFragment) getParentFragment()).refresh.setVisibility(View.GONE);
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        if (currentFragment != null) {
            // Besides the base refresh, makes the visible child re-request its data, passing
            // false.
            currentFragment.performRequest(false);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the matching request and result codes. A picked code is added to the
        // watchlist history and routed to its tab through changeCode, then copied into a pending
        // savedBundle so that a following theme rebuild opens that tab.
        if (requestCode == 123 && resultCode == 10000) {
            String code = data.getStringExtra("code");
            if (!StringUtil.isEmpty(code)) {
                WatchlistManager.addHistory(code);
                changeCode(code);//刷新
                if (savedBundle != null) {
                    savedBundle.putInt("SRC", sourceType);
                    savedBundle.putInt("NEED_JUMPTO", currentTab);
                }
            }
        }

    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedArguments = getArguments();
        // Without arguments, sourceType stays 0 and currentTab keeps its static value from the
        // last instance.
        if (savedArguments != null) {
            sourceType = savedArguments.getInt("SRC");
            currentTab = savedArguments.getInt("NEED_JUMPTO");
        }
        // A bundle saved before a theme change overrides the arguments, and it is cleared so it
        // applies to one recreation only.
        if (null != savedBundle) {
            sourceType = savedBundle.getInt("SRC");
            currentTab = savedBundle.getInt("NEED_JUMPTO");
            savedBundle = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_place_order, container, false);
        selectedTextColor = AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.white);
        gameTextColor = Color.rgb(38,50,56);
        selectedBackground = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);

        // The unselected text colour and background come from the current theme; the colour falls
        // back to white when the attribute is missing.
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_trade_unselected_text,
                R.attr.com_talrotia_trade_unselected_bg});

        unselectedTextColor = a.getColor(0, android.graphics.Color.WHITE);//未选中字体颜色
        unselectedBackground = a.getDrawable(1);//未选中背景图片

        // Releases the TypedArray; the values already read from it are kept.
        a.recycle();
        // Forced to 0 before initViews because the game server builds only the HK page.
        if (LoginResultHandler.isGameServer()) currentTab = 0;
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除交易参数中的来源
        if (StockViewHelper.tradeBundle != null) {
            StockViewHelper.tradeBundle.remove("SRC");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void refreshChild() {
        if (this.currentFragment != null) {
            // Asks the current child to re-request, passing true only when
            // SettingLibHelper.updateType is 1.
            currentFragment.performRequest(SettingLibHelper.updateType == 1);
        }
    }

    @Override
    public void setRefreshSelectedFragment() {
    }

    @Override
    public void sendRequest(boolean isSortRes) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Forwards visibility to the current child only; the other pages keep their last hint.
        super.setUserVisibleHint(isVisibleToUser);
        if (this.currentFragment != null) {
            this.currentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
