/*
 * Builds a capital-flow screen with a back button, an optional refresh button, three tab buttons
 * and a ViewPager of three child fragments. initViews wires the views, then initSubMenu fills
 * subFragments through initScroll, sets the adapter and opens the start page. Tab clicks move the
 * pager, and changeSubMenu keeps childFM and the tab highlight in step with the page. _refresh
 * passes quote data on to childFM, the current child.
 */
package quote.trans2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.shortsell.ShortSellWebFragment;
import app.turnover2.TurnoverFragment;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.MergeTopBarTabView;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;

import quote.QuoteItem;

import java.util.List;

/*******************************************************************************
 * * Description: Capital flow fragment
 *******************************************************************************/
public class CapFlowFragment extends TabbedSubMenuFragment {
    /**
     * Holds the tab buttons in the same order as subFragments, so a tab's array index is also its
     * page index.
     */
    private MergeTopBarTabView[] tabViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_market_capflow_basefm, container, false);


        initViews();
        return view;
    }

    protected void initViews() {

        View icon = view.findViewById(R.id.back);
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        CommonUtils.reSizeView(icon, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);

        refresh = view.findViewById(R.id.refresh);
        // The refresh button is hidden when isHkQuoteTypeSs returns true and shown otherwise.
        refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
        CommonUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // tabTitles needs at least three entries, because the loop below reads one title per tab
        // button.
        tabTitles = CommonUtils.getArray(R.array.com_talrotia_market_analysis);
        tabViews = new MergeTopBarTabView[]{
                (MergeTopBarTabView) view.findViewById(R.id.btn1),
                (MergeTopBarTabView) view.findViewById(R.id.btn2),
                (MergeTopBarTabView) view.findViewById(R.id.btn3)
        };

        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(new TabClickListener(i));
            tabViews[i].setText(tabTitles[i]);
        }

        viewPager = view.findViewById(R.id.pager);
        // subFragments is still unfilled here. initSubMenu fills it before it calls setAdapter.
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), subFragments);

        viewPager.addOnPageChangeListener(pageChangeListener);
        skipPageChange = true;
        lastPageChangeTime = System.currentTimeMillis();
        initSubMenu(0);
    }

    class TabClickListener implements View.OnClickListener {
        private int tabIndex;

        TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public void _refresh(List<QuoteItem> datas) {
        // An empty list is dropped, and nothing is forwarded while childFM is null.
        if (datas.size() != 0) {
            if (childFM != null) {
                childFM._refresh(datas);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    protected void initScroll(int menuIdx) {
        // The order of these adds sets the page indices: 0 is the pie, 1 is turnover and 2 is
        // short sell, matching btn1 to btn3. menuIdx is not used.
        subFragments.add(new TransPieFragment());
        subFragments.add(new TurnoverFragment());
        subFragments.add(new ShortSellWebFragment());
    }

    private void changeTAB(int menuIdx) {
        for (int i = 0; i < tabViews.length; i++) {
            // Selects exactly one tab. For example, menuIdx 1 selects btn2 and deselects btn1 and
            // btn3.
            tabViews[i].setSelected(i == menuIdx);
        }
    }


    @Override
    public void changeSubMenu(int menuIdx) {
        // An index past the last page is ignored. Negative values are not checked.
        if (menuIdx >= subFragments.size()) {
            return;
        }
        currentPage = menuIdx;
        childFM = (RefreshContentFragment) subFragments.get(menuIdx);
        changeTAB(menuIdx);
    }


    @Override
    protected void initSubMenu(int menuIdx) {
        // Clearing first stops repeated calls from appending again; without it, a second call
        // would leave six fragments.
        subFragments.clear();
        initScroll(menuIdx);

        viewPager.setAdapter(pagerAdapter);
        currentPage = 0;
        // jumpPosition is a one-shot start page, with -1 meaning none. It is reset once read, so
        // later inits start at page 0. A value of 2 opens the short-sell page, and values outside
        // 0 to 2 fail in subFragments.get.
        if (CommonUtils.jumpPosition != -1) {
            currentPage = CommonUtils.jumpPosition;
            CommonUtils.jumpPosition = -1;
        }
        childFM = (RefreshContentFragment) subFragments.get(currentPage);
        viewPager.setCurrentItem(currentPage);
        changeTAB(currentPage);
    }

}
