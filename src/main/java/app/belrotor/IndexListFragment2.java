package app.belrotor;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.QuoteContainerFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.market.global.QuoteDataUtils;
import app.quote.DataRequests;

import java.util.HashMap;
import java.util.List;

/**
 * The polled form of IndexListFragment, chosen when HK quotes do not stream: the same index list
 * ("LocalIndex" or "ChinaIndex") asked from the index page over HTTP, collapsed or expanded with
 * the shared view mode. The page's refresh times go to the container's time header, and the
 * container's refresh button stays as the container set it.
 */
public class IndexListFragment2 extends IndexListFragment {
    private String indexType = "";

    public static IndexListFragment2 newInstance(String type) {
        IndexListFragment2 f = new IndexListFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        f.setArguments(bundle);
        return f;
    }

    private final RefreshContentLibFragment.RefreshCallback pollCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void errorResponse() {
            mHandler.post(() -> setLoadingVisibility(false));
        }

        @Override
        public void handleTime(String[] times) {
            mHandler.post(() -> {
                if (TabbedSubMenuFragment.leftText != null) {
                    TabbedSubMenuFragment.leftText.setText(QuoteUtils.getAllRefreshTime(times, "HK"));
                }
            });
        }

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            isNeedRefresh = false;
            HashMap<String, Object> changed = new HashMap<>();
            for (QuoteStruct qs : queue.getQueue()) {
                handleQuoteStruct(qs, changed);
            }
            final boolean redraw = isNeedRefresh;
            mHandler.post(() -> {
                setLoadingVisibility(false);
                if (isRefreshing) {
                    completeRefresh();
                }
                if (redraw) {
                    handleUI(changed);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("type") != null) {
            indexType = bundle.getString("type");
        }
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> curEntityCodes) {
        if (curEntityCodes.isEmpty()) {
            return;
        }
        if ("ChinaIndex".equals(indexType)) {
            DataRequests.requestMarketQuoteAShareIndexList(pollCallback, QuoteUtils.convertToString(curEntityCodes), QuoteDataUtils.mode);
        } else {
            DataRequests.requestMarketQuoteIndexList(pollCallback, QuoteUtils.convertToString(curEntityCodes), QuoteDataUtils.mode);
        }
    }

    /** Nothing is subscribed, so nothing is removed. */
    @Override
    public void removeCurQuoteRequestTcp(List<String> listCodes) {
    }

    @Override
    public void removeRequest() {
        lastCodes.clear();
    }

    /**
     * Each poll asks for every code shown, not only the ones that changed since the last request.
     */
    @Override
    public void sendRequest(boolean isInitLoad) {
        commandType = "1";
        super.sendRequest(isInitLoad);
    }

    /**
     * 10086 hands the codes to the adapter and shows the view-mode button for LocalIndex; the
     * refresh button and time header stay shown, as the list is polled.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 10086) {
            if (isVisible && getParentFragment() instanceof QuoteContainerFragment) {
                QuoteContainerFragment container = (QuoteContainerFragment) getParentFragment();
                container.logoImage.setVisibility(View.GONE);
                container.modeButton.setVisibility("LocalIndex".equals(indexType) ? View.VISIBLE : View.GONE);
                adapter.setList(codes);
            }
            return;
        }
        super._refreshUI(msg);
    }
}
