/*
 * Hosts the trade screen's market tabs: five tab views above a ViewPager whose pages are the HK,
 * US, A-share, global and pre-IPO order tickets. onCreate reads the source and starting tab from
 * the arguments or from a static saved bundle. onCreateView resolves the colours and builds the
 * pages through initViews. changeTAB keeps the tab styling, the static selectedTab,
 * currentFragment and the pager page in step. Refreshes, visibility changes and stock-code changes
 * go only to currentFragment. When LoginUtil.isGameServer() is true, only the HK page is built and
 * every tab request is forced to 0.
 */
package trade.ticket;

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
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import app.watchlist3.WatchlistManager;

import quote.QuoteItem;

import app.core.AppFacade;

import logging.Logger2;

public class PlaceOrderFragment extends RefreshContentFragment {
    public View rootView;

    /**
     * Parallel arrays indexed by tab (0 HK, 1 US, 2 A-share, 3 global, 4 IPO), filled in
     * initViews.
     */
    public LinearLayout[] tabLayouts;
    public TransTextView[] tabTitles;


    public MyFragmentPageAdapter pagerAdapter;
    public ViewPager viewPager;
    public RefreshContentFragment currentFragment;
    public OrderTicketFragment2 hkFragment;
    public UsTradeTicketFragment usFragment;
    public OrderTicketFragment3 ashareFragment;
    public OrderTicketFragment godFragment;
    public PreIpoOrderFragment ipoFragment;
    /**
     * Pages in tab order, so a page's position equals its tab index; under isGameServer() it holds
     * only the HK page while all five tab views still exist.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();

    public int selectedTextColor;
    public int unselectedTextColor;
    public Drawable selectedBackground;
    public Drawable unselectedBackground;
    public Bundle fragmentArgs;
    /**
     * Static, so the last chosen tab outlives this instance; onCreate overwrites it from the
     * arguments and then from savedBundle.
     */
    public static int selectedTab;
    public int src = 0;

    /**
     * Filled by configChangeByThemeSavaData with src and the selected tab; the next onCreate reads
     * it and clears it, so it applies to one recreation only.
     */
    public static Bundle savedBundle;
    public int unselectedGameTextColor;

    public static PlaceOrderFragment newInstance(int SRC) {
        PlaceOrderFragment fragment = new PlaceOrderFragment();
        // The new fragment takes StockViewHelper.activityArgs, the bundle that the Trade keys hand to
        // type 2001, as its arguments. The static field is then nulled so the next instance does not
        // reuse the same bundle.
        Bundle tradeBundle = StockViewHelper.activityArgs;
        fragment.setArguments(tradeBundle);
        StockViewHelper.activityArgs = null;
        return fragment;
    }

