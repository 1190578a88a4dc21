/*
 * Tells an observer when every requested id is in CommonUtils.fieldIdSet, using a FutureState
 * channel keyed by Arrays.toString(ids). usage108Data registers the observer, then either emits at
 * once when nothing is missing or requests the missing ids. "indexJson" is requested separately
 * through RequestCommand, and the other ids are split into Hong Kong and US lists for
 * DataRequests. A DataChecker rechecks the set after responses and emits once all ids are present.
 * Values are set directly on the main thread and posted from other threads.
 */
package com.talrotia.library.android.util;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import bus.FutureState;

import app.quote.DataRequests;
import app.url.ServerEndpoint;

import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuoteDataLoader {

    public interface DataChecker {
        void checkData();
    }

    public interface DataObserver extends Observer<Object> {}

    /**
     * Passing null as the list only tests membership.
     */
    static boolean isAllCached(String[] ids, List notCachedIds) {
        return collectMissingSymbols(ids, notCachedIds);
    }

    private static boolean collectMissingSymbols(String[] ids, List<String> missing) {
        // A null array counts as fully cached, and the list is left untouched.
        if (ids == null) return true;
        boolean allCached = true;
        if (missing != null) {
            missing.clear();
            // The list is refilled with every id, then each cached id is removed, leaving only the
            // missing ones; duplicate cached ids are removed once per occurrence.
            missing.addAll(Arrays.asList(ids));
        }
        for (String id : ids) {
            if (!CommonUtils.fieldIdSet.contains(id)) {
                allCached = false;
            } else if (missing != null) {
                missing.remove(id);
            }
        }
        return allCached;
    }

    public static void usage108Data(LifecycleOwner owner, String[] ids, Observer<Object> observer) {
        if (ids == null || observer == null || owner == null) return;
        // For ids {"1","B_US"} the key is "[1, B_US]".
        final String key = Arrays.toString(ids);
        // The observer is registered before any value is set on this key.
        FutureState.get().with(key).observe(owner, observer);
        List<String> missing = new ArrayList<>();
        if (collectMissingSymbols(ids, missing)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                FutureState.get().with(key).setValue(key);
            } else {
                FutureState.get().with(key).postValue(key);
            }
            return;
        }
        DataChecker checker = new DataChecker() {
            @Override
            public void checkData() {
                // This check can pass again on a later response, which emits the key again.
                if (isAllCached(ids, null)) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        FutureState.get().with(key).setValue(key);
                    } else {
                        FutureState.get().with(key).postValue(key);
                    }
                }
            }
        };
        // "indexJson" is taken out of the list so it is not sent as a symbol request.
        if (missing.contains("indexJson")) {
            missing.remove("indexJson");
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty reply triggers no recheck.
                    if (!StringUtil.isEmpty(response)) {
                        Bmp108Loader.getBmpBrokerSender().finishInitBrokerNames("indexJson", response, true);
                        checker.checkData();
                    }
                }
            }, null, ServerEndpoint.IndexJson.INSTANCE.getReplacedDomain(), null);
        }
        if (missing.size() > 0) {
            String hkStr = "";
            String usStr = "";
            // Ids containing "_US" lose that suffix and are joined without a trailing comma; other
            // ids each get a comma. Missing ["1","2","C_US"] gives hkStr "1,2," and usStr "C".
            for (String str : missing) {
                if (str.contains("_US")) {
                    usStr += (usStr.isEmpty() ? "" : ",") + str.replace("_US", "");
                } else {
                    hkStr += str + ",";
                }
            }
            if (!TextUtils.isEmpty(hkStr)) {
                // The checker is handed to the request so its reply can trigger the recheck.
                DataRequests.request108Data(checker, hkStr);
            }
            if (!TextUtils.isEmpty(usStr)) {
                DataRequests.requestUS108Data(checker, usStr);
            }
        }
    }
}
