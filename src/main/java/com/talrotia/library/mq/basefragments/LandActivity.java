/*
 * Landscape host for a few content types (52, 39, 53, 10051–10053), using the same layout and
 * retry bar as CommonActivity. StockViewHelper.isSplitMode is set true on create and on every
 * resume, and the first back press clears it. An OrientationListener, active only between onResume
 * and onPause, closes the activity when the device turns back to portrait.
 */
package com.talrotia.library.mq.basefragments;

import com.talrotia.library.marketquote.basefragments.FidoLoginActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;

import app.gainer.PelvaLiaBaseFragment;

import app.quabetec.QuabetecStockFragment;

import warrant.cbbc.Level2Fragment;

import warrant.cbbc.WarrantBaseFragment;

import app.core.AppFacade;

/**
 * 横屏的activity
 */
public class LandActivity extends FidoLoginActivity implements RetryInterface {
    private Integer activityType;

    private Fragment contentFragment;
    private OrientationEventListener orientationListener;
    private TransTextView retryButton;
    public LinearLayout retryLayout;

    /**
     * 初始化View
     * <br>landActivity Init method
     */
    private void initView() {
        // The retry target and views are set up before the content fragment is chosen.
        AppFacade.setRetryInterface(this);
        retryLayout = findViewById(R.id.retry_Layout);
        retryButton = findViewById(R.id.retry);
        retryButton.setOnClickListener(v -> AppFacade.getCurrentMainFragment().refresh());
        // Unlike CommonActivity, types 52 and 53 get no intent extras as arguments here.
        switch (activityType) {
            case 52:
                contentFragment = new WarrantBaseFragment();
                break;
            case 39:
                contentFragment = new PelvaLiaBaseFragment();
                break;
            case 53:
                contentFragment = new Level2Fragment();
                break;
            case 10051:
            case 10052:
            case 10053:
                contentFragment = QuabetecStockFragment.newInstance(activityType);
                break;
        }
        CommonUtils.switchFragment(this, R.id.news_content, contentFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which matches no case here.
        activityType = getIntent().getIntExtra("activity_type", 0);
        setContentView(R.layout.com_talrotia_common_activity);
        initView();
        StockViewHelper.isSplitMode = true;
        // The listener is only built here; onResume enables it.
        orientationListener = new OrientationListener(this, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press (repeat count 0) resets the shared flags, then
        // normal back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            StockViewHelper.language_switched = true;
            StockViewHelper.isSplitMode = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disabled while paused, so rotation events cannot finish the activity in the background.
        // On a device that cannot detect orientation, the listener is never enabled.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again because a back press or the listener may have cleared it.
        StockViewHelper.isSplitMode = true;
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    public void retry() {
        retryLayout.post(() -> {
            AppFacade.getCurrentMainFragment().dismissAllLoading();
            if (retryLayout.getVisibility() != View.VISIBLE) {
                retryButton.setText(getString(R.string.com_talrotia_retry));
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void retryFinish() {
        retryLayout.post(() -> {
            if (retryLayout.getVisibility() != View.GONE) {
                retryLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Assumes a ConstraintLayout parent; unlike CommonActivity, there is no catch and no
     * requestLayout.
     */
    @Override
    public void setMargin(int bottomMargin) {
        ((ConstraintLayout.LayoutParams) retryLayout.getLayoutParams()).bottomMargin = bottomMargin;
    }
}
