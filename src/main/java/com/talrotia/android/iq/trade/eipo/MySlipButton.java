/*
 * Draws an on/off switch from three bitmaps: an "on" background, an "off" background and a thumb,
 * with a text label over the background. The constructor decodes the bitmaps and sets the shared
 * text metrics. onDraw first picks a background from thumbX, then, when not dragging, paints over
 * it according to nowChoose and places the thumb clamped inside the track. The view is its own
 * touch listener: each finger release flips nowChoose and, if chgLsnOn is set, reports the new
 * state to the ChangeListener, while setNowChoose changes the state silently.
 */
package com.talrotia.android.iq.trade.eipo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.android.iq.trade.DensityUtils;

/**
 * 自定义按钮
 * 
 */
public class MySlipButton extends View implements View.OnTouchListener {
	public interface ChangeListener {
		public void OnChanged(boolean IsChecked);
	}

	/**
	 * Static, so these text metrics are shared by every instance, and each constructor overwrites
	 * them from its own context.
	 */
	private static int textSize = 0;

	/**
	 * Changing this through setBgOnId re-decodes all three bitmaps; assigning it any other way
	 * would leave the old "on" bitmap in use.
	 */
	private int bgOnId = R.drawable.btn_slider_on;
	private boolean nowChoose = false; // 记录当前按钮是否打开,true为打开,false为关闭
	private Bitmap bitmapOn; // 开关打开时的背景图片
	private Bitmap bitmapOff; // 开关关闭时的背景图片
	private Bitmap bitmapThumb; // 开关按钮的图片
	private Rect leftRect; // 对左边区域的判断
	private Rect rightRect; // 对右边的判断
	private boolean dragging = false; // 判断是否发生了拖动
	/**
	 * onTouch calls listener without a null check whenever this is true, so it should only become
	 * true once a listener is registered.
	 */
	private boolean chgLsnOn = false; // 观察者是否已经赋值
	private ChangeListener listener; // 更改的观察者

	/**
	 * Read by onDraw both to choose the background and to place the thumb while dragging; at its
	 * default of 0 the "off" background is chosen first.
	 */
	private float thumbX; // 滑块的X位置,也就是Left
	private String strOn;
	private String strOff;
	private static int	offTextX;
	private static int	onTextX;
	private static int	textY;
	
	public int getBgOnId() {
		return bgOnId;
	}

	/**
	 * The bitmaps and both hit rectangles are rebuilt before the invalidate, so the next draw uses
	 * the new background.
	 */
	public void setBgOnId(int bgOnId) {
		this.bgOnId = bgOnId;
		
		this.initBitmaps();
		this.invalidate();
	}
	
	public String getStrOn() {
		return strOn;
	}

	public void setStrOn(String strOn) {
		this.strOn = strOn;
	}

	public String getStrOff() {
		return strOff;
	}

	public void setStrOff(String strOff) {
		this.strOff = strOff;
	}

