/*
 * A ViewFlipper that slides form steps left when moving to a higher child index and right when
 * moving to a lower one, and reports each change to a StepChangeListener. The listener is attached
 * only to the two in-animations, so both callbacks fire around the incoming step's animation.
 * currentStep lags behind getDisplayedChild until that animation ends.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.dorravio.android.talrotia.R;

public class StepContainer extends ViewFlipper {

    private Animation pushLeftIn;
    private Animation pushLeftOut;
    private Animation pushRightIn;
    private Animation pushRightOut;

    /**
     * Index of the last step whose in-animation finished; it is the previous page passed to both
     * listener callbacks.
     */
    public int currentStep = 0;

    private StepChangeListener stepListener;

    public StepContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(stepListener != null) {
                    // By now super.setDisplayedChild has run, so getDisplayedChild is already the
                    // target; moving from step 0 to 2 reports (0, 2).
                    stepListener.onBeforePageChangeStart(currentStep, getDisplayedChild());
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    if (stepListener != null) {
                        stepListener.onPageChanged(currentStep, getDisplayedChild());
                    }
                } catch (Exception ex) {
                    // Listener failures are ignored so the step index is still updated.
                }
                // Runs after the listener even if the listener throws, so the next change still
                // reports the right previous page.
                currentStep = getDisplayedChild();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        pushLeftIn = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        pushLeftOut = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
        pushRightIn = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
        pushRightOut = AnimationUtils.loadAnimation(context, R.anim.push_right_out);

        pushLeftIn.setAnimationListener(listener);
        pushRightIn.setAnimationListener(listener);
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        // Going from child 1 to 3 picks the push-left pair, and from 3 to 1 the push-right pair.
        // An equal index changes nothing and triggers no callbacks.
        if (whichChild > getDisplayedChild()) {
            setInAnimation(pushLeftIn);
            setOutAnimation(pushLeftOut);
        } else if (whichChild < getDisplayedChild()) {
            setInAnimation(pushRightIn);
            setOutAnimation(pushRightOut);
        }
        if(whichChild != getDisplayedChild()) {
            super.setDisplayedChild(whichChild);
        }
    }

    @Override
    public void startFlipping() {

        super.startFlipping();
    }

    @Override
    public void stopFlipping() {

        super.stopFlipping();
    }

    public void setOnStepChangeListener(StepChangeListener listener) {
        stepListener = listener;
    }

    public interface StepChangeListener {
        void onBeforePageChangeStart(int previousPage , int targetPage);
        void onPageChanged(int previousPage , int currentPage);
    }
}
