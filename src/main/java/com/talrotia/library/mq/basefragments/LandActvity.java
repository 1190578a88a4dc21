/*
 * Hosts one landscape content fragment, chosen by the integer "activity_type" intent extra, and
 * closes itself when the device is turned away from the expected orientation. It registers itself
 * with MainHelper as the retry handler, so other code can show, hide or move its retry bar, and
 * tapping the bar refreshes MainHelper's current main fragment. An OrientationEventListener,
 * enabled in onResume and disabled in onPause, passes sensor angles to OrientationCheckUtil and
 * finishes the activity on a negative result. The shared CommonUtils flags orientationCheckEnabled
 * and skipOrientationFinish gate that path, and the back key clears the first.
 */
package com.talrotia.library.mq.basefragments;

import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.OrientationCheckUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;

import landscapetabs.NewsContentFragment;
import landscapetabs.QuoteContentFragment;
import landscape.ContentFragmentFactory;
import landscape.DefaultContentFragment;

public class LandActvity extends BaseActivity implements RetryInterface{
	private Fragment mContentFragment;
	public LinearLayout Retry_Layout;
	private TransTextView retry;
	private OrientationEventListener orientList;
	/**
	 * Read from the intent in onCreate before initView runs, because the switch there unboxes it;
	 * it is 0 when the extra is absent.
	 */
	private Integer activityType;

	private void initView() {
		MainHelper.setRetryInterface(this);
		Retry_Layout = (LinearLayout) findViewById(R.id.retry_Layout);
		retry = (TransTextView) findViewById(R.id.retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainHelper.getCurrentMainFragment().refresh();
			}
		});

		// A value not listed here, such as the default 0, reaches switchFragment with
		// mContentFragment still unset.
		switch (activityType){
			case 52:
				mContentFragment = new QuoteContentFragment();
				break;
			case 53:
				mContentFragment = new NewsContentFragment();
				break;
			case 10051:
			case 10052:
			case 10053:
				mContentFragment = ContentFragmentFactory.newInstance(activityType);
				break;
			case 39:
				mContentFragment = new DefaultContentFragment();
				break;
			default:
				break;
		}

		CommonUtils.switchFragment(LandActvity.this, R.id.news_content, mContentFragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityType = getIntent().getIntExtra("activity_type", 0);
		setContentView(R.layout.com_talrotia_common_activity);
		initView();
		CommonUtils.orientationCheckEnabled = true;
		orientList = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				int screenChange = -1;
				try {
					// A value of 0 means system auto-rotate is off, and nothing happens; if the
					// setting cannot be read, screenChange stays -1 and the check still goes
					// ahead.
					screenChange = Settings.System.getInt(LandActvity.this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				if (screenChange != 0) {
					// -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
					// is flat or the angle cannot be determined.
					if (orientation != -1) {
						if (CommonUtils.getAppStatus().isAppOnForeground()) {
							if (CommonUtils.orientationCheckEnabled) {
							} else {
								return;
							}

							// A true result re-arms the check and consumes a pending skip flag. A
							// false result finishes the activity unless skipOrientationFinish is
							// set, and it clears orientationCheckEnabled first so that later
							// sensor events return early.
							OrientationCheckUtil.checkOrientation(orientation, aBoolean -> {
								if (aBoolean) {
									CommonUtils.orientationCheckEnabled = true;
									if (CommonUtils.skipOrientationFinish) {
										CommonUtils.skipOrientationFinish = false;
									}
								} else {
									if (CommonUtils.skipOrientationFinish) {

									} else {
										CommonUtils.orientationCheckEnabled = false;
										finish();
									}
								}
								return null;
							});
						}
					}
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Check if the key event was the Back button
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				// Clearing the flag makes the listener return early while back is closing the
				// activity.
				CommonUtils.backKeyPressed = true;
				CommonUtils.orientationCheckEnabled = false;
			}
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// 取消系统方向监听器
		super.onPause();
		if (orientList.canDetectOrientation()) {
			orientList.disable();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms the shared check, because onKeyDown and the listener's false branch both clear
		// it.
		CommonUtils.orientationCheckEnabled = true;
		if (orientList.canDetectOrientation()) {
			orientList.enable();
		}
	}

	/**
	 * 设置按钮的位置
	 */
	@Override
	public void setMargin(int margin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Retry_Layout.getLayoutParams();
		params.bottomMargin = margin;
	}

	/**
	 * 显示Retry按钮
	 */
	@Override
	public void retry() {
		// Posting to the view's queue runs the update on the UI thread, whichever thread calls
		// retry. Loading indicators are dismissed on every call, but the text is set only when the
		// bar is first shown.
		Retry_Layout.post(new Runnable() {
			@Override
			public void run() {
				MainHelper.getCurrentMainFragment().dismissAllLoading();
				if(Retry_Layout.getVisibility()!=View.VISIBLE) {
					retry.setText(AuxiliaryUtil.getString(R.string.com_talrotia_retry));
					Retry_Layout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * 隐藏Retry按钮
	 */
	@Override
	public void retryFinish() {
		// Posted to the same view queue as retry, so a retryFinish called after retry runs after
		// it and leaves the bar hidden.
		Retry_Layout.post(new Runnable() {
			@Override
			public void run() {
				if(Retry_Layout.getVisibility()!=View.GONE) {
					Retry_Layout.setVisibility(View.GONE);
				}
			}
		});

	}

}
