package com.talrotia.library.mq.basefragments;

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
public abstract class TabbedSubMenuFragment extends BaseFragment {

    public static LinearLayout topLayout, bottomLayout, sideLayout;
    public static TransTextView leftText, rightText, headerText, titleText2, remarkText;
    /**
     * The sort button of the title bar.
     */
    public static ImageView logoImage;

    /**
     * Title bar icons of the two view modes, indexed by QuoteDataUtils.mode.
     */
    protected final int[] viewModeIcons = {R.drawable.com_talrotia_icon_list_view, R.drawable.com_talrotia_icon_graph_view};
    protected final int[] iconIds = viewModeIcons;

    public View view;
    /**
     * The pages in tab order; fragmentList is the same list.
     */
    public final List<Fragment> subFragments = new ArrayList<>();
    public final List<Fragment> fragmentList = subFragments;
    public ViewPager viewPager;
    public MyFragmentPageAdapter pagerAdapter;
    public TabPagerStrip tabStrip;
    public String[] tabTitles;
    public boolean[] tabFlags;
    public int currentPage = 0;
    /**
     * Set before initSubMenu moves the pager to its first page, so that this first selection is
     * not handled as a user's page change.
     */
    public boolean skipPageChange = false;
    public long lastPageChangeTime;

    /**
     * Fills subFragments (and tabTitles, tabFlags) for the given tag.
     */
    protected abstract void initScroll(int tag);

    /**
     * Shows the remark row of the header.
     */
    public static void showTalroTiaRemark() {
        if (topLayout != null) {
            topLayout.setVisibility(View.VISIBLE);
        }
        if (remarkText != null) {
            remarkText.setVisibility(View.VISIBLE);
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
            } else if (id == R.id.sort) {
                SortByFieldPopupWindow popupWindow = null;
                if (childFM instanceof MultiSortArrowFragment) {
                    popupWindow = ((MultiSortArrowFragment) childFM).sortPopupWindow;
                } else if (childFM instanceof SortArrowFragment) {
                    popupWindow = ((SortArrowFragment) childFM).sortPopupWindow;
                }
                if (popupWindow != null) {
                    popupWindow.show();
                }
            }
        }
    };
    public final View.OnClickListener clickListener = toolbarClickListener;

    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (skipPageChange) {
                skipPageChange = false;
                if (position == currentPage) {
                    return;
                }
            }
            lastPageChangeTime = System.currentTimeMillis();
            changeSubMenu(position);
        }
    };

    protected void initSubMenu(int tag) {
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
        currentPage = 0;
        // jumpPosition is used once: it is reset to -1 so later opens start at page 0.
        if (CommonUtils.jumpPosition != -1) {
            if (CommonUtils.jumpPosition < subFragments.size()) {
                currentPage = CommonUtils.jumpPosition;
            }
            CommonUtils.jumpPosition = -1;
        }
        if (currentPage < subFragments.size()) {
            childFM = (RefreshContentLibFragment) subFragments.get(currentPage);
            viewPager.setCurrentItem(currentPage);
            if (tabStrip != null) {
                tabStrip.setCurrentItem(currentPage);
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
        currentPage = position;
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
