/*
 * Lets a lifecycle owner wait until a set of 108 codes is loaded. usage108Data registers the
 * observer on a FutureState channel keyed by Arrays.toString(codes). It then either signals at
 * once or requests the missing codes. The request callback signals once every code appears in
 * CommonUtils.loaded108Codes. Codes containing "_US" go to the US request, and "indexJson" has a
 * request of its own.
 */
package com.talrotia.library.android.util;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import bus.FutureState;

import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.url.ServerEndpoint;

import app.quote.DataRequests;

public class Bmp108UsageUtil {
    /**
     * An Observer<Object> type that can be passed to usage108Data.
     */
    public interface Bmp108DataObserver extends Observer<Object> {
    }

    /** The check DataRequests runs after each 108 response (a QuoteDataLoader.DataChecker). */
    public interface DataCheckCallback extends QuoteDataLoader.DataChecker {
    }

    /**
     * Same as checkAndCollectUncached; passing null for the list only tests the codes.
     */
    public static boolean checkCodesCached(String[] codes, List<String> uncachedCodes) {
        return checkAndCollectUncached(codes, uncachedCodes);
    }

    /**
     * Null codes count as all cached, and the list is left untouched. Example: codes {"A","B"}
     * with only "A" loaded returns false and leaves the list as ["B"].
     */
    public static boolean checkAndCollectUncached(String[] codes, List<String> uncachedCodes) {
        if (codes == null) {
            return true;
        }
        if (uncachedCodes != null) {
            uncachedCodes.clear();
            uncachedCodes.addAll(Arrays.asList(codes));
        }
        boolean allCached = true;
        for (String code : codes) {
            if (!CommonUtils.loaded108Codes.contains(code)) {
                allCached = false;
            } else if (uncachedCodes != null) {
                uncachedCodes.remove(code);
            }
        }
        return allCached;
    }

    // 数据都已加载时立即通知观察者，否则请求缺失的数据，加载完成后再通知
    public static void usage108Data(LifecycleOwner lifecycleOwner, String[] codes, Observer<Object> observer) {
        if (codes == null || observer == null || lifecycleOwner == null) {
            return;
        }
        // Arrays.toString gives e.g. "[5, 7]", so callers asking for the same codes in the same
        // order share one channel.
        String key = Arrays.toString(codes);
        // The observer is registered before the check, so the immediate signal below reaches it.
        FutureState.get().with(key).observe(lifecycleOwner, observer);
        List<String> uncachedCodes = new ArrayList<>();
        if (!checkAndCollectUncached(codes, uncachedCodes)) {
            DataCheckCallback callback = new DataCheckCallback() {
                @Override
                public void checkData() {
                    // Rechecks every requested code, so the signal fires only after the last
                    // missing response has arrived.
                    if (Bmp108UsageUtil.checkCodesCached(codes, null)) {
                        // LiveData allows setValue only on the main thread; postValue hands the
                        // value over from any other thread.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            FutureState.get().with(key).setValue(key);
                        } else {
                            FutureState.get().with(key).postValue(key);
                        }
                    }
                }
            };
            if (uncachedCodes.contains("indexJson")) {
                uncachedCodes.remove("indexJson");
                RequestCommand.send4StringData(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty response neither stores data nor runs the check.
                        if (!StringUtil.isEmpty(response)) {
                            Bmp108Loader.getBmpBrokerSender().finishInitBrokerNames("indexJson", response, true);
                            callback.checkData();
                        }
                    }
                }, null, ServerEndpoint.IndexJson.INSTANCE.getReplacedDomain(), null);
            }
            if (uncachedCodes.size() > 0) {
                String sSCodes = "";
                String str = "";
                // Example: ["5","X_US","7"] gives str "5,7," and sSCodes "X,"; both keep a
                // trailing comma.
                for (String code : uncachedCodes) {
                    if (code.contains("_US")) {
                        sSCodes = sSCodes + code.replace("_US", "") + ",";
                    } else {
                        str = str + code + ",";
                    }
                }
                if (!TextUtils.isEmpty(str)) {
                    DataRequests.request108Data(callback, str);
                }
                if (!TextUtils.isEmpty(sSCodes)) {
                    DataRequests.requestUS108Data(callback, sSCodes);
                }
            }
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            FutureState.get().with(key).setValue(key);
        } else {
            FutureState.get().with(key).postValue(key);
        }
    }
}
