package quote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.bottombar.QuoteBottomBar;
import app.ipo.ListedIpoCache;
import app.market.global.QuoteDataUtils;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.quote2.QuoteData;

import java.util.HashMap;

/**
 * One pane of the dual-quote page: the quote of one code (name, last, change and change %), slot
 * 1 the index and slot 2 the stock. It streams the code when HK quotes stream and asks the
 * multi-quote page otherwise. It also tells whether the code is an IPO listed today (the listed
 * IPO cache), and calls the page back after each update so the page can show its IPO remark.
 */
public class ListedIpoFragment extends QuoteRefreshFragment {

    /** Called after the pane's data changed. */
    public interface DataListener {
        void onDataChanged();
    }

    public String code = "";
    private int slot;
    private DataListener listener;
    private MyScrollView scrollView;
    private boolean subscribed;
    private final QuoteData quoteData = new QuoteData();
    private TextView codeText, nameText, nominalText, changeText, changePerText;

    public static ListedIpoFragment newInstance(String code, int slot, DataListener listener) {
        ListedIpoFragment fragment = new ListedIpoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putInt("slot", slot);
        fragment.setArguments(bundle);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            code = args.getString("code", "");
            slot = args.getInt("slot");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.com_talrotia_dualquote_item, container, false);
        codeText = v.findViewById(R.id.code);
        nameText = v.findViewById(R.id.name);
        nominalText = v.findViewById(R.id.nominal);
        changeText = v.findViewById(R.id.change);
        changePerText = v.findViewById(R.id.changePer);
        codeText.setText(slot == 2 ? StringUtil.formatCode(code, 5) : "");
        return createView(v);
    }

    /** The page's pull-to-refresh and scroll view, shared by both panes. */
    public void setSwipe(PullToRefreshLayout swipe, MyScrollView scrollView) {
        this.swipe = swipe;
        this.scrollView = scrollView;
    }

    public MyScrollView getScrollView() {
        return scrollView;
    }

    public boolean isListedIpoData() {
        return ListedIpoCache.getListedIpoData(code) != null;
    }

    @Override
    public void sendRequest(boolean cancel) {
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            if (!subscribed) {
                QuoteRequests.requestMarketConnectExpandHK(code);
                subscribed = true;
            }
        } else if (ConfigurationUtils.isHkQuoteTypeDL()) {
            DataRequests.requestMultiquoteDL(normalCallBack, code);
        } else {
            DataRequests.requestMultiquoteRT(normalCallBack, code);
        }
    }

    @Override
    public void removeRequest() {
        if (subscribed) {
            QuoteRequests.removeMarketConnectExpandHK(code);
            subscribed = false;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct qs, HashMap<String, Object> resultMap) {
        if (code == null || !code.equals(qs.getCode())) {
            return;
        }
        QuoteDataUtils.setReturnCodeData(code, quoteData, qs.getFieldValueMap());
        resultMap.put(code, quoteData);
        isNeedRefresh = true;
    }

    @Override
    public void handleUI(HashMap<String, Object> resultMap) {
        if (nominalText != null) {
            nameText.setText(quoteData.getName());
            nominalText.setText(quoteData.getNominal());
            changeText.setText(quoteData.getChg());
            changePerText.setText(quoteData.getChgPercent());
            Object[] colour = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quoteData.getChg());
            nominalText.setTextColor((int) colour[0]);
            changeText.setTextColor((int) colour[0]);
            changePerText.setTextColor((int) colour[0]);
        }
        if (listener != null) {
            listener.onDataChanged();
        }
    }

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
