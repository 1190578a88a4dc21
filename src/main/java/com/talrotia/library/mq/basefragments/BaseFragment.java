/*
 * Base screen fragment that decides when to start and stop its data request from lifecycle and
 * visibility flags, and publishes itself through shared static state in CommonUtils. onResume,
 * onPause and setUserVisibleHint each test userVisible, requestSent, resumed and paused, so one
 * visible session sends at most one base request and drops it once. onResume and onHiddenChanged
 * register this fragment as the selected and main fragment, and onDestroyView clears that entry.
 * Refresh and visibility calls go on to the index bar and the child fragment, when they are set.
 */
package com.talrotia.library.mq.basefragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentTransaction;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;

import logging.Logger;

import screen.ScreenRefresher;

public abstract class BaseFragment extends BaseLibFragment {
    @Keep
    public View view;
    public ImageView refreshButton;
    public TextView titleText;
    @Keep
    public RefreshContentFragment indexbar;

    /**
     * Last seen night-mode bits (uiMode masked with UI_MODE_NIGHT_MASK). onCreate seeds it from a
     * FidoLoginActivity host, otherwise it starts at 0.
     */
    private int nightMode;

    /**
     * Starts true, so a fragment that never gets a visibility hint still sends its request on its
     * first resume.
     */
    protected boolean userVisible = true;
    /**
     * resumed is set in onResume and never cleared here, so the hint thread stops waiting after
     * the first resume.
     */
    protected boolean requestSent = false, resumed = false;


    /**
     * -1 means there is no previous child index; onCreate resets it to -1.
     */
    @Keep
    public int lastChildIndex = -1, currentChildIndex = 0;


    @Override
    @Keep
    public void changeMenu(int index) {
        // The old index is saved before setChildIndex overwrites it: current 2 and index 5 give
        // last 2 and current 5.
        lastChildIndex = currentChildIndex;
        setChildIndex(index);
    }

