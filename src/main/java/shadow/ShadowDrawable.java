/*
 * Paints a filled rounded rectangle whose paint carries a shadow layer, so the canvas draws a
 * blurred, offset shadow under the shape. The constructor fixes the fill colour, corner radii,
 * inset and shadow settings from a ShadowProperty. onBoundsChange then sizes the shape inside the
 * new bounds, and draw only paints that shape. Until bounds with positive size arrive, shadowRect
 * stays empty and nothing visible is drawn.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.talrotia.library.components.shadow.ShadowProperty;

public class ShadowDrawable extends Drawable {
    public RectF bounds;
    public Paint paint;
    public RectF shadowRect;
    public ShadowProperty shadowProperty;
    public int shadowOffset;
    public float radiusX, radiusY;
    public int width, height;

    public ShadowDrawable(ShadowProperty pro, int color, float radiusX, float radiusY) {
        bounds = new RectF();
        this.shadowProperty = pro;
        // Inset applied to every side of the shape in onBoundsChange, leaving room for the shadow
        // to spread.
        shadowOffset = pro.getShadowOffset();
        this.radiusX = radiusX;
        this.radiusY = radiusY;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setShadowLayer(pro.getShadowRadius(), pro.getShadowDx(), pro.getShadowDy(), pro.getShadowColor());
        shadowRect = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(shadowRect, radiusX, radiusY, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Bounds with zero or negative width or height are ignored, and the previous shape is
        // kept. Example: 200x100 bounds with offset 10 give shadowRect (10,10)-(190,90), measured
        // from the origin rather than from bounds.left and top.
        if ((bounds.right - bounds.left) > 0 && (bounds.bottom - bounds.top) > 0) {
            this.bounds.left = bounds.left;
            this.bounds.right = bounds.right;
            this.bounds.top = bounds.top;
            this.bounds.bottom = bounds.bottom;
            width = (int) (this.bounds.right - this.bounds.left);
            height = (int) (this.bounds.bottom - this.bounds.top);
            // inset the shape so the shadow stays inside the drawable's bounds
            shadowRect = new RectF(shadowOffset, shadowOffset, width - shadowOffset,
                    height- shadowOffset);
            invalidateSelf();
        }
    }
}
