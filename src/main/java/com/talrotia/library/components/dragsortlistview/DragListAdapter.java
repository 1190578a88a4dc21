package com.talrotia.library.components.dragsortlistview;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the editable lists (watchlist and futures list editing) shown in a drag-sort list: rows in
 * {@link #mData} that can be moved ({@link #exChange}) and removed in two taps: the row's delete mark turns
 * into its delete button ({@link #isHidden}, {@link #deletePos}), which removes the row.
 */
public abstract class DragListAdapter extends BaseAdapter {

    /** The rows, in their shown order. */
    public List mData = new ArrayList();
    /** A row shows its delete button (the rest of the list is locked until a touch cancels it). */
    public boolean isHidden = false;
    /** The row showing its delete button, -1 for none. */
    public int deletePos = -1;
    /** Rows cannot be dragged (their handles stay hidden). */
    public boolean disabledrag = false;

    /** Views of a row. */
    public static class Holder {
        public ImageView check_del;
        public TransTextView tv;
        public ImageView drag;
        public TransTextView del;
    }

    /** Taps on a row's delete mark (shows its delete button) and delete button (removes the row). */
    public class onClickListener implements View.OnClickListener {
        private final Holder holder;
        private final int position;

        public onClickListener(Holder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.del) {
                remove(position);
            } else if (v == holder.check_del) {
                isHidden = true;
                deletePos = position;
                holder.check_del.setVisibility(View.INVISIBLE);
                holder.del.setVisibility(View.VISIBLE);
                holder.drag.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** Shows the given rows. */
    public void setList(List<?> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Moves the row at from to the place to. */
    public void exChange(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) {
            return;
        }
        Object moved = mData.remove(from);
        mData.add(to, moved);
    }

    /** Removes the row (the delete button was tapped). */
    public void remove(int which) {
        if (which >= 0 && which < mData.size()) {
            mData.remove(which);
        }
        deletePos = -1;
        isHidden = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
