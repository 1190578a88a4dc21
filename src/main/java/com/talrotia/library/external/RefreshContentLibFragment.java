/*
 * An abstract base for content fragments that receive quote data on the main looper through
 * mHandler. REFRESH_DATA messages carry a List<QuoteItem> for _refresh. Such a message is dropped,
 * with CommonUtils.refreshPending cleared, while hadInitializeLayout is false or when the list is
 * empty. Other message codes go to _refreshUI only after layout init. Subclasses must set
 * hadInitializeLayout once their views exist, or all data is ignored. setRefreshVisibility toggles
 * the refresh icon owned by CommonUtils.mainFragment.
 */
package com.talrotia.library.external;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.storage.struct.QuoteQueue;

import logging.Logger;

import java.util.List;

import quote.QuoteItem;

@Keep
public abstract class RefreshContentLibFragment extends Fragment {
    protected final static int UIREADY = 10086;
    public static final int REFRESH_DATA = 756934658;
    public RefreshContentLibFragment child;
    private static final String TAG = "RefreshContentLibFragment";
    /**
     * Starts false; mHandler ignores data and UI messages until a subclass sets it to true.
     */
    public boolean hadInitializeLayout = false;
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    try {
                        // A null obj throws here, and a non-list obj throws at the cast; either
                        // way the exception is logged below and _refresh is not called.
                        if (interceptRefreshing() || ((List) msg.obj).isEmpty()) {
                            // refreshPending is reset only on this dropped path; after a call to
                            // _refresh it keeps its value.
                            CommonUtils.refreshPending = false;
                            return;
                        }
                        _refresh((List<QuoteItem>) msg.obj);
                    } catch (Exception e) {
                        Logger.w(e, "handleMessage REFRESH_DATA failed");
                    }
                    break;
                default:
                    // Any what other than REFRESH_DATA reaches this branch, including UIREADY.
                    if (!interceptRefreshing()) _refreshUI(msg);
                    break;
            }
        }
    };

    private boolean interceptRefreshing() {
        // True while the layout is not yet initialized, which means incoming messages are
        // discarded.
        return !hadInitializeLayout;
    }

    public void startWait(String[] items, boolean last) {
    }

    public void performRequest(boolean isLoadCacheOnly) {
    }

    protected void removeRequestsAndTimer() {
    }

    public void structList() {

    }

    @Keep
    public abstract void sendRequest(boolean isLoadCacheOnly);

    public void dispatchRequest(boolean isClearCache) {
    }

    @Keep
    public abstract void _refreshUI(final Message msg);

    public void setRefreshVisibility(final boolean isVisibility) {
        // Posting to the main-looper handler lets any thread call this method. The main fragment
        // and its icon are read when the task runs, and the change is skipped if either is null.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseLibFragment fragment = CommonUtils.mainFragment;
                if (fragment != null) {
                    ImageView refresh = fragment.refresh;
                    if (refresh != null) {
                        refresh.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

    }

    public void setLoadingVisibility(boolean isVisibility) {
    }

    public void setRefreshSelectedFragment() {

    }

    public void _refresh(List<QuoteItem> dataPackage) {
    }

    public void forceRefresh() {
        /* 强制加载该页面的数据 */
    }

    public boolean refreshChildAndScrollTop() {
        return false;
    }

    public boolean onBackPressed() {

        return false;
    }

    public void prepareForReWait108() {
    }

    /**
     * Callbacks for the request flow: an error, the time attributes of a request, and a queue of
     * quote data.
     */
    public interface RefreshCallback {

        public void errorResponse();

        public void handleTime(String[] reqAttr);

        public void handleQuoteData(QuoteQueue quoteQueue);

    }

}
