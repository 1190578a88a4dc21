/*
 * Reports vertical swipes and taps on a LinearLayout to an OnSwipeClickListener. Touch events
 * reach the view's own OnTouchListener, which passes them to a GestureDetector whose onFling and
 * onSingleTapUp call the listener. onInterceptTouchEvent takes a gesture away from the children
 * once it moves more than 20px vertically, so swipes starting on a child still reach the detector.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class TagScrollView extends LinearLayout implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private OnSwipeClickListener listener;
    private float touchDownY ;

    public interface OnSwipeClickListener {
        void onSwipeUp();

        void onSwipeDown();

        void onClick();
    }

    public void setmCall(OnSwipeClickListener r){
        listener = r;
    }

    /**
     * Built with the view itself as the gesture listener, so the callbacks below receive every
     * event passed in onTouch.
     */
    GestureDetector gestureDetector = new GestureDetector(this);

    public TagScrollView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public TagScrollView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.setOnTouchListener(this);
        // Being long-clickable makes the view consume ACTION_DOWN itself even though onDown
        // returns false, so the rest of the gesture keeps arriving.
        this.setLongClickable(true);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // e1 can be null when the down event went to a child before interception, so such flings
        // are ignored.
        if(e1 != null && e2 != null){
            // A swipe up needs only 20px of travel. A swipe down also needs vertical velocity
            // above 200px/s.
            if (e1.getY()-e2.getY()>20) {
                if(listener != null)
                    listener.onSwipeUp();
            }
            if (e2.getY()-e1.getY()>20 && Math.abs(velocityY)>200) {
                if(listener != null)
                    listener.onSwipeDown();
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if(listener != null)
            listener.onClick();
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Records where the finger went down and intercepts once it has moved more than 20px
     * vertically; any exception leaves the event with the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            boolean intercepted = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(Math.abs(touchDownY-event.getY())>20) {
                        intercepted = true;
                    }
                    break;
                default:
                    break;
            }
            if(intercepted){
                return true;
            }else{
                return super.onInterceptTouchEvent(event);
            }
        }catch (Exception e){
            return false;
        }

    }

}
