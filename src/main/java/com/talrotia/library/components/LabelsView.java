/*
 * Lays out tappable TextView labels left to right, wrapping to a new row when the next one would
 * pass the right padding, with one spacing value as both the horizontal and the vertical gap.
 * setLabels rebuilds the children and the data list in step, so child index, data index and
 * position are the same number. Taps go through onLabelTapped, which applies the select type by
 * calling setSelected. Apart from setLabels clearing everything, setSelected is where the selects
 * list, each label's selected state and the change listener are updated together, keeping them in
 * agreement.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice labels (filter chips) laid out in rows that wrap: each label shows a text given by a
 * {@link LabelTextProvider}; taps select labels as the {@link SelectType} says (shown with the selected state,
 * so a state-list background can colour them) and are reported to the listeners.
 */
public class LabelsView extends ViewGroup {

    /** How taps select labels. */
    public enum SelectType {
        /** Labels are not selectable. */
        NONE,
        /** One label at most; tapping the selected one clears it. */
        SINGLE,
        /** Exactly one label once chosen; tapping the selected one keeps it. */
        SINGLE_IRREVOCABLY,
        /** Any number of labels. */
        MULTI
    }

    /** The text a label shows for its data. */
    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    /**
     * Data items in label order; index i belongs to child view i.
     */
    private final List<Object> labelDatas = new ArrayList<>();
    /**
     * Selected positions in the order they were chosen; setSelected keeps each position in it at
     * most once.
     */
    private final List<Integer> selects = new ArrayList<>();
    private SelectType selectType = SelectType.NONE;
    private OnLabelClickListener clickListener;
    private OnLabelSelectChangeListener selectChangeListener;
    /**
     * Gap in pixels between labels and between rows: 8dp, e.g. 16px at density 2. It also sets the
     * label padding in setLabels.
     */
    private final int spacing;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    /** Shows one label per data item. */
    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        // Old views, data and selection go together; no change events fire for the dropped
        // selection, and the new labels start unselected.
        removeAllViews();
        labelDatas.clear();
        selects.clear();
        if (labels == null) {
            return;
        }
        // Padding scales with spacing: at 16px spacing, 24px left and right and 8px top and
        // bottom.
        int padH = spacing * 3 / 2;
        int padV = spacing / 2;
        for (int i = 0; i < labels.size(); i++) {
            T data = labels.get(i);
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setPadding(padH, padV, padH, padV);
            // Without a provider the label shows String.valueOf of its data, so null data shows
            // "null".
            label.setText(provider != null ? provider.getLabelText(label, i, data) : String.valueOf(data));
            // The loop index is captured as the label's position; it matches the child index only
            // while children are added here alone, in data order.
            final int position = i;
            label.setOnClickListener(v -> onLabelTapped(position));
            labelDatas.add(data);
            addView(label);
        }
    }

    private void onLabelTapped(int position) {
        TextView label = (TextView) getChildAt(position);
        switch (selectType) {
            case SINGLE:
                // Tapping the selected label unselects it; tapping another clears the old one
                // first, so listeners see the old label's unselect before the new one's select.
                if (selects.contains(position)) {
                    setSelected(position, false);
                } else {
                    clearAllSelect();
                    setSelected(position, true);
                }
                break;
            case SINGLE_IRREVOCABLY:
                // A tap on the already selected label changes nothing, so once chosen one label
                // stays selected until another is tapped or the selection is cleared through code.
                if (!selects.contains(position)) {
                    clearAllSelect();
                    setSelected(position, true);
                }
                break;
            case MULTI:
                setSelected(position, !selects.contains(position));
                break;
            default:
                break;
        }
        // The click is reported for every select type, including NONE, and after any selection
        // change the tap caused.
        if (clickListener != null) {
            clickListener.onLabelClick(label, labelDatas.get(position), position);
        }
    }

    private void setSelected(int position, boolean select) {
        // Out-of-range positions are ignored, and so is a request matching the current state,
        // which prevents duplicate entries and repeated change events.
        if (position < 0 || position >= getChildCount() || selects.contains(position) == select) {
            return;
        }
        if (select) {
            selects.add(position);
        } else {
            // Boxing makes remove drop the matching value; remove(int) would drop the element at
            // that index instead.
            selects.remove(Integer.valueOf(position));
        }
        TextView label = (TextView) getChildAt(position);
        label.setSelected(select);
        if (selectChangeListener != null) {
            selectChangeListener.onLabelSelectChange(label, labelDatas.get(position), select, position);
        }
    }

    public void setSelectType(SelectType selectType) {
        this.selectType = selectType == null ? SelectType.NONE : selectType;
        // Changing the type drops the current selection, firing an unselect event for each
        // selected label.
        clearAllSelect();
    }

    /** Selects the labels at the positions (only the first one for the single types). */
    public void setSelects(int... positions) {
        // A null varargs array becomes an empty list, which only clears the selection.
        List<Integer> list = new ArrayList<>();
        if (positions != null) {
            for (int p : positions) {
                list.add(p);
            }
        }
        setSelects(list);
    }

    public void setSelects(List<Integer> positions) {
        // Clearing first makes the call replace the selection rather than add to it, even when it
        // then returns early for NONE or a null list.
        clearAllSelect();
        if (positions == null || selectType == SelectType.NONE) {
            return;
        }
        for (Integer p : positions) {
            if (p == null) {
                continue;
            }
            // For the single types the loop stops after the first non-null entry even if it was
            // out of range and selected nothing: with three labels, SINGLE and [5, 1] selects
            // none.
            setSelected(p, true);
            if (selectType != SelectType.MULTI) {
                break;
            }
        }
    }

    /** Unselects the label at the position, leaving the other selections as they are. */
    public void setUnselected(int position) {
        if (selects.contains(position)) {
            setSelected(position, false);
        }
    }

    public void clearAllSelect() {
        // Iterates a copy because setSelected removes from selects during the loop.
        for (Integer p : new ArrayList<>(selects)) {
            setSelected(p, false);
        }
    }

    /** Positions of the selected labels, in the order they were selected. */
    public List<Integer> getSelectLabels() {
        // A copy, so changing the returned list does not change the selection.
        return new ArrayList<>(selects);
    }

    /** Data of the selected labels, in the order they were selected. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> datas = new ArrayList<>();
        for (Integer p : selects) {
            // The cast is unchecked; a wrong T fails only when the caller uses an element.
            datas.add((T) labelDatas.get(p));
        }
        return datas;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width never wraps, so all labels go on one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0, lineHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // Wraps when the label plus one gap would pass the inner width, but never before a
            // row's first label, so a label wider than the row gets a row of its own. Example:
            // inner width 300, spacing 16, widths 120, 120, 100 give 120, then 256, then 372 >
            // 300, so 100 starts the second row.
            if (lineWidth > 0 && !unbounded && lineWidth + spacing + w > maxWidth) {
                height += lineHeight + spacing;
                widest = Math.max(widest, lineWidth);
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the last row, which the loop leaves open; each earlier row already added its height
        // plus one spacing.
        height += lineHeight;
        widest = Math.max(widest, lineWidth);
        // A bounded width takes the whole offered size; only an unbounded one shrinks to the
        // widest row plus padding.
        int width = unbounded ? widest : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(resolveSize(width + (unbounded ? getPaddingLeft() + getPaddingRight() : 0), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // x already includes the gap after the previous label, so this is the same wrap test
            // as onMeasure when the view is laid out at its measured width.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
