/*
 * The list registers itself as its own scroll listener and passes every scroll event on to the
 * listener given to setOnScrollListener. On each scroll it maps the first visible row to an
 * adapter position and asks the adapter for that section's header view, reusing the cached view
 * while the section stays the same. It then measures the header and finds how far the next header
 * row pushes it up. dispatchDraw paints the cached header over the children at that offset.
 * Reaching the footer asks for the next page once, until setLoadingView(false) reports that the
 * page has arrived.
 */
package com.talrotia.library.components.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.utilities.LoadMoreListener;

/**
 * A list of sections ({@link PinnedHeaderAdapter}) whose current section header stays pinned at the top while
 * its rows scroll under it; the next header pushes it up. Clicks are reported as (section, position) or as a
 * section click. It gates the pull to refresh around it (only pullable at the top) and has a "load more"
 * footer that asks its {@link LoadMoreListener} for the next page when the end is reached.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** Clicks on the rows of a sectioned list. */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }

    /**
     * Null when the adapter given is not a PinnedHeaderAdapter; the pinned header and the
     * section-mapped clicks then do nothing.
     */
    private PinnedHeaderAdapter adapter;
    /**
     * The header view drawn over the list, held outside the view tree; it is null when nothing
     * should be pinned.
     */
    private View currentHeader;
    /**
     * The section of currentHeader; -1 after an adapter change, so the first scroll builds a new
     * header view.
     */
    private int currentSection = -1;
    /**
     * Zero or negative: how many pixels the pinned header is drawn above the top padding while the
     * next header pushes it up.
     */
    private float headerOffset;
    private OnScrollListener userScrollListener;
    private PullToRefreshLayout pullLayout;
    private LoadMoreListener loadMoreListener;
    private View footerView;
    private View loadingIcon;
    private TextView loadingText;
    private RotateAnimation loadingAnimation;
    /**
     * Guards setLoadingView(true) so the listener is asked only once per page until
     * setLoadingView(false) resets it.
     */
    private boolean loading = false;
    /**
     * Null until initFooterView runs; setLoadingView(false) then falls back to the generic "load
     * more" string.
     */
    private CharSequence idleText;

    public PinnedHeaderListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Must go through super, because the override below only stores the caller's listener;
        // without this line onScroll would never run and the header would never update.
        super.setOnScrollListener(this);
        footerView = View.inflate(getContext(), R.layout.com_talrotia_dividend_foot, null);
        loadingIcon = footerView.findViewById(R.id.refreshing_icon);
        loadingText = footerView.findViewById(R.id.tv);
        loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        // The footer is added here, before any adapter is set; passing null data and false keeps
        // the footer row from being clickable or selectable.
        addFooterView(footerView, null, false);
        // The footer has no height yet, so the negative padding is 0 here and only GONE hides it.
        setFooterVisibility(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
        currentHeader = null;
        currentSection = -1;
        // Super wraps the adapter with the header and footer views, so list positions are offset
        // by getHeaderViewsCount from adapter positions.
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener((parent, view, rawPosition, id) -> {
            // Header views come before the adapter's rows; positions at or past adapter.getCount()
            // belong to the footer and are dropped.
            int position = rawPosition - getHeaderViewsCount();
            if (adapter == null || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int section = adapter.getSectionForPosition(position);
            if (adapter.isSectionHeader(position)) {
                listener.onSectionClick(parent, view, section, id);
            } else {
                listener.onItemClick(parent, view, section, adapter.getPositionInSectionForPosition(position), id);
            }
        });
    }

    public void setOnLoadingMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setSwipe(PullToRefreshLayout pullLayout) {
        this.pullLayout = pullLayout;
    }

    /** How far the list is scrolled from its top, in pixels (0 at the top). */
    public int getScroll() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        if (getFirstVisiblePosition() > 0) {
            // Any value other than 0 is enough here, because callers only compare the result with
            // 0.
            return Integer.MAX_VALUE;
        }
        // At the top the first child's top equals the top padding, giving 0; with a top of -30 and
        // padding 10 the result is 40.
        return -first.getTop() + getPaddingTop();
    }

    /** The news lists' footer: "more" at the standard text size. */
    public void initFooterView() {
        initFooterView(16, CommonUtils.getString(R.string.com_talrotia_news_more));
    }

    /** Sets the footer's text size and its idle text (the footer itself is built in init). */
    public void initFooterView(int size, String text) {
        CommonUtils.setTextSize(loadingText, size);
        loadingText.setText(text);
        idleText = text;
    }

    /** Shows or collapses the "load more" footer. */
    public void setFooterVisibility(boolean show) {
        if (show) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setPadding(0, 0, 0, 0);
        } else {
            footerView.setVisibility(View.GONE);
            // Negative top padding equal to the footer's height collapses whatever height it still
            // takes.
            footerView.setPadding(0, -footerView.getHeight(), 0, 0);
        }
    }

    /**
     * true: starts loading the next page (once, until false), showing the spinner and calling the listener;
     * false: the page came, the spinner stops.
     */
    public void setLoadingView(boolean isLoading) {
        if (isLoading) {
            // Does nothing while a page is already loading or while the footer is hidden.
            if (!loading && footerView.getVisibility() == View.VISIBLE) {
                loading = true;
                if (loadMoreListener != null) {
                    loadingText.setText(R.string.com_talrotia_dividend_loading);
                    loadingIcon.setVisibility(View.VISIBLE);
                    loadingIcon.startAnimation(loadingAnimation);
                    loadMoreListener.onLoadingMore();
                }
            }
        } else {
            loading = false;
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
            loadingText.setText(idleText != null ? idleText : getContext().getString(R.string.com_talrotia_load_more));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pullLayout != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Pulling is allowed only while the list is exactly at its top, so a downward
                    // drag in the middle of the list scrolls the list instead.
                    pullLayout.setPullable(getScroll() == 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Resets the layout so that, with no touch on this list, it is pullable again.
                    pullLayout.setPullable(true);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer; with 20 rows and a footer (21 in all) this fires once
        // position 20, the footer, is visible and the scroll stops or flings.
        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            setLoadingView(true);
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // firstVisibleItem counts the list's header views, so it is shifted to an adapter
        // position; while a header view is first, the result is negative and the pinned header is
        // cleared.
        updatePinnedHeader(firstVisibleItem - getHeaderViewsCount());
    }

    private void updatePinnedHeader(int firstPosition) {
        if (adapter == null || adapter.getCount() == 0 || firstPosition < 0 || firstPosition >= adapter.getCount()
                || getChildCount() == 0) {
            // With no header, dispatchDraw draws nothing extra.
            currentHeader = null;
            return;
        }
        int section = adapter.getSectionForPosition(firstPosition);
        // The cached view is offered back only for the same section; for a new section the adapter
        // builds a fresh view.
        View header = adapter.getSectionHeaderView(section, section == currentSection ? currentHeader : null, this);
        // A header view that is not in the tree is never laid out by the list itself, so it is
        // measured here whenever it is new or has asked for layout.
        if (header != currentHeader || header.isLayoutRequested()) {
            measureHeader(header);
        }
        currentHeader = header;
        currentSection = section;
        headerOffset = 0;
        // The next section's header pushes the pinned one up as it reaches it.
        for (int i = 1; i < getChildCount(); i++) {
            int position = firstPosition + i;
            if (position < adapter.getCount() && adapter.isSectionHeader(position)) {
                View next = getChildAt(i);
                float top = next.getTop() - getPaddingTop();
                if (top < header.getMeasuredHeight()) {
                    headerOffset = top - header.getMeasuredHeight();
                }
                // Only the nearest following header can reach the pinned one.
                break;
            }
        }
        invalidate();
    }

    private void measureHeader(View header) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Same width as the rows: the list's width minus its horizontal padding.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        // A positive fixed height from the layout params is used exactly; wrap_content and
        // match_parent are negative, so they measure unbounded and the header takes its own
        // height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        // Laid out at 0,0 because it is placed by the canvas translation in dispatchDraw, not by a
        // parent.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the header paints over the rows scrolling under it.
        super.dispatchDraw(canvas);
        View header = currentHeader;
        // Not drawn while one of the list's own header views is the first visible row.
        if (header != null && getFirstVisiblePosition() >= getHeaderViewsCount()) {
            int saved = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + headerOffset);
            // Limits drawing to the header's height, so a taller drawing cannot spill over the
            // rows.
            canvas.clipRect(0, 0, getWidth(), header.getMeasuredHeight());
            if (header.getBackground() == null) {
                canvas.drawColor(Color.TRANSPARENT);
            }
            header.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
