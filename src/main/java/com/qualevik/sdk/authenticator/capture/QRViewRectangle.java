/*
 * Draws four white L-shaped corner brackets as a frame, typically over a camera preview for QR
 * scanning. initView converts the fixed dp sizes to pixels once, and onDraw builds the bracket
 * path on the first draw and reuses it afterwards.
 */
package com.qualevik.sdk.authenticator.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class QRViewRectangle extends View {

	final double cornerInset = 3d;
	final double cornerRadius = 3d;

	int marginX;
	int marginY;
	int cornerLength;
	
	float density;
	float strokeWidth;
	
	Paint paint;
	Path path;
	int innerWidth;
	int innerHeight;
	
	public QRViewRectangle(Context context) {
		super(context);
		initView(context);
	}

	public QRViewRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public QRViewRectangle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

	/**
	 * Converts dp values to pixels using the screen density. For example, at density 2 the margins
	 * are 6 px, the corner length is 40 px and the stroke width is 6 px.
	 */
	void initView (Context context) {
		this.setWillNotDraw(false);
		paint = new Paint();
		density = context.getResources().getDisplayMetrics().density;	
		marginX = (int) (cornerInset * density);
		marginY = (int) (cornerInset * density);
		cornerLength = (int) (20 * density);
		strokeWidth = 3 * density;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		int alpha = 255;
		int color = Color.WHITE;
		
		paint.setAlpha(alpha);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		
		paint.setColor(color);
		
		// Pushes each bracket outward by about half the stroke width, so the stroke sits outside
		// the margin box. With a 6 px stroke, Math.round(3.5f) gives 4 px.
		int extraRoundingForThickStrokes =  Math.round((strokeWidth + 1) / 2);
		
		// The path is built only once, using the view size at the first draw. A later size change
		// keeps the old geometry.
		if (path == null) {
			// Inner box dimensions between the margins. On a 300 x 300 px view with 6 px margins,
			// this gives 288 x 288.
			innerWidth = getWidth() - (2 * marginX);
			innerHeight = getHeight() - (2 * marginY); 
			path = new Path();
			// Each corner starts with a moveTo, so the four brackets stay unconnected. They are
			// drawn clockwise from top-left, and each leg is cornerLength long.
			path.moveTo(marginX - extraRoundingForThickStrokes, marginY + cornerLength - extraRoundingForThickStrokes);
			path.lineTo(marginX - extraRoundingForThickStrokes, marginY - extraRoundingForThickStrokes);
			path.lineTo(marginX + cornerLength - extraRoundingForThickStrokes, marginY - extraRoundingForThickStrokes);
			path.moveTo(marginX + innerWidth - cornerLength + extraRoundingForThickStrokes, marginY - extraRoundingForThickStrokes);
			path.lineTo(marginX + innerWidth + extraRoundingForThickStrokes, marginY - extraRoundingForThickStrokes);
			path.lineTo(marginX + innerWidth + extraRoundingForThickStrokes, marginY + cornerLength - extraRoundingForThickStrokes);
			path.moveTo(marginX + innerWidth + extraRoundingForThickStrokes, marginY + innerHeight - cornerLength + extraRoundingForThickStrokes);
			path.lineTo(marginX + innerWidth + extraRoundingForThickStrokes, marginY + innerHeight + extraRoundingForThickStrokes);
			path.lineTo(marginX + innerWidth - cornerLength + extraRoundingForThickStrokes, marginY + innerHeight + extraRoundingForThickStrokes);
			path.moveTo(marginX + cornerLength - extraRoundingForThickStrokes, marginY + innerHeight + extraRoundingForThickStrokes);
			path.lineTo(marginX - extraRoundingForThickStrokes, marginY + innerHeight + extraRoundingForThickStrokes);
			path.lineTo(marginX - extraRoundingForThickStrokes, marginY + innerHeight - cornerLength + extraRoundingForThickStrokes);
		}		
		canvas.drawPath(path, paint);
	}	
	
}
