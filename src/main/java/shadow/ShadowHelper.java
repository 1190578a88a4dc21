/*
 * Turns a view's background into a ShadowDrawable. Construction immediately calls attachShadow,
 * which switches the view to software rendering, widens its padding by the shadow offset and
 * installs the drawable as the background. The drawable gets its size once, on the first global
 * layout pass.
 */
package shadow;

import android.view.View;
import android.view.ViewTreeObserver;

import com.talrotia.library.components.shadow.ShadowProperty;

public class ShadowHelper {
    public ShadowProperty shadowProperty;
    public View view;
    public int color;
    public ShadowDrawable shadowDrawable;
    public float radiusX, radiusY;

    public ShadowHelper(ShadowProperty pro, View view, int color, float radiusX, float radiusY) {
        this.shadowProperty = pro;
        this.view = view;
        this.color = color;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        attachShadow();
    }

    public static ShadowHelper bindShadowHelper(ShadowProperty pro, View view, int color) {
        // Zero radii give square corners.
        return new ShadowHelper(pro, view, color, 0, 0);
    }

    public final void attachShadow() {
        // Software rendering lets the paint's shadow layer show on shapes, which hardware layers
        // may not draw.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        int offset = shadowProperty.getShadowOffset();
        view.setPadding(view.getPaddingLeft()+offset, view.getPaddingTop(),
                view.getPaddingRight()+ offset ,view.getPaddingBottom()+offset);
        shadowDrawable = new ShadowDrawable(shadowProperty, color, radiusX, radiusY);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measured size is only known after layout, and the listener removes itself so
                // later layout passes do not resize the shadow.
                shadowDrawable.setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        view.setBackground(shadowDrawable);
    }
}
