/*
 * Polls once per second on a worker thread, started by checkAppStatus, whether the app is in the
 * foreground, and runs foreground or background handling only when that state changes. The
 * inBackground flag turns repeated polls in the same state into no-ops. Going to background
 * records the time and cancels the timer. Coming back computes a status code, trade-day flags and
 * the logout timer on the worker thread, then posts a notification with them to the main thread.
 * The loop ends once onDestroy sets stopped.
 */
package com.talrotia.library.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.BackgroundHelper;
import com.talrotia.library.component.TalroTiaToastManager;

import threads.ThreadLauncher;

import kotlin.Unit;

import logging.Logger;
import utils.DialogHelper;

import session.LogoutTimer;

public class AppStatusService extends Service {
    /**
     * Volatile because onDestroy writes it on the main thread while the worker loop reads it; the
     * loop checks it once per pass, so it can end up to about one second later.
     */
    private volatile boolean stopped = false;
    /**
     * Wall-clock milliseconds of the last move to background, -1 until then; the logged-in return
     * path hands it to LogoutTimer.
     */
    private long backgroundTime = -1;
    /**
     * Starts false, so foreground polls before the first background poll do nothing.
     */
    private boolean inBackground = false;
    private final AppStatusBinder binder = new AppStatusBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to 2 when not logged in and 3 when logged in, just before the main-thread notification
     * reads it.
     */
    private int statusCode = -1;
    private boolean[] tradeDayFlags;

    private void checkBackFromBackground(Context context) {
        if (!inBackground) {
            return;
        }
        Logger.i("AppStatusService", "checkAppStatus backFromBackground");
        inBackground = false;
        // Filled before the post below so the notification reads this return's flags at indexes 0
        // and 1.
        tradeDayFlags = BackgroundHelper.checkTradeDayInThread();
        if (!CommonUtils.loginOn) {
            AppStatus appStatus = CommonUtils.getAppStatus();
            // Version and company checks are skipped while a terminal dialog shows, but the status
            // code and timer are still set.
            if (appStatus != null && !DialogHelper.isShowingTerminalDialog()) {
                appStatus.checkVersion(context);
                appStatus.verifyCompany(context);
            }
            statusCode = 2;
            BackgroundHelper.start108Timer(context, BackgroundHelper.timerPeriod);
        } else {
            // Restarts the timer only when no logout is due yet and the quote-type check is false.
            LogoutTimer.calculateTimeToLogout(backgroundTime, SettingHelper.timeout);
            if (!LogoutTimer.isTimeToLogout()) {
                if (!ConfigurationUtils.isHkQuoteTypeSs())
                    BackgroundHelper.start108Timer(context, BackgroundHelper.timerPeriod);
            }
            statusCode = 3;
        }
        mainHandler.post(() -> notifyBackFromBackground(context));
    }

    private void checkGoToBackground(Context context) {
        // Runs on every background poll, before the guard, so toasts are cleared each second while
        // in background.
        TalroTiaToastManager.clear();
        if (inBackground) {
            return;
        }
// in background
        Logger.i("AppStatusService", "checkAppStatus goToBackground");
        BackgroundHelper.cancelBmp108Timer();
        backgroundTime = System.currentTimeMillis();
        inBackground = true;
        mainHandler.post(() -> notifyGoToBackground(context));
    }

    /**
     * With no AppStatus registered the loop treats the app as in background.
     */
    private boolean isAppForeground() {
        if (CommonUtils.getAppStatus() != null) {
            return CommonUtils.getAppStatus().isAppOnForeground();
        }
        return false;
    }

    private Unit runStatusLoop() {
        while (!stopped) {
            try {
                if (isAppForeground()) {
                    checkBackFromBackground(AppStatusService.this);
                } else {
                    checkGoToBackground(AppStatusService.this);
                }
            } catch (Exception e) {
                Logger.e("AppStatusService", "checkAppStatus failed", e);
            }
            try {
                // An interrupted sleep is logged and the loop polls again at once.
                Thread.sleep(1000L);
            } catch (Exception e) {
                Logger.e("AppStatusService", "checkAppStatus sleep failed", e);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = true;
    }

    //in main thread
    private void notifyBackFromBackground(Context context) {
        BackgroundHelper.handleBackFromBackground(context, statusCode, tradeDayFlags[0], tradeDayFlags[1]);
    }

    //in main thread
    private static void notifyGoToBackground(Context context) {
        BackgroundHelper.handleGoToBackground(context);
    }

    @Keep
    public void checkAppStatus() {
        // Each call starts another loop thread, and all of them share this instance's fields.
        ThreadLauncher.launchInThread(this::runStatusLoop);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * onBind returns this, so a client bound in the same process can reach the service and call
     * checkAppStatus.
     */
    public class AppStatusBinder extends Binder {
        @Keep
        public AppStatusService getService() {
            return AppStatusService.this;
        }

    }

}
