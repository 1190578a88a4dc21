/*
 * Base for quote fragments that tracks lifecycle and visibility flags, makes itself the globally
 * selected and main fragment, and drives requests for its index bar and child fragment. onResume,
 * onPause and setUserVisibleHint together decide when sendBaseRequest and removeBaseRequest run.
 * They read userVisible, resumed, paused and requestSent so that a request starts once per
 * visible, resumed period and is withdrawn when the fragment pauses or is hidden. refresh and the
 * related methods forward to the index bar and child fragment when they exist.
 * onConfigurationChanged reports night-mode switches through an overridable hook.
 */
package com.talrotia.library.marketquote.basefragments;

import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentTransaction;

import app.quote3.QuoteFormatter;

import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.util.CodeSearch;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;

import logging.Logger2;

import screen.ScreenRefresher;

public abstract class BaseFragment extends BaseLibFragment {

    @Keep
    public RefreshContentFragment indexbar;
    /**
     * Starts true, so a fragment that never receives setUserVisibleHint still sends its request in
     * onResume.
     */
    public boolean userVisible = true;
    public boolean requestSent = false;
    public boolean resumed = false;
    /**
     * -1 means there is no previous child index; onCreate resets it, and changeMenu sets it to the
     * old current index.
     */
    @Keep
    public int lastChildIndex = -1;
    @Keep
    public int currentChildIndex = 0;
    public boolean paused = false;
    @Keep
    public View view;
    public ImageView imageView;
    public TextView textView;
    /**
     * Holds only the UI_MODE_NIGHT_MASK bits of uiMode, and is seeded from the hosting
     * FidoLoginActivity in onCreate.
     */
    public int currentNightMode; //dark or light mode
    /**
     * The code, the real-time setting and search type 2 are all stored globally before
     * changeMainMenu switches to entry 3.
     */
    public void onChange(String code) {
        StockViewHelper.setGAevent("Quote", "FN_Quote_ChgCode");
        CommonUtils.setSearchCode(code);
        QuoteFormatter.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT());
        CommonUtils.searchType = 2;
        ModuleManager.changeMainMenu(3);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only on API levels above Android 9 (Pie) and only when the theme follows the
        // system. For example, going from UI_MODE_NIGHT_NO to UI_MODE_NIGHT_YES calls
        // configChangeByThemeSavaData once, while a rotation with the same night bits calls
        // nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            boolean isFollowSystem = SettingHelper.isThemeConfigurationFollowSystem();
            if (isFollowSystem){
                int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (this.currentNightMode != currentNightMode) {
                    this.currentNightMode = currentNightMode;
                    configChangeByThemeSavaData();
                }
            }
        }
    }

    /**
     * Does nothing here; it is called only when the stored night bits change, so overriding it is
     * how a fragment reacts to a theme switch.
     */
    public void configChangeByThemeSavaData(){

    }

    @Override
    @Keep
    public void changeMenu(int menuId) {
        // The old index is saved before setChildIndex overwrites currentChildIndex.
        lastChildIndex = currentChildIndex;
        setChildIndex(menuId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastChildIndex = -1;
        if (getActivity() instanceof FidoLoginActivity){
            currentNightMode = ((FidoLoginActivity) getActivity()).getCurrentNightMode();
        }
        Logger2.i("%s onCreate", this);
    }

    @Override
    public void onDestroyView() {
        Logger2.d("%s onDestroyView", this);
        super.onDestroyView();
        // commitAllowingStateLoss lets the removal go through even after the host has saved its
        // state, where a plain commit would throw. childFM is then cleared, so later calls skip
        // it.
        if (childFM != null){
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(childFM);
            ft.commitAllowingStateLoss();
            childFM = null;
        }
        // Classes are compared by name, so the global selection is cleared when it is already null
        // or belongs to any instance of this fragment's class.
        if(CommonUtils.getBaseSelectedFragment() == null || CommonUtils.getBaseSelectedFragment().getClass().getName().equals(this.getClass().getName())){
            CommonUtils.setBaseSelectedFragment(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that becomes shown turns into the selected one, and the visibility is passed
        // on to the index bar and child fragment.
        if(!hidden){
            CommonUtils.setBaseSelectedFragment(this);
        }
        if(indexbar!=null)
            indexbar.setUserVisibleHint(!hidden);
        if(childFM!=null)
            childFM.setUserVisibleHint(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        resumed = false;
        // A request sent while visible is withdrawn, so a pause undoes what onResume sent.
        if (userVisible && requestSent) {
            removeBaseRequest();
        }
        // flagR becomes true only for a top-level fragment with no parent fragment.
        CommonUtils.flagR = getParentFragment() == null;
        Logger2.d("%s onPause %s", this, CommonUtils.flagR);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.setBaseSelectedFragment(this);
        resumed = true;
        paused = false;
        // This mirrors onPause: a visible fragment without a pending request sends one.
        if (userVisible && !requestSent) {
            sendBaseRequest();
        }
        // A hidden fragment does not become the main fragment, though it still became the selected
        // one above.
        if(!isHidden()){
            setCurrentMainFragment();
            Logger2.i("%s CommonUtils.mainFragment", this);
        }
        Logger2.i("%s OnResume", this);
        ScreenRefresher.clearCacheMap();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.d("%s onStart", this);
        SettingLibHelper.changeLanOnly(CommonUtils.context, SettingLibHelper.globalLan);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.d("%s onStop", this);
        CodeSearch.active = false;
    }

    @Override
    @Keep
    public void refresh() {
        // Any retry prompt is hidden before new requests are issued.
        if (CommonUtils.getmRetry() != null) {
            CommonUtils.getmRetry().retryFinish();
        }
        if (indexbar != null) {
            // The index bar is skipped when streaming rights exist and updateType is 1, while the
            // child gets updateType == 1 as its flag.
            if (!(CommonUtils.isStreamingRightAvailable() && SettingLibHelper.updateType == 1))
                indexbar.performRequest(false);
        }
        if (childFM != null) {
            childFM.performRequest(SettingLibHelper.updateType == 1);
        }
    }

    @Override
    @Keep
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void refreshBmpDataForCurPage() {
        // The child is prepared first, then refresh repeats the normal request path.
        if (childFM != null)
            childFM.prepareForReWait108();
        refresh();
    }

    @Override
    @Keep
    public void dismissAllLoading() {
    }

    @Override
    @Keep
    public void refreshBaseAndScrollTop(){
        if(childFM != null){
            childFM.refreshChildAndScrollTop();
        }
    }

    @Override
    @Keep
    public void showPopupBar(boolean isPortMode) {
        // Portrait opens code search with flagR true; otherwise only flagR is set to false.
        if (isPortMode) {
            CommonUtils.flagR = true;
            new CodeSearch.CodeSearchBuilder(getActivity())
                    .isFromQuoteOrRefresh(true)
                    .build(this);
        } else {
            CommonUtils.flagR = false;

        }
    }

    @Override
    public void setChildIndex(int index) {
        currentChildIndex = index;
    }

    public void setCurrentMainFragment() {
        CommonUtils.mainFragment = this;
    }

    @Override
    public void setBtnEnabled(boolean enabled) {
        if (refresh != null)
            refresh.setEnabled(enabled);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A background thread polls every 100 ms until the fragment is resumed or paused. If it
        // ended up paused, nothing is sent. Otherwise the send is posted to handler, and the
        // conditions are checked again there because they can change between the post and its run.
        if (isVisibleToUser) {
            userVisible = true;
            // wait until the fragment is resumed or paused, then send the request on the UI thread
            new Thread() {
                public void run() {
                    while (!isPaused(BaseFragment.this) && !resumed) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!isPaused(BaseFragment.this))
                        if (userVisible && !requestSent)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isPaused(BaseFragment.this) && userVisible && !requestSent)
                                        sendBaseRequest();
                                }
                            });
                }
            }.start();
        } else {
            // The withdraw happens on the change from visible to hidden; afterwards userVisible is
            // false, so a later hide call does not repeat it.
            if (userVisible) {
                removeBaseRequest();
            }
            userVisible = false;
        }
    }

    public static boolean isPaused(BaseFragment fragment) {
        return fragment.paused;
    }

    /**
     * Here this pair only sets requestSent, which onResume, onPause and setUserVisibleHint read to
     * avoid sending or withdrawing twice.
     */
    public void sendBaseRequest() {
        requestSent = true;
    }

    public void removeBaseRequest() {
        requestSent = false;
    }

}
