/*
 * A relative layout that paints a translucent red over its children, after they are drawn, while
 * the warning flag is on. An alpha of 45 out of 255 gives roughly an 18 percent tint.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ErrorReportingRelativeLayout
        extends RelativeLayout {
    private boolean warningColorEnabled = false;

    public ErrorReportingRelativeLayout(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    protected void dispatchDraw(Canvas paramCanvas) {
        super.dispatchDraw(paramCanvas);
        if (this.warningColorEnabled) {
            paramCanvas.drawColor(Color.argb(45, 255, 50, 50));
        }
    }

    public void enableWarningColor(boolean paramBoolean) {
        this.warningColorEnabled = paramBoolean;
        // postInvalidate lets the flag be changed from any thread and schedules a redraw, so the
        // tint appears or clears.
        postInvalidate();
    }
}