    /**
     * Stores the code, the real-time flag and jump position 2 in shared state before
     * changeMainMenu switches to the merged quote menu.
     */
    public void onChange(String code) {
        StockViewHelper.setGAevent("Quote", "FN_Quote_ChgCode");
        CommonUtils.setSearchCode(code);
        QuoteUtils.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT());
        CommonUtils.jumpPosition = 2;
        ModuleManager.changeMainMenu(ModuleManager.MERGER_QUOTE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Theme reload runs only above Android 9 and only when the theme follows the system
        // setting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (SettingHelper.isThemeConfigurationFollowSystem()) {
                // Only a real day/night flip calls the hook: stored NO and new YES run it once,
                // and a rotation that keeps YES skips it.
                int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (this.nightMode != nightMode) {
                    this.nightMode = nightMode;
                    configChangeByThemeSavaData();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastChildIndex = -1;
        if (getActivity() instanceof FidoLoginActivity) {
            nightMode = ((FidoLoginActivity) getActivity()).getCurrentNightMode();
        }
        Logger.i("%s onCreate", this);
    }

    @Override
    public void onDestroyView() {
        Logger.d("%s onDestroyView", this);
        super.onDestroyView();
        //BaseFragment need to clean childFm
        if (childFM != null) {
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.remove(childFM);
            t.commitAllowingStateLoss();
            childFM = null;
        }
        // The shared entry is cleared when it is null or has this fragment's class name, so
        // another instance of the same class is cleared too. A different screen keeps its entry.
        if (CommonUtils.getBaseSelectedFragment() != null) {
            if (!CommonUtils.getBaseSelectedFragment().getClass().getName().equals(getClass().getName())) {
                return;
            }
        }
        CommonUtils.setBaseSelectedFragment(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing registers this fragment; hiding leaves the shared entry as it is.
        if (!hidden) {
            CommonUtils.setBaseSelectedFragment(this);
        }
        if (indexbar != null) {
            indexbar.setUserVisibleHint(!hidden);
        }
        if (childFM != null) {
            childFM.setUserVisibleHint(!hidden);
        }
    }

    /**
     * Written on the main thread in onPause and onResume, and read by the hint thread through
     * isPaused.
     */
    private boolean paused = false;
    static boolean isPaused(BaseFragment fragment) {
        return fragment.paused;
    }
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // A request is dropped only when one was sent while visible, which keeps it paired with
        // sendBaseRequest.
        if (userVisible && requestSent) {
            removeBaseRequest();
        }
        boolean flagR;
        // A top-level fragment (no parent) publishes flagR true, and a nested one publishes false.
        if (getParentFragment() == null) {
            flagR = true;
        } else {
            flagR = false;
        }
        CommonUtils.flagR = flagR;
        Logger.d("%s onPause %s", this, flagR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a shown fragment takes the pushes: a pager's pages off screen resume too.
        if (userVisible && !isHidden()) {
            CommonUtils.setBaseSelectedFragment(this);
        }
        // Setting resumed releases the polling thread started by setUserVisibleHint(true).
        resumed = true;
        paused = false;
        if (userVisible && !requestSent) {
            sendBaseRequest();
        }

        // The main fragment follows isHidden only, even when userVisible is false.
        if (!isHidden()) {
            setCurrentMainFragment();
            Logger.i("%s CommonUtils.mainFragment", this);
        }
        Logger.i("%s OnResume", this);
        ScreenRefresher.clearCacheMap();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("%s onStart", this);
        SettingLibHelper.changeLanOnly(CommonUtils.context, SettingLibHelper.globalLan);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("%s onStop", this);
        CodeSearchLauncher.enabled = false;
    }

    @Override
    @Keep
    public void refresh() {
        // The retry bar is closed first. With streaming rights and update type SS the index bar is
        // skipped, and the child gets performRequest(true); otherwise both request, and the child
        // gets false.
        if (CommonUtils.getmRetry() != null)
            CommonUtils.getmRetry().retryFinish();
        if (indexbar != null) {
            if (!(CommonUtils.isStreamingRightAvailable() && SettingLibHelper.updateType == SettingLibHelper.SS)) {
                indexbar.performRequest(false);
            }

        }
        if (childFM != null) {
            childFM.performRequest(SettingLibHelper.updateType == SettingLibHelper.SS);
        }
    }

    @Override
    @Keep
    public void refreshBaseAndScrollTop() {
        if (childFM != null) {
            childFM.refreshChildAndScrollTop();
        }
    }

    @Override
    public void refreshBmpDataForCurPage() {
        if (childFM != null) {
            // The child is prepared first, then refresh() runs the same requests as usual.
            childFM.prepareForReWait108();
        }
        refresh();
    }

    /**
     * Here these methods only flip requestSent, which every visibility check reads, so an override
     * must still update the flag.
     */
    protected void removeBaseRequest() {
        requestSent = false;
    }

    protected void sendBaseRequest() {
        requestSent = true;
    }

    @Override
    public void setBtnEnabled(boolean enabled) {
        if (refresh != null)
            refresh.setEnabled(enabled);
    }

    @Override
    public void setChildIndex(int index) {
        currentChildIndex = index;
    }

    public void setCurrentMainFragment() {
        CommonUtils.mainFragment = BaseFragment.this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The thread polls every 100 ms until the fragment is resumed or paused. If it is still
        // unpaused and visible with nothing sent, it posts the send to the UI thread.
        if (isVisibleToUser) {
            userVisible = true;
            new Thread() {
                public void run() {
                    while (!isPaused(BaseFragment.this) && !resumed) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!isPaused(BaseFragment.this) && userVisible && !requestSent) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The same test runs again on the UI thread, since flags can
                                // change between the post and the run.
                                if (!isPaused(BaseFragment.this) && userVisible && !requestSent) {
                                    sendBaseRequest();
                                }
                            }
                        });
                    }
                }
            }.start();
        } else {
            // Hiding drops a sent request before userVisible goes false, so a later true hint
            // sends again.
            if (userVisible && requestSent) {
                removeBaseRequest();
            }
            userVisible = false;
        }
    }

    @Override
    @Keep
    public void showPopupBar(boolean isPopup) {
        // Opening the popup sets flagR true and launches code search with this fragment; closing
        // it sets flagR false.
        if (isPopup) {
            CommonUtils.flagR = true;
            new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity())
                    .isFromQuoteOrRefresh(true).build(BaseFragment.this);
        } else {
            CommonUtils.flagR = false;
        }
    }

    /**
     * Empty hook, called when the night mode flips.
     */
    public void configChangeByThemeSavaData(){

    }

    @Override
    @Keep
    public boolean onBackPressed() {
        // The back key is not consumed by default.
        return false;
    }

    @Override
    @Keep
    public void dismissAllLoading() {}
}
