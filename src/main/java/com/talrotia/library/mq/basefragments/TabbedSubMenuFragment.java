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
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;

import java.util.ArrayList;
import java.util.List;

import quote.QuoteItem;

/**
 * Base of the sub-menu screens: a title bar (refresh, sort and view-mode buttons, a header row with
 * remarks) over either one child page or a pager of child pages with a tab strip. Subclasses inflate
 * their layout into {@link #view}, fill {@link #subFragments} (and {@link #tabTitles}) in
 * {@link #initScroll(int)} and call {@link #initSubMenu(int)}; the current page is {@code childFM}.
 */
public abstract class TabbedSubMenuFragment extends BaseFragment {

    /**
     * The header row of the screen now shown and its parts. Static, so the page inside can show or
     * hide them (the industry pages do).
     */
    public static LinearLayout topLayout, bottomLayout, sideLayout;
    public static TransTextView leftText, rightText, remarkText, headerText, titleText2;

    /**
     * Shows the remark row of the header (the pages that show the data-source remark call it).
     */
    public static void showTalroTiaRemark() {
        if (topLayout != null) {
            topLayout.setVisibility(View.VISIBLE);
        }
        if (remarkText != null) {
            remarkText.setVisibility(View.VISIBLE);
        }
    }

    /** View-mode button icons, indexed by the list view mode (0 list, 1 chart). */
    public final int[] viewModeIcons = {R.drawable.com_talrotia_icon_list_view, R.drawable.com_talrotia_icon_graph_view};

    /** The sort button of the title bar. */
    public ImageView logoImage;
    public TabPagerStrip tabStrip;
    public ViewPager viewPager;
    protected MyFragmentPageAdapter pagerAdapter;
    /** The pages in tab order; the pager adapter holds this list. */
    protected final List<Fragment> subFragments = new ArrayList<>();
    protected String[] tabTitles;
    /** Per tab: whether it shows the view-mode icon. */
    protected boolean[] tabFlags;
    /** Index of the page shown. */
    protected int currentPage = 0;
    /**
     * Set with {@link #lastPageChangeTime} just before {@link #initSubMenu(int)} gives the pager its
     * adapter: the page selection that this causes is the start page, not a user's change.
     */
    protected boolean skipPageChange = false;
    protected long lastPageChangeTime = 0;

    /** The title-bar buttons' listener: refresh reloads the pages. */
    protected final View.OnClickListener clickListener = v -> {
        if (v == refresh) {
            refresh();
        }
    };

    protected final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (skipPageChange) {
                skipPageChange = false;
                if (System.currentTimeMillis() - lastPageChangeTime < 1000 && position == currentPage) {
                    return;
                }
            }
            lastPageChangeTime = System.currentTimeMillis();
            changeSubMenu(position);
        }
    };

    /**
     * Adds the pages (and sets the tab titles) for the given menu index.
     */
    protected abstract void initScroll(int index);

    /**
     * Builds the pages again for the index and shows the first one, or the one a jump asked for
     * ({@code CommonUtils.jumpPosition}, used once).
     */
    protected void initSubMenu(int index) {
        subFragments.clear();
        initScroll(index);
        if (viewPager == null) {
            currentPage = 0;
            if (!subFragments.isEmpty()) {
                childFM = (RefreshContentLibFragment) subFragments.get(0);
            }
            return;
        }
        viewPager.setAdapter(pagerAdapter);
        currentPage = 0;
        if (CommonUtils.jumpPosition != -1) {
            currentPage = CommonUtils.jumpPosition;
            CommonUtils.jumpPosition = -1;
        }
        if (currentPage >= subFragments.size()) {
            currentPage = 0;
        }
        if (!subFragments.isEmpty()) {
            childFM = (RefreshContentLibFragment) subFragments.get(currentPage);
        }
        if (tabStrip != null && tabTitles != null) {
            if (tabFlags != null) {
                tabStrip.setTitles(viewPager, tabTitles, tabFlags);
            } else {
                tabStrip.setTitles(viewPager, tabTitles);
            }
            tabStrip.setCurrentItem(currentPage);
        } else {
            viewPager.setCurrentItem(currentPage);
        }
    }

    /**
     * Makes the page at index the current one; an index past the pages is ignored.
     */
    public void changeSubMenu(int index) {
        if (index < 0 || index >= subFragments.size()) {
            return;
        }
        currentPage = index;
        childFM = (RefreshContentLibFragment) subFragments.get(index);
    }

    @Override
    public void changeMenu(int index) {
        super.changeMenu(index);
        if (viewPager != null && index >= 0 && index < subFragments.size()) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Quote data goes to the page shown; an empty batch is dropped.
     */
    @Override
    public void _refresh(List<QuoteItem> dataPackage) {
        if (dataPackage != null && !dataPackage.isEmpty() && childFM != null) {
            childFM._refresh(dataPackage);
        }
    }

    /**
     * Nothing of the bar itself changes with a message; subclasses pass it on to their page.
     */
    @Override
    public void _refreshUI(Message msg) {
    }
}
