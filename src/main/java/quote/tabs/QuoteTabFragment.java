/*
 * Shows a header bar for one stock code (name, nominal, change and change percent) above a
 * four-page ViewPager of sub-fragments with matching tab views. Quote data arrives two ways:
 * through quoteListener, or through _refresh, which hands the list to a single-thread pool. Both
 * paths run handleQuoteStruct to gather formatted fields for the matching code into a map, then
 * post handleUI on uiHandler so the views are only touched from that handler. _refresh also
 * forwards the list to the current child fragment, and changeSubMenu keeps childFM, currentPage
 * and the tab highlight in step. onResume and onPause add and remove the name-bar request when
 * updateType is 1.
 */
package quote.tabs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.quote.DataRequests;
import app.quote.QuoteRequests;
import quote.QuoteItem;
import app.quote.transpie.TransPieFragment;
import app.turnover.TurnoverFragment;
import quote.trans.TransChartFragment;
import quote.transdetails.QuoteTransFragment;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.market.MergeTopBarTabView;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteTabFragment extends TabbedSubMenuFragment {
	/**
	 * Indexed like subFragments: tab i selects page i.
	 */
	private MergeTopBarTabView[] tabViews;
    /**
     * Static, so it outlives the fragment instance. configChangeByThemeSavaData fills it, and
     * onCreateView reads it once and sets it back to null.
     */
    public static Bundle savedBundle;
    public String code;
    private TransTextView nameView, nominalView, changeView, changePercentView;
    private ImageView arrowView;
    /**
     * Set from key "49" when that key arrives, and "" when its value is null. It keeps its last
     * value between updates and is read by getNominalText whenever key "34" is shown.
     */
    private String previousClose;
    /**
     * Passed to DataRequests.requestCapFlowTitle by getNameBar when updateType is -1.
     */
    RefreshContentLibFragment.RefreshCallback quoteListener = new RefreshContentLibFragment.RefreshCallback() {

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            // Each queue gets a fresh map, and a UI post happens only when some struct matched the
            // code, so queues for other codes cause no UI work.
            if (queue.size() > 0) {
                final HashMap<String, Object> tempHashMap = new HashMap<>();
                for (final QuoteStruct struct : queue.getQueue()) {
                	handleQuoteStruct(struct, tempHashMap);
                }
                if (tempHashMap.size() > 0) {
                    uiHandler.post(new Runnable() {
                        public void run() {
                        	handleUI(tempHashMap);
                        }
                    });
                }            
            }
        }
        
  
        @Override
        public void errorResponse() {

        }

        @Override
        public void handleTime(String[] time) {

        }
    };

    private void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> tempHashMap) {
        // Only structs whose code equals this.code contribute. Results go into tempHashMap under
        // "name", "reminder", "34", "40" and "36", while key "49" is written straight to the
        // previousClose field. From _refresh this runs on the pool thread.
        String _symbol = struct.getCode();
        if (!TextUtils.isEmpty(_symbol)) {
            Map<String, Object> quoteMap = struct.getFieldValueMap();
            if(_symbol.equals(code)){
            	// Any one of keys "2", "3" or "4" is enough to rebuild the name from all three
            	// values.
            	if (
                        quoteMap.containsKey("2") ||
                        quoteMap.containsKey("3") ||
                        quoteMap.containsKey("4") ) {
                	
                	Object name = CommonUtils.processCodeName(quoteMap.get("2"), quoteMap.get("3"), quoteMap.get("4"));
                    tempHashMap.put("name", name);
                }
                if(quoteMap.containsKey("315")){
                	tempHashMap.put("reminder",QuoteUtils.getAEventFromMap(quoteMap));
                }
                if(quoteMap.containsKey("34")){
                	tempHashMap.put("34", StringUtil.formatStockNominal(quoteMap.get("34"),3));
                }
                if(quoteMap.containsKey("40")){
                	tempHashMap.put("40", StringUtil.formateChg(quoteMap.get("40"),3,true));
                }
                if(quoteMap.containsKey("36")){
                	tempHashMap.put("36", StringUtil.formatChgPer(quoteMap.get("36"),2,true));
                }
                if(quoteMap.containsKey("49")){
                	previousClose = quoteMap.get("49") == null?"": StringUtil.formatStockNominal(quoteMap.get("49"),3);
                }
            }
		}
        
    }

    private void handleUI(HashMap<String, Object> tempHashMap) {
        // The reminder is put in front of the name. A separating space is added only when
        // checkLan(2) is true and the reminder is not empty.
        if(tempHashMap.containsKey("name")) {
        	String name = tempHashMap.get("name").toString();
        	String reminder = "";
            if(tempHashMap.containsKey("reminder")){
            	reminder = (String) tempHashMap.get("reminder");
            	if(SettingLibHelper.checkLan(2) && !TextUtils.isEmpty(reminder)){
                	reminder+=" ";
                }
            }
            nameView.setText(reminder + name);
        }
        if(tempHashMap.containsKey("34")) {
            String value = tempHashMap.get("34").toString();
            // The animation check compares the old text with the new value, so it has to run
            // before setText replaces it.
            if(StreamingAnimationUtil.checkNeedAnimation(nominalView.getText(), value)){
            	StreamingAnimationUtil.startStreamingFieldAnimation(nominalView);
            }
            // The shown text depends on both the new value and previousClose, which may have been
            // set in this same update or an earlier one.
            String nominalText = QuoteUtils.getNominalText(value, previousClose);
            nominalView.setText(nominalText);
        }
        if(tempHashMap.containsKey("40")) {
            String value = tempHashMap.get("40").toString();
            changeView.setText(value);
            // The array holds the text colour at index 0, the arrow drawable at 1 and its
            // visibility at 2. The colour is applied to all three value views, but only when a key
            // "40" value arrives.
            Object[] obs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, value);
            nominalView.setTextColor((Integer) obs[0]);
            changeView.setTextColor((Integer) obs[0]);
            changePercentView.setTextColor((Integer) obs[0]);
            arrowView.setImageDrawable((Drawable) obs[1]);
            arrowView.setVisibility((Integer) obs[2]);
        }
        if(tempHashMap.containsKey("36")) {
            String value = tempHashMap.get("36").toString();
            changePercentView.setText(value);
        }
    }
    
    //handles the whole struct list in one task and posts a single UI update
    private class StructListTask implements Runnable {

        /**
         * A copy is made in setDataStructList, so later changes to the caller's list do not reach
         * this task.
         */
        private List<QuoteItem> pendingStructs;

        @Override
        public void run() {
            final HashMap<String, Object> tempHashMap = new HashMap<>();
            for (final QuoteItem item : pendingStructs) {
                // Only QuoteQueue items are read here. Other QuoteItem types are still forwarded
                // to childFM by _refresh.
                if (item instanceof QuoteQueue) {
                    QuoteQueue queue = (QuoteQueue) item;
                    if (queue.size() > 0) {
                        for (final QuoteStruct struct : queue.getQueue()) {
                            handleQuoteStruct(struct, tempHashMap);
                        }
                    }
                }
            }

            if (tempHashMap.size() > 0) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        handleUI( tempHashMap);
                    }
                });
            }
        }

        public void setDataStructList(List<QuoteItem> pendingStructs) {
            this.pendingStructs = new ArrayList<>(pendingStructs);
        }
    }
    
    @Override
	public void _refresh(List<QuoteItem> quoteStructList) {
		// An empty list does nothing at all, including no forwarding to the child.
		if (quoteStructList.size() != 0) {
			StructListTask task = new StructListTask();
			task.setDataStructList(quoteStructList);
			// Parsing runs on the shared single-thread pool, and the UI update is posted back
			// through uiHandler from inside the task.
			CommonUtils.singleThreadPool.execute(task);

			if (childFM != null) {
				childFM._refresh(quoteStructList);
			}
		}
	}

    @Override
    public void changeSubMenu(int position) {

        // A position past subFragments is ignored, leaving currentPage and childFM unchanged.
        if (position >= subFragments.size()){
            return;
        }
        currentPage = position;
        childFM = (RefreshContentFragment) subFragments.get(position);

        changeTAB(position);
    }

    private void changeTAB(int position) {

        // Exactly one tab ends up selected. A position outside tabViews deselects them all.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == position);
        }


    }

    @Override
    public void configChangeByThemeSavaData() {
        // Only the code is saved. onCreateView restores it ahead of any code already set.
        savedBundle = new Bundle();
        savedBundle.putString("CODE", code);
    }

    @Override
    public void forceRefresh() {
        // Order: superclass refresh, then this fragment's own refresh, then the current child.
        super.forceRefresh();
        refresh();
        if(childFM!=null)
            childFM.forceRefresh();
    }

    public void getNameBar()
    {
        // For updateType -1 it makes a one-off request through quoteListener. For 1 it does
        // nothing here, because onResume and onPause manage that request. Any other value sends
        // requestCapFlowNameBar.
        if(SettingLibHelper.updateType == -1){
            DataRequests.requestCapFlowTitle(quoteListener,code);
        }else if(SettingLibHelper.updateType == 1){
        }else{
            QuoteRequests.requestCapFlowNameBar(code);
        }
    }

    class TabClickListener implements View.OnClickListener {
    	private int tabIndex;
    	
    	TabClickListener(int i){
    		tabIndex = i;
    	}
    	
		@Override
		public void onClick(View v) {
			// Only moves the pager. The tab highlight is not changed in this listener.
			viewPager.setCurrentItem(tabIndex);
		}
    	
    }

	@Override
	protected void initScroll(int subMenuTag) {


		// The add order must match btn1 to btn4 in initViews, because tab index i is used as the
		// page index.
		subFragments.add(new TransPieFragment());
		subFragments.add(new QuoteTransFragment());
		subFragments.add(new TransChartFragment());
		//add turn-over fragment
		subFragments.add(new TurnoverFragment());

	}

	@Override
	protected void initSubMenu(int subMenuTag) {
		// Clearing first keeps a repeated call from adding a second set of pages.
		subFragments.clear();
		initScroll(subMenuTag);

		viewPager.setAdapter(pagerAdapter);

        currentPage = 0;
        // jumpPosition is consumed once and reset to -1. For example, 2 opens the third page,
        // TransChartFragment. The value is not range-checked before subFragments.get.
        if(CommonUtils.jumpPosition != -1){
        	currentPage = CommonUtils.jumpPosition;
        	CommonUtils.jumpPosition = -1;
        }
        
		// childFM must point at the opening page before the first refresh forwards data to it.
		childFM = (RefreshContentFragment) subFragments.get(currentPage);
		viewPager.setCurrentItem(currentPage);
		changeTAB(currentPage);
	}



	
	protected void initViews() {
		ImageView back = view.findViewById(R.id.back);
		CommonUtils.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if (activity != null) activity.finish();
			}
		});
		
		refresh = view.findViewById(R.id.refresh);
		CommonUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs()?View.INVISIBLE: View.VISIBLE );
		refresh.setOnClickListener(clickListener);
		
		tabViews = new MergeTopBarTabView[] { (MergeTopBarTabView) view.findViewById(R.id.btn1), // pie
				(MergeTopBarTabView) view.findViewById(R.id.btn2), // trans
				(MergeTopBarTabView) view.findViewById(R.id.btn3), // chart
				(MergeTopBarTabView) view.findViewById(R.id.btn4)  //turn-over;
		};
		
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(new TabClickListener(i));
		}

		viewPager = view.findViewById(R.id.pager);

        TransTextView codeView = view.findViewById(R.id.code);
        nameView = view.findViewById(R.id.name);
        nominalView = view.findViewById(R.id.nominal);
        changeView = view.findViewById(R.id.change);
        changePercentView = view.findViewById(R.id.changepre);
        arrowView = view.findViewById(R.id.arrow);
        CommonUtils.reSizeView(arrowView,13,11);

		// The adapter must exist before initSubMenu attaches it to the pager.
		pagerAdapter = new MyFragmentPageAdapter(QuoteTabFragment.this, getChildFragmentManager(), subFragments);

		viewPager.addOnPageChangeListener(pageChangeListener);
		skipPageChange = true;
		lastPageChangeTime = System.currentTimeMillis();
		initSubMenu(0);
        // code must already be set here, which onCreateView ensures. An "SH" or "SZ" prefix has
        // its "SH." or "SZ." replaced by a short label string, and other codes go through
        // formatCode with 5.
        if(code.startsWith("SH"))
            codeView.setText(code.replace("SH.", CommonUtils.getString(R.string.com_talrotia_sh_short)));
        else if(code.startsWith("SZ"))
            codeView.setText(code.replace("SZ.", CommonUtils.getString(R.string.com_talrotia_sz_short)));
        else
             codeView.setText(StringUtil.formatCode(code,5));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_quote_trans_main_layout, container, false);
		// Resolution order: an already-set field, else StockViewHelper.pendingTitle, which is
		// cleared after reading; a saved bundle overrides both.
		if(code == null){
            code = StockViewHelper.pendingTitle;
            StockViewHelper.pendingTitle = "";
        }
		if(savedBundle!=null){
            code = savedBundle.getString("CODE");
            savedBundle =null;
        }

		initViews();
		return view;
	}

    @Override
    public void onPause() {
	    super.onPause();
        // With updateType 1 the request is removed here and sent again in onResume, so it is
        // active only while the fragment is resumed.
        if(SettingLibHelper.updateType == 1){
            QuoteRequests.removeCapFlowNameBar(code);
        }

    }

    @Override
    public void onResume() {
	    super.onResume();
        if(SettingLibHelper.updateType == 1){
            QuoteRequests.requestCapFlowNameBar(code);
        }
    }

}
