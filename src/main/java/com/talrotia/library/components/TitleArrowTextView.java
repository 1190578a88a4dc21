/*
 * Draws one or more lines of text together with a small arrow bitmap, placing both by a gravity
 * string and an arrowAlign side. The constructor reads styled attributes, splits the text with
 * setLines and measures it with getTextWandH. Once the view has layout params, it replaces
 * WRAP_CONTENT sizes with the measured text size. On each draw the text size is lowered in 0.2
 * steps until the longest line fits beside the arrow and all lines fit the padded height, or the
 * size reaches 1. The text and arrow x positions are then chosen per gravity. The fields lines,
 * lineCount, textWidth and textHeight are shared state, so getTextWandH must run after setLines
 * and after any change to the paint's text size.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;


public class TitleArrowTextView extends View {
    // Content
    public String text = "";

    // Rendering
    public float viewWidth;
    /**
     * Height left for text: the view height minus top and bottom padding, set in onDraw.
     */
    public float contentHeight;
    /**
     * Width of the widest line, measured by getTextWandH at the paint's current size.
     */
    public float textWidth;
    /**
     * Height of all lines together, lineCount times one ascent-to-descent line height.
     */
    public float textHeight;
    public float textAscent;

    // For Update
    public Paint paint;
    /**
     * Last size chosen by the width or height fit; it carries over between draws.
     */
    public float scaledTextSize;
    /**
     * Requested drawing size; onDraw starts from it on each draw.
     */
    public float textSize;
    public Bitmap arrowBitmap;
    public int lineCount;
    public String[] lines;
    /**
     * Any value other than "left" puts the arrow after the text.
     */
    public String arrowAlign = "right";
    //Style
    public String gravity;
    public boolean showArrow = true;
    public Drawable arrow;
    public String style;



    public TitleArrowTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaint();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TestView);
        setTextColor(a.getColor(R.styleable.TestView_textColor,Color.WHITE));
        final int widthValue;
        final int heightValue;
        // The dimension is multiplied by CommonUtils.getResize(), e.g. 22 with a factor of 1.5
        // gives 33, and scaledTextSize starts equal to that product.
        scaledTextSize = a.getDimension(R.styleable.TestView_textSize, 22);
        textSize = scaledTextSize * CommonUtils.getResize();
        scaledTextSize = textSize;
        setTextSize(textSize);
        String text = a.getString(R.styleable.TestView_text);
        // The literal value "contain" becomes a pair of parentheses with spaces inside; a null or
        // empty value becomes the empty string.
        if(text!=null&&!text.equals("")&&text.equals("contain")){
            this.text = "(        )";
        }else{
            this.text = text!=null&&!text.equals("")?text:"";
        }
        setLines(this.text);
        gravity = a.getString(R.styleable.TestView_gravity);
        if(gravity==null||gravity.equals("")){
            gravity = "center";
        }
        style = a.getString(R.styleable.TestView_textStyle);
        if(style!=null&&style.equals("bold")){
            paint.setFakeBoldText(true);
        }
        // Measured after size and bold are set, so widthValue and heightValue match what onDraw
        // draws.
        getTextWandH();
        if (!this.text.isEmpty()&&this.text!=null) {
            // The extra 2 pixels match the 2 that onDraw subtracts from getWidth() to get
            // viewWidth.
            widthValue = (int) Math.ceil(textWidth)+ 2;
        }else{
            widthValue = 0;
        }
        heightValue = (int) Math.ceil(textHeight) + getPaddingBottom() + getPaddingTop();
        // Posted so it runs once the view has layout params from its parent; with empty text a
        // WRAP_CONTENT width is left as it is.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        if (widthValue > 0) {
                            params.width = widthValue;
                        }
                    }
                    if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        params.height = heightValue;
                    }
                    setLayoutParams(params);
                }
            }
        });

        // The posted Runnable only uses the captured ints, so recycling here does not affect it.
        a.recycle();
    }

    private float getPaintHeight() {
        // ascent is negative, so this is the full height of one line.
        return paint.descent() - paint.ascent();
    }


    /**
     * Example: two lines with ascent -30 and descent 8 give textHeight 2 × 38 = 76.
     */
    private void getTextWandH() {
        float maxWidth = 0;
        for (String line : lines) {
            maxWidth = Math.max(paint.measureText(line),maxWidth);
        }
        textWidth = maxWidth;
        textHeight = lineCount * getPaintHeight();
    }

    /**
     * Function for converting a drawable into a bitmap
     *
     * @param drawable
     * @return bitmap
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap is always 15 units square, scaled by screenScale and getResize, whatever the
        // drawable's own size; scale 2 and resize 1.5 give 45 by 45 pixels.
        int widthPixels = (int) (15*CommonUtils.screenScale*CommonUtils.getResize());
        int heightPixels = (int) (15*CommonUtils.screenScale*CommonUtils.getResize());
        // A drawable that is not opaque gets a config with alpha; opaque ones use the smaller
        // RGB_565.
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);
        return mutableBitmap;
    }

    /**
     * Function for calculating number of lines and splitting the text into lines
     *
     * @param text
     */
    public final void setLines(String text) {
        // Null leaves the previous lines and lineCount; an empty string yields one empty line, and
        // split drops trailing empty lines.
        if (text != null) {
            lines = text.split("\n");
            lineCount = lines.length;
        }
    }

    /**
     * Function for initializing the paint used for the text
     */
    public final void initPaint() {
        // Each instance starts centred until the gravity attribute overrides it.
        gravity = "center";
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }


    /**
     * Function that calculates the appropriate text size for a certain height
     *
     * @param str
     * @param textSize
     * @param height
     * @param paint
     * @return textSize
     */
    public final float fitTextSizeToHeight(String str, float textSize, float height, Paint paint) {
        // The loop measures lineCount lines rather than the string; the paint is left at the
        // returned size, except when a step reaches 1, which returns 1 without updating the paint.
        paint.setTextSize(textSize);
        while (textSize > 0.7 && lineCount * getPaintHeight() > height) {
            textSize = (float) (textSize - 0.2);
            if (textSize <= 1) {
                textSize = 1;
                return textSize;
            }
            paint.setTextSize(textSize);
        }
        return textSize;
    }

    /**
     * Function that calculates the appropriate text size for a certain width
     *
     * @param str
     * @param textSize
     * @param width
     * @param paint
     * @return textSize
     */
    public final float fitTextSizeToWidth(String str, float textSize, float width, Paint paint) {
        // The longest line is found once at the starting size, and only that line is measured
        // again while shrinking. Going from 20 to 18.6 takes 7 steps.
        paint.setTextSize(textSize);
        String longestLine = "";
        float currentLength = 0;
        float longestLength = 0;
        for (String line : lines) {
            if ((currentLength = paint.measureText(line)) > longestLength) {
                longestLength = currentLength;
                longestLine = line;
            }
        }
        while (textSize > 0.7 && paint.measureText(longestLine) > width) {
            textSize = (float) (textSize - 0.2);
            if (textSize <= 1) {
                textSize = 1;
                return textSize;
            }
            paint.setTextSize(textSize);
        }
        return textSize;
    }

    /**
     * Returns the textview text.
     *
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the size of the raw text.
     *
     * @return text size
     */
    public float getTextSize() {
        // After a draw this can be the shrunk size rather than textSize.
        return paint.getTextSize();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn for empty text or before the view has a width.
        if (text != null && !text.isEmpty() && getWidth() > 0) {
            // Resetting here makes each draw fit from the requested size instead of shrinking
            // again and again.
            paint.setTextSize(textSize);
            getTextWandH();
            float y;
            float x;
            textAscent = paint.ascent();
            viewWidth = getWidth() - 2;
            contentHeight = getHeight() - getPaddingBottom() - getPaddingTop();
            float arrowWidth = 0;
            float arrowHeight = 0;
            int arrowSpace = 0;
            float arrowY = 0;
            if(arrow!=null){
                arrowBitmap = drawableToBitmap(arrow);
                arrowWidth = arrowBitmap.getWidth();
                arrowHeight = arrowBitmap.getHeight();
                arrowSpace = 10;
                arrowY = (contentHeight - arrowHeight) / 2;
            }
            // When arrow is null the default sorting drawable is measured instead. Arrow width and
            // a 10-pixel gap are still reserved whenever CommonUtils.getDrawable returns non-null,
            // even though only a set arrow is drawn.
            Drawable dr = arrow!=null?arrow:CommonUtils.getDrawable(R.drawable.com_talrotia_dark_sorting_normal);
            if(dr!=null){
                arrowBitmap = drawableToBitmap(dr);
                arrowWidth = arrowBitmap.getWidth();
                arrowHeight = arrowBitmap.getHeight();
                arrowSpace = 10;
                // Centres the arrow within contentHeight.
                arrowY = (contentHeight - arrowHeight) / 2;
            }


            // When the text doesn't fit beside the arrow, the gap drops from 10 to 5 and the text
            // is fitted to what remains; viewWidth 200 and arrowWidth 45 leave 150.
            if (textWidth > viewWidth - arrowWidth-arrowSpace) {
                synchronized (this) {
                    arrowSpace-=5;
                    scaledTextSize = fitTextSizeToWidth(text, textSize, viewWidth - arrowWidth - arrowSpace, paint);
                    paint.setTextSize(scaledTextSize);
                }
            }
            // textHeight was measured at textSize; the fit starts from scaledTextSize, the last
            // stored value from any earlier fit or the constructor.
            if (textHeight > contentHeight) {
                synchronized (this) {
                    scaledTextSize = fitTextSizeToHeight(text, scaledTextSize, contentHeight, paint);
                    paint.setTextSize(scaledTextSize);
                }
            }

            // Re-measured so placement uses the final size.
            getTextWandH();
            // Baseline of the first line: the block is centred, then the last baseline (bottom
            // minus descent) is stepped back by lineCount - 1 line heights. contentHeight 100,
            // textHeight 40, descent 8 and one line give 100 - 30 - 8 = 62.
            y = contentHeight - ((contentHeight - textHeight) / 2) - paint.descent() - (getPaintHeight() * (lineCount - 1));
            float arrowX =0;
            if ("left|center_vertical".equals(gravity)) {
                x = 0;
                if(arrowAlign!=null&&arrowAlign.equals("left")){
                    arrowX = x;
                    x+=arrowWidth+arrowSpace;
                }else{
                    arrowX = x+textWidth+arrowSpace;
                }

            } else if ("right|center_vertical".equals(gravity)) {
                if(arrowAlign!=null&&arrowAlign.equals("left")){
                    x = viewWidth - textWidth;
                    float arrowLeft = x-arrowWidth-arrowSpace;
                    // keep the arrow inside the view
                    arrowX = arrowLeft >= 0 ? arrowLeft : 0;
                }else{
                    // The arrow sits at the right edge, and the text ends arrowSpace before it.
                    arrowX = x = viewWidth-arrowWidth;
                    x+=-textWidth -arrowSpace;
                }
            } else if ("left".equals(gravity)) {
                if(arrowAlign!=null&&arrowAlign.equals("left")){
                    // The "left" and "right" cases keep a 2-pixel margin from the edge.
                    arrowX = 2;
                    x = arrowWidth + 2+arrowSpace;
                }else{
                    arrowX = x = textWidth + 2+arrowSpace;
                    x = 2;
                }
            } else if ("right".equals(gravity)) {
                if(arrowAlign!=null&&arrowAlign.equals("left")){
                    x = viewWidth - textWidth - 2;
                    arrowX = x-arrowWidth-arrowSpace;
                }else{
                    arrowX = x = viewWidth - arrowWidth - 2;
                    x+=-textWidth -arrowSpace;
                }

            } else {
                if(arrowAlign!=null&&arrowAlign.equals("left")){
                    // The block width is textWidth + arrowWidth + arrowSpace; viewWidth 200, text
                    // 100, arrow 45 and gap 10 give a start of 22.5.
                    arrowX=x = (viewWidth - textWidth-arrowWidth-arrowSpace)/2;
                    x += arrowWidth+arrowSpace;
                }else{
                    arrowX = x = (viewWidth - textWidth-arrowWidth-arrowSpace) / 2;
                    arrowX+=textWidth+arrowSpace;
                }
            }

            for (int i = 0; i < lines.length; ++i) {
                float xx;
                // For any gravity containing "right", each line is shifted by its difference from
                // the widest line, so lines end flush; otherwise every line starts at x.
                if (gravity.contains("right")) {
                    xx=(textWidth - paint.measureText(lines[i]))+x;
                }else{
                    xx =x;
                }
                canvas.drawText(lines[i], xx, y + (getPaintHeight() * i), paint);
            }
            // Only an explicitly set arrow is drawn, and only while showArrow is true.
            if(showArrow&&arrow!=null){
                canvas.drawBitmap(arrowBitmap,arrowX, arrowY, paint);
            }


        }
    }

    /**
     * Caps the measured height at the height of the text lines plus padding.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is always the parent's spec size, whatever the spec mode.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int h = Math.round(getPaintHeight() * lineCount + getPaddingTop() + getPaddingBottom());
        int heightSize = parentHeight;
        // A size of 0 stays 0; otherwise the smaller of the parent size and h is used.
        if (heightSize > 0) {
            heightSize = Math.min(parentHeight, h);
        }
        this.setMeasuredDimension(parentWidth, heightSize);
    }

    @Keep
    public void setArrow(Drawable arrow) {
        this.arrow = arrow;
        invalidate();
    }

    /**
     * Set the textview to be bold or not.
     *
     * @param bold
     */
    public void setFakeBoldText(boolean bold) {
        paint.setFakeBoldText(bold);
    }

    /**
     * Unlike setLocation, this stores a null value too; neither of the two redraws.
     */
    public void setLeft(String gravity) {
        this.gravity = gravity;
    }

    /**
     * Set the Gravity of the view.
     *
     * @param gravity
     */
    public void setLocation(String gravity) {
        if (gravity == null) {
            return;
        }
        this.gravity = gravity;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        invalidate();
    }

    /**
     * Set the textview text.
     *
     * @param txt
     */
    public void setText(String txt) {
        // Null or unchanged text is ignored. Otherwise the text is re-split and re-measured at the
        // paint's current size, and WRAP_CONTENT dimensions are sized as in the constructor.
        if (txt != null && !txt.equals(text)) {
            text = txt;
            setLines(txt);
            getTextWandH();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    params.width = (int) Math.ceil(textWidth) + 2;
                }
                if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    paint.measureText("9我g");
                    params.height = (int) (Math.ceil(textHeight) + getPaddingBottom() + getPaddingTop());
                }
                setLayoutParams(params);
            }
            invalidate();
        }
    }

    /**
     * Set the textview color.
     *
     * @param color
     */
    @Keep
    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Sets the paint's text size; only positive sizes are stored for drawing.
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        // A non-positive size still reaches the paint, but textSize keeps its old value, which
        // onDraw restores on the next draw.
        if (textSize > 0) {
            this.textSize = textSize;
        }
        paint.setTextSize(textSize);
    }

    /**
     * Set the textview text to the decimal string of the given number.
     *
     * @param resourceId
     */
    public void setText(int resourceId) {
        // Unlike setText(String), this neither measures nor updates layout params.
        text =Integer.toString(resourceId);
        setLines(text);
        invalidate();
    }
}
