package com.talrotia.library.mq.basefragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.QuoteDataLoader;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentLibFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;

/**
 * Base of the content pages (lists, quotes, news, forms) shown under a menu. While the page is visible and
 * resumed, it sends its request and repeats it on a timer every {@link #refreshInterval} ms; it stops the
 * timer (and its requests) when it is hidden, loses the visibility hint or pauses. Streaming pages override
 * {@link #startMyTimer(boolean)} to send once and let the stream do the rest.
 * <p>
 * {@link #createView(View)} wraps the page's layout with a loading indicator ({@link #setLoadingVisibility})
 * and lets {@link #mHandler} deliver messages once the layout exists.
 */
public abstract class RefreshContentFragment extends RefreshContentLibFragment {

    /** Timer period when a page sets none of its own. */
    public static final long DEFAULT_REFRESH_INTERVAL = 15000L;

    public PullToRefreshLayout swipe;
    /** Set by a pull to refresh; {@link #completeRefresh()} ends the pull when the data has come. */
    public boolean isRefreshing = false;
    /** True from the first request until the requests are removed. */
    public boolean hasSend = false;
    /** Whether the page waits for the "108" static tables ({@link #code108}) before requesting. */
    public boolean isStruct108 = false;
    public String[] code108;
    /** The codes the page shows (and subscribes). */
    public List<String> codes = new ArrayList<>();
    /** The latest data of each code the page shows, by code. */
    public Map<String, Object> resultMap = new HashMap<>();
    /** The quote fields the page asks for its codes. */
    public List<String> fieldList = new ArrayList<>();
    /** The field ids the page requests for each code; every code shares {@link #fieldList}. */
    public HashMap<String, List<String>> codeFields = new HashMap<>();
    /** True while the page is resumed and shown to the user (added, not hidden, visibility hint on). */
    public boolean isVisible = false;
    /** Period of the refresh timer in ms; 0 or less: no timer, one request per showing. */
    protected long refreshInterval = DEFAULT_REFRESH_INTERVAL;

    private Timer refreshTimer;
    private View loadingView;
    protected boolean paused = true;

    /**
     * Wraps the page's layout with the loading indicator; call it from onCreateView with the inflated view.
     */
    public View createView(View content) {
        FrameLayout frame = new FrameLayout(content.getContext());
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progress = new ProgressBar(content.getContext());
        progress.setVisibility(View.GONE);
        frame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = progress;
        hadInitializeLayout = true;
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hadInitializeLayout = true;
        readBundleData();
    }

    /** Restores the page's own saved state each time its view is created; pages that keep state override it. */
    protected void readBundleData() {
    }

    @Override
    public void onDestroyView() {
        removeRequestsAndTimer();
        hadInitializeLayout = false;
        loadingView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        isVisible = isPageShown();
        // QuoteContainerFragment calls its child's onResume itself too: a page that already sent since its last
        // pause sends no second request
        if (isPageShown() && !hasSend) {
            setRefreshSelectedFragment();
            performRequest(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        isVisible = false;
        removeRequestsAndTimer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = !paused && isPageShown();
        if (isVisibleToUser) {
            if (!paused && !hasSend && isPageShown()) {
                setRefreshSelectedFragment();
                performRequest(false);
            }
        } else {
            removeRequestsAndTimer();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !paused && isPageShown();
        if (hidden) {
            removeRequestsAndTimer();
        } else if (!paused && isPageShown()) {
            setRefreshSelectedFragment();
            performRequest(false);
        }
    }

    /** Hook: keeps the page's state before the activity is recreated for a theme change (as BaseFragment's). */
    public void configChangeByThemeSavaData() {
    }

    /** The request is on its way: the host's refresh button shows again so the user can ask once more. */
    public void setRefreshCanClick() {
        setRefreshVisibility(true);
    }

    /** Visible to the user: added, not hidden, and not switched off by the pager's visibility hint. */
    private boolean isPageShown() {
        return isAdded() && !isHidden() && getUserVisibleHint();
    }

    /**
     * Drops the running requests and timer, then requests again. A page with {@link #code108} first waits for those
     * static tables (loading the missing ones): once they are in, it builds its lists ({@link #structList()}) and,
     * while shown, requests; it sends nothing before, so no second load runs under a first.
     */
    @Override
    public void performRequest(boolean isLoadCacheOnly) {
        removeRequestsAndTimer();
        if (code108 != null && !isStruct108) {
            QuoteDataLoader.usage108Data(this, code108, struct108Observer);
            return;
        }
        dispatchRequest(isLoadCacheOnly);
    }

    private final QuoteDataLoader.DataObserver struct108Observer = loaded -> {
        if (!isStruct108 && hadInitializeLayout) {
            isStruct108 = true;
            structList();
            if (isVisible) {
                dispatchRequest(false);
            }
        }
    };

    @Override
    public void dispatchRequest(boolean isClearCache) {
        hasSend = true;
        startMyTimer(isClearCache);
    }

    /** Sends the request now and then on the refresh timer. */
    public void startMyTimer(boolean isImmediate) {
        cancelRefreshTimer();
        sendRequest(isImmediate);
        if (refreshInterval > 0) {
            Timer timer = new Timer(true);
            refreshTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(() -> {
                        if (hasSend) {
                            sendRequest(false);
                        }
                    });
                }
            }, refreshInterval, refreshInterval);
        }
    }

    @Override
    protected void removeRequestsAndTimer() {
        hasSend = false;
        cancelRefreshTimer();
    }

    private void cancelRefreshTimer() {
        Timer timer = refreshTimer;
        refreshTimer = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void setLoadingVisibility(final boolean isVisibility) {
        mHandler.post(() -> {
            if (loadingView != null) {
                loadingView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
            }
        });
    }

    private final Runnable loadingTimeout = () -> setLoadingVisibility(false);

    /** Shows or hides the loading indicator; a shown one goes away by itself after timeoutMs at the latest. */
    public void setLoadingVisibility(boolean isVisibility, long timeoutMs) {
        mHandler.removeCallbacks(loadingTimeout);
        setLoadingVisibility(isVisibility);
        if (isVisibility) {
            mHandler.postDelayed(loadingTimeout, timeoutMs);
        }
    }

    /** Ends a pull to refresh. */
    public void completeRefresh() {
        isRefreshing = false;
        if (swipe != null) {
            swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
        }
    }

    /** A request failed with the server's message: shows it and stops the loading indicator. */
    public void showError(String message) {
        setLoadingVisibility(false);
        if (isRefreshing) {
            mHandler.post(this::completeRefresh);
        }
        if (!TextUtils.isEmpty(message) && getContext() != null) {
            final String text = message;
            mHandler.post(() -> {
                if (getContext() != null) {
                    Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
        Logger.w("%s showError %s", this, message);
    }

    /** A request failed in the system named (e.g. "NETWORK", "(BS)"). */
    public void showSystemError(String system) {
        if (getContext() == null) {
            return;
        }
        showError(getString(R.string.system_error, system));
    }

    /** A request to the broker's server failed. */
    public void showBSError() {
        showSystemError("(BS)");
    }
}
