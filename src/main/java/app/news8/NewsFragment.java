/*
 * Builds the news screen as a ViewPager of child news fragments with a TabPagerStrip whose titles
 * follow the same order, and keeps the current child in childFM so refreshes and loading changes
 * reach it. onViewCreated finds the views and calls initViewPager, which creates the children,
 * wires page changes and picks the opening tab. The tab to reopen is kept across visits in the
 * static lastTabIndex, together with NewsCommentary.savedTabCount written in onDestroyView and the
 * undo flag set in onDestroy. While CommonUtils.flagX2 is set, page selection keeps
 * currentChildIndex as the chosen tab instead of following the pager; a scroll or changeMenu
 * clears it.
 */
package app.news8;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.news.us.NewsUsFragment;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.NewsCommentary;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.news.NewsCollectionFragment;
import news.broker.DradeZaFragment;
import app.news4.NewsCategoryFragment;
import app.news.commentary.NewsCommentaryFragment;
import app.news5.NewsFeaturesFragment;
import app.news6.NewsRumorFragment;
import news.watchlist.NewsWatchlistFragment;
import quote.QuoteItem;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment {
    /**
     * Static, so it outlives this fragment and carries the chosen tab into the next instance.
     */
    private static int lastTabIndex;
    public ImageView searchButton;
    // set when the fragment is destroyed on a non-first tab, so the saved tab is restored on return
    private boolean undo;
    public View editView;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    /**
     * The order of this list is the tab order; indexes in lastTabIndex, currentChildIndex and
     * changeMenu all refer to it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public NewsFragment() {
    }

    private void initViewPager(Context ctx) {
        fragments = new ArrayList<Fragment>();
        // With CommonUtils.flagX2 set, the tab in currentChildIndex wins over any saved one, and a
        // pending undo is dropped.
        if (CommonUtils.flagX2) {
            if(undo){
                undo = false;
            }
            lastTabIndex = currentChildIndex;
        }
        fragments.add(new NewsCategoryFragment());
        // The watchlist tab, added only when both conditions hold, sits at index 1, which is why
        // adjustTabIndex shifts only saved indexes above 1.
        if (CommonUtils.showWatchlistNews && ConfigurationUtils.isHkQuoteTypeSs()) {
            fragments.add(new NewsWatchlistFragment());
        }
        fragments.add(new DradeZaFragment());
        fragments.add(new NewsCommentaryFragment());
        fragments.add(new NewsRumorFragment());
        fragments.add(new NewsFeaturesFragment());
        fragments.add(new NewsUsFragment());//TALROTIA News - US Articles
        fragments.add(new NewsCollectionFragment());
        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(this,getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        //ViewPager绑定
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll ends flagX2 mode, so later selections follow the pager position.
                if (CommonUtils.flagX2) {
                    CommonUtils.flagX2 = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                int index = position;
                // In flagX2 mode the strip is held on currentChildIndex and the saved lastTabIndex
                // is recorded as current; childFM and the edit button stay unchanged.
                if (CommonUtils.flagX2) {
                    index = lastTabIndex;
                    tabStrip.setCurrentItem(currentChildIndex);
                    lastChildIndex = currentChildIndex;
                    currentChildIndex = index;
                    return;
                } else if(undo){
                    index = lastTabIndex;
                    undo = false;
                }
                childFM = (RefreshContentFragment) fragments.get(index);
                tabStrip.setCurrentItem(index);
                lastChildIndex = currentChildIndex;
                currentChildIndex = index;
                lastTabIndex = index;

                // The edit button shows only while the watchlist tab is current.
                if(childFM instanceof NewsWatchlistFragment){
                    editView.setVisibility(View.VISIBLE);
                }else{
                    editView.setVisibility(View.GONE);
                }
            }
        });
        // Each title array must list the same tabs in the same order as fragments, or titles and
        // pages go out of step.
        if (CommonUtils.showWatchlistNews && ConfigurationUtils.isHkQuoteTypeSs()) {
            String broker = ctx.getString(R.string.com_talrotia_menu_news_broker_report);
            String feature = ctx.getString(R.string.com_talrotia_menu_news_feature);
            String us = ctx.getString(R.string.com_talrotia_menu_news_us_news);
            String collection = ctx.getString(R.string.com_talrotia_menu_news_bookmark);
            String category = ctx.getString(R.string.com_talrotia_menu_news_talrotia_news);
            String watchlist = ctx.getString(R.string.com_talrotia_menu_news_watchlist);
            String commentary = ctx.getString(R.string.com_talrotia_menu_news_commentary);
            String rumour = ctx.getString(R.string.com_talrotia_menu_news_rumor);
            tabStrip.setTitles(viewPager, new String[]{category, watchlist, broker, commentary, rumour, feature, us,collection});
        } else {
            String broker = ctx.getString(R.string.com_talrotia_menu_news_broker_report);
            String feature = ctx.getString(R.string.com_talrotia_menu_news_feature);
            String us = ctx.getString(R.string.com_talrotia_menu_news_us_news);
            String collection = ctx.getString(R.string.com_talrotia_menu_news_bookmark);
            String category = ctx.getString(R.string.com_talrotia_menu_news_talrotia_news);
            String commentary = ctx.getString(R.string.com_talrotia_menu_news_commentary);
            String rumour = ctx.getString(R.string.com_talrotia_menu_news_rumor);
            tabStrip.setTitles(viewPager, new String[]{category, broker, commentary, rumour, feature, us, collection});
        }
        if (CommonUtils.flagX2) {
            lastTabIndex = currentChildIndex;
        }
        // Runs after fragments is filled, because the shift compares the saved count with
        // fragments.size().
        adjustTabIndex();
        // Opens on the adjusted saved tab; when savedTabCount is -1, that is the first tab.
        childFM = (RefreshContentFragment) fragments.get(lastTabIndex);
        tabStrip.setCurrentItem(lastTabIndex);
    }


    // shifts the saved tab index when the number of tabs changed since the last visit
    private void adjustTabIndex() {
        // savedTabCount holds the tab count saved in onDestroyView, and -1 means start on the
        // first tab. If the count changed, saved indexes above 1 shift by one. For example, index
        // 3 with 7 tabs becomes 4 with 8 tabs. The new count is then stored so the shift happens
        // only once.
        if (NewsCommentary.savedTabCount == -1) {
            lastTabIndex = 0;
            return;
        }
        // When the count changed but the saved index is 0 or 1, savedTabCount is left as it was.
        if (NewsCommentary.savedTabCount != fragments.size() && lastTabIndex > 1) {
            if (NewsCommentary.savedTabCount < fragments.size()) {
                lastTabIndex += 1;
            } else {
                lastTabIndex -= 1;
            }
            NewsCommentary.savedTabCount = fragments.size();
        }
    }

    @Override
    public void _refresh(List<QuoteItem> codes) {
        // An empty code list is ignored; otherwise CommonUtils.flagR is set and the codes go to
        // the current child, if there is one.
        if (codes.size() != 0) {
            CommonUtils.flagR = true;
            if (childFM != null) {
                childFM._refresh(codes);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void changeMenu(int itemId) {
        super.changeMenu(itemId);
        // itemId is used directly as an index into fragments; clearing flagX2 first stops flagX2
        // mode from overriding later page selections.
        if (CommonUtils.flagX2) {
            CommonUtils.flagX2 = false;
        }
        refreshBaseAndScrollTop();
        childFM = (RefreshContentFragment) fragments.get(itemId);
        tabStrip.setCurrentItem(itemId);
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

        String symbolCode = "";
        // Without result data the code stays empty and onChange is not called.
        if (data != null) {
            symbolCode = data.getStringExtra("code");
        }
        if (!StringUtil.isEmpty(symbolCode)) {
            onChange(symbolCode);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A "childIndex" argument chooses the starting tab through currentChildIndex, which
        // initViewPager reads when CommonUtils.flagX2 is set.
        if (bundle != null && bundle.containsKey("childIndex")) {
            currentChildIndex = bundle.getInt("childIndex");
        }
        NewsCommentary.checkTradeDay();

        view = inflater.inflate(R.layout.com_talrotia_news_main, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentChildIndex != 0) {
            undo =true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saved so the next initViewPager can tell, in adjustTabIndex, whether the tab count
        // changed.
        NewsCommentary.savedTabCount = fragments.size();
        CommonUtils.setArgumentsNull(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context ctx = view.getContext();
        editView = view.findViewById(R.id.edit);
        view.findViewById(R.id.bstv_ly).setOnClickListener(v -> StockViewHelper.startCommonAct(1009));

        tabStrip = view.findViewById(R.id.id_tab);
        viewPager = view.findViewById(R.id.view_pager);
        searchButton = view.findViewById(R.id.search);
        searchButton.setOnClickListener(v -> {
            showPopupBar(true);
        });

        // Must run after tabStrip, viewPager and editView are found, because initViewPager and its
        // page listener use them.
        initViewPager(ctx);

    }

    @Override
    public void refreshBaseAndScrollTop() {
        super.refreshBaseAndScrollTop();
    }
}
