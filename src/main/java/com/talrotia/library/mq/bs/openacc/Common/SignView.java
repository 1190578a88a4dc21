/*
 * Captures a handwritten signature. Touch events append points to a list, and each redraw joins
 * neighbouring points with black 5-pixel lines, both on screen and on an off-screen white bitmap
 * that callers can copy out. Strokes are separated only by distance: a jump of 50 pixels or more
 * on either axis leaves a gap. resetCanvas clears both the points and the bitmap, and setvBitmap
 * swaps the drawing target.
 */
package com.talrotia.library.mq.bs.openacc.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class SignView extends View {
    private Bitmap bitmap;
    private Canvas canvas;
    private final List<PointF> points = new ArrayList<>();
    private Paint paint = new Paint();

    public SignView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initView();
    }

    /**
     * Returns an immutable copy, so later drawing does not change the caller's bitmap. Returns
     * null only after setvBitmap(null).
     */
    public Bitmap getViewByBitmap() {
        if (this.bitmap != null) {
            return this.bitmap.copy(this.bitmap.getConfig(), false);
        }
        return null;
    }

    public void initView() {
        this.paint.setColor(Color.BLACK);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(5.0F);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(localDisplayMetrics);
        // The bitmap is as wide as the screen and as tall as the view's minimum height. The layout
        // must therefore give a minimum height above zero, because createBitmap rejects a zero
        // size.
        this.bitmap = Bitmap.createBitmap(localDisplayMetrics.widthPixels, getMinimumHeight(), Bitmap.Config.RGB_565);
        this.canvas = new Canvas(this.bitmap);
        this.canvas.drawColor(Color.WHITE);
    }

    public boolean isValid()
    {
        // At least two points are needed to form one segment.
        return this.points.size() > 1;
    }

    public void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        // Every redraw repaints all segments onto the off-screen bitmap as well, so the bitmap
        // matches the screen after a draw pass. Example: (10,10) followed by (70,12) differs by 60
        // in x, so no line joins them.
        for (int i = 1; ; i++) {
            if (i >= this.points.size()) {
                return;
            }
            PointF localPointF1 = this.points.get(i - 1);
            PointF localPointF2 = this.points.get(i);
            // Points far apart belong to separate strokes and are not joined
            if ((Math.abs(localPointF1.x - localPointF2.x) < 50.0F)) {
                if ((Math.abs(localPointF1.y - localPointF2.y) < 50.0F)) {
                    paramCanvas.drawLine(localPointF1.x, localPointF1.y, localPointF2.x, localPointF2.y, this.paint);
                    this.canvas.drawLine(localPointF1.x, localPointF1.y, localPointF2.x, localPointF2.y, this.paint);
                }
            }
        }
    }

    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        // The batched historical samples are recorded, then the event's current position. Down
        // and up events add points too.
        for (int i = 0; ; i++) {
            if (i >= paramMotionEvent.getHistorySize()) {
                this.points.add(new PointF(paramMotionEvent.getX(), paramMotionEvent.getY()));
                invalidate();
                return true;
            }
            this.points.add(new PointF(paramMotionEvent.getHistoricalX(i), paramMotionEvent.getHistoricalY(i)));
        }
    }

    /**
     * Calling invalidate before the white fill is fine, because the redraw only runs later on the
     * main thread.
     */
    public void resetCanvas() {
        this.points.clear();
        invalidate();
        this.canvas.drawColor(Color.WHITE);
    }

    /**
     * If the new bitmap is immutable, or null, the old canvas is kept and drawing still goes to
     * the previous bitmap.
     */
    public void setvBitmap(Bitmap paramBitmap) {
        this.bitmap = paramBitmap;
        if (paramBitmap != null && paramBitmap.isMutable()) {
            this.canvas = new Canvas(paramBitmap);
        }
    }
}
