package com.talrotia.library.marketquote.basefragments;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import quote.QuoteItem;

/**
 * A screen with a title bar, a header row and a pager of child lists, one per tab. Subclasses
 * inflate the view, look up the header views and the pager, and fill subFragments (and the tab
 * titles) in initScroll; initSubMenu then shows the first page, or the one CommonUtils.jumpPosition
 * asks for. The header views are static so that the child lists can show their refresh time and
 * remarks in the header of the screen on top.
 */
public abstract class SubMenuFragment extends BaseFragment {

    public static LinearLayout bottomLayout;
    public static TransTextView centerTitle, remarkView;
    /**
     * The sort button of the title bar.
     */
    public static ImageView imageView2;

    /**
     * Title bar icons of the two view modes, indexed by QuoteDataUtils.mode.
     */
    protected final int[] iconResIds = {R.drawable.com_talrotia_icon_list_view, R.drawable.com_talrotia_icon_graph_view};

    public View view;
    public TransTextView rightSubTitle, leftTitle;
    public final List<Fragment> subFragments = new ArrayList<>();
    public ViewPager viewPager;
    public MyFragmentPageAdapter pagerAdapter;
    public TabPagerStrip tabStrip;
    public String[] tabTitles;
    public boolean[] tabFlags;
    public int currentIndex = 0;
    /**
     * While false, page changes of the pager are not taken as a change of the current child.
     */
    public boolean pageSwipeAllowed = false;
    public long lastPageChangeTime;

    /**
     * Fills subFragments (and tabTitles, tabFlags) for the given tag.
     */
    public abstract void initScroll(int tag);

    /**
     * Shows the remark row of the header.
     */
    public static void showTalroTiaRemark() {
        if (remarkView != null) {
            remarkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refresh asks the current page again; sort opens the sort choices of a sortable page.
     */
    public final View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.refresh) {
                refresh();
            } else if (id == R.id.sort && childFM instanceof MultiSortableFragment) {
                SortByFieldPopupWindow popupWindow = ((MultiSortableFragment) childFM).sortPopup;
                if (popupWindow != null) {
                    popupWindow.show();
                }
            }
        }
    };

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (!pageSwipeAllowed) {
                return;
            }
            lastPageChangeTime = System.currentTimeMillis();
            changeSubMenu(position);
        }
    };

    public void initSubMenu(int tag) {
        // Cleared first so that a second call does not add the pages twice.
        subFragments.clear();
        initScroll(tag);
        viewPager.setAdapter(pagerAdapter);
        if (tabStrip != null && tabTitles != null) {
            if (tabFlags != null) {
                tabStrip.setTitles(viewPager, tabTitles, tabFlags);
            } else {
                tabStrip.setTitles(viewPager, tabTitles);
            }
        }
        currentIndex = 0;
        // jumpPosition is used once: it is reset to -1 so later opens start at page 0.
        if (CommonUtils.jumpPosition != -1) {
            if (CommonUtils.jumpPosition < subFragments.size()) {
                currentIndex = CommonUtils.jumpPosition;
            }
            CommonUtils.jumpPosition = -1;
        }
        if (currentIndex < subFragments.size()) {
            childFM = (RefreshContentLibFragment) subFragments.get(currentIndex);
            viewPager.setCurrentItem(currentIndex);
            if (tabStrip != null) {
                tabStrip.setCurrentItem(currentIndex);
            }
        }
    }

    /**
     * Makes the page at position the current child. Positions past the list are ignored.
     */
    public void changeSubMenu(int position) {
        if (position >= subFragments.size()) {
            return;
        }
        currentIndex = position;
        childFM = (RefreshContentLibFragment) subFragments.get(position);
        if (tabStrip != null) {
            tabStrip.setCurrentItem(position);
        }
    }

    /**
     * Quote data goes to the page on screen; an empty batch is dropped.
     */
    @Override
    public void _refresh(List<QuoteItem> quoteItems) {
        if (quoteItems != null && !quoteItems.isEmpty() && childFM != null) {
            childFM._refresh(quoteItems);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }
}
