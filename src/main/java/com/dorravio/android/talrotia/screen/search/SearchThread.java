/*
 * Background consumer of the search screen's queue. It blocks for the newest text, skips text
 * equal to the previous keyword, and runs either a broker search or a StockSearch request for the
 * current market. Results go into the activity's lists, and the UI handler is told with message 12
 * for brokers or 11 for stocks. The loop ends when the activity is paused or the thread is
 * interrupted.
 */
package com.dorravio.android.talrotia.screen.search;

import android.os.Handler;
import android.text.TextUtils;

import app.chart.StockSearch;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class SearchThread extends Thread {
    private final CodeSearchActivity activity;

    public SearchThread(CodeSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // onPause interrupts take(), so a paused thread leaves at once.
        while (!CodeSearchActivity.isPaused(activity)) {
            String keyword;
            try {
                // The previous keyword is captured before blocking, so text equal to it is
                // skipped.
                setLastKeyword(getSearchKeyword());
                setSearchKeyword(getPopupSearchQueue().take());
                if (getLastKeyword().equals(getSearchKeyword())) {
                    continue;
                }
                if (CodeSearchActivity.isBrokerMode(activity)) {
                    // Broker search runs on this thread: by name in keyboard mode (1001), by code
                    // otherwise. Empty text leaves an empty list.
                    setSearchResults(new ArrayList<>());
                    if (!TextUtils.isEmpty(getSearchKeyword())) {
                        if (CodeSearchActivity.getKeypadMode() == 1001) {
                            setSearchResults(CodeSearchActivity.runBrokerNameSearch(this.activity, getSearchKeyword()));
                        } else {
                            setSearchResults(CodeSearchActivity.runBrokerCodeSearch(this.activity, getSearchKeyword()));
                        }
                    }
                    getUiHandler().sendEmptyMessage(12);
                    continue;
                }
                keyword = getSearchKeyword();
                if (!TextUtils.isEmpty(keyword)) {
                    // Stock search is asynchronous. A reply for older text is dropped, so a slow
                    // answer cannot overwrite newer results.
                    StockSearch.request(keyword, CodeSearchActivity.getSearchType(activity), (searchStr, lstStocks) -> {
                        // check content is changed or not
                        if (!searchStr.equals(getSearchKeyword())) {
                            return;
                        }
                        //remove last searching result
                        CodeSearchActivity.getStockList2(activity).clear();
                        //add the new result
                        CodeSearchActivity.getStockList2(activity).addAll(lstStocks);
                        getUiHandler().sendEmptyMessage(11);
                    });
                }
            } catch (InterruptedException ie) {
                // Any interruption ends this thread; onResume starts a new one.
                Logger2.w(ie, "searchThread failed");
                break;
            }
        }
    }

    private String getSearchKeyword() {
        return CodeSearchActivity.getSearchKeyword(activity);
    }

    private void setSearchKeyword(String svalue) {
        CodeSearchActivity.setSearchKeyword(activity, svalue);
    }

    private String getLastKeyword() {
        return CodeSearchActivity.getLastKeyword(activity);
    }

    private void setLastKeyword(String value) {
        CodeSearchActivity.setLastKeyword(activity, value);
    }

    private BlockingQueue<String> getPopupSearchQueue() {
        return CodeSearchActivity.getSearchQueue(activity);
    }

    private Handler getUiHandler() {
        return CodeSearchActivity.getUiHandler(activity);
    }

    private List<String[]> getSearchResults() {
        return CodeSearchActivity.getSearchResults(activity);
    }

    private void setSearchResults(List<String[]> list) {
        CodeSearchActivity.setSearchResults(activity, list);
    }
}
