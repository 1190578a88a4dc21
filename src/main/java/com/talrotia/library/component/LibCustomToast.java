/*
 * Shows text in a toast-like window added straight through WindowManager, with a static FIFO queue
 * so that toasts appear one at a time on the main thread. show() enqueues the toast and starts a
 * dispatch chain only when pendingCount says none is running. dispatchNext shows the toast at the
 * head of the queue and, after its duration, posts the hide that removes it, then the next
 * dispatch. The chain stops and resets pendingCount when it finds the queue empty.
 */
package com.talrotia.library.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.library.android.util.CommonUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Toast shown as a WindowManager overlay; queued toasts are displayed one after another.
 */
@Keep
public class LibCustomToast implements LibIToast {
    /**
     * Show, hide and dispatch all run on the main looper, whichever thread calls show().
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static BlockingQueue<LibCustomToast> toastQueue = new LinkedBlockingDeque<>();
    private static final Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            LibCustomToast.dispatchNext();
        }
    };

    /**
     * Gravity is applied after setText because setGravity reads the view's context, so a view must
     * already be set.
     */
    public static LibIToast makeText(Context context, String text, long duration) {
        LibCustomToast t = new LibCustomToast(context);
        return t.setText(text).setDuration(duration).setGravity(Gravity.CENTER, 0, 0);
    }

    private WindowManager windowManager;
    private Context context;
    private View view;
    private WindowManager.LayoutParams layoutParams;
    private long duration;


    public LibCustomToast(Context context) {
        this.context = context;
        // The window manager comes from the current activity rather than the passed context, so an
        // activity must be current when a toast is built.
        windowManager = (WindowManager) CommonUtils.currentActivity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.setTitle("Toast");
        // The overlay neither takes focus nor receives touches, so input keeps going to the
        // windows beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.gravity = Gravity.CENTER;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public LibIToast setGravity(int gravity, int xOffset, int yOffset) {
        // Resolves relative START/END gravity to LEFT/RIGHT using the view's layout direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            gravity = Gravity.getAbsoluteGravity(
                    gravity,
                    view.getContext().getResources().getConfiguration().getLayoutDirection()
            );
        }
        layoutParams.gravity = gravity;
        // A fill gravity on either axis gives the window a weight of 1 on that axis.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            layoutParams.horizontalWeight = 1.0f;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            layoutParams.verticalWeight = 1.0f;
        }
        layoutParams.y = yOffset;
        layoutParams.x = xOffset;

        return this;
    }

    @Override
    public LibIToast setDuration(long duration) {
        if (duration < 0)
            this.duration = 0L;
        // Toast.LENGTH_SHORT (0) becomes 2000 ms and LENGTH_LONG (1) becomes 3500 ms; other values
        // are kept as milliseconds, so 5000 stays 5000.
        if (duration == Toast.LENGTH_SHORT || duration == 0)
            this.duration = 2000L;
        else if (duration == Toast.LENGTH_LONG || duration == 1)
            this.duration = 3500L;
        else
            this.duration = duration;

        return this;
    }

    public LibIToast setView(View view) {
        this.view = view;
        return this;
    }

    public LibIToast setText(String message) {
        // Borrows the platform toast's default view and its message TextView; if the platform
        // gives no view, none is kept and handleShow displays nothing.
        View view = Toast.makeText(context, message, Toast.LENGTH_SHORT).getView();
        if (view != null) {
            TextView textView = (TextView) view.findViewById(android.R.id.message);
            textView.setText(message);
            setView(view);
        }
        return this;
    }

    /**
     * 0 while idle and 1 while a dispatch chain is running.
     */
    private static AtomicInteger pendingCount = new AtomicInteger(0);

    @Keep
    @Override
    public void show() {
        toastQueue.offer(this);
        if (0 == pendingCount.get()) {
            pendingCount.incrementAndGet();
            mainHandler.post(dispatchRunnable);
        }
    }

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            handleShow();
        }
    };
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            handleHide();
        }
    };

    private void handleShow() {
        try {
            if (view != null) {
                // A view that already has a parent cannot be added again, so it is detached first.
                if (view.getParent() != null) {
                    windowManager.removeView(view);
                }
                windowManager.addView(view, layoutParams);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleHide() {
        // Removes the queue head, which is this toast, because dispatchNext only peeks and this
        // hide is posted with the same delay just before the next dispatch.
        toastQueue.poll();
        if (view != null) {
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            // Dropping the view means showing this same instance again displays nothing.
            view = null;
        }
    }

    private static void dispatchNext() {
        // Peek, not poll: the toast stays queued while on screen, and handleHide dequeues it.
        LibCustomToast toast = toastQueue.peek();
        if (null == toast) {
            pendingCount.decrementAndGet();
        } else {
            mainHandler.post(toast.showTask);
            // With a 2000 ms duration the toast is added now, removed at +2000 ms, and then the
            // next dispatch runs.
            mainHandler.postDelayed(toast.hideTask, toast.duration);
            mainHandler.postDelayed(dispatchRunnable, toast.duration);
        }
    }
}
