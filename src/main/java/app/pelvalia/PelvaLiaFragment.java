/*
 * Shows a list of stocks ranked by price change within 5, 15, 30 or 60 minutes, chosen with a row
 * of four buttons. Codes and quotes come either from streaming subscriptions or from one-off
 * requests, depending on isStreaming. A sort request yields a comma-separated code list that
 * _refreshUI puts into codes and the adapter. Quotes for those codes then arrive through the TCP
 * requests, quoteCallback or setReturnData, and fillRemarkData formats them into QuoteData. The
 * chosen interval sits in the static selectedTab and is copied into slot 2 of fieldCodes, so the
 * third header column and the sort field follow it. Selection and sort settings go into a static
 * Bundle on pause and are read back on resume until clearBundle drops them.
 */
package app.pelvalia;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.marketquote.basefragments.MultiSortableFragment;
import com.talrotia.library.marketquote.basefragments.ViewModeQuoteListFragment;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.quote.QuoteRequests;
import app.quote.DataRequests;
import app.url.UrlRequest2;
import adapter.GainerAdapter;

//盘中升跌赠
public class PelvaLiaFragment extends MultiSortableFragment {
    /**
     * Shared by every instance and kept across fragment lifetimes; saveState fills it on pause,
     * onResume reads it back, and only clearBundle sets it to null again.
     */
    public static Bundle savedBundle;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public GainerAdapter adapter5;
    public TalroTiaSingleRemarkView remarkView;
    /**
     * Index 0 to 3 into changeKeys and intervalButtons; being static, the chosen interval is
     * shared by all instances and survives recreation of the fragment.
     */
    public static int selectedTab;

