package com.talrotia.library.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.CommonUtils;

import app.futures2.R;

/**
 * The Class LibTransTextView.
 */
public class LibTransTextView extends View {

    /** The paint. */
    private Paint paint;

    /** The text. */
    private String text = "";

    /** The text height. */
    private float textHeight;

    /** The is post. */
    private boolean is_post = false;

    /** The stroke width. */
    float strokeWidth;

    /** The view height. */
    float viewHeight;

    /** The view width. */
    float viewWidth;

    /** The text width. */
    float textWidth;

    /** The is bold. */
    private boolean isBold;

    /** The gravity. */
    private String gravity;

    /** The base text size. */
    float baseTextSize;

    /** The text size. */
    float textSize;

    /** The underlined. */
    private boolean underlined;

    /** The bottomlined. */
    private boolean bottomlined;


    /**
     * Instantiates a new lib trans text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public LibTransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 2 * CommonUtils.getResize() * CommonUtils.screenScale;
        // paint must exist before setTextColor and the style flags below modify it. initPaint also
        // sets gravity to center, which the attribute read further down overrides.
        initPaint();
        // Every attribute is read before the array is recycled at the end of the constructor,
        // because reading after recycle is not allowed.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TestView);
        setTextColor(a.getColor(R.styleable.TestView_textColor, 0xFFFFFFFF));
        // Without the attribute the size falls back to 22 px. The scaled value goes into both
        // fields, so with a getResize() of 1.5 both hold 33. The paint is not given this size
        // here; onMeasure and fitTextSize apply it.
        baseTextSize = a.getDimension(R.styleable.TestView_textSize, 22);
        textSize = baseTextSize * CommonUtils.getResize();
        baseTextSize = textSize;
        String txt = a.getString(R.styleable.TestView_text);
        if (TextUtils.isEmpty(txt)) {
            txt = "";
        }
        text = txt;
        // Read after the text so that "contain" can replace it with the bracket placeholder,
        // discarding any text from the attribute.
        gravity = a.getString(R.styleable.TestView_gravity);
        if (TextUtils.isEmpty(gravity)) {
            gravity = "center";
        } else if ("contain".equals(gravity)) {
            text = "(        )";
        }
        if ("bold".equals(a.getString(R.styleable.TestView_textStyle)))
            isBold = true;

        if (isBold) {
            paint.setFakeBoldText(true);
        }
        // Both line styles also switch on the paint's own underline flag. onDraw sets its own
        // stroke width before each drawn line, so this width holds only until the first draw.
        if ("true".equals(a.getString(R.styleable.TestView_isUnderline))) {
            underlined = true;
            paint.setUnderlineText(true);
            float resize = (2 * CommonUtils.getResize() / CommonUtils.screenScale);
            paint.setStrokeWidth(resize);
        }
        if("true".equals(a.getString(R.styleable.TestView_isBottomline))){
            bottomlined = true;
            paint.setUnderlineText(true);
            float resize = (2 * CommonUtils.getResize() / CommonUtils.screenScale);
            paint.setStrokeWidth(resize);
        }
        a.recycle();
    }


    ///Resize the textSize, until make it fitting width & height
    /**
     * Fit text size.
     *
     * @param viewWidth  the view width
     * @param viewHeight the view height
     */
    private void fitTextSize(int viewWidth, int viewHeight) {
        // With no text or no size, the paint keeps whatever size it had.
        if ("".equals(text) || viewWidth < 1 || viewHeight < 1) {
            return;
        }

        float availableWidth = 0f;
        // In "contain" mode the width of "()" is reserved for the brackets, measured at the
        // paint's current size.
        if ("contain".equals(gravity)) {
            availableWidth = LibTransTextView.getTextWidth(paint, "()");
        }
        availableWidth = viewWidth - getPaddingLeft() - getPaddingRight() - availableWidth;
        float availableHeight = viewHeight - getPaddingTop() - getPaddingBottom();
        float targetTextSize = textSize;
        // A positive textSize is an upper bound. The size only shrinks, 1 px per step, until both
        // the summed glyph width and the line height (descent minus ascent) fit. For example, at
        // 33 a text 120 px wide in 100 px tries 32, then 31, and so on.
        if (targetTextSize > 0) {
            paint.setTextSize(targetTextSize);
            if (getTextWidth(paint, text) > availableWidth ||
                    ((paint.descent() - paint.ascent()) > availableHeight)) {
                do {
                    ///reduce the size by 1 every time
                    targetTextSize = targetTextSize - 1;
                    // Stops at 0 so the loop ends even if nothing fits; the clamp below leaves the
                    // paint at 1.
                    if (targetTextSize <= 0)
                        break;
                    paint.setTextSize(targetTextSize);
                } while (getTextWidth(paint, text) > availableWidth ||
                        (paint.descent() - paint.ascent() > availableHeight));
            }
        } else {
            // With no positive size, the size grows from 5 until the text no longer fits, then
            // steps back one. If 5 is already too large, this yields 4.
            targetTextSize = 5;
            paint.setTextSize(targetTextSize); /* check if the text will fit if current font is used */
            while ((getTextWidth(paint, text) < availableWidth) &&
                    ((paint.descent() - paint.ascent()) < availableHeight)) {
                /* increment text size by 1 every time */
                targetTextSize = targetTextSize + 1;
                paint.setTextSize(targetTextSize);
            }
            /* if text is too big, then decrement size by 1 */
            if ((getTextWidth(paint, text) > availableWidth) ||
                            ((paint.descent() - paint.ascent()) > availableHeight)) {
                targetTextSize = targetTextSize - 1;
                paint.setTextSize(targetTextSize);
            }
        }
        if (targetTextSize < 1)
            paint.setTextSize(1f);
    }

