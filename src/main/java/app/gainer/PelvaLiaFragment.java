/*
 * Shows a sorted list of codes with quote fields per code, where header column 2 shows one of four
 * interval change fields. That column becomes the sort field when an interval button is tapped.
 * Data comes in two stages: sendRequest obtains a sorted code list, which _refreshUI stores in
 * codes, then the visible codes are asked for quotes. Quotes arrive via quoteCallback or
 * setReturnData. The chosen interval is a static index, and the sort state is a static Bundle
 * written in onPause and read in onResume, so both pass between portrait and landscape instances.
 */
package app.gainer;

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
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.mq.basefragments.MultiSortArrowFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.url.UrlRequest2;
import app.gainer2.GainerAdapter;
import app.market.global.QuoteDataUtils;
import app.quote2.QuoteData;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.url.UrlRequest;

/**
 * Ranking list whose third column and sort follow the chosen interval button (5, 15, 30 or 60
 * min). Portrait shows it inside PelvaLiaBaseFragment, and landscape runs it in its own
 * screen.
 */
public class PelvaLiaFragment extends MultiSortArrowFragment {
    /**
     * The list adapter, built over resultMap; applySortSelection gives it the selected interval
     * index through setShowWhich.
     */
    private GainerAdapter adapter5;
    private TalroTiaSingleRemarkView remarkView;
    private View rootView;
    private LinearLayout noDataLayout;
    private List<TransTextView> intervalViews;
    private GradientDrawable activeDrawable, inactiveDrawable;
    /**
     * Index 0-3 into sortKeys and the interval buttons. It starts at 0 (the 5 min button, key
     * "461") and is static, so every instance shares it. clearBundle does not reset it.
     */
    private static int selectedIndex;
    private int intervalCount;
    private int activeTextColor, inactiveTextColor;
    /**
     * Stays portrait unless onViewCreated finds an attached activity and reads its requested
     * orientation.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;





    /**
     * Sort state shared by all instances. saveState writes it on every pause, onResume restores
     * from it, and clearBundle discards it.
     */
    private static Bundle savedBundle;

    /**
     * Sort field codes for the 5, 15, 30 and 60 minute buttons, in button order. fillQuoteFields
     * fills the matching change fields from the same keys.
     */
    private String[] sortKeys = new String[]{"461", "462", "463", "464"};


