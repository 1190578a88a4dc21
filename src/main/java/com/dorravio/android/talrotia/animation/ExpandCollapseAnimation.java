/*
 * Slides a view open or shut by moving its bottom margin between minus its measured height and
 * zero, requesting layout each frame so the parent re-lays out around it.
 */
package com.dorravio.android.talrotia.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.Keep;

/**
 * 伸縮動畫
 */

public class ExpandCollapseAnimation extends Animation {

    public View view;
    public int mode;
    public int expandedHeight;
    public ViewGroup.MarginLayoutParams layoutParams;

    @Keep
    public static final int	EXPAND = 0;
    @Keep
    public static final int COLLAPSE = 1;

    /**
     * The layout params must be MarginLayoutParams or the cast throws; a view not yet measured is
     * measured with unconstrained specs to get its full height.
     */
    public ExpandCollapseAnimation(View v, int mode) {
        view = v;
        expandedHeight = view.getMeasuredHeight();
        if (expandedHeight == 0){
            view.measure(0,0);
            expandedHeight = view.getMeasuredHeight();
        }
        layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        this.mode = mode;
        if (mode == EXPAND) {
            layoutParams.bottomMargin = -expandedHeight;
        } else {
            layoutParams.bottomMargin = 0;
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 1.0f) {
            if (mode == EXPAND) {
                layoutParams.bottomMargin = -expandedHeight + (int)(expandedHeight * interpolatedTime);
            } else {
                layoutParams.bottomMargin = -(int)(expandedHeight * interpolatedTime);
            }
            view.requestLayout();
        } else {
            if (mode == EXPAND) {
                layoutParams.bottomMargin = 0;
                view.requestLayout();
            } else {
                layoutParams.bottomMargin = -expandedHeight;
                view.setVisibility(View.GONE);
                view.requestLayout();
            }
        }
    }
}
