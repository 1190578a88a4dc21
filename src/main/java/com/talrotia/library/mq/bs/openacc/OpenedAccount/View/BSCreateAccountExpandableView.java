/*
 * Builds a vertical layout of three fixed parts: a title row holding a title slot and an arrow, a
 * content slot, and an ExpandableSection that clicks on the arrow or title row toggle. Every
 * addView overload redirects children into these parts. The first view becomes the title, the
 * second the content, and the rest go into the expandable section, so views declared in XML fill
 * them in order. The remove overloads treat the three parts as one flat list in that same order.
 * The indicatorPosition value, read from attributes or set later, decides where the arrow sits and
 * which side of the title is padded to clear it.
 */
package com.talrotia.library.mq.bs.openacc.OpenedAccount.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorravio.android.talrotia.R;

import accountviews.ExpandableSection;

import java.util.ArrayList;
import java.util.List;

import styleables.StyleableAttrs;

/**
 * An expandable view with an arrow in its title row to expand or collapse the content
 */
public class BSCreateAccountExpandableView extends LinearLayout {
    private ImageView arrowView;

    private FrameLayout titleContainer;
    private FrameLayout contentContainer;
    private ExpandableSection expandableView;

    /**
     * 0 puts the arrow on the left, 1 on the right (the default), and any other value centres it.
     */
    private int indicatorPosition = 1;

    public BSCreateAccountExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The views are created before readAttributes and setupLayout because setupLayout uses them.
     * Attributes are read first so the arrow starts out in the configured position.
     */
    public BSCreateAccountExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        arrowView = new ImageView(context);
        titleContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        expandableView = new ExpandableSection(context);

