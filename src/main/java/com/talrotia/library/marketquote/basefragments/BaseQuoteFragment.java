package com.talrotia.library.marketquote.basefragments;

import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import android.os.Message;
import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import quote.QuoteItem;
import screen.ScreenRefresher;
import sort.SortResult;

/**
 * Base class for quote fragments, updates the quote data structs and handles some common operations.
 */
public abstract class BaseQuoteFragment extends RefreshContentFragment {
    /**
     * Determines if we are streaming or polling.
     */
    protected boolean isStreaming = false;
    /**
     * Holds "2" when SettingLibHelper.updateType is 1 and "1" otherwise; startMyTimer sets it
     * before each sendRequest.
     */
    public String commandType = "2";

    /**
     *  Handles quotes from streaming, and whether the view needs refresh.
     */
    protected boolean isNeedRefresh = false;

    /**
     * Handles the streaming response.
     */
    protected final RefreshContentLibFragment.RefreshCallback normalCallBack = new StreamingQuoteCallback(this);

    /**
     * Compares both lists.
     * @param oldList List 1
     * @param newList List 2
     * @return Two lists: the codes only in the first list, and the codes only in the second list.
     */
    public List<String>[] checkCodes(List<String> oldList, List<String> newList) {
        // Both inputs are copied first, so neither caller list is changed. Example: old [A, B] and
        // new [B, C] give [[A], [C]]. contains() is a linear scan, so the cost grows with the
        // product of the two sizes. A code repeated in the old list and absent from the new one is
        // listed once per repeat.
        List<String> oldCodes = new ArrayList<>();
        List<String> newCodes = new ArrayList<>();
        oldCodes.addAll(oldList);
        newCodes.addAll(newList);
        List<String> deleteCodes = new ArrayList<>();
        List<String> addCodes = new ArrayList<>();
        for (String code : oldCodes) {
            if (!newCodes.contains(code))
                deleteCodes.add(code);
        }
        for (String code : newCodes) {
            if (!oldCodes.contains(code))
                addCodes.add(code);
        }
        // A raw array of generic lists, so element types are not checked at runtime.
        return new ArrayList[]{new ArrayList<>(deleteCodes), new ArrayList<>(addCodes)};
    }


    /**
     * Handles the data when refresh/called using streaming/already have snapshot.
     * @param dataStructList Data from stream.
     */
    @Override
    public void _refresh(List<QuoteItem> dataStructList) {
        super._refresh(dataStructList);
        // The structs are processed on CommonUtils.taskExecutor, off the UI thread.
        // setDataStructList copies the list, so later changes to the caller's list do not reach
        // the task.
        DataStructTask task = new DataStructTask();
        task.setDataStructList(dataStructList);
        CommonUtils.taskExecutor.execute(task);
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only message 201 re-sends, and only while isStruct108 holds.
        if (msg.what == 201) {
            if(isStruct108){
                sendRequest(false);
            }
        }
    }

    /**
     * Marks the request as sent and starts the request timer.
     *
     * @param isImmediate Whether the request is to be set immediate. False for snapshot.
     */
    @Override
    public void dispatchRequest(boolean isImmediate) {
        hasSend = true;
        startMyTimer(isImmediate);
    }

    /**
     * Remove sent requests in order stops the server to stream for that command.
     */
    public void removeRequest() {

    }
    public void initRight(boolean isStreaming) {
        this.isStreaming = isStreaming;
    }

    @Override
    public void removeRequestsAndTimer() {
        // Subclass removal runs before the base removal of requests and timer.
        removeRequest();
        super.removeRequestsAndTimer();
    }

    public void handleSortStruct(SortResult responseStruct, HashMap<String, Object> map) {
    }

