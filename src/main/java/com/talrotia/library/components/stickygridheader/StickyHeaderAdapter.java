package com.talrotia.library.components.stickygridheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items fall in sections: consecutive items with the same header id share one
 * header, which {@link StickyGridHeadersGridView} shows as a row above them.
 */
public interface StickyHeaderAdapter extends ListAdapter {
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