        readAttributes(context, attrs);
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        setOrientation(VERTICAL);
        // An anonymous RelativeLayout is used so padding can be set from the arrow's width, which
        // is only known once layout has run.
        final RelativeLayout titleLayout = new RelativeLayout(context) {
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // The title slot is padded by the arrow's width on the arrow's side so title
                // content does not run under it. A centred arrow gets no padding.
                if (indicatorPosition == 0) {
                    titleContainer.setPadding(arrowView.getWidth(), 0, 0, 0);
                } else if (indicatorPosition == 1) {
                    titleContainer.setPadding(0, 0, arrowView.getWidth(), 0);
                } else {
                    titleContainer.setPadding(0, 0, 0, 0);
                }
            }

            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        // super.addView bypasses this class's overrides, which would otherwise route these three
        // parts into the slots. Indexes 0, 1 and 2 fix the vertical order: title row, content,
        // expandable section.
        super.addView(titleLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(contentContainer, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(expandableView, 2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams titleContainerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleContainerLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        titleContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleContainer.setLayoutParams(titleContainerLayoutParams);

        titleLayout.addView(titleContainer);

        arrowView.setImageResource(R.drawable.com_talrotia_classic_right_arrow);
        // The starting angle matches the section's state: 90 degrees when expanded, 0 when
        // collapsed.
        arrowView.setRotation(expandableView.isExpanded() ? 90 : 0);
        updateArrowLayout();
        titleLayout.addView(arrowView);

        // The listeners are set in a posted runnable, so they attach after the constructor has
        // returned, when the view's message queue runs it.
        post(new Runnable() {
            @Override
            public void run() {
                arrowView.setOnClickListener(clickListener);
                titleLayout.setOnClickListener(clickListener);
            }
        });
    }

    /**
     * Clicks are ignored while the section is animating. The arrow's target angle comes from the
     * state before trigger() toggles it, so an expanded section turns the arrow back to 0 and a
     * collapsed one turns it to 90.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!expandableView.isAnimationRunning()) {
                arrowView.animate().rotation(expandableView.isExpanded() ? 0 : 90).start();
                expandableView.trigger();
            }
        }
    };

    /**
     * Reads index 0 of the styleable array as the indicator position, defaulting to 1 (right). The
     * finally block recycles the TypedArray even if reading throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.BSCreateAccountExpandableView);
            indicatorPosition = typedArray.getInt(0, 1);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * New RelativeLayout params built from the old ones keep only the width and height, so rules
     * from an earlier position do not pile up. The arrow is always vertically centred, and its
     * horizontal placement follows indicatorPosition.
     */
    private void updateArrowLayout() {
        ViewGroup.LayoutParams arrowLayoutParams = arrowView.getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams;
        if (arrowLayoutParams != null) {
            relativeLayoutParams = new RelativeLayout.LayoutParams(arrowLayoutParams);
        } else {
            relativeLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        }
        if (indicatorPosition == 1) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (indicatorPosition == 0) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowView.setLayoutParams(relativeLayoutParams);
    }

    /**
     * Fills the slots in order. With all slots empty, adding A, B, C and D puts A in the title, B
     * in the content, and C and D in the expandable section. A slot counts as free only while it
     * has no children, so removing the title lets the next added view take its place.
     */
    @Override
    public void addView(View child) {
        // first slot: the title
        if (titleContainer.getChildCount() == 0) {
            titleContainer.addView(child);
        }

        // second slot: the content shown above the expandable section
        else if (contentContainer.getChildCount() == 0) {
            contentContainer.addView(child);
        }

        // any further view goes into the expandable section
        else {
            expandableView.addView(child);
        }
    }

    /**
     * The index counts title, content and expandable children as one list. For index 0 or 1, every
     * child is pulled out, the new view is inserted, and all are re-added through addView(View),
     * which refills the slots in order. With title A, content B and section C, inserting X at 0
     * gives title X, content A, and B then C in the section. Indexes above 1 leave the layout
     * unchanged.
     */
    @Override
    public void addView(View child, int index) {
        // used to insert view to the sub views
        // but handle it for title and content view only
        if (index <= 1) {
            //get all views
            List<View> views = new ArrayList<>();
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                views.add(titleContainer.getChildAt(i));
            }
            for (int i = 0; i < contentContainer.getChildCount(); i++) {
                views.add(contentContainer.getChildAt(i));
            }
            for (int i = 0; i < expandableView.getChildCount(); i++) {
                views.add(expandableView.getChildAt(i));
            }

            //insert the view
            views.add(index, child);

            //clear the title and content slots
            titleContainer.removeAllViews();
            contentContainer.removeAllViews();
            expandableView.removeAllViews();

            //re add the view
            for (View view : views) {
                // Re-adding relies on every slot being empty, which the removals just above
                // ensure.
                addView(view);
            }
        }
    }

    /**
     * LayoutInflater adds XML children through this overload, and the params go only to the slot
     * that takes the view.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // first slot: the title
        if (titleContainer.getChildCount() == 0) {
            titleContainer.addView(child, params);
        }

        // second slot: the content shown above the expandable section
        else if (contentContainer.getChildCount() == 0) {
            contentContainer.addView(child, params);
        }

        // any further view goes into the expandable section
        else {
            expandableView.addView(child, params);
        }
    }

    /**
     * Does the same reinsertion as addView(View, int), but only the inserted view gets the given
     * params. The other views are re-added with the layout params they already carry.
     */
    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // used to insert view to the sub views
        // but handle it for title and content view only
        if (index <= 1) {
            //get all views
            List<View> views = new ArrayList<>();
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                views.add(titleContainer.getChildAt(i));
            }
            for (int i = 0; i < contentContainer.getChildCount(); i++) {
                views.add(contentContainer.getChildAt(i));
            }
            for (int i = 0; i < expandableView.getChildCount(); i++) {
                views.add(expandableView.getChildAt(i));
            }

            //insert the view
            views.add(index, child);

            //clear the title and content slots
            titleContainer.removeAllViews();
            contentContainer.removeAllViews();
            expandableView.removeAllViews();

            //re add the view
            for (View view : views) {
                if (child == view) {
                    addView(view, params);
                } else {
                    addView(view);
                }

            }
        }
    }


    /**
     * Clears the three slots but keeps the title row, content container and section themselves, so
     * the frame stays in place.
     */
    @Override
    public final void removeAllViews() {
        titleContainer.removeAllViews();
        contentContainer.removeAllViews();
        expandableView.removeAllViews();
    }

    @Override
    public final void removeAllViewsInLayout() {
        titleContainer.removeAllViewsInLayout();
        contentContainer.removeAllViewsInLayout();
        expandableView.removeAllViewsInLayout();
    }

    /**
     * Asks all three slots to remove the view, and only the slot that holds it changes.
     */
    @Override
    public final void removeView(View view) {
        titleContainer.removeView(view);
        contentContainer.removeView(view);
        expandableView.removeView(view);
    }

    /**
     * The index is flat over title, content and expandable children in that order, and an index
     * past the end does nothing.
     */
    @Override
    public final void removeViewAt(int index) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            views.add(titleContainer.getChildAt(i));
        }
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            views.add(contentContainer.getChildAt(i));
        }
        for (int i = 0; i < expandableView.getChildCount(); i++) {
            views.add(expandableView.getChildAt(i));
        }

        if (index < views.size()) {
            removeView(views.get(index));
        }
    }

    @Override
    public final void removeViewInLayout(View view) {
        titleContainer.removeViewInLayout(view);
        contentContainer.removeViewInLayout(view);
        expandableView.removeViewInLayout(view);
    }

    @Override
    public final void removeViews(int start, int count) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            views.add(titleContainer.getChildAt(i));
        }
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            views.add(contentContainer.getChildAt(i));
        }
        for (int i = 0; i < expandableView.getChildCount(); i++) {
            views.add(expandableView.getChildAt(i));
        }

        // end is clamped to the child count, so start 1 and count 5 with three children removes
        // children 1 and 2. The list being walked is a copy, so removing views from the slots does
        // not disturb the loop.
        int end = Math.min(views.size(), count + start);
        List<View> removeViews = views.subList(start, end);
        for (View view : removeViews) {
            removeView(view);
        }
    }

    /**
     * Uses the same flat selection as removeViews but removes each view through
     * removeViewInLayout, which makes no layout request.
     */
    @Override
    public final void removeViewsInLayout(int start, int count) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            views.add(titleContainer.getChildAt(i));
        }
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            views.add(contentContainer.getChildAt(i));
        }
        for (int i = 0; i < expandableView.getChildCount(); i++) {
            views.add(expandableView.getChildAt(i));
        }

        int end = Math.min(views.size(), count + start);
        List<View> removeViews = views.subList(start, end);
        for (View view : removeViews) {
            removeViewInLayout(view);
        }
    }

    /**
     * Set the position of the indicator <br>
     * 0 - Left <br>
     * 1 - Right <br>
     * Other - Center <br>
     *
     * @param indicatorPosition the position of the indicator
     */
    public void setIndicatorPosition(int indicatorPosition) {
        // Only a real change re-places the arrow. Setting new layout params requests a layout, and
        // the title row's onLayout then recomputes the title padding.
        if (this.indicatorPosition != indicatorPosition) {
            this.indicatorPosition = indicatorPosition;
            updateArrowLayout();
        }
    }

}