    /**
     * Inits the paint.
     */
    private void initPaint() {
        gravity = "center";
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * Gets the text width.
     *
     * @param paint the paint
     * @param str   the str
     * @return the text width
     */
    public static int getTextWidth(Paint paint, String str) {
        // Sums each glyph width rounded up, so the result can exceed the measured string width:
        // widths 3.2 and 4.1 give 4 + 5 = 9. Null or empty strings give 0.
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * Gets the text.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Gets the text height.
     *
     * @return the text height
     */
    public float getTextHeight() {
        return textHeight;
    }

    /**
     * Gets the text size.
     *
     * @return the text size
     */
    public float getTextSize() {
        return paint.getTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null && !text.isEmpty()) {
            // Nothing is drawn until the view has a width.
            if (getWidth() <= 0) return;
            ///get bound of the text (height,width)
            viewWidth = getWidth();
            viewHeight = getHeight();
            textWidth = getTextWidth(paint, text);
            // Measured from the paint's current size, which fitTextSize may have reduced during
            // layout.
            setTextHeight(paint.descent() - paint.ascent());
            if (underlined) {
                float resize = (2 * CommonUtils.getResize() * CommonUtils.screenScale);
                paint.setStrokeWidth(resize);
                // The line sits a quarter of the free vertical space above the bottom, less the
                // descent. Height 40, text height 20 and descent 5 give y = 40 - 5 - 5 = 30.
                canvas.drawLine(0,// draw a line below the text
                        viewHeight - (viewHeight - getTextHeight()) / 4 - paint.descent(),
                        viewWidth, viewHeight - (viewHeight - getTextHeight()) / 4 - paint.descent(), paint);
            }
            if (bottomlined){
                float resize = (2 * CommonUtils.getResize() * CommonUtils.screenScale);
                paint.setStrokeWidth(resize);
                // Drawn one stroke width above the bottom edge so the whole stroke stays inside
                // the view.
                canvas.drawLine(0,// draw a line below the text
                        viewHeight - resize,
                        getWidth(), viewHeight - resize, paint);
            }

            // The baseline centers the line box vertically. Height 40, text height 20 and descent
            // 5 give 40 - 10 - 5 = 25, so the box spans 10 to 30.
            if ("left|center_vertical".equals(gravity)) { // left-center-vertical
                canvas.drawText(text, getPaddingLeft(), viewHeight - (viewHeight - getTextHeight()) / 2 - paint.descent(), paint); // left-horizontal
            } else if ("right|center_vertical".equals(gravity)) { //right-center-vertical
                canvas.drawText(text, viewWidth - textWidth - getPaddingRight(), viewHeight - (viewHeight - getTextHeight()) / 2 - paint.descent(), paint); // right-horizontal
            } else if ("left|center_bottom".equals(gravity)) {
                // Without subtracting the descent, the baseline sits where the centered box would
                // end, so the text is shifted down by the descent.
                canvas.drawText(text, getPaddingLeft(), viewHeight - (viewHeight - getTextHeight()) / 2, paint); // left-horizontal
            } else if ("realRight".equals(gravity)) {// certain right align
                canvas.drawText(text, (viewWidth - textWidth - getPaddingRight()), viewHeight - (viewHeight - getTextHeight()) / 2 - paint.descent(), paint);
            } else if ("realLeft".equals(gravity)) {// certain left align
                canvas.drawText(text, getPaddingLeft(), viewHeight - (viewHeight - getTextHeight()) / 2 - paint.descent(), paint);
            } else if ("left".equals(gravity)) {// left loose
                canvas.drawText(text, getPaddingLeft(), viewHeight - (viewHeight - getTextHeight()) / 2 - paint.descent(), paint);
            } else if ("right".equals(gravity)) {// right loose
                canvas.drawText(text, (viewWidth - textWidth - getPaddingRight()), viewHeight - (viewHeight - getTextHeight()) / 2 - paint.descent(), paint);
            } else if ("contain".equals(gravity)) {
                // Brackets are drawn at the unfitted textSize and the text at the fitted size. The
                // paint size is restored before the text is drawn.
                float originTextSize = paint.getTextSize();
                paint.setTextSize(textSize);
                float bracketWidth = getTextWidth(paint, ")");
                float beginX = getPaddingLeft();
                float y = viewHeight - (viewHeight - getTextHeight()) / 2 - paint.descent();
                canvas.drawText("(", getPaddingLeft(), y, paint);
                float endBracketX = beginX + bracketWidth;
                float rightBracketX = viewWidth - bracketWidth - getPaddingRight();
                float minTextX;
                // If the view is narrower than two brackets, the closing bracket follows the
                // opening one and the text may start only after both. Otherwise the closing
                // bracket sits at the right padding edge.
                if (rightBracketX < endBracketX) {
                    minTextX = bracketWidth + endBracketX;
                } else {
                    minTextX = endBracketX;
                    endBracketX = rightBracketX;
                }
                canvas.drawText(")", endBracketX, y, paint);
                paint.setTextSize(originTextSize);
                // The text is right-aligned against the closing bracket but never starts left of
                // minTextX.
                float textX = !(endBracketX - textWidth < minTextX) ? endBracketX - textWidth : minTextX;
                canvas.drawText(text, textX, y, paint);
            } else {
                paint.setStrokeWidth(10);
                canvas.drawText(text, (viewWidth - textWidth) / 2, viewHeight - (viewHeight - getTextHeight()) / 2 - paint.descent(), paint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fitting runs on every layout, after onMeasure has reset the paint to textSize, so the
        // drawn size is refitted to the final bounds.
        int width = right - left;
        int height = bottom - top;
        fitTextSize(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Layout params are read without a null check, so the view must have them before it is
        // measured.
        ViewGroup.LayoutParams params = getLayoutParams();
        float targetTextSize = textSize;
        if (targetTextSize > 0) {
            // Measuring uses the unfitted textSize. With a non-positive textSize the spec sizes
            // pass through unchanged.
            paint.setTextSize(targetTextSize);
            //process width
            if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthSize = (widthSize > 0) ? Math.min(widthSize, Math.round(getTextWidth(paint, text) + getPaddingLeft() + getPaddingRight())) :
                        Math.round(getTextWidth(paint, text) + getPaddingLeft() + getPaddingRight());
            } else if (params.width > 0) {
                widthSize = (widthSize > 0) ? Math.min(widthSize, params.width) : params.width;
            }
            //process height
            if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // The larger of the spec height and the parent's last measured height is then
                // capped by the line height plus padding. The parent value only raises the result
                // when the spec height is below that line height.
                if (getParent() != null)
                    heightSize = Math.max(heightSize, ((View) getParent()).getMeasuredHeight());
                heightSize = (heightSize > 0) ? Math.min(heightSize, Math.round((paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom())) :
                        Math.round((paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom());
            } else if (params.height > 0) {
                heightSize = (heightSize > 0) ? Math.min(heightSize, params.height) : params.height;
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    public void setBottomlineText(boolean bottomlineText){
        if (this.bottomlined != bottomlineText) {
            this.bottomlined = bottomlineText;
            this.invalidate();
        }
    }

    /**
     * Sets the Bold text.
     *
     * @param fake the new Bold text
     */
    public void setFakeBoldText(boolean fake) {
        if (fake) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }
        this.invalidate();
    }

    /**
     * Sets the checks if is post.
     *
     * @param is_post the new checks if is post
     */
    public void setIsPost(boolean is_post) {
        this.is_post = is_post;
    }

    /**
     * Sets the left.
     *
     * @param left the new left
     */
    public void setLeft(String left) {
        gravity = left;
    }

    /**
     * Sets the location.
     *
     * @param location the new location
     */
    public void setLocation(String location) {
        // Null is ignored here, while setLeft stores it. A null gravity is drawn by the centered
        // default branch.
        if (location == null) {
            return;
        }
        this.gravity = location;
    }

    /**
     * Sets the text.
     *
     * @param text the new text
     */
    public void setText(String text) {
        // Null is stored as empty. Relayout is requested only on a real change, since the
        // wrap-content size and the fitted size depend on the text.
        if (text == null) {
            text = "";
        }
        if (!(this.text).equals(text)) {
            this.text = text;
            requestLayout();
            invalidate();
        }
    }

    public void setText(int text) {
        setText(Integer.toString(text));
    }

    /**
     * Sets the text color.
     *
     * @param color the new text color
     */
    public void setTextColor(int color) {
        paint.setColor(color);
        this.invalidate();
    }

    /**
     * Sets the text height.
     *
     * @param textHeight the new text height
     */
    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * Sets the text size.
     *
     * @param textSize the new text size
     */
    public void setTextSize(float textSize) {
        // Scaled by getResize() and screenScale, whereas the constructor applies only getResize()
        // to the attribute size. For example, 14 with factors 1.2 and 2 gives 33.6. baseTextSize
        // is not updated.
        float temp = textSize * CommonUtils.getResize() * CommonUtils.screenScale;
        if (this.textSize != temp) {
            this.textSize = temp;
            paint.setTextSize(this.textSize);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets the Underline text.
     *
     * @param underlined the new Underline text
     */
    public void setUnderlineText(boolean underlined) {
        // Toggles the line drawn in onDraw and the paint's underline flag, which stays on while
        // the bottom line is in use, as in the constructor.
        if (this.underlined != underlined) {
            this.underlined = underlined;
            paint.setUnderlineText(underlined || bottomlined);
            this.invalidate();
        }
    }

    /**
     * Sets the width.
     *
     * @param width  the width
     * @param height the height
     */
    public void setWidth(int width, int height) {
        // A width of 0 hides the view and keeps the current params. A negative width or height
        // keeps the current param value, so params must already exist in that case.
        if (width == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (width <= 0)
            width = params.width;
        if (height <= 0)
            height = params.height;
        // New LinearLayout params replace the old ones, so margins and weight are not carried
        // over.
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }
}
