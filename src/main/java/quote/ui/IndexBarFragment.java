/*
 * Hosts an IndexPanel, inflated into a view stub, and two ListedIpoFragment panels. The upper
 * panel uses the default HK code; the lower panel uses a chosen code, which defaults to "5".
 * _refresh fans streaming data out to the IndexPanel and both panels, and forceRefresh re-requests
 * for all three. Both panels call updateRemarkVisibility after their updates, so the IPO remark is
 * shown while either panel has listed-IPO data. The lower panel's code survives a theme change
 * through the static savedArgs, which configChangeByThemeSavaData writes and onViewCreated
 * consumes once.
 */
package quote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.marketindex.IndexPanel;
import quote.QuoteItem;
import app.quote2.QuoteMainFragment;

import java.util.HashMap;
import java.util.List;

public class IndexBarFragment extends QuoteRefreshFragment {
    private IndexPanel dualQuoteHelper;

    /**
     * Static so it outlives the fragment instance being recreated; it is read and then cleared in
     * onViewCreated.
     */
    private static Bundle savedArgs;

	@Override
	public boolean isAllStreaming() {
		return true;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.com_talrotia_indexbar_layout, container, false);

        dualQuoteHelper = new IndexPanel(inflater.getContext(), rootView);
        // The stub's layout must be set before inflate() replaces the stub in the hierarchy.
        ViewStub veiwStub = rootView.findViewById(R.id.stub);
        veiwStub.setLayoutResource(R.layout.com_talrotia_dualquote);
        veiwStub.inflate();
        return rootView;
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> fieldUpdates) {

    }

    @Override
    public void handleUI(HashMap<String, Object> fieldUpdates) {

    }

    /**
     * Stops the IndexPanel while paused; onResume restarts it with update(0, true).
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != dualQuoteHelper)
            dualQuoteHelper.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != dualQuoteHelper)
            dualQuoteHelper.update(0, true);
    }

    /**
     * The null checks skip targets that onCreateView or onViewCreated have not created yet.
     */
    @Override
    public void _refresh(List<QuoteItem> data) {
        super._refresh(data);
        if (null != dualQuoteHelper)
            dualQuoteHelper.handleSSData(data);

        if (null != indexIpoFragment)
            indexIpoFragment._refresh(data);
        if (null != stockIpoFragment)
            stockIpoFragment._refresh(data);
    }

    private ListedIpoFragment indexIpoFragment;
    private ListedIpoFragment stockIpoFragment;

    private TransTextView remarkIpoView;
    /**
     * A no-op until onViewCreated has found the remark view.
     */
    private void updateRemarkVisibility() {
        if (remarkIpoView == null) {
            return;
        }
        boolean indexHavaData = indexIpoFragment != null && indexIpoFragment.isListedIpoData();
        boolean stockHavaData = stockIpoFragment != null && stockIpoFragment.isListedIpoData();
        if (indexHavaData || stockHavaData) {
            remarkIpoView.setVisibility(View.VISIBLE);
        } else {
            remarkIpoView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyScrollView myScrollView = view.findViewById(R.id.scroll_view);
        remarkIpoView = view.findViewById(R.id.remark_ipo);
        initPullToRefresh(view);
        indexIpoFragment = ListedIpoFragment.newInstance(QuoteMainFragment.defaultHkCode, 1,()-> updateRemarkVisibility());
        // After a theme change the saved code replaces "5". savedArgs is then nulled, so a later
        // creation falls back to the default.
        String code = "5";
        if (savedArgs != null) {
            code = savedArgs.getString("CODE2");
            savedArgs = null;
        }
        stockIpoFragment = ListedIpoFragment.newInstance(code, 2,()-> updateRemarkVisibility());
        // Both panels share this fragment's pull-to-refresh layout and scroll view.
        indexIpoFragment.setSwipe(swipe, myScrollView);
        stockIpoFragment.setSwipe(swipe, myScrollView);
        CommonUtils.switchFragment(this, R.id.frag_up, indexIpoFragment);
        CommonUtils.switchFragment(this, R.id.frag_down, stockIpoFragment);
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        if (null != dualQuoteHelper)
            dualQuoteHelper.sendRequest();

        if (null != indexIpoFragment)
            indexIpoFragment.sendRequest(false);
        if (null != stockIpoFragment)
            stockIpoFragment.sendRequest(false);
    }

    /**
     * Dereferences stockIpoFragment, so it relies on onViewCreated having run.
     */
    @Override
    public void configChangeByThemeSavaData() {
        savedArgs = new Bundle();
        savedArgs.putString("CODE2", stockIpoFragment.code);
    }
}