    public abstract void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> map);
    public abstract void handleUI(HashMap<String, Object> handleDataMap);

    /**
     * Sends the request; does nothing by default.
     *
     * @param isStreaming Whether called from normal streaming/ snapshot.
     */
    @Override
    public void sendRequest(boolean isStreaming) {
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        performRequest(false);
    }

    /**
     * Whether we are on the streaming.
     * @return True if we are on the streaming modes, false otherwise.
     */
    public boolean isAllStreaming() {
		return false;
    }

    /**
     * Sets up the pull to refresh, if the view has a refresh layout.
     * @param view Where the item is gonna be.
     */
    public void initPullToRefresh(View view) {
        PullToRefreshLayout refreshLayout = view.findViewById(R.id.refresh_layout);
        super.swipe = refreshLayout;
        if (refreshLayout == null) return;
        BaseQuoteFragment thisFragment = this;
        refreshLayout.setOnRefreshListener(() -> {
            // When streaming with update type 1 no request is sent. The spinner is just closed
            // after one second. isAdded() guards against the fragment having been detached in that
            // second.
            if (thisFragment.isAllStreaming() && SettingLibHelper.getUpdateType() == SettingLibHelper.SS) {
                thisFragment.mHandler.postDelayed(() -> {
                    if (thisFragment.swipe != null && thisFragment.isAdded())
                        thisFragment.swipe.refreshFinish(PullToRefreshLayout.REFRESH_SUCCEED);
                }, 1000);
            } else {
                // Setting isRefreshing makes handleCallback call completeRefresh when the data
                // arrives.
                thisFragment.isRefreshing = true;
                thisFragment.performRequest(SettingLibHelper.getUpdateType() == SettingLibHelper.SS);
            }

        });
    }

    public void startMyTimer(boolean isImmediate) {
        if (SettingLibHelper.updateType == SettingLibHelper.SS) {
            commandType = "2";
            sendRequest(isImmediate);
        } else {
            commandType = "1";
            sendRequest(isImmediate);
        }
    }


    /**
     * Processes the data structs off the UI thread and posts the result to the UI.
     */
    public class DataStructTask implements Runnable {
        public List<QuoteItem> dataStructs;

        @Override
        public void run() {
            CommonUtils.isRefreshingData = true;
            // Reset before the loop. The handleQuoteStruct/handleSortStruct implementations set it
            // to ask for a UI update.
            isNeedRefresh = false;
            HashMap<String, Object> map = new HashMap<>();
            for (QuoteItem quoteItem : dataStructs) {
                if (quoteItem instanceof QuoteQueue) {
                    QuoteQueue queue = (QuoteQueue) quoteItem;
                    // Empty queues are skipped. Items that are neither QuoteQueue nor SortResult
                    // are ignored.
                    if (queue.size() > 0)
                        for (QuoteStruct quoteStruct : queue.getQueue()) {
                            handleQuoteStruct(quoteStruct, map);
                        }
                } else if (quoteItem instanceof SortResult) {
                    handleSortStruct((SortResult) quoteItem, map);
                }
            }

            if (isNeedRefresh) {
                // handleCallback and the flag reset run on the UI thread through mHandler.
                final HashMap<String, Object> dataMap = new HashMap<>(map);
                mHandler.post(() -> {
                    handleCallback(dataMap);
                    // A second post, so the flag is cleared and the screen refreshed only after
                    // handleUI has run in the earlier message.
                    mHandler.post(() -> {
                        CommonUtils.isRefreshingData = false;
                        ScreenRefresher.refreshScreen();
                    });
                });
            } else {
                // Nothing to show: the flag is cleared straight from the worker thread.
                CommonUtils.isRefreshingData = false;
                ScreenRefresher.refreshScreen();
            }

        }

        public void setDataStructList(List<QuoteItem> dataStructs) {
            // A null list throws here, before the task is queued.
            this.dataStructs = new ArrayList<>(dataStructs);
        }
    }

    public void handleCallback(HashMap<String, Object> map) {
        setLoadingVisibility(false);
        // Only a user pull sets isRefreshing, so only then is the pull-to-refresh finished.
        if (isRefreshing) {
            completeRefresh();
        }
        handleUI(map);
    }
}
