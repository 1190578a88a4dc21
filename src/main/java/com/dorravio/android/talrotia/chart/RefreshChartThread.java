/*
 * Makes sure the fragment's index codes are loaded, then posts refresh to the UI handler. Missing
 * codes are split and requested as in InitChartThread, but without the ChartDataUtils today-field
 * checks. The thread then polls every 500 ms until the index list is ready.
 */
package com.dorravio.android.talrotia.chart;

import android.text.TextUtils;

import logging.Logger;
import app.quote.DataRequests;

import com.talrotia.library.android.util.Bmp108CacheManager;
import com.talrotia.library.android.util.CommonUtils;

/**
 * Refresh chart thread
 */
class RefreshChartThread extends Thread {

    final ChartFragment fragment;

    RefreshChartThread(ChartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String codes213 = "", codes211 = "";
        String[] indexCodes = fragment.indexCodes;
        // Stays true when every code is already in fieldIdSet, so the refresh is posted at once.
        boolean flag = true;
        //index request
        boolean indexJSONFlag = true;
        for (String indexCode : indexCodes) {
            if (!CommonUtils.fieldIdSet.contains(indexCode)) {
                if ("indexJson".equals(indexCode)) {
                    indexJSONFlag = false;
                }else{
                    if(indexCode.contains("_US")){
                        // Codes with "_US" lose the suffix and go to the US request list with a
                        // trailing comma.
                        codes211 += (indexCode.replace("_US", "")+",");
                    }else {
                        codes213 += (indexCode + ",");
                    }
                }
                flag = false;
            }
        }
        if (!flag) {
            if (!TextUtils.isEmpty(codes213))
                DataRequests.request108Data(null, codes213);
            if (!TextUtils.isEmpty(codes211))
                DataRequests.requestUS108Data(null, codes211);
            if (!indexJSONFlag) {
                Bmp108CacheManager.getBmpBrokerSender().requestIndexJsonData();
            }
            boolean ready = fragment.isIndexListReady();
            // Pausing the fragment ends the wait with ready false, so no refresh is posted.
            while (!ready && !fragment.paused) {
                try {
                    Thread.sleep(500L);
                    ready = fragment.isIndexListReady();
                } catch (InterruptedException e) {
                    Logger.w(e, "waiting 108 failed");
                }
            }
            flag = ready;
        }
        if (flag) {
            // Runs only when the data is ready: either nothing was missing or the polling
            // succeeded.
            fragment.uiHandler.post(() -> fragment.refresh());
        }
    }

}
