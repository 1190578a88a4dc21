/*
 * Hosts three swipeable market-analysis pages (TransPieFragment, TurnoverFragment,
 * MarketIndexFragment) under a row of three tab views, with back and refresh buttons. onCreateView
 * inflates the layout, and initViews wires the buttons, tabs and pager before initSubMenu fills
 * subFragments and picks the start page. Index i means the same page in subFragments, tabTitles
 * and tabViews. Tab clicks move the pager, and changeSubMenu keeps childFM, currentIndex and the
 * tab highlight in step. Incoming quotes reach only the page held in childFM.
 */
package app.galritix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.MergeTopBarTabView;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.marketquote.basefragments.SubMenuFragment;

import quote.QuoteItem;
import app.turnover2.TurnoverFragment;
import marketindex.MarketIndexFragment;

import java.util.List;

public class CapFlowFragment extends SubMenuFragment {

    /**
     * Filled in initViews in layout order btn1 to btn3; changeTAB reads it, so it must be set
     * before any page is selected.
     */
    public MergeTopBarTabView[] tabViews;

    @Override
    public void _refresh(List<QuoteItem> QuoteStructs) {
        // An empty batch is dropped, and nothing is forwarded until a child page has been chosen.
        if (QuoteStructs.size() != 0) {
            if (childFM != null) {
                childFM._refresh(QuoteStructs);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void changeSubMenu(int position) {
        // Positions at or past the page count are ignored, leaving the current page and highlight
        // unchanged.
        if (position >= subFragments.size()) {
            return;
        }
        this.currentIndex = position;
        this.childFM = (RefreshContentFragment) this.subFragments.get(position);
        changeTAB(position);
    }

    @Override
    public void initScroll(int index) {
        // The order here fixes page indices 0 to 2 and must match the order of the tab titles and
        // tab views.
        subFragments.add(new TransPieFragment());
        subFragments.add(new TurnoverFragment());
        subFragments.add(new MarketIndexFragment());
    }

    @Override
    public void initSubMenu(int index) {
        // Clearing first keeps a repeated call from appending a second set of pages.
        subFragments.clear();
        initScroll(index);
        viewPager.setAdapter(pagerAdapter);
        this.currentIndex = 0;
        // CommonUtils.d0 is a one-shot start page: when it is not -1 it replaces page 0 and is
        // reset, so for example d0 = 2 opens the third page once and a later call opens page 0.
        if (CommonUtils.d0 != -1) {
            this.currentIndex = CommonUtils.d0;
            CommonUtils.d0 = -1;
        }
        this.childFM = (RefreshContentFragment) this.subFragments.get(currentIndex);
        viewPager.setCurrentItem(currentIndex);
        changeTAB(currentIndex);
    }

    public void initViews() {

        ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity ac = getActivity();
                if (ac != null)
                    ac.finish();
            }
        });
        int imgsize = AuxiliaryUtil.titleIconSize;
        CommonUtils.reSizeView(back, imgsize, imgsize);


        refresh = (ImageView) view.findViewById(R.id.refresh);
        // Hide the refresh button for SS
        refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
        CommonUtils.reSizeView(refresh, imgsize, imgsize);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }

        });

        tabTitles = CommonUtils.getArray(R.array.com_talrotia_market_analysis);
        tabViews = new MergeTopBarTabView[]{
                (MergeTopBarTabView)view.findViewById(R.id.btn1),
                (MergeTopBarTabView)view.findViewById(R.id.btn2),
                (MergeTopBarTabView)view.findViewById(R.id.btn3)};

        for (int i = 0; i < this.tabViews.length; i++) {
            tabViews[i].setOnClickListener(new TabClickListener(i));
            tabViews[i].setText(tabTitles[i]);
        }
        // The adapter wraps the same subFragments list that initSubMenu refills, and it must exist
        // before initSubMenu hands it to the pager.
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(),
                subFragments);

        viewPager.addOnPageChangeListener(pageChangeListener);
        pageSwipeAllowed = true;
        lastPageChangeTime = System.currentTimeMillis();

        // Runs last because it needs tabViews, viewPager and pagerAdapter to be set.
        initSubMenu(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // view must be assigned before initViews, which finds every child through it.
        view = inflater.inflate(R.layout.com_talrotia_market_capflow_basefm,
                container, false);
        initViews();
        return view;
    }

    /**
     * Exactly one tab is selected when index is in range; any other index deselects all of them.
     */
    private void changeTAB(int index) {
        for (int i = 0; i < this.tabViews.length; i++) {
            if (i == index)
                tabViews[i].setSelected(true);
            else
                tabViews[i].setSelected(false);
        }
    }

    public class TabClickListener implements View.OnClickListener{

        public int tabIndex;
        public TabClickListener(int index){
            this.tabIndex = index;
        }

        @Override
        public void onClick(View v)
        {
            // Only moves the pager; this listener does not itself update childFM or the tab
            // highlight.
            viewPager.setCurrentItem(tabIndex);
        }

    }
}
