package com.talrotia.library.components.stickygridheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.talrotia.library.components.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of quote cells in sections. With a {@link StickyHeaderAdapter}, each run of items with one
 * header id starts on a new row led by that header (the rest of the header row and of a section's
 * last row are left empty). Like PinnedHeaderListView it lets a pull-to-refresh layout pull only
 * while the grid is at its top.
 */
public class StickyGridHeadersGridView extends GridView {
    private PullToRefreshLayout pullLayout;
    /** Set by setNumColumns, which the GridView constructor calls; no initializer, so that value stays. */
    private int columns;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columns = Math.max(1, numColumns);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof SectionedAdapter) {
            ((SectionedAdapter) adapter).rebuild();
        }
    }

    /** Headers are drawn into the padding (the grid does not clip to it). */
    public void setHeadersIgnorePadding(boolean ignorePadding) {
        setClipToPadding(!ignorePadding);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyHeaderAdapter) {
            adapter = new SectionedAdapter((StickyHeaderAdapter) adapter);
            setClipChildren(false); // a header's cell draws its header across the row
        }
        super.setAdapter(adapter);
    }

    public void setSwipe(PullToRefreshLayout pullLayout) {
        this.pullLayout = pullLayout;
    }

    /** How far the grid is scrolled from its top, in pixels (0 at the top). */
    public int getScroll() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        if (getFirstVisiblePosition() > 0) {
            return Integer.MAX_VALUE;
        }
        return -first.getTop() + getPaddingTop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pullLayout != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    pullLayout.setPullable(getScroll() == 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pullLayout.setPullable(true);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /** Lays the wrapped adapter's items out in header rows, item cells and empty fillers. */
    private class SectionedAdapter extends BaseAdapter {
        private static final int FILLER = -1;
        private static final int HEADER = -2;
        private final StickyHeaderAdapter inner;
        /** Per cell: the item position, or HEADER - itemPosition for a header, or FILLER. */
        private final List<Integer> cells = new ArrayList<>();

        SectionedAdapter(StickyHeaderAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                }

                @Override
                public void onInvalidated() {
                    cells.clear();
                    notifyDataSetInvalidated();
                }
            });
            buildCells();
        }

        void rebuild() {
            buildCells();
            notifyDataSetChanged();
        }

        private void buildCells() {
            cells.clear();
            int count = inner.getCount();
            int inRow = 0;
            long lastHeader = Long.MIN_VALUE;
            for (int i = 0; i < count; i++) {
                long headerId = inner.getHeaderId(i);
                if (i == 0 || headerId != lastHeader) {
                    // Finish the previous section's row, then a full header row.
                    while (inRow != 0 && inRow < columns) {
                        cells.add(FILLER);
                        inRow++;
                    }
                    cells.add(HEADER - i);
                    for (int c = 1; c < columns; c++) {
                        cells.add(FILLER);
                    }
                    inRow = 0;
                    lastHeader = headerId;
                }
                cells.add(i);
                inRow = (inRow + 1) % columns;
            }
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? inner.getItem(cell) : null;
        }

        @Override
        public long getItemId(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? inner.getItemId(cell) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells.get(position);
            if (cell >= 0) {
                return inner.getItemViewType(cell);
            }
            return cell == FILLER ? inner.getViewTypeCount() + 1 : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int cell = cells.get(position);
            return cell >= 0 && inner.isEnabled(cell);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells.get(position);
            if (cell >= 0) {
                return inner.getView(cell, convertView, parent);
            }
            if (cell == FILLER) {
                Filler filler = convertView != null ? (Filler) convertView : new Filler(parent.getContext());
                filler.column = position % columns;
                return filler;
            }
            View header = inner.getHeaderView(HEADER - cell, null, parent);
            if (header == null) {
                return new View(parent.getContext());
            }
            // A header view the adapter keeps and hands out again (the watchlist's footer, which its list shows too)
            // is left as it is; a new one gets a cell across the row.
            if (inner.getHeaderView(HEADER - cell, null, parent) == header) {
                return header;
            }
            HeaderCell row = new HeaderCell(parent.getContext());
            row.addView(header);
            return row;
        }
    }

    /**
     * A header's cell, in the first column: it lays the header out across the whole row (every column) and draws it
     * over the row's empty cells.
     */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View header = getChildAt(0);
            int rowWidth = MeasureSpec.getSize(widthMeasureSpec) * columns + getHorizontalSpacing() * (columns - 1);
            header.measure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            View header = getChildAt(0);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    /**
     * An empty cell: as high as its row's first cell (the header or an item), so the grid, which starts the next row
     * below a row's last cell, starts it below the header or the items.
     */
    private class Filler extends View {
        int column;

        Filler(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int at = indexOfChild(this);
            View first = at < column ? null : getChildAt(at - column);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), first == null || first == this ? 0 : first.getMeasuredHeight());
        }
    }
}
