/*
 * Base for quote screens fed by pushed data. _refresh copies each batch into a DataRefreshTask on
 * CommonUtils.singleThreadPool, which passes quote queues to handleQuoteStruct and sort results to
 * handleSortStruct. If a handler set isNeedRefresh, the task posts handleCallback to the main
 * thread, which hides loading, ends a pull-to-refresh and calls handleUI. Before each sendRequest,
 * commandType is set to "2" in SS update mode and to "1" otherwise.
 */
package com.talrotia.library.mq.basefragments;

import android.os.Message;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import sort.SortResult;
import quote.QuoteItem;
import screen.ScreenRefresher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class QuoteRefreshFragment extends RefreshContentFragment {
    /**
     * Only initRight sets this.
     */
    public boolean isStreaming = false;
    public String commandType = "2";
    /**
     * Cleared at the start of each DataRefreshTask; if a handler sets it, the task posts a UI
     * update.
     */
    protected boolean isNeedRefresh = false;


    /**
     * {@link #initPullToRefresh(View)} must be called after the view has been setup
     * to setRefreshListener with a task
     */
    public void initPullToRefresh(final View view) {
        swipe = view.findViewById(R.id.refresh_layout);
        if (swipe == null) {
            return;
        }
        // When every row streams and the setting is SS, a pull sends no request and the spinner
        // closes as succeeded after 1000 ms; isAdded guards against a detached fragment. Otherwise
        // isRefreshing is set, so handleCallback later calls completeRefresh.
        swipe.setOnRefreshListener(() -> {
            if(isAllStreaming() && SettingLibHelper.getUpdateType() == SettingLibHelper.SS){
                mHandler.postDelayed(() -> {
                    if (swipe != null && isAdded()) {
                        swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                    }
                },1000);
            }else{
                isRefreshing = true;
                performRequest(SettingLibHelper.getUpdateType() == SettingLibHelper.SS);
            }
        });
    }

    public boolean isAllStreaming() {
        return false;
    }

    @Override
    public void sendRequest(boolean cancel) {
    }

    public void removeRequest() {
    }

    protected void initRight(boolean BR) {
        isStreaming = BR;
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 201 sends requests again only when isStruct108 is set; other messages are
        // ignored here.
        switch (msg.what) {
            case 201:
                if (isStruct108) {
                    sendRequest(false);
                }
                break;
        }
    }

    @Override
    public void removeRequestsAndTimer() {
        // Subclass requests are removed before the base class clears its own requests and timer.
        removeRequest();
        super.removeRequestsAndTimer();
    }

    @Override
    public void _refresh(List<QuoteItem> dataStructList) {
        super._refresh(dataStructList);
        // The task copies the list, so the caller may change its own list once this returns.
        DataRefreshTask dataRefreshTask = new DataRefreshTask();
        dataRefreshTask.setDataStructList(dataStructList);
        CommonUtils.singleThreadPool.execute(dataRefreshTask);
    }

    @Override
    public void dispatchRequest(boolean cancel) {
        hasSend = true;
        startMyTimer(cancel);
    }

    public void startMyTimer(boolean cancel) {
        // commandType is set before sending, so sendRequest and SendRequestThread see the current
        // mode.
        if (SettingLibHelper.updateType == SettingLibHelper.SS) {
            commandType = "2";
            sendRequest(cancel);
        } else {
            commandType = "1";
            sendRequest(cancel);
        }
    }

    public abstract void handleQuoteStruct(QuoteStruct qs, HashMap<String, Object> resultMap);

    public void handleSortStruct(SortResult sr, HashMap<String, Object> resultMap) {
    }

    /**
     * Returns [toSend, toRemove] as new lists in input order and leaves both inputs unchanged.
     * Example: new [B, C] and old [A, B] give [[C], [A]]. Each contains is a linear scan.
     */
    public List<String>[] checkCodes(List<String> newList, List<String> oldList) {
        List<String> oldList2 = new ArrayList<String>();
        List<String> newList2 = new ArrayList<String>();
        oldList2.addAll(oldList);
        newList2.addAll(newList);

        List<String> removeList = new ArrayList<String>();
        List<String> sendList = new ArrayList<String>();

        for (String code : oldList2) {
            if (!newList2.contains(code)) {
                removeList.add(code);
            }
        }
        for (String code : newList2) {
            if (!oldList2.contains(code)) {
                sendList.add(code);
            }
        }
        return new ArrayList[]{new ArrayList<String>(sendList), new ArrayList<String>(removeList)};

    }

    /**
     * One callback per fragment, created with the instance.
     */
    protected final RefreshContentLibFragment.RefreshCallback normalCallBack = new QuoteQueueCallback(this);

    public void handleCallback(HashMap<String, Object> resultMap) {
        setLoadingVisibility(false);
        if (isRefreshing) {
            completeRefresh();
        }
        handleUI(resultMap);
    }

    public abstract void handleUI(HashMap<String, Object> resultMap);

    /**
     * The nested post resets isHandlingData only after handleCallback has run, so a refreshScreen
     * issued meanwhile sees that handling is still under way.
     */
    class DataRefreshTask implements Runnable {
        private List<QuoteItem> dataStructs;

        @Override
        public void run() {
            CommonUtils.isHandlingData = true;
            isNeedRefresh = false;
            HashMap<String, Object> resultMap = new HashMap<String, Object>();
            for (QuoteItem quoteItem : dataStructs) {
                if (quoteItem instanceof QuoteQueue) {
                    QuoteQueue queue = (QuoteQueue) quoteItem;
                    if (queue.size() > 0) {
                        for (QuoteStruct qs : queue.getQueue()) {
                            handleQuoteStruct(qs, resultMap);
                        }
                    }
                } else if (quoteItem instanceof SortResult) {
                    handleSortStruct((SortResult) quoteItem, resultMap);
                }
            }
            if (isNeedRefresh) {
                // The map is copied so the main thread gets its own instance.
                final HashMap<String, Object> newMap = new HashMap<String, Object>(resultMap);
                mHandler.post(() -> {
                    owner().handleCallback(newMap);
                    owner().mHandler.post(() -> {
                        CommonUtils.isHandlingData = false;
                        ScreenRefresher.refreshScreen();
                    });
                });
            } else {
                CommonUtils.isHandlingData = false;
                ScreenRefresher.refreshScreen();
            }
        }

        public void setDataStructList(final List<QuoteItem> dataStructList) {
            this.dataStructs = new ArrayList<QuoteItem>(dataStructList);
        }

        private QuoteRefreshFragment owner() {
            return QuoteRefreshFragment.this;
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Unlike a pull, a forced refresh always sends a request, even in SS mode.
        performRequest(false);
    }
}