    @Override
    public void setRefreshSelectedFragment() {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * An empty list is not forwarded; otherwise the quotes go only to the page currently shown,
     * not to the other pages.
     */
    @Override
    public void _refresh(List<QuoteItem> codes) {
        if (codes.size() != 0 && currentFragment != null) {
            currentFragment._refresh(codes);
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        if (currentFragment != null)
            currentFragment.performRequest(false);
    }

    @Override
    public void sendRequest(boolean resume) {
    }

    /**
     * Picks the tab from the code, then passes the code to that page. "US." selects 1; "SH.",
     * "SZ." or any code exactly six characters long (for example 600000) selects 2; anything else
     * selects 0. Under isGameServer(), changeTAB forces 0, so the HK branch runs. Tabs 3 and 4 are
     * never reached from here.
     */
    public void changeCode(String code) {
        if (!StringUtil.isEmpty(code)) {
            if (code.startsWith("US.")) {
                changeTAB(1);
            } else if (code.startsWith("SH.") || code.startsWith("SZ.") || code.length() == 6) {
                changeTAB(2);
            }else {
                changeTAB(0);
            }
            if (selectedTab == 0) {
                code = code + "";
                ((OrderTicketFragment2) currentFragment).changeCode(code);
            } else if (selectedTab == 1) {
                code = code + "";
                ((UsTradeTicketFragment) currentFragment).changeCode(code);
            } else if (selectedTab == 2) {
                code = code + "";
                ((OrderTicketFragment3) currentFragment).changeCode(code);
            }
        }
    }

    /**
     * performRequest gets true only when SettingLibHelper.updateType is 1.
     */
    public void refreshChild() {
        if (currentFragment != null)
            currentFragment.performRequest(SettingLibHelper.updateType == 1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the current page gets the new hint; pages that are not shown keep their previous
        // one.
        if (null != currentFragment) {
            currentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Select the given tab and update the tab states.
     */
    public void changeTAB(int tab) {
        // Forced to 0 before styling, because game-server mode builds only the HK page.
        if (LoginUtil.isGameServer()) {
            tab = 0;
        }
        // Every tab view is restyled on each call. In game-server mode, unselected titles use the
        // fixed dark colour instead of the theme colour.
        for (int i = 0; i < tabLayouts.length; i++) {
            if (tab == i) {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], selectedBackground);
                tabTitles[i].setTextColor(selectedTextColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], unselectedBackground);
                tabTitles[i].setTextColor(LoginUtil.isGameServer() ? unselectedGameTextColor : unselectedTextColor);
            }
        }

        // A tab with no page returns after restyling, leaving selectedTab, currentFragment and the
        // pager unchanged.
        if (tab >= fragments.size()) {
            return;
        }


        selectedTab = tab;
        if (AppFacade.isJumpFromMenu()) {
            AppFacade.setJumpFromMenu(false);
        }

        // When the index differs from the pager's page, setCurrentItem fires onPageSelected, which
        // calls changeTAB again with the same index; that second pass repeats the same
        // assignments.
        currentFragment = ((RefreshContentFragment) fragments.get(selectedTab));
        viewPager.setCurrentItem(selectedTab);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentArgs = getArguments();
        if (fragmentArgs != null) {
            src = fragmentArgs.getInt("SRC");
            selectedTab = fragmentArgs.getInt("NEED_JUMPTO");
        }

        // savedBundle is applied after the arguments, so a saved state wins; it is nulled so only
        // this creation uses it.
        if (savedBundle != null) {
            src = savedBundle.getInt("SRC");
            selectedTab = savedBundle.getInt("NEED_JUMPTO");
            savedBundle = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_place_order, container, false);
        //colors
        selectedTextColor = AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.white);
        unselectedGameTextColor = Color.rgb(0x26,0x32,0x38);

        selectedBackground = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);
        // The unselected text colour and background come from the current theme's attributes, with
        // white text as the fallback. The TypedArray is recycled only after both values are read.
        TypedArray a = CommonUtils.context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_trade_unselected_text,
                R.attr.com_talrotia_trade_unselected_bg});
        unselectedTextColor = a.getColor(0, Color.WHITE);
        unselectedBackground = a.getDrawable(1);
        a.recycle();


        // Must run before initViews, whose final changeTAB and argument hand-off use selectedTab.
        if (LoginUtil.isGameServer()) {
            selectedTab = 0;
        }
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // newInstance already nulled the bundle it consumed, so this changes only a bundle set
        // after this fragment was created.
        if (StockViewHelper.activityArgs != null)
            StockViewHelper.activityArgs.remove("SRC");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                // Request 123 with result 10000 carries the picked stock in the "code" extra; it
                // is added to history and shown through changeCode.
                if (resultCode == 10000) {
                    String code = data.getStringExtra("code");

                    if (!StringUtil.isEmpty(code)) {
                        WatchlistManager.addHistory(code);
                        changeCode(code);

                        // Any pending saved state is updated, so a recreation opens on the tab
                        // changeCode just chose.
                        if (savedBundle != null) {
                            savedBundle.putInt("SRC", src);
                            savedBundle.putInt("NEED_JUMPTO", selectedTab);
                        }
                    }
                }
                break;
        }
    }





    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void configChangeByThemeSavaData() {
        // A fresh bundle replaces any earlier one, holding the current source and tab for the next
        // onCreate.
        savedBundle = new Bundle();
        savedBundle.putInt("SRC", src);
        savedBundle.putInt("NEED_JUMPTO", selectedTab);
    }

    public void initViews() {
        tabLayouts = new LinearLayout[]{(LinearLayout) rootView.findViewById(R.id.hk_ll),
                (LinearLayout) rootView.findViewById(R.id.us_ll),
                (LinearLayout) rootView.findViewById(R.id.ashare_ll),
                (LinearLayout) rootView.findViewById(R.id.global_ll),
                (LinearLayout) rootView.findViewById(R.id.ipo_ll)};
        tabTitles = new TransTextView[]{(TransTextView) rootView.findViewById(R.id.hk_tv),
                (TransTextView) rootView.findViewById(R.id.us_tv),
                (TransTextView) rootView.findViewById(R.id.ashare_tv),
                (TransTextView) rootView.findViewById(R.id.global_tv),
                (TransTextView) rootView.findViewById(R.id.ipo_tv)};

        for (int i = 0; i < tabLayouts.length; i++) {
            // Copies the loop variable so each listener captures its own tab number.
            int index = i;
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTAB(index);

                }
            });
        }

        viewPager = rootView.findViewById(R.id.viewpage);
        // Pages are added in tab order, which is what lets changeTAB use the same index for tab
        // views, the list and the pager.
        fragments = new ArrayList<>();
        hkFragment = new OrderTicketFragment2();
        hkFragment.setBundleFromSrc(src);
        fragments.add(hkFragment);

        // Outside game-server mode, the US, A-share, global and IPO pages follow, giving five
        // pages in all.
        if (!LoginUtil.isGameServer()) {
            usFragment = new UsTradeTicketFragment();
            usFragment.setBundleFromSrc(src);
            fragments.add(usFragment);
            ashareFragment = new OrderTicketFragment3();
            ashareFragment.setBundleFromSrc(src);
            fragments.add(ashareFragment);
            godFragment = new OrderTicketFragment();
            godFragment.setBundleFromSrc(src);
            fragments.add(godFragment);
            if (StockViewHelper.activityArgs != null) {
                Logger2.i("MainUtil.tradeBundle 2 = %s", StockViewHelper.activityArgs.getInt("SRC"));
            }
            // The IPO page gets this fragment's arguments (the bundle newInstance took from
            // StockViewHelper.activityArgs) only when the screen opens on tab 4, index 4 being the IPO page.
            ipoFragment = PreIpoOrderFragment.newInstance(true, 0, selectedTab == 4 ? fragmentArgs : null);
            ipoFragment.setFromSrc(src);
            fragments.add(ipoFragment);

        }
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 pages on each side of the current one keeps all five pages alive at once.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Swiping goes through changeTAB, so the tab styling and currentFragment follow
                // the pager.
                changeTAB(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The starting tab is applied first. Only the matching page then receives this fragment's
        // arguments, and the parent's refresh control is set for that market: HK and US hide it
        // when their quote-type check is true, A-share and IPO show it, and tab 3 hides it. The
        // parent must be a BaseLibFragment for these casts to hold.
        changeTAB(selectedTab);
        if (selectedTab == 0) {
            hkFragment.setArguments(fragmentArgs);
            ((BaseLibFragment) getParentFragment()).refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
        }
        if (selectedTab == 1) {
            usFragment.setArguments(fragmentArgs);
            ((BaseLibFragment) getParentFragment()).refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs() ? View.GONE : View.VISIBLE);
        }
        if (selectedTab == 2) {
            ashareFragment.setArguments(fragmentArgs);
            ((BaseLibFragment) getParentFragment()).refresh.setVisibility(View.VISIBLE);
        }
        if(selectedTab == 4){
            ((BaseLibFragment) getParentFragment()).refresh.setVisibility(View.VISIBLE);
        }
        if (selectedTab == 3) {
            godFragment.setArguments(fragmentArgs);
            ((BaseLibFragment) getParentFragment()).refresh.setVisibility(View.GONE);
        }
    }


}
