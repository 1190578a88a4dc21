/*
 * Makes sure the fragment's index data is loaded before it applies its arguments and reloads. Each
 * index code missing from CommonUtils.fieldIdSet is put in one of two comma lists by its "_US"
 * suffix, and a fixed code is added when a ChartDataUtils today field is empty. The lists are
 * requested, and the thread polls every 500 ms until the index list is ready or the fragment
 * pauses. The arguments are applied on the UI handler only if the data is ready.
 */
package com.dorravio.android.talrotia.chart;

import android.os.Bundle;
import android.text.TextUtils;

import app.chart2.ChartDataUtils;
import logging.Logger;
import app.quote.DataRequests;

import com.talrotia.library.android.util.Bmp108CacheManager;
import com.talrotia.library.android.util.CommonUtils;

/**
 * Init chart thread
 */
class InitChartThread extends Thread {

    final ChartFragment fragment;
    final Bundle bundle;

    InitChartThread(ChartFragment fragment, Bundle bundle) {
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        String codes213 = "", codes211 = "";
        String[] indexCodes = fragment.indexCodes;
        // Stays true only if nothing needs requesting, which skips both the requests and the
        // polling.
        boolean flag = true;
        //index request
        boolean indexJSONFlag = true;
        for (String indexCode : indexCodes) {
            if (!CommonUtils.fieldIdSet.contains(indexCode)) {
                if ("indexJson".equals(indexCode)) {
                    // "indexJson" is never added to a code list; it triggers the separate JSON
                    // request below.
                    indexJSONFlag = false;
                } else {
                    if (indexCode.contains("_US")) {
                        // The suffix is removed and a trailing comma added, so "ABC_US" becomes
                        // "ABC,".
                        codes211 += (indexCode.replace("_US", "") + ",");
                    } else {
                        codes213 += (indexCode + ",");
                    }
                }
                flag = false;
            }
        }

        if (TextUtils.isEmpty(ChartDataUtils.todayHK)) {
            codes213 += "17,";
            flag = false;
        }

        if (TextUtils.isEmpty(ChartDataUtils.todaySH)) {
            codes213 += "65,";
            flag = false;
        }

        if (TextUtils.isEmpty(ChartDataUtils.todaySZ)) {
            codes213 += "75,";
            flag = false;
        }

        if (TextUtils.isEmpty(ChartDataUtils.todayUS)) {
            codes211 += ("87_US".replace("_US", "") + ",");
            flag = false;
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
            // A paused fragment ends the loop with ready false, so arguments are not applied and
            // nothing reloads.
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
            fragment.uiHandler.post(() -> {
                fragment.applyArguments(bundle);
                fragment.reloadWithCode();
            });
        }
    }

}