    public List<TransTextView> intervalButtons;
    public GradientDrawable activeDrawable;
    public GradientDrawable inactiveDrawable;
    public int activeTextColor;
    public int inactiveTextColor;
    public View rootView;
    public int buttonCount;
    /**
     * Positions match the button labels 5, 15, 30 and 60 minutes, and fillRemarkData stores these
     * keys as the 5-minute, 15-minute, 30-minute and 1-hour change, so tab 2 uses "463".
     */
    public String[] changeKeys = {"461", "462", "463", "464"};
    /**
     * These four keys serve both the fragment arguments read in onCreate and the static
     * savedBundle.
     */
    public String bundleKeySelected = "key1";
    public String bundleKeySecondary = "key2";
    public String bundleKeySortField = "key3";
    public String bundleKeySortOrder = "key4";
    public LinearLayout noDataView;

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);

        // Case 2 ends a load: it hides the loading indicator, finishes any pull-to-refresh in
        // progress and hands the current codes to the adapter.
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing)
                    completeRefresh();
                adapter5.setList(codes);
                break;
            case 7859631: // refresh time
                if(remarkView!=null) {
                    // The times come from quoteCallback.handleTime, sent with this same message
                    // number so the remark view is updated on the handler's thread.
                    remarkView.setTime(QuoteUtils.getAllRefreshTime((String[])msg.obj, "HK"));
                }
                break;
            case 8575494: // code list received
                String data5 = (String) msg.obj;
                // The list is cleared before adding, so each reply replaces the ranking instead of
                // appending; a reply of "A,B,C" gives three codes.
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(data5, ","));
                adapter5.setList(codes);
                // With no codes the list is hidden and the empty view shown; the loading indicator
                // is hidden here because no quote refresh follows.
                if (codes.size() == 0) {
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    // For a non-empty list the codes are prepared for sorting, cached rows are
                    // gathered into tempList, and a refresh thread is started for their quotes.
                    structureDataForSort(codes);
                    tempList = QuoteUtils.getTempListWithCache(listView, codes);
                    new ViewModeQuoteListFragment.ViewModeRefreshThread().start();
                }
                break;
        }
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Streaming subscriptions are dropped first so the new sort request does not run beside
        // the old one.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void handleUI(HashMap<String, Object> resultMap2) {
        // The adapter was built around resultMap in onViewCreated, so a redraw is enough to show
        // what is stored there.
        adapter5.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read first; onResume may later replace these values from savedBundle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedIds = bundle.getIntegerArrayList(bundleKeySelected);
            previousSelectedIds = bundle.getIntegerArrayList(bundleKeySecondary);
            sortField = bundle.getString(bundleKeySortField);
            sortOrder3 = bundle.getString(bundleKeySortOrder);
        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_interval_gainer_layout, container, false);
        initRight(false);
        return createView(rootView);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause lets onResume restore the sort after navigating away, even in a
        // new instance, because savedBundle is static.
        saveState();
    }

    @Override
    public void onResume() {
        if(savedBundle!=null) {
            selectedIds = savedBundle.getIntegerArrayList(bundleKeySelected);
            previousSelectedIds = savedBundle.getIntegerArrayList(bundleKeySecondary);
            sortField = savedBundle.getString(bundleKeySortField);
            sortOrder3 = savedBundle.getString(bundleKeySortOrder);
            // Slot 2 of fieldCodes is the interval column, so it must follow the saved tab before
            // updateSortState maps header ids.
            fieldCodes[2] = changeKeys[selectedTab];
        }
        // Sort state, button styles and arrows are refreshed before the superclass resume runs,
        // using either the restored values or those from onCreate.
        updateSortState();
        super.onResume();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // Only a finger-driven scroll notifies the adapter's observer; other scroll states go to
        // the superclass alone.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (adapter5 != null) {
                adapter5.getObserver().notifyOnScrollChanged();
            }
        }
    }

    /**
     * Each of the four interval buttons gets its own listener holding its index.
     */
    public class IntervalClickListener implements View.OnClickListener {
        public int index;

        public IntervalClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (getSelectedTab() == index) {//目前的點擊就是這個tab 所以不作任何
                return;
            }
            setSelectedTab(index);
            // The old ids and sort field are kept so changeArrow can clear the old header arrow
            // and sendRequest can cancel the subscription made under the old field.
            previousSelectedIds = selectedIds;
            previousSortField = sortField;
            // A new interval always starts in order "D"; for example tapping the 15-minute button
            // (index 1) sets sortField to "462".
            sortOrder3 = "D";
            sortField = getChangeKeys()[getSelectedTab()];

            updateSortState();

            // Called last, after fieldCodes and the header mapping already reflect the new
            // interval.
            onTitleSortClick();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activeTextColor = AuxiliaryUtil.getColor(R.color.com_talrotia_sub_section_active_txt);
        inactiveTextColor = AuxiliaryUtil.getColor(R.color.com_talrotia_sub_section_inactive_txt);

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.btn_ll);

        // The factor 8 is scaled by the resize factor and the screen scale; a factor of 1 and a
        // scale of 2 give 16 pixels, and the padding below uses the same formula.
        float round = CommonUtils.getResize() * 8 * CommonUtils.screenScale;//圓角


        // The two drawables differ only in stroke colour; updateButtonStyles swaps them per
        // button.
        activeDrawable = new GradientDrawable();
        activeDrawable.setCornerRadius(round);
        activeDrawable.setStroke(1, activeTextColor);

        inactiveDrawable = new GradientDrawable();
        inactiveDrawable.setCornerRadius(round);
        inactiveDrawable.setStroke(1, inactiveTextColor);

        // Labels are minute counts joined with a localized minute suffix; their order must match
        // changeKeys.
        int[] texts = {5, 15, 30, 60};

        int padding = (int) (CommonUtils.getResize() * 8 * CommonUtils.screenScale);

        buttonCount = 4;


        intervalButtons = new ArrayList<TransTextView>();
        for (int i = 0; i < buttonCount; i++) {
            TransTextView button = new TransTextView(AuxiliaryUtil.getCurActivity(), null);
            // Width 0 with weight 1 makes the four buttons share the row width equally.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            param.setMargins(padding, 0, padding, 0);
            button.setLayoutParams(param);
            // Inner padding is half the margin sideways and a quarter vertically; a padding of 16
            // gives 8 and 4.
            button.setPadding(padding / 2, padding / 4, padding / 2, padding / 4);
            button.setText(texts[i] + AuxiliaryUtil.getString(R.string.com_talrotia_list_min));
            button.setTextSize(16);
            button.setOnClickListener(new IntervalClickListener(i));
            intervalButtons.add(button);
            ll.addView(button);

        }



        // The fifteen field codes pair by position with the fifteen header ids below; slot 2 holds
        // the active interval key and is overwritten from changeKeys whenever the tab changes.
        fieldCodes = new String[]{"1", "34", "461", "36", "40", "18", "43", "461", "462", "463", "464", "38", "37", "284", "142"};
        fieldIds = new int[]{R.id.header1, R.id.header2, R.id.header3, R.id.header4, R.id.header5, R.id.header6, R.id.header7,
                R.id.header8, R.id.header9, R.id.header10, R.id.header11, R.id.header12, R.id.header13, R.id.header14, R.id.header15};
        // Pull-to-refresh is set up before swipe is tested below.
        initPullToRefresh(view);


        noDataView = (LinearLayout) view.findViewById(R.id.nodata);
        listView = (MyListViewItemNoMove) view.findViewById(R.id.list);
        adapter5 = new GainerAdapter(view.getContext(), resultMap);
        listView.setAdapter(adapter5);

        if (swipe.getPullable()) {
            setSwipeToListView(swipe);

        }
        listView.setOnScrollListener(this);

        View header = view.findViewById(R.id.header);
        // The interval column's title is bound with the key of the tab in force, which may come
        // from an earlier instance.
        fieldCodes[2] = changeKeys[getSelectedTab()];
        findTitleAndSetClick(header, fieldCodes[2]);

        CommonUtils.reSizeView(header, 0, 30);


        // top-right-corner
        ImageView imgVertical = (ImageView) view.findViewById(R.id.vertical_icon);
        ImageView imgHorizontal = (ImageView) view.findViewById(R.id.horizontal_icon);
        CommonUtils.reSizeView(imgVertical, 20, 30);
        CommonUtils.reSizeView(imgHorizontal, 0, 45);

        final ImageView imgReresh = (ImageView) view.findViewById(R.id.refresh);
        imgReresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performRequest(false);
            }
        });

        int size = AuxiliaryUtil.titleIconSize;
        CommonUtils.reSizeView(imgReresh, size, size);

        // Without an activity the portrait default stays.
        if (getActivity() != null)
            orientation = getActivity().getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Portrait hides the manual refresh and offers a switch to landscape through the
            // parent fragment, if the parent is a ConnectionRouteSwitchingUtils.
            adapter5.setPaddingRight(20);
            imgReresh.setVisibility(View.GONE);
            imgVertical.setVisibility(View.VISIBLE);
            imgVertical.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StockViewHelper.toLandscape = true;
                    if (getParentFragment() instanceof ConnectionRouteSwitchingUtils)
                        ((ConnectionRouteSwitchingUtils) getParentFragment()).startLandAct();
                }
            });
        } else {
            // In landscape the manual refresh shows only when not streaming; the horizontal icon
            // closes this activity and sets the flags marking a return from landscape.
            imgReresh.setVisibility(isStreaming ? View.GONE : View.VISIBLE);
            imgHorizontal.setVisibility(View.VISIBLE);
            imgHorizontal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null)
                        activity.finish();
                    StockViewHelper.fromLandscape = true;
                    StockViewHelper.isLandscape = false;
                }
            });
        }
        // Portrait passes 2 and landscape 5 to setScCount.
        adapter5.setScCount(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 2 : 5);
        adapter5.setHeader(header, 110);
        remarkView = (TalroTiaSingleRemarkView) view.findViewById(R.id.remark_view);
        remarkView.setState(isStreaming ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> symbolList) {
        // Only streaming subscriptions are removed; one-off requests leave nothing to cancel.
        if (isStreaming) {
            QuoteRequests.removePelvaLia(symbolList);
        }
    }

    @Override
    public void removeRequest() {
        if (isStreaming) {
            // The sort subscription is cancelled under the current field, then sortRequestId is
            // reset to -1 so sendRequest knows none is open.
            RequestCommand.removeSortRequestTcp("6", sortRequestId, sortField);
            sortRequestId = -1;
            QuoteRequests.removeMarketHKRankStock(rankCodes);
            rankCodes.clear();
        }
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> symbolList) {
        if (isStreaming) {
            QuoteRequests.requestPelvaLia(symbolList);
        } else {
            DataRequests.requestPelvaLia(quoteCallback, symbolList);
        }
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        if (isStreaming) {
            // In streaming mode a refresh sends nothing; only a non-refresh call replaces the
            // subscription.
            if (!isRefresh) {
                // The open subscription was made under previousSortField, so it is cancelled with
                // that field before the new one is sent.
                if (sortRequestId != -1)
                    RequestCommand.removeSortRequestTcp("6", sortRequestId, previousSortField);
                sendSortRequest("6", "1", sortField, sortOrder3, 0, 100, "", "", "", false);
            }
        } else {
            // Without streaming, mHandler is passed as the target for the reply; the requested
            // count is 10000 when the HK quote type is SS and 20 otherwise.
            RequestCommand.send4SortedCodes(mHandler, UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey), "6", "1", sortField, sortOrder3, 0, ConfigurationUtils.isHkQuoteTypeSs() ? 10000 : 20, "", "");
        }
    }
    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> map) {
        // Common fields are filled first, then the fields specific to this list.
        QuoteDataUtils.setReturnCodeData(code, data, map);
        fillRemarkData(data, map);
    }
    public final RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {

        @Override
        public void errorResponse() {

        }

        @Override
        public void handleQuoteData(QuoteQueue quoteQueue) {
            // An empty queue is ignored; otherwise every struct is merged into one map, which goes
            // to handleCallback on the handler's thread only while isNeedRefresh is set.
            if(quoteQueue.size() > 0) {
                final HashMap map = new HashMap();
                for (QuoteStruct struct : quoteQueue.getQueue()) {
                    handleQuoteStruct(struct, map);
                }
                if (isNeedRefresh) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleCallback(map);
                        }
                    });
                }
            }

        }

        @Override
        public void handleTime(String[] times) {
            // Times are forwarded as message 7859631 so _refreshUI updates the remark view.
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, times));
        }
    };
    /**
     * Each key is formatted only if present in the map, so fields absent from an update keep their
     * old text.
     */
    public final void fillRemarkData(QuoteData data, Map<String, Object> map) {
        if (map.containsKey("43")) {
            // Values under "43" and "18" are cast to Double, so they must be Double or null; null
            // becomes an empty string.
            data.setPeRatio(map.get("43") == null ? "" : StringUtil.formatToKBM((Double) map.get("43"), 2));
        }
        if (map.containsKey("142")) {
            data.setFluc(map.get("142") == null ? "" : StringUtil.formatRoundNumber(map.get("142"), 2));
        }
        if (map.containsKey("18")) {
            data.setMktCap(map.get("18") == null ? "" : StringUtil.formatToKBM((Double) map.get("18"), 2));
        }
        if (map.containsKey("59")) {
            data.setVolume_ratio(map.get("59") == null ? "" : StringUtil.formatRoundNumber(map.get("59"), 2));
        }

        // OrderRatio is set only when non-null, so a null leaves the previous value in place
        // rather than blanking it.
        if (map.containsKey("OrderRatio") && map.get("OrderRatio") != null) {
            data.setSpcl_order(StringUtil.formatRoundNumber(map.get("OrderRatio"), 2, true));
        }
        if (map.containsKey("284")) {
            data.setVwap(map.get("284") == null ? "" : StringUtil.formatRoundNumber(map.get("284"), 3));
        }
        // Percent-change fields, including the four interval keys, all go through formatChgPer
        // with two decimals.
        if (map.containsKey("36")) {
            data.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true, false));
        }
        if (map.containsKey("461")) {
            data.setChangewithin5min(StringUtil.formatChgPer(map.get("461"), 2, true, false));
        }
        if (map.containsKey("462")) {
            data.setChangewithin15min(StringUtil.formatChgPer(map.get("462"), 2, true, false));
        }
        if (map.containsKey("463")) {
            data.setChangewithin30min(StringUtil.formatChgPer(map.get("463"), 2, true, false));
        }
        if (map.containsKey("464")) {
            data.setChangewithin1hr(StringUtil.formatChgPer(map.get("464"), 2, true, false));
        }
    }

    /**
     * Needs intervalButtons built in onViewCreated; the button at selectedTab gets the active
     * colour and outline, the rest the inactive ones.
     */
    public final void updateButtonStyles() {
        for (int i = 0; i < buttonCount; i++) {
            TransTextView button = intervalButtons.get(i);

            button.setTextColor(i == selectedTab ? activeTextColor : inactiveTextColor);
            CommonUtils.setBackgroundDrawable(button, i == selectedTab ? activeDrawable : inactiveDrawable);
        }
    }
    @Override
    public void updateAdapterCodes(List<String> codes) {
        adapter5.setList(codes);
    }
    public static int getSelectedTab() {
        return selectedTab;
    }

    public static void setSelectedTab(int selectedTab) {
        PelvaLiaFragment.selectedTab = selectedTab;
    }
    /**
     * Points header column 3 at the current interval key and, when sorting on that column, moves
     * its header id into the id list of sortField.
     */
    public final void updateSortState(){
        fieldCodes[2] = changeKeys[selectedTab];
        // Boxing the id makes old.remove call remove(Object), so the id itself is removed rather
        // than the element at that index.
        Integer i = Integer.valueOf(fieldIds[2]);
        selectedIds = codeToIds.get(sortField);
        if (sortField.equals(fieldCodes[2])) {
            // sortFields still holds the key this column showed before, so that key's id list
            // loses the header before the new mapping is stored.
            ArrayList<Integer> old = codeToIds.get(sortFields.get(i));
            if (old != null) {
                old.remove(i);
            }
            // The contains check stops the id being added twice when the same state is applied
            // again, as onResume does.
            if (!selectedIds.contains(i))
                selectedIds.add(i);
        }
        // The header now maps to the current interval key for later lookups.
        sortFields.put(i, fieldCodes[2]);


        updateButtonStyles();
        adapter5.setShowWhich(selectedTab);

        // Arrows move from the previous ids to the current ones, then icon and title follow.
        changeArrow(selectedIds, previousSelectedIds);
        changeIconAndTitle();
    }

    public final void saveState(){
        // A reused Bundle is cleared first so no stale keys remain.
        if(savedBundle==null){
            savedBundle = new Bundle();
        }else {
            savedBundle.clear();
        }
        savedBundle.putIntegerArrayList(bundleKeySelected,selectedIds);
        savedBundle.putIntegerArrayList(bundleKeySecondary,previousSelectedIds);
        savedBundle.putString(bundleKeySortField,sortField);
        savedBundle.putString(bundleKeySortOrder,sortOrder3);


    }

    public String[] getChangeKeys() {
        return changeKeys;
    }
    /**
     * Clears and drops the static state so the next instance starts from its arguments alone.
     */
    public static void clearBundle(){
        if(savedBundle!=null){
            savedBundle.clear();
            savedBundle = null;
        }
    }
}
