/*
 * Quote screen made of an IndexPanel above two QuoteListFragment children placed in frag_up and
 * frag_down. Streaming updates that arrive in _refresh are passed to the panel and both lists, and
 * forceRefresh asks each of the three to send its request again. The panel is updated in onResume
 * and stopped in onPause. The static savedBundle carries the lower list's code across a
 * theme-driven recreation, and each list's callback recomputes whether the IPO remark shows.
 */
package app.quote4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.marketquote.basefragments.BaseQuoteFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.List;

import app.marketindex.IndexPanel;
import quote.QuoteItem;
import app.quote3.QuoteMainFragment;

public class IndexBarFragment extends BaseQuoteFragment {

    public QuoteListFragment upFragment;
    public IndexPanel indexBar;
    public TransTextView ipoRemarkView;
    public QuoteListFragment downFragment;
    public static Bundle savedBundle;

    @Override
    public boolean isAllStreaming(){
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ViewStub is inflated with the dual-quote layout before the view is returned, so that
        // layout is in the tree when onViewCreated looks up views.
        View main = inflater.inflate(R.layout.com_talrotia_indexbar_layout, container, false);
        indexBar = new IndexPanel(inflater.getContext(),main);

        ViewStub frameContainer = (ViewStub) main.findViewById(R.id.stub);
        frameContainer.setLayoutResource(R.layout.com_talrotia_dualquote);
        frameContainer.inflate();

        return main;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (indexBar != null) {
            indexBar.update(0,true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (indexBar != null) {
            indexBar.stop();
        }
    }

    @Override
    public void configChangeByThemeSavaData(){

        // The bundle is static so the value outlives this instance and is read by the next
        // instance in onViewCreated.
        savedBundle = new Bundle();
        savedBundle.putString("CODE2", downFragment.code);
    }

    @Override
    public void forceRefresh(){
        super.forceRefresh();
        if(indexBar != null){
            indexBar.sendRequest();
        }
        if(upFragment != null){
            upFragment.sendRequest(false);
        }
        if(downFragment != null){
            downFragment.sendRequest(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyScrollView mScrollView = (MyScrollView) view.findViewById(R.id.scroll_view);
        ipoRemarkView = (TransTextView) view.findViewById(R.id.remark_ipo);
        initPullToRefresh(view);
        // The upper list always shows QuoteMainFragment.hkCode, and only the lower list's code is
        // restored.
        upFragment = QuoteListFragment.newInstance(QuoteMainFragment.hkCode,1,
                () -> updateRemarkVisibility());
        String code2 ="5";

        // The lower list defaults to code "5". A saved code overrides it once, and clearing
        // savedBundle makes later creations use the default again.
        if(savedBundle != null){
            code2 = savedBundle.getString("CODE2");
            savedBundle = null;
        }
        downFragment = QuoteListFragment.newInstance(code2, 2,
                () -> updateRemarkVisibility());
        // Both lists share this fragment's swipe and the outer scroll view.
        upFragment.setSwipe(swipe,mScrollView);
        downFragment.setSwipe(swipe,mScrollView);
        CommonUtils.switchFragment(this,R.id.frag_up,upFragment);
        CommonUtils.switchFragment(this,R.id.frag_down,downFragment);
    }

    // Shows the IPO remark when either list holds listed IPO data
    public final void updateRemarkVisibility() {
        // Returns quietly when called before onViewCreated has found the remark view.
        if (ipoRemarkView == null) return;
        boolean ipoUp = upFragment != null && upFragment.isListedIpoData();
        boolean ipoDown = downFragment != null && downFragment.isListedIpoData();
        ipoRemarkView.setVisibility(ipoUp || ipoDown ? View.VISIBLE : View.GONE);
    }

    /**
     * Left empty, because this screen's data comes through _refresh.
     */
    @Override
    public void handleUI(HashMap<String,Object> mapData){}

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String,Object> container){}


    @Override
    public void _refresh(List<QuoteItem> item) {
        super._refresh(item);
        if (indexBar != null) {
            indexBar.handleSSData(item);
        }
        if (upFragment != null) {
            upFragment._refresh(item);
        }
        if (downFragment != null) {
            downFragment._refresh(item);
        }
    }

}