    /**
     * Bundle keys used both for fragment arguments in onCreate and for savedBundle, so either
     * source restores the same four values.
     */
    private String keyIntegerList = "key1";
    private String keyValueList = "key2";
    private String keyPrimary = "key3";
    private String keySecondary = "key4";




    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 2:
                // The loading indicator and pull-to-refresh are ended before the adapter is
                // rebound to codes.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    completeRefresh();
                }
                adapter5.setList(codes);
                break;
            // sorted code list received
            case 8575494:
                String contentKey = (String) msg.obj;
                // The list is replaced, not merged. The reply is one comma-separated string, so
                // "A,B,C" yields three codes.
                codes.clear();
                codes.addAll(QuoteUtils.convertStringToList(contentKey, ","));
                adapter5.setList(codes);
                // With no codes, no quote request follows, so loading and pull-to-refresh must be
                // ended here or they would stay showing.
                if (codes.size() == 0) {
                    listView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    this.setLoadingVisibility(false);
                    if (isRefreshing) {
                        completeRefresh();
                    }
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    // Sort structures are built first. Then currentCodes is derived from listView
                    // and codes, and a QuoteRequestThread asks for quotes on those codes.
                    structureDataForSort(codes);
                    currentCodes = QuoteUtils.getTempListWithCache(listView, codes);
                    new QuoteRequestThread().start();
                }
                break;
            // refresh time received
            case 7859631:
                String prod;
                String[] refreshTime = (String[]) msg.obj;
                // Refresh times are always formatted for the "HK" product, whatever the codes are.
                prod = "HK";
                if (remarkView != null) remarkView.setTime(QuoteUtils.getAllRefreshTime(refreshTime, prod));
                break;
            default:
                break;
        }
    }


    /**
     * Called by PelvaLiaBaseFragment when a portrait view is destroyed; a null bundle is left
     * alone.
     */
    public static void clearBundle() {
        if (savedBundle != null) {
            savedBundle.clear();
            savedBundle = null;
        }
    }

    private final RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void errorResponse() {
        }

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            // An empty queue causes no UI work at all.
            if (queue.size() > 0) {
                final HashMap<String, Object> map = new HashMap<String, Object>();
                Iterator<QuoteStruct> it = queue.getQueue().iterator();
                while (it.hasNext()) {
                    QuoteStruct quoteStruct = it.next();
                    // All structs go into one map, so the UI is updated once per queue rather than
                    // once per code.
                    handleQuoteStruct(quoteStruct, map);
                }
                // handleCallback is posted to mHandler, so it runs on the handler's thread, and
                // only while isNeedRefresh is true.
                if (isNeedRefresh) mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleCallback(map);
                    }
                });
            }
        }


        @Override
        public void handleTime(String[] time) {
            // Passes the time array to _refreshUI as message 7859631, where remarkView displays
            // it.
            mHandler.sendMessage(Message.obtain(mHandler, 7859631,
                    time));
        }
    };

    @Override
    public void handleUI(HashMap<String, Object> map) {
        // The map argument is not read; the adapter is only told to redraw.
        adapter5.notifyDataSetChanged();
    }

    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> map) {
        // Base code fields are set first, then the extra fields used by this list.
        QuoteDataUtils.setReturnCodeData(code, data, map);
        fillQuoteFields(data, map);
    }



    /**
     * A key changes its field only when it is present in map, so absent keys keep earlier values.
     * For keys 43, 18, 142, 59 and 284, a present key with a null value blanks the field to "".
     * Keys 43 and 18 are cast to Double before formatting, with 2 decimals and K/B/M units. Key
     * 284 is rounded to 3 decimals and the others to 2.
     */
    private void fillQuoteFields(QuoteData lvUserQuote, Map<String, Object> map) {
        if (map.containsKey("43")) {
            lvUserQuote.setPeRatio(map.get("43") == null ? "" : StringUtil.formatToKBM((Double) map.get("43"), 2));
        }
        if (map.containsKey("142")) {
            lvUserQuote.setFluc(map.get("142") == null ? "" : StringUtil.formatRoundNumber(map.get("142"), 2));
        }
        if (map.containsKey("18")) {
            lvUserQuote.setMktCap(map.get("18") == null ? "" : StringUtil.formatToKBM((Double) map.get("18"), 2));
        }
        if (map.containsKey("59")) {
            lvUserQuote.setVolume_ratio(map.get("59") == null ? "" : StringUtil.formatRoundNumber(map.get("59"), 2));
        }
        if (map.containsKey("OrderRatio")) {
            if (map.get("OrderRatio") == null) {
            } else {
                lvUserQuote.setSpcl_order(StringUtil.formatRoundNumber(map.get("OrderRatio"), 2, true));
            }
        }
        if (map.containsKey("284")) {
            lvUserQuote.setVwap(map.get("284") != null ? StringUtil.formatRoundNumber(map.get("284"), 3) : "");
        }
        if (map.containsKey("36")) {
            lvUserQuote.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true, false));
        }
        // Keys 461-464 are the same codes as sortKeys, so each interval button's sort field has a
        // matching value filled here.
        if (map.containsKey("461")) {
            lvUserQuote.setChangewithin5min(StringUtil.formatChgPer(map.get("461"), 2, true, false));
        }
        if (map.containsKey("462")) {
            lvUserQuote.setChangewithin15min(StringUtil.formatChgPer(map.get("462"), 2, true, false));
        }
        if (map.containsKey("463")) {
            lvUserQuote.setChangewithin30min(StringUtil.formatChgPer(map.get("463"), 2, true, false));
        }
        if (map.containsKey("464")) {
            lvUserQuote.setChangewithin1hr(StringUtil.formatChgPer(map.get("464"), 2, true, false));
        }
    }

    @Override
    public void sendRequest(boolean isAutoRefresh) {
        // In streaming mode only a manual request re-sorts, and auto-refresh sends nothing. Any
        // existing sort subscription (sortSeqNo not -1) is removed under previousSortField before
        // the new one starts with arguments 0 and 100.
        if (isStreaming) {
            if (!isAutoRefresh) {
                if (sortSeqNo != -1) {
                    RequestCommand.removeSortRequestTcp("6", sortSeqNo, previousSortField);
                }
                sendSortRequest("6", "1", sortField, sortOrder, 0, 100, "", "", "", false);
            }
        } else {
            // Without streaming, an HTTP sort request is sent through mHandler, with a size
            // argument of 10000 when isHkQuoteTypeSs is true and 20 otherwise.
            RequestCommand.send4SortedCodes(mHandler, UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey), "6", "1", sortField, sortOrder, 0, ConfigurationUtils.isHkQuoteTypeSs() ? 10000 : 20, "", "");
        }
    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> codes) {
        // Streaming subscribes through QuoteRequests. Otherwise a one-off request goes through
        // DataRequests, and its reply arrives in quoteCallback.
        if (isStreaming) {
            QuoteRequests.requestPelvaLia(codes);
        } else {
            DataRequests.requestPelvaLia(quoteCallback, QuoteUtils.convertToString(codes));
        }
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> codes) {
        // Only streaming mode has anything to unsubscribe here.
        if (isStreaming)
            QuoteRequests.removePelvaLia(codes);
    }



    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Only a touch-driven scroll notifies the adapter's observer; flings and idle states do
        // not.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (this.adapter5 != null) this.adapter5.getObserver().notifyOnScrollChanged();
        }

    }


    @Override
    public void removeRequest() {
        if (isStreaming) {
            // This removes under sortField, not previousSortField as sendRequest does. Setting
            // sortSeqNo to -1 makes the next sendRequest skip a second removal.
            RequestCommand.removeSortRequestTcp("6", sortSeqNo, sortField);
            sortSeqNo = -1;
            // previousCodes is cleared after its subscription is removed, so the same codes are
            // not removed twice.
            QuoteRequests.removeMarketHKRankStock(previousCodes);
            previousCodes.clear();
        }
    }


    @Override
    protected void updateAdapterCodes(List<String> codes2) {
        adapter5.setList(codes2);
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Removing first, then sending a manual request, means in streaming mode a fresh sort
        // subscription replaces the old one.
        removeRequest();
        sendRequest(false);
    }



    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments give the starting sort state; onResume overrides it when savedBundle exists.
        Bundle bundle = getArguments();
        if( bundle != null) {
            selectedIds = bundle.getIntegerArrayList(keyIntegerList);
            previousSelectedIds = bundle.getIntegerArrayList(keyValueList);
            sortField = bundle.getString(keyPrimary);
            sortOrder = bundle.getString(keySecondary);
        }
    }

    @Override
    public void onResume() {
        // Restoring and applySortSelection both run before super.onResume, so the base class's
        // resume sees the restored sort field and order.
        if (savedBundle != null) {
            selectedIds = savedBundle.getIntegerArrayList(keyIntegerList);
            previousSelectedIds = savedBundle.getIntegerArrayList(keyValueList);
            sortField = savedBundle.getString(keyPrimary);
            sortOrder = savedBundle.getString(keySecondary);
            sortFieldCodes[2] = sortKeys[selectedIndex];
        }

        applySortSelection();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(com.dorravio.android.talrotia.R.layout.com_talrotia_interval_gainer_layout, container, false);
        // initRight(false) must run before createView builds the view around rootView.
        initRight(false);
        return createView(rootView);
    }


    @Override
    public void onViewCreated( final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activeTextColor = AuxiliaryUtil.getColor(R.color.com_talrotia_sub_section_active_txt);
        inactiveTextColor = AuxiliaryUtil.getColor(R.color.com_talrotia_sub_section_inactive_txt);
        LinearLayout btnLayout = view.findViewById(R.id.btn_ll);
        // The radius scales with the screen: 8 × getResize() × screenScale, e.g. 8 × 1 × 2 gives
        // 16 px.
        float corner = 8.0f * CommonUtils.getResize() * CommonUtils.screenScale;
        activeDrawable = new GradientDrawable();
        activeDrawable.setCornerRadius(corner);
        activeDrawable.setStroke(1, activeTextColor);
        inactiveDrawable = new GradientDrawable();
        inactiveDrawable.setCornerRadius(corner);
        inactiveDrawable.setStroke(1, inactiveTextColor);
        // The order matches sortKeys, so button i and sortKeys[i] describe the same interval.
        int[] intervals = {5, 15, 30, 60};
        int padding = (int) (8.0f * CommonUtils.getResize() * CommonUtils.screenScale);
        intervalCount = intervals.length;
        intervalViews = new ArrayList<>();
        for (int i = 0; i < intervalCount; i++) {
            TransTextView textView = new TransTextView(AuxiliaryUtil.getCurActivity(), null);
            // Zero width with weight 1 makes the four buttons share the row equally.
            LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            paras.setMargins(padding, 0, padding, 0);
            textView.setLayoutParams(paras);
            // Inner padding is half the margin sideways and a quarter vertically, e.g. 16 px gives
            // 8 px and 4 px.
            textView.setPadding(padding / 2, padding / 4, padding / 2, padding / 4);
            textView.setText(intervals[i] + AuxiliaryUtil.getString(R.string.com_talrotia_list_min));
            textView.setTextSize(16);
            textView.setOnClickListener(new IntervalClickListener(i));
            intervalViews.add(textView);
            btnLayout.addView(textView);
        }
        // The 15 sort codes line up by index with the 15 header ids below. Index 2 is overwritten
        // at once with the selected interval key.
        sortFieldCodes = new String[]{"1", "34", "461", "36", "40", "18", "43", "461", "462", "463", "464", "38", "37", "284", "142"};
        titleViewIds = new int[]{R.id.header1, R.id.header2, R.id.header3, R.id.header4, R.id.header5, R.id.header6, R.id.header7, R.id.header8, R.id.header9, R.id.header10, R.id.header11, R.id.header12, R.id.header13, R.id.header14, R.id.header15};
        initPullToRefresh(view);
        noDataLayout = view.findViewById(R.id.nodata);
        listView = (MyListViewItemNoMove) view.findViewById(R.id.list);
        adapter5 = new GainerAdapter(view.getContext(), resultMap);
        listView.setAdapter(adapter5);
        // Swipe handling is attached only when the pull-to-refresh view reports it is pullable.
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);
        View header = view.findViewById(R.id.header);
        // Column 2 must hold the interval key before findTitleAndSetClick wires the header, so the
        // header sorts by the selected interval.
        sortFieldCodes[2] = sortKeys[selectedIndex];
        findTitleAndSetClick(header, sortFieldCodes[2]);
        CommonUtils.reSizeView(header, 0, 30);
        final ImageView vertical_icon = view.findViewById(R.id.vertical_icon);
        final ImageView horizontal_icon = view.findViewById(R.id.horizontal_icon);
        CommonUtils.reSizeView(vertical_icon, 20, 30);
        CommonUtils.reSizeView(horizontal_icon, 0, 45);
        ImageView refresh = view.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRequest(false);
            }
        });
        CommonUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        if (getActivity() != null) {
            orientation = getActivity().getRequestedOrientation();
        }
        // In portrait, the refresh icon is hidden and a rotate icon opens landscape. That icon
        // works only when the parent is a PelvaLiaBaseFragment.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            adapter5.setPaddingRight(20);
            refresh.setVisibility(View.GONE);
            vertical_icon.setVisibility(View.VISIBLE);

            vertical_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isFinalOrder is set before the landscape screen starts.
                    StockViewHelper.isFinalOrder = true;
                    if (getParentFragment() instanceof PelvaLiaBaseFragment)
                        ((PelvaLiaBaseFragment) getParentFragment()).startLandAct();
                }
            });
        } else {
            // In landscape, refresh is shown only without streaming. The rotate icon finishes the
            // activity and sets isLanguageSwitched, so OrientationListener will not reopen
            // landscape before a non-landscape reading. It also clears isSplitMode.
            refresh.setVisibility(isStreaming ? View.GONE : View.VISIBLE);
            horizontal_icon.setVisibility(View.VISIBLE);

            horizontal_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity act = getActivity();
                    if (act != null) {
                        act.finish();
                    }
                    StockViewHelper.isLanguageSwitched = true;
                    StockViewHelper.isSplitMode = false;
                }
            });
        }
        // The count passed is 2 in portrait and 5 in landscape.
        adapter5.setScCount(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 2 : 5);
        adapter5.setHeader(header, 110);

        remarkView = view.findViewById(R.id.remark_view);
        remarkView.setState(isStreaming ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
    }

    /**
     * Points column 2 at the current interval key. If the active sortField is that key, it moves
     * column 2's view id out of the id list of the field the column held before and into
     * sortField's list, so the arrow follows column 2. Example: with index 1 and sortField "462",
     * the id leaves the list for the old key (say "461") and joins the list for "462".
     */
    private void applySortSelection() {
        sortFieldCodes[2] = sortKeys[selectedIndex];
        int viewId = titleViewIds[2];
        ArrayList<Integer> prevIds;
        Integer idKey = viewId;

        // selectedIds is always reloaded from fieldIdsMap for the current sortField, whether or
        // not column 2 is the sort column.
        selectedIds = fieldIdsMap.get(sortField);
        if (sortField.equals(sortFieldCodes[2])) {
            // sortFields still maps the view to its old key here, because the put below runs
            // afterwards. Reversing the order would remove the id from the wrong list.
            if (fieldIdsMap.get(sortFields.get(viewId)) != null) {
                prevIds = fieldIdsMap.get(sortFields.get(viewId));
                prevIds.remove(idKey);
            }
            if (!selectedIds.contains(idKey))
                selectedIds.add(idKey);
        }
        sortFields.put(viewId, sortFieldCodes[2]);

        // Button styles, the adapter's shown interval, arrows and icons are then brought in line
        // with the new selection.
        updateIntervalViews();

        adapter5.setShowWhich(selectedIndex);
        changeArrow(selectedIds, previousSelectedIds);
        changeIconAndTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // State is saved on every pause, so a portrait-to-landscape switch carries the current
        // sort over.
        saveState();
    }


    private void saveState() {
        // An existing bundle is cleared and reused, so stale keys never survive.
        if (savedBundle == null) {
            savedBundle = new Bundle();
        } else {
            savedBundle.clear();
        }

        savedBundle.putIntegerArrayList(keyIntegerList, selectedIds);
        savedBundle.putIntegerArrayList(keyValueList, previousSelectedIds);
        savedBundle.putString(keyPrimary, sortField);
        savedBundle.putString(keySecondary, sortOrder);
    }

    private void updateIntervalViews() {
        for (int i = 0; i < intervalCount; i++) {
            TransTextView textView = intervalViews.get(i);
            // Exactly one button, the one at selectedIndex, gets the active color and outline.
            textView.setTextColor(i == selectedIndex ? activeTextColor : inactiveTextColor);
            CommonUtils.setBackgroundDrawable(textView, i == selectedIndex ? activeDrawable : inactiveDrawable);
        }
    }

    static int getSelectedIndex() {
        return selectedIndex;
    }

    static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    static String[] getSortKeys(PelvaLiaFragment fragment) {
        return fragment.sortKeys;
    }

    static void updateSort(PelvaLiaFragment fragment) {
        fragment.applySortSelection();
    }

    /**
     * A tap on the active button does nothing. Otherwise it records the current ids and field as
     * previous, forces descending order "D", and sets sortField to the new interval's key. It then
     * reapplies the selection and calls onTitleSortClick. Example: tapping 30 min from index 0
     * gives index 2 and sortField "463".
     */
    class IntervalClickListener implements View.OnClickListener {
        private int index;

        IntervalClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (getSelectedIndex() == index) return;
            setSelectedIndex(index);
            // These must be copied before sortField changes below. sendRequest removes the old
            // subscription by previousSortField, and changeArrow compares against
            // previousSelectedIds.
            previousSelectedIds = selectedIds;
            previousSortField = sortField;
            sortOrder = "D";
            sortField = PelvaLiaFragment.getSortKeys(PelvaLiaFragment.this)[PelvaLiaFragment.getSelectedIndex()];
            PelvaLiaFragment.updateSort(PelvaLiaFragment.this);
            onTitleSortClick();
        }
    }
}
