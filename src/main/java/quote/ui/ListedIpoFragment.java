package quote.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

import app.bottombar.QuoteBottomBar;
import app.quote.detail.QuoteDetailPanel;
import app.url.UrlRequest2;

/**
 * One HK stock quote panel of the index bar (IndexBarFragment shows two: type 1 the upper one
 * with the default HK code, type 2 the lower one with a chosen code): name bar, last refresh time, the QuoteDetailPanel (with the listing price of a stock
 * listed today from the listed IPO cache) and the bottom bar. The host's pull-to-refresh and
 * scroll view serve it; the host is told after each update, so it can show the IPO remark while
 * either panel has listed IPO data.
 */
public class ListedIpoFragment extends QuoteRefreshFragment {

    /** The code of this panel, saved by the host before a theme change. */
    public String code;
    /** The name shown in the name bar, read by the bottom bar's share and alert actions. */
    public String stockName = "";

    private Runnable dataChangeListener;
    private MyScrollView scrollView;
    private QuoteDetailPanel detailPanel;
    private QuoteBottomBar bottomBar;
    private TextView nameView;
    private TextView codeView;
    private TextView timeView;
    private LinearLayout transContainer;

    public static ListedIpoFragment newInstance(String code, int type, Runnable dataChangeListener) {
        ListedIpoFragment fragment = new ListedIpoFragment();
        Bundle args = new Bundle();
        args.putString("CODE", code);
        args.putInt("TYPE", type);
        fragment.setArguments(args);
        fragment.code = code;
        fragment.dataChangeListener = dataChangeListener;
        return fragment;
    }

    /** The host's pull-to-refresh layout and scroll view, which this panel shares. */
    public void setSwipe(PullToRefreshLayout swipe, MyScrollView scrollView) {
        this.swipe = swipe;
        this.scrollView = scrollView;
    }

    public MyScrollView getScrollView() {
        return scrollView;
    }

    /** True while the panel shows a stock listed today from the listed IPO cache. */
    public boolean isListedIpoData() {
        return detailPanel != null && detailPanel.isListedIpoData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (code == null) code = args.getString("CODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.com_talrotia_listed_ipo_quote, container, false);
        nameView = content.findViewById(R.id.stock_name);
        codeView = content.findViewById(R.id.stock_code);
        timeView = content.findViewById(R.id.update_time);
        transContainer = content.findViewById(R.id.trans_container);
        detailPanel = new QuoteDetailPanel(getParentFragment() instanceof BaseFragment ? (BaseFragment) getParentFragment() : null, content, mHandler);
        bottomBar = new QuoteBottomBar(this, (LinearLayout) content.findViewById(R.id.bottom_bar), false);
        bottomBar.setOnBottomListener(new ShareScrollListener(this, bottomBar));
        return createView(content);
    }

    @Override
    public void onDestroyView() {
        if (detailPanel != null) detailPanel.dismiss();
        if (bottomBar != null) bottomBar.dismissAll();
        super.onDestroyView();
    }

    @Override
    public void sendRequest(boolean isLoadCacheOnly) {
        if (detailPanel == null || TextUtils.isEmpty(code)) return;
        if (!code.equals(codeView.getText().toString())) {
            stockName = "";
            nameView.setText("");
            codeView.setText(code);
            detailPanel.clearAll();
            detailPanel.updateCode(code);
            bottomBar.updateCode(code);
            transContainer.removeAllViews();
            View trans = detailPanel.getTab_TransView();
            if (trans.getParent() instanceof ViewGroup) ((ViewGroup) trans.getParent()).removeView(trans);
            transContainer.addView(trans);
            notifyDataChanged();
        }
        String key = ConfigurationUtils.isHkQuoteTypeDL() ? RequestCommand.contentDlKey : RequestCommand.contentKey;
        RequestCommand.sendQuoteRequestBmpHandleBySelf(titleCallback,
                UrlRequest2.QuoteTitle.INSTANCE.getReplacedDomain(key), code, "", false);
        RequestCommand.sendQuoteRequestBmpHandleBySelf(quoteCallback,
                UrlRequest2.QuoteStk.INSTANCE.getReplacedDomain(key), code, "", false);
        detailPanel.getDataForTrans();
    }

    @Override
    public void removeRequest() {
    }

    /** Fields of the panel's code, formatted by the panel into resultMap. */
    @Override
    public void handleQuoteStruct(QuoteStruct qs, HashMap<String, Object> resultMap) {
        if (detailPanel == null || qs.getCode() == null || !qs.getCode().equals(code)) return;
        detailPanel.setReturnData(qs.getFieldValueMap(), resultMap);
        if (!resultMap.isEmpty()) isNeedRefresh = true;
    }

    @Override
    public void handleUI(HashMap<String, Object> resultMap) {
        if (detailPanel != null) {
            detailPanel.setValue(resultMap);
            detailPanel.setValueBidAsk(resultMap);
        }
        notifyDataChanged();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
    }

    private void notifyDataChanged() {
        if (dataChangeListener != null) dataChangeListener.run();
    }

    /** Quote fields of the code, and the last refresh time from the server times. */
    private final RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleQuoteData(QuoteQueue queue) {
            if (queue.size() > 0) {
                final HashMap<String, Object> dataMap = new HashMap<>();
                for (QuoteStruct struct : queue.getQueue()) {
                    handleQuoteStruct(struct, dataMap);
                }
                if (!dataMap.isEmpty()) mHandler.post(() -> handleCallback(dataMap));
            }
        }

        @Override
        public void handleTime(String[] times) {
            final String text = CommonUtils.getString(R.string.com_talrotia_tip_last_update)
                    + com.dorravio.android.talrotia.screen.quote.QuoteUtils.getAllRefreshTime(times, "HK");
            mHandler.post(() -> timeView.setText(text));
        }

        @Override
        public void errorResponse() {
        }
    };

    /** The name bar: the name from fields 2, 3 and 4. */
    private final RefreshContentLibFragment.RefreshCallback titleCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleQuoteData(QuoteQueue queue) {
            for (QuoteStruct struct : queue.getQueue()) {
                Map<String, Object> fields = struct.getFieldValueMap();
                if (code.equals(struct.getCode()) && fields != null
                        && (fields.containsKey("2") || fields.containsKey("3") || fields.containsKey("4"))) {
                    final String name = CommonUtils.processCodeName(fields.get("2"), fields.get("3"), fields.get("4"));
                    mHandler.post(() -> {
                        stockName = name;
                        nameView.setText(name);
                    });
                }
            }
        }

        @Override
        public void handleTime(String[] times) {
        }

        @Override
        public void errorResponse() {
        }
    };

    static class ShareScrollListener extends QuoteBottomBar.ActionHandler {
        final ListedIpoFragment owner;

        ShareScrollListener(ListedIpoFragment owner, QuoteBottomBar bottomBar) {
            // Binds this ActionHandler to the given bottom bar.
            bottomBar.super();
            this.owner = owner;
        }

        @Override
        public void onShare() {
            // Scrolls to the top before sharing.
            owner.getScrollView().scrollTo(0, 0);
            super.onShare();
        }
    }
}
