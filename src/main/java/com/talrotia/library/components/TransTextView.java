/*
 * Custom View that paints one line of text with its own Paint, fits the font to the view's bounds
 * and places the text by an alignment keyword. The constructor reads color, size, text, gravity,
 * style and line flags from XML attributes. onMeasure sizes the view from the text at the
 * requested textSize, onLayout calls fitText to shrink or grow the paint's size for the final
 * bounds, and onDraw positions the text and any lines using the paint's current, fitted size. The
 * textSize field holds the requested size, while the paint holds the fitted one.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import async.Threads;

import com.talrotia.library.android.util.CommonUtils;


public class TransTextView extends View{
	private Paint paint;
	private String alignment;
	private String text="";
	private float textHeight;
	private boolean isPost=false;
	float strokeMargin=2*CommonUtils.getResize()*CommonUtils.screenScale;
	float viewWidth;
	float viewHeight;
	float textWidth;
	public TransTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		TypedArray array=context.obtainStyledAttributes(attrs,R.styleable.TestView);
		setTextColor(array.getColor(R.styleable.TestView_textColor, Color.WHITE));
		baseTextSize = array.getDimension(R.styleable.TestView_textSize, 22);
		// XML sizes default to 22 and are scaled by getResize only, whereas setTextSize also
		// multiplies by screenScale.
		baseTextSize = textSize = baseTextSize*CommonUtils.getResize();
		String tmpText = array.getString(R.styleable.TestView_text);
		// A missing or empty attribute becomes "", so later equals checks on text never meet null.
		if(TextUtils.isEmpty(tmpText)){
			this.text = "";
		}else{
			this.text = tmpText;
		}
		alignment=array.getString(R.styleable.TestView_gravity);
		if(TextUtils.isEmpty(alignment)){
			alignment = "center";
		}else if("contain".equals(alignment)){
			this.text="(        )";
		}
		isBold="bold".equals(array.getString(R.styleable.TestView_textStyle));
		if(isBold){
			paint.setFakeBoldText(true);
		}
		isUnderline="true".equals(array.getString(R.styleable.TestView_isUnderline));
		if(isUnderline){
			paint.setUnderlineText(true);
			// onDraw resets the stroke width before drawing any line, so this value only lasts
			// until the first draw.
			float strokeWidth=2*CommonUtils.getResize()/CommonUtils.screenScale;
			paint.setStrokeWidth(strokeWidth);
		}
		
		isBottomline="true".equals(array.getString(R.styleable.TestView_isBottomline));
		if(isBottomline){
			paint.setUnderlineText(true);
			float strokeWidth=2*CommonUtils.getResize()/CommonUtils.screenScale;
			paint.setStrokeWidth(strokeWidth);
		}
		array.recycle();
	}
	
	private boolean isBold;
	private boolean isUnderline;
	float baseTextSize;
    private boolean isBottomline;

    /**
     * With a positive textSize it starts there and steps down by 1 until both the text width and
     * the line height (descent minus ascent) fit the padded box; for example, text measuring 120
     * px at size 20 in a 100 px box tries 19, 18 and so on, stopping at the first size that fits.
     * With no textSize it grows from 5 instead. The result is left in the paint, and textSize is
     * not changed.
     */
    private void fitText(int width, int height) {
        // Empty text or a box with no width or height leaves the paint size as it was.
        if ("".equals(text) || width < 1 || height < 1) {
            return;
        }
        float maxTextSize = 0;
        float maxTextWidth;
        float maxTextHeight;
        if("contain".equals(alignment)){
        	// Contain mode reserves the width of both brackets before fitting the text.
        	maxTextWidth = getTextWidth(paint, "()");
        }else{
        	maxTextWidth = 0;
        }
        // 最大的宽度
        maxTextWidth = width - getPaddingLeft() - getPaddingRight()-maxTextWidth;
        // 最大的高度
        maxTextHeight = height- getPaddingTop() - getPaddingBottom(); 
        float textSize = this.textSize;
        if(textSize > 0){
        	maxTextSize = textSize;
        	paint.setTextSize(maxTextSize);
        	if (getTextWidth(paint, text) > maxTextWidth || (paint.descent() - paint.ascent() > maxTextHeight)) {
                while (true) {
                    // The shrinking loop ends by 0 at the latest, and the check at the end then
                    // raises the paint to at least size 1.
                    if (--maxTextSize <= 0) {
                        break; 
                    }
                    paint.setTextSize(maxTextSize); 
                    if (getTextWidth(paint, text) > maxTextWidth || (paint.descent() - paint.ascent() > maxTextHeight)) { 
                    } else {
                        break;
                    }
                }
            } 
        }else{
        	 maxTextSize = 5;
             paint.setTextSize(maxTextSize);  
             // Growth stops at the first size that reaches either limit; the check below uses a
             // strict comparison, so a size that exactly fills the box is kept.
             while (getTextWidth(paint, text) < maxTextWidth && (paint.descent() - paint.ascent() < maxTextHeight)) {
                 paint.setTextSize(++maxTextSize);
             }
             if (getTextWidth(paint, text) > maxTextWidth || (paint.descent() - paint.ascent() > maxTextHeight)) { 
                 maxTextSize = maxTextSize - 1;  
                 paint.setTextSize(maxTextSize); 
             }
        }
        if (maxTextSize < 1) {
        	 paint.setTextSize(1); 
        } 
    }
    
    
	private void initPaint(){
		alignment="center";
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}
	//设置对齐方式
	public void setLocation(String value){
		if(value==null){
			return;
		}
		alignment=value;
	}
	/**
	 * Unlike setLocation this accepts null, which matches no keyword in onDraw and so draws
	 * centered text.
	 */
	public void setLeft(String value){
		alignment=value;
	}
	public String getText(){
		return text;
	}
	/***
	 * 文字颜色
	 */
	public void setTextColor(int value){
		paint.setColor(value);
		invalidate();
	}
	public int getTextColor(){
		return paint.getColor();
	}
	/**
	 * 设置文本
	 */
	public void setText(int value){
		String txt=Integer.toString(value);
		setText(txt);
	}
	/**
	 * 设置文本
	 */
	public void setText(String value){
	    // Null is treated as "", and unchanged text skips both the layout and the redraw.
	    if(value == null) {
	    	value="";
	    }
		if(!this.text.equals(value)){
			this.text=value;
			// The layout request goes through the main thread so that onLayout runs fitText again
			// for the new string.
			Threads.onMainThread().execute(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
			invalidate();
		}
	}
	public float getTextHeight() {
		return textHeight;
	}
	public float getTextSize(){
		return paint.getTextSize();
	}

	public void setTextHeight(float textHeight) {
		this.textHeight = textHeight;
	}
	
	/**
	 * 设置文本尺寸
	 * @param dp
	 */
	public void setTextSize(float dp){
		// For example, 10 with a resize of 1 and a screen scale of 2 gives 20 px; the paint is
		// reset to that value and relaid out, so fitting starts again from the new size.
		float value=dp*CommonUtils.getResize()*CommonUtils.screenScale;
		if(textSize!=value){
			textSize=value;
			paint.setTextSize(value);
			requestLayout();
			invalidate();
		}
	}
	
	float textSize;

	/**
	 * 设置宽高
	 * @param dpW 宽
	 * @param dpH 高
	 */
	public void setWidth(int dpW,int dpH){
		// A width of 0 hides the view. Otherwise a negative width or a height of 0 or less keeps
		// the current layout value. The replacement LinearLayout params carry no margins or weight
		// from the old ones.
		if(dpW==0){
			this.setVisibility(GONE);
		}else{
			this.setVisibility(VISIBLE);
			ViewGroup.LayoutParams params =this.getLayoutParams();
			if(dpW<=0){
				dpW=params.width;
			}
			if(dpH<=0){
				dpH=params.height;
			}
			params = new LinearLayout.LayoutParams(dpW,dpH);
			this.setLayoutParams(params);
		}
	}
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText(right - left, bottom - top); //fit text to view on layout
    }
	
	/**
	 * Only the flag read by onDraw changes; the paint's underline setting stays as it is.
	 */
	public void setBottomlineText(boolean isBottomline) {
		if(this.isBottomline!=isBottomline){
			this.isBottomline=isBottomline;
			invalidate();
		}
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the sizes of the specs are used, not their modes.
		int widthMode=MeasureSpec.getSize(widthMeasureSpec);
		int heightMode =MeasureSpec.getSize(heightMeasureSpec);
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		float textSize=this.textSize;
		if(textSize>0){
			paint.setTextSize(textSize);
        	// For WRAP_CONTENT the width is the text width plus horizontal padding, capped by a
        	// positive spec size; for example, 80 px of text with 10 px padding on each side under
        	// a 200 px spec gives 100. A fixed width takes the smaller of itself and the spec, and
        	// MATCH_PARENT keeps the spec size.
        	int newWithMeasureSpec = layoutParams.width;
        	if(newWithMeasureSpec==ViewGroup.LayoutParams.WRAP_CONTENT){
        		if(widthMode>0){
        			widthMode = Math.min(widthMode, Math.round(getTextWidth(paint, text)+getPaddingLeft()+getPaddingRight()));
        		}else{
        			widthMode = Math.round(getTextWidth(paint, text)+getPaddingLeft()+getPaddingRight());
        		}
        	}else if (newWithMeasureSpec>0){
    			if(widthMode>0){
    				widthMode = Math.min(widthMode, newWithMeasureSpec);
    			}else{
    				widthMode = newWithMeasureSpec;
    			}
    		}
        	int newHeightMeasureSpec = layoutParams.height;
        	if(newHeightMeasureSpec==ViewGroup.LayoutParams.WRAP_CONTENT){
        		// The wrapped height starts from the larger of the spec and the parent's measured
        		// height, and is then capped at the line height plus vertical padding.
        		if(getParent()!=null){
        			View parent=(View) getParent();
        			heightMode = Math.max(heightMode, parent.getMeasuredHeight()); 
        		}
        		if(heightMode>0){
        			heightMode = Math.min(heightMode, Math.round(paint.descent()-paint.ascent()+getPaddingTop()+getPaddingBottom()));
        		}else{
        			heightMode = Math.round(paint.descent()-paint.ascent()+getPaddingTop()+getPaddingBottom());
        		}
        	}else if (newHeightMeasureSpec>0){
    			if(heightMode>0){
    				heightMode = Math.min(heightMode, newHeightMeasureSpec);
    			}else{
    				heightMode = newHeightMeasureSpec;
    			}
    		}
        	
		}
        setMeasuredDimension(widthMode, heightMode);
	}
	/**
	 * Each character width is rounded up before summing, so the result can exceed the plain
	 * measured width; widths of 5.2 and 5.2 give 12, not 10.4. Null or empty text gives 0.
	 */
	public static int getTextWidth(Paint paint, String str) {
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
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(text==null||text.isEmpty()||getWidth()<=0){
			return;
		}
		viewWidth=getWidth();
		viewHeight=getHeight();
		textWidth=getTextWidth(paint,text);
		// Vertical centering uses baseline = height - (height - textHeight)/2 - descent; a 50 px
		// view with 20 px text and a descent of 4 puts the baseline at 31.
		setTextHeight(paint.descent()-paint.ascent());
		if(isUnderline){
			float strokeWidth=2*CommonUtils.getResize()*CommonUtils.screenScale;
			paint.setStrokeWidth(strokeWidth);
			// The underline sits a quarter of the spare height up from the bottom, adjusted by the
			// descent, rather than at the baseline.
			canvas.drawLine(0, viewHeight-(viewHeight-this.getTextHeight())/4-paint.descent(), viewWidth, viewHeight-(viewHeight-this.getTextHeight())/4-paint.descent(), paint);
		}
		
		if(isBottomline){
			float strokeWidth=2*CommonUtils.getResize()*CommonUtils.screenScale;
			paint.setStrokeWidth(strokeWidth);
			// The bottom line is drawn one stroke width above the lower edge so it stays inside
			// the view.
			canvas.drawLine(0, this.viewHeight - strokeWidth, this.getWidth(), this.viewHeight - strokeWidth, paint);
		}
		if("left|center_vertical".equals(alignment)){//左
			canvas.drawText(this.text, getPaddingLeft(), viewHeight-(viewHeight-this.getTextHeight())/2-paint.descent(), paint);
		}else if("right|center_vertical".equals(alignment)){//右
			canvas.drawText(this.text, viewWidth-textWidth-getPaddingRight(), viewHeight-(viewHeight-this.getTextHeight())/2-paint.descent(), paint);
		}else if("left|center_bottom".equals(alignment)){//左
			// Dropping the descent puts the baseline lower by the descent than in the centered
			// cases.
			canvas.drawText(this.text, getPaddingLeft(), viewHeight-(viewHeight-this.getTextHeight())/2, paint);
		}else if("realRight".equals(alignment)){
			canvas.drawText(this.text, viewWidth-textWidth-getPaddingRight(), viewHeight-(viewHeight-this.getTextHeight())/2-paint.descent(), paint);
		}else if("realLeft".equals(alignment)){
			canvas.drawText(this.text, getPaddingLeft(), viewHeight-(viewHeight-this.getTextHeight())/2-paint.descent(), paint);
		}else if("left".equals(alignment)){
			canvas.drawText(this.text, getPaddingLeft(), viewHeight-(viewHeight-this.getTextHeight())/2-paint.descent(), paint);
		}else if("right".equals(alignment)){
			canvas.drawText(this.text, viewWidth-textWidth-getPaddingRight(), viewHeight-(viewHeight-this.getTextHeight())/2-paint.descent(), paint);
		}else if("contain".equals(alignment)){
			// The brackets use the requested textSize while the text uses the fitted size, which
			// is restored before the text is drawn. The text is right-aligned against ")" but
			// never starts left of min; when the view is too narrow, ")" is pinned at the left
			// limit and min moves one bracket width further right.
			float oldSize=paint.getTextSize();
			paint.setTextSize(textSize);
			float textWidth1=getTextWidth(paint, ")");
			float baseline=viewHeight-(viewHeight-this.getTextHeight())/2-paint.descent();
			float left=textWidth1+getPaddingLeft();
			float right=viewWidth-textWidth1-getPaddingRight();
			float min=left;
			if(right<left){
				min=textWidth1+left;
				right=left;
			}
			canvas.drawText("(", getPaddingLeft(), baseline, paint);
			canvas.drawText(")",right , baseline, paint);
			paint.setTextSize(oldSize);
			float right1=right-textWidth;
			if(right1<min){
				right1=min;
			}
			canvas.drawText(this.text, right1, baseline, paint);
		}else{
			// Any other alignment value, including null, centers the text horizontally.
			paint.setStrokeWidth(10);
			canvas.drawText(this.text, (viewWidth-textWidth)/2, viewHeight-(viewHeight-this.getTextHeight())/2-paint.descent(), paint);
		}
	}

	public void setIsPost(boolean value){
		isPost=value;
	}
	
	public void setUnderlineText(boolean isUnderline) {
		if(this.isUnderline!=isUnderline){
			this.isUnderline=isUnderline;
			// The paint keeps underlining while either the underline flag or the bottom-line flag
			// is set.
			paint.setUnderlineText(isUnderline||isBottomline);
			invalidate();
		}
	}
	
	public void setFakeBoldText(boolean bold){
		if(bold){
			paint.setFakeBoldText(true);
		}else{
			paint.setFakeBoldText(false);
		}
		invalidate();
	}
}