	/**
	 * 初始化资源参数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MySlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initBitmaps();

		// Converts device-independent sizes to pixels: 18 for the text size, 35 and 10 for the
		// "off" and "on" label x positions, and 20 for the baseline.
		textSize = DensityUtils.dip2px(context, 18);
		offTextX = DensityUtils.dip2px(context, 35);
		textY = DensityUtils.dip2px(context, 20);
		onTextX = DensityUtils.dip2px(context, 10);
		// Default labels come from library string resources; setStrOn and setStrOff replace them,
		// and a replacement appears at the next redraw.
		strOn = getResources().getString(com.qualevik.fidosdklib.R.string.yes);
		strOff = getResources().getString(com.qualevik.fidosdklib.R.string.no);
	}

	private void initBitmaps() {
		
		bitmapOn = BitmapFactory.decodeResource(getResources(), this.bgOnId);
		bitmapOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_slider_off);
		bitmapThumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_slider_thumb);
		
		// Both rectangles are one thumb wide. For example, an off bitmap 100 px wide and a thumb
		// 40 px wide give leftRect starting at 0 and rightRect starting at 60, the thumb's resting
		// position when on.
		leftRect = new Rect(0, 0, bitmapThumb.getWidth(),
				bitmapThumb.getHeight());
		rightRect = new Rect(bitmapOff.getWidth() - bitmapThumb.getWidth(), 0,
				bitmapOff.getWidth(), bitmapThumb.getHeight());

		// Registering itself here means every call to initBitmaps, including the one from
		// setBgOnId, sets the touch listener again.
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix(); // 控制bitmap的matrix
		Paint paint = new Paint(); // 画笔画字
		float x = 0;

		paint.setTextSize(textSize);
		// Splits the track at half the "on" bitmap's width: with a width of 100, a thumbX of 49
		// draws "off" and a thumbX of 50 draws "on".
		if (thumbX < bitmapOn.getWidth() / 2) // 画背景
		{
			canvas.drawBitmap(bitmapOff, matrix, paint);
			paint.setColor(Color.GRAY);
			canvas.drawText(strOff, offTextX, textY, paint);
		} else {
			canvas.drawBitmap(bitmapOn, matrix, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(strOn, onTextX, textY, paint);
		}

		if (dragging) // 画滑块
		{
			// While dragging, the thumb is centred under thumbX and never placed past the track
			// width minus half a thumb.
			if (thumbX >= bitmapOn.getWidth())
				x = bitmapOn.getWidth() - bitmapThumb.getWidth() / 2;
			else
				x = thumbX - bitmapThumb.getWidth() / 2;
		} else {
			// When not dragging, nowChoose decides the final look: its background and label are
			// painted over whatever the thumbX test drew above.
			if (nowChoose) {
				x = rightRect.left;
				canvas.drawBitmap(bitmapOn, matrix, paint);
				paint.setColor(Color.WHITE);
				canvas.drawText(strOn, onTextX, textY, paint);
			} else {
				x = leftRect.left;
				canvas.drawBitmap(bitmapOff, matrix, paint);
				paint.setColor(Color.GRAY);
				canvas.drawText(strOff, offTextX, textY, paint);
			}
		}

		// 对滑块滑动进行异常处理
		if (x < 0) {
			// Keeps x within 0 to track width minus thumb width; for example, a width of 100, a
			// thumb of 40 and an x of 70 gives 60.
			x = 0;
		} else if (x > bitmapOn.getWidth() - bitmapThumb.getWidth()) {
			x = bitmapOn.getWidth() - bitmapThumb.getWidth();
		}
		float x1 = x;
		// Any nonzero position is shifted 5 px right, so the resting "on" thumb in the example
		// above is drawn at 65, while the "off" thumb stays at 0.
		x1=(x1 > 0 ? x1 + 5.0f : x1);
		// 画滑块
		canvas.drawBitmap(bitmapThumb, x1, 0, paint);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Each release flips the state wherever the touch landed; other actions are ignored, but
		// returning true still consumes the whole gesture.
		case MotionEvent.ACTION_UP:
			// 松开后切换开关状态
			dragging = false;
			boolean lastChoose = nowChoose;
			if (!nowChoose)
				nowChoose = true;
			else
				nowChoose = false;
			if (chgLsnOn && lastChoose != nowChoose) // 如果观察者存在，而且两者状态不一样
			{
				listener.OnChanged(nowChoose); // 观察者监听butten状态
			}
			invalidate(); // 刷新图像
			break;

		default:
			break;
		}
		return true;
	}

	/****
	 * 用户自定义mode下，的OnChange监听事件
	 * 
	 * @param listener
	 */
	public void SetOnChangedListener(ChangeListener listener) {
		// Registering a listener also enables notification; setChgLsnOn(false) later stops
		// notification but keeps the listener reference.
		chgLsnOn = true;
		this.listener = listener;
	}

	/**
	 * 设置开关的开关状态
	 * 
	 * @param choose
	 */
	public void setNowChoose(boolean choose) {
		// Does not call the listener, so a state change made in code does not fire OnChanged.
		nowChoose = choose; // 设置开关状态
		invalidate(); // 刷新开关
	}

	/**
	 * 自定义模式下，是否使用观察者
	 * 
	 * @param chgLsnOn
	 */
	public void setChgLsnOn(boolean chgLsnOn) {
		this.chgLsnOn = chgLsnOn;
		invalidate(); // 刷新开关
	}
}
