/*
 * Shows the warrants or CBBCs listed against one underlying code. The screen has a header with the
 * underlying's quote, four filter tab views backed by a WarrantFilterPopup, and a horizontally
 * scrolling, sortable list drawn by WarrantCbbcAdapter. sendRequest asks for the underlying quote
 * and for a sorted, filtered code list, either as a streaming subscription or over HTTP with the
 * reply arriving through mHandler. _refreshUI then loads those codes into the adapter and starts
 * per-row quote requests; the returned QuoteStructs pass through handleQuoteStruct into a result
 * map that handleUI uses to redraw. Sort and filter state is copied into static bundles on pause
 * or when hidden, kept separately for level2 and normal mode, and readBundleData later restores it
 * and posts reset to re-apply it to the headers and tabs.
 */
package app.warrant;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.url.UrlRequest2;
import app.futures.cache.MarketDataCache;
import app.market.global.QuoteDataMapper;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.quote2.QuoteData;
import search.CodeSearchPopup;
import app.url.UrlRequest;
import app.warrant.adapter.WarrantCbbcAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.mq.basefragments.MultiSortArrowFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import warrant.cbbc.Level2Fragment;
import warrant.cbbc.WarrantBaseFragment;
import warrant.cbbc.WarrantFilterPopup;

import watchlist.HeaderScrollAdapter;

/**
 * Relies on the MultiSortArrowFragment fields sortField, sortOrder, selectedIds,
 * previousSelectedIds, fieldIdsMap and isStreaming. The filter position chosen here decides which
 * of three column sets a sort field must belong to.
 */
public class WarrantCbbcFragment extends MultiSortArrowFragment {
    /**
     * Sortable field codes for each filter position (0, 2, anything else). onViewCreated replaces
     * these lists with fixed-size Arrays.asList lists, and hasActiveFilter checks the current
     * sortField against them.
     */
    private List<String> typeCodes = new ArrayList<>(), issuerCodes = new ArrayList<>(),
            trDayCodes = new ArrayList<>();
    private TextView codeView, nameView;
    private TransTextView nominalView, changeView, changePreView;
    /**
     * closePrice is written by handleUnderlyData from field 49 and read by showUnderlyData to
     * format the nominal of numeric underlyings; minValue and maxValue come from the fragment
     * arguments.
     */
    private String closePrice, minValue, maxValue, underlyName;
    private String market = "HK";
    private ImageView arrowView, horizontalIcon;
    private Drawable arrowUpSelected, arrowDownSelected, arrowUpNormal, arrowDownNormal;
    private int normalColor, selectedColor;
    /**
     * Holds type, issuer, last trading day and more, in that order, so index i matches filterIndex
     * and the toggleFilterPopup argument. Each view's Boolean tag marks whether that filter is
     * applied.
     */
    private TextView[] filterViews;

    private WarrantFilterPopup filterPopup;

    /**
     * One applied flag per filter view. It is set in onCreate for a min/max launch or restored
     * from the saved bundle, and pushed onto the view tags by reset through restoreFilterFlags.
     */
    private boolean[] filterFlags;
    /**
     * The defaults are a type-4 sort over every CALL and PUT of the default underlying. A filter
     * change at position 2, or a min/max launch, switches sortType to "5".
     */
    private String sortType = "4", filterExpr = "(16=CALL|16=PUT)", underlyingCode = "HSIS.HSI";
    /**
     * Selects which optional header group is shown: 0 type headers, 2 issuer headers, any other
     * value the last-trade headers. It also feeds hasActiveFilter and the adapter's row type.
     */
    private int filterPos = 0;
    private boolean isBull = false, level2 = false;
    private View wholeUnderlyLayout, noDataView, searchLayout;
    /**
     * Upper bound on the number of rows asked for in each sort request; the start offset is always
     * 0.
     */
    private int maxRequestCount = 10000;
    private CodeSearchPopup searchPopup;
    private boolean vertical = true;
    private View rootView;
    private int orientation;
    private TitleArrowTextView[] typeHeaders, issuerHeaders, lastTradeHeaders, commonHeaders;
    private TitleArrowTextView entitleHeader;

    /**
     * Static, so the saved state outlives this instance and is shared by every instance in the
     * same mode. Only clearBundle discards it.
     */
    private static Bundle savedBundle, savedLevel2Bundle;
    private static WarrantFilterPopup savedFilterPopup, savedLevel2FilterPopup;
    /**
     * Joins the conditions of the min/max filter expression built in onCreate: "&" in the SS quote
     * configuration, "," otherwise.
     */
    private String separator = ConfigurationUtils.isHkQuoteTypeSs() ? "&" : ",";
    private TalroTiaSingleRemarkView remarkView;

    /**
     * Bundle keys for saveBundleState and readBundleData. Several carry a leading space, which is
     * harmless as long as writer and reader use the same field.
     */
    private String keyFilterCodes = "key1", keyHeaderCodes = "key2", keySortCode = "key3", keyCurrentOrder = "key4",
            keyFilterExpr = "key5", keyFilterFlags = " key6", keyFilterPos = " key7", keyUnderlyingCode = " key8",
            keySortType = " key9";

    public WarrantCbbcFragment() {
    }
    
    /**
     * One shared listener for the underlying header (code, name, search area and landscape refresh
     * icon), dispatched on view id.
     */
    private final View.OnClickListener headerClickListener = new CbbcClickListener(this);
    
    /**
     * Holds the fragment explicitly so that the nested listeners can reach its state through
     * listener.fragment.
     */
    class CbbcClickListener implements View.OnClickListener {
        final WarrantCbbcFragment fragment;
        
        CbbcClickListener(WarrantCbbcFragment fragment) {
            super();
            this.fragment = fragment;
        }
        
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.code:
                case R.id.search_ly:
                    // In level2 mode the search click does nothing; bindHeaderViews also hides the
                    // search icon there.
                    if (!this.fragment.level2) {
                        // Portrait opens the search screen, whose result comes back in
                        // onActivityResult. Landscape shows a CodeSearchPopup instead and reports
                        // through SearchResultListener.
                        if (this.fragment.vertical) {
                            (new CodeSearchLauncher.CodeSearchIntentBuilder(this.fragment.getActivity())).isFromQuoteOrRefresh(true).isOnlyHCode(true).isWarrantCBBC(true).build(this.fragment);
                        } else {
                            this.fragment.searchPopup = new CodeSearchPopup(CommonUtils.currentActivity, new SearchResultListener(this), "Chart");
                            // 80 is Gravity.BOTTOM, so the popup is anchored to the bottom of the
                            // root view with no offset.
                            this.fragment.searchPopup.showAtLocation(this.fragment.rootView, 80, 0, 0);
                            if (this.fragment.horizontalIcon != null) {
                                this.fragment.horizontalIcon.setVisibility(View.VISIBLE);
                                this.fragment.horizontalIcon.setAlpha(1.0F);
                                // Fades the landscape icon out over 500 ms; FadeAnimationListener
                                // then sets it to GONE when the fade ends.
                                this.fragment.horizontalIcon.animate().alpha(0.0F).setDuration(500L).setListener(new FadeAnimationListener(this)).start();
                            }
                            
                            if (this.fragment.searchLayout != null) {
                                this.fragment.searchLayout.setVisibility(View.INVISIBLE);
                            }
                            
                            // Undoes the hiding done above when the popup closes: the icon fades
                            // back in and the search area becomes visible again.
                            this.fragment.searchPopup.setOnDismissListener(() -> {
                                if (this.fragment.horizontalIcon != null) {
                                    this.fragment.horizontalIcon.setAlpha(0.0F);
                                    this.fragment.horizontalIcon.setVisibility(View.VISIBLE);
                                    // The listener is cleared so that the fade-out listener, which
                                    // would set the icon to GONE at the end, is not reused for
                                    // this fade-in.
                                    this.fragment.horizontalIcon.animate().alpha(1.0F).setDuration(500L).setListener(null).start();
                                }
                                
                                if (this.fragment.searchLayout != null) {
                                    this.fragment.searchLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    break;
                case R.id.name:
                case R.id.underly_ly:
                    // Numeric underlyings open as a stock and other codes as an index; for an
                    // index, the current name is stored in indexNameMap under that code first.
                    if (!TextUtils.isEmpty(this.fragment.underlyingCode)) {
                        if (StringUtil.isNumeric(this.fragment.underlyingCode)) {
                            CommonUtils.setSearchCode(this.fragment.underlyingCode);
                            StockViewHelper.startCommonAct(1);
                        } else {
                            StockViewHelper.selectedIndexCode = this.fragment.underlyingCode;
                            StockViewHelper.indexNameMap.put(StockViewHelper.selectedIndexCode, this.fragment.underlyName);
                            StockViewHelper.startCommonAct(7);
                        }
                    }
                    break;
                // Only the landscape refresh icon carries this id, and bindHeaderViews wires it
                // only when not streaming.
                case R.id.refresh:
                    this.fragment.performRequest(false);
            }
            
        }
        
        class SearchResultListener implements CodeSearchPopup.CodeSearchListener {
            final CbbcClickListener listener;
            
            SearchResultListener(CbbcClickListener listener) {
                super();
                this.listener = listener;
            }
            
            /**
             * A searched code that MarketDataCache maps to an underlying is replaced by that
             * underlying; an empty result is ignored.
             */
            public void onFinishSearchCode(String code, ChartCommand.ReqTypeOfChart chartType) {
                if (!StringUtil.isEmpty(MarketDataCache.getUnderlyingCode(code))) {
                    code = MarketDataCache.getUnderlyingCode(code);
                }
                
                if (!TextUtils.isEmpty(code)) {
                    // The old subscriptions must be removed while underlyingCode still holds the
                    // previous code, because removeRequest uses it to cancel the underlying quote.
                    if (this.listener.fragment.isStreaming) {
                        this.listener.fragment.removeRequest();
                    }
                    
                    this.listener.fragment.clearList();
                    StockViewHelper.currentChartCode = code;
                    this.listener.fragment.underlyingCode = code;
                    this.listener.fragment.sendRequest(false);
                }
            }
            
            public void onSearchChanged(String text) {}
        }
        
        class FadeAnimationListener implements Animator.AnimatorListener {
            final CbbcClickListener listener;
            
            FadeAnimationListener(CbbcClickListener listener) {
                super();
                this.listener = listener;
            }
            
            public void onAnimationCancel(Animator animator) {
            }
            
            /**
             * Runs at the end of the fade-out; onAnimationCancel does not hide the icon.
             */
            public void onAnimationEnd(Animator animator) {
                this.listener.fragment.horizontalIcon.setVisibility(View.GONE);
            }
            
            public void onAnimationRepeat(Animator animator) {}
            
            public void onAnimationStart(Animator animator) {}
        }
    }
    
    /**
     * Receives events from WarrantFilterPopup: tab highlight changes, applied filter expressions,
     * and applied-flag changes for the tab views.
     */
    private WarrantFilterPopup.FilterListener filterCallback = new WarrantFilterPopup.FilterListener() {
        // Keeps the tab colours in step with the tab the popup is showing.
        public void changeFilterPos(int position) {
            filterIndex = position;
            refreshFilterColors();
        }
        
        // Applies a new filter, and resets the sort to field 38 when the current sort field has no
        // column at the new position. It sends a new sorted request only if the expression, the
        // sort type or that reset differs from the current state.
        public void doFilter(String newFilterExpr, int newFilterPos) {
            // Position 2 uses sort type "5", every other position "4". The same value later picks
            // the CBBC or warrant list quote in sendCurQuoteRequestTcp.
            String newSortType = newFilterPos == 2 ? "5" : "4";
            boolean filterPosChanged = false;
            boolean needResetTitle = false;

            // The header groups switch as soon as the position changes, even when the early return
            // below skips the request.
            if (filterPos != newFilterPos) {
                // Despite its name, this flag is true when the current sort field is not among the
                // new position's columns. For example, sortField "64" with new position 2 is
                // absent from issuerCodes, so the sort is reset.
                filterPosChanged = hasActiveFilter(newFilterPos) != true;

                // Leaving position 2 makes the entitlement header, sorted by field 22, clickable
                // again, since position 2 disables it.
                if (filterPos == 2 && newFilterPos != 2) {
                    setEntitleHeaderEnabled(true);
                }

                filterPos = newFilterPos;
                updateHeaderVisibility(filterPos);
            }

            // With the same expression and sort type and no sort reset, there is nothing new to
            // request.
            if (newFilterExpr.equals(filterExpr) && newSortType.equals(sortType) && !filterPosChanged) {
                return;
            }

            // The running streaming sort is cancelled under the old sort type and field before
            // either of them is replaced.
            cancelSortRequestTcp(sortType, sortField);

            if (filterPosChanged) {
                // Sorting by 22 at position 2 always forces the reset, because hasActiveFilter
                // returns false for that case. The entitlement header is then disabled after the
                // title refresh below.
                needResetTitle = ("22".equals(sortField) && newFilterPos == 2);

                // Swaps the arrow selection from the old sort column to the header ids registered
                // for field 38, or to none if 38 has no entry.
                previousSelectedIds = selectedIds;

                if (fieldIdsMap.containsKey("38")) {
                    selectedIds = fieldIdsMap.get("38");
                } else {
                    selectedIds = new ArrayList<>();
                }

                sortField = "38";
                previousSortField = "38";

                changeArrow(selectedIds, previousSelectedIds);
                changeIconAndTitle();

                if (needResetTitle) {
                    setEntitleHeaderEnabled(false);
                }
            }

            filterExpr = newFilterExpr;
            sortType = newSortType;
            // Sends the new sorted request with the updated expression and sort type, keeping
            // sortOrder as it was.
            requestSortedCodes(sortField);
        }
        
        public void markFilterChanged(boolean[] flags) {
            restoreFilterFlags(flags);
        }
    };
    
    /**
     * Returns whether the current sortField appears in the column set of the given filter
     * position. A null list gives false.
     */
    private boolean hasActiveFilter(int index) {
        List<String> activeFilters;
        
        if (index == 0) {
            activeFilters = typeCodes;
        } else if (index == 2) {
            // Field 22 is in issuerCodes but is treated as unavailable at position 2, where its
            // header is disabled.
            if ("22".equals(sortField)) {
                return false;
            }
            
            activeFilters = issuerCodes;
        } else {
            activeFilters = trDayCodes;
        }
        
        if (activeFilters != null) {
            return activeFilters.contains(sortField);
        } else {
            return false;
        }
    }
    
    /**
     * Index into filterViews of the tab whose popup is open; -1 means no popup is open.
     */
    private int filterIndex = -1;
    /**
     * Maps each tab view to the popup page it opens, using the same index as filterViews.
     */
    private View.OnClickListener columnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.issuer:
                    toggleFilterPopup(1);
                    break;
                case R.id.last_tr_day:
                    toggleFilterPopup(2);
                    break;
                case R.id.more:
                    toggleFilterPopup(3);
                    break;
                case R.id.type:
                    toggleFilterPopup(0);
            }
        }
    };
    
    /**
     * Styles each tab by two states: applied (its tag is true) and open (it equals filterIndex).
     * Applied tabs keep the selected colour with an up or down selected arrow. Unapplied tabs are
     * selected with an up arrow only while open, and normal with a down arrow otherwise.
     */
    private void refreshFilterColors() {
        if (filterViews != null) {
            
            for (int i = 0; i < filterViews.length; ++i) {
                TextView filterView = filterViews[i];
                int filterTextColor;
                Drawable filterArrowIcon;
                // A missing tag counts as not applied.
                boolean notMarked = filterView.getTag() != null ? !(Boolean) filterView.getTag() : true;
                if (notMarked) {
                    if (filterIndex == i) {
                        filterTextColor = selectedColor;
                        filterArrowIcon = arrowUpSelected;
                    } else {
                        filterTextColor = normalColor;
                        filterArrowIcon = arrowDownNormal;
                    }
                } else {
                    filterTextColor = selectedColor;
                    if (filterIndex == i) {
                        filterArrowIcon = arrowUpSelected;
                    } else {
                        filterArrowIcon = arrowDownSelected;
                    }
                }
                
                filterView.setTextColor(filterTextColor);
                filterView.setCompoundDrawables(null, null, filterArrowIcon, null);
            }
        }
    }
    
    /**
     * Exactly one optional group is shown for each position; commonHeaders are hidden only in the
     * last-trade layout. The adapter receives the same value so its rows match the headers.
     */
    private void updateHeaderVisibility(int what) {
        if (what == 0) {
            WarrantCbbcAdapter.setViewsVisibility(commonHeaders, View.VISIBLE);
            WarrantCbbcAdapter.setViewsVisibility(typeHeaders, View.VISIBLE);
            WarrantCbbcAdapter.setViewsVisibility(issuerHeaders, View.GONE);
            WarrantCbbcAdapter.setViewsVisibility(lastTradeHeaders, View.GONE);
        } else if (what == 2) {
            WarrantCbbcAdapter.setViewsVisibility(commonHeaders, View.VISIBLE);
            WarrantCbbcAdapter.setViewsVisibility(typeHeaders, View.GONE);
            WarrantCbbcAdapter.setViewsVisibility(issuerHeaders, View.VISIBLE);
            WarrantCbbcAdapter.setViewsVisibility(lastTradeHeaders, View.GONE);
            // At position 2 the entitlement column cannot be sorted.
            setEntitleHeaderEnabled(false);
        } else {
            WarrantCbbcAdapter.setViewsVisibility(commonHeaders, View.GONE);
            WarrantCbbcAdapter.setViewsVisibility(typeHeaders, View.GONE);
            WarrantCbbcAdapter.setViewsVisibility(issuerHeaders, View.GONE);
            WarrantCbbcAdapter.setViewsVisibility(lastTradeHeaders, View.VISIBLE);
        }
        if (adapter != null) {
            ((WarrantCbbcAdapter) adapter).changeWarrantCbbcType(what);
        }
    }
    
    /**
     * Drops the saved state and popup for one mode so that the next readBundleData starts from
     * defaults.
     */
    public static void clearBundle(boolean level2) {
        if (level2) {
            savedLevel2FilterPopup = null;
            savedLevel2Bundle = null;
        } else {
            savedFilterPopup = null;
            savedBundle = null;
        }
    }
    
    /**
     * Empties both the header and the list while a new underlying loads.
     */
    private void clearList() {
        clearUnderlyingViews();
        adapter.setList(new ArrayList<>());
    }
    
    private void clearUnderlyingViews() {
        codeView.setText("");
        nameView.setText("");
        nominalView.setText("");
        changeView.setText("");
        changePreView.setText("");
        arrowView.setImageDrawable(null);
    }
    
    /**
     * Wires the underlying header. In portrait, code, name and the underlying area open the
     * underlying's quote; in landscape, a refresh icon is offered only for non-streaming data.
     */
    private void bindHeaderViews(View view) {
        this.codeView = view.findViewById(R.id.code);
        this.nameView = view.findViewById(R.id.name);
        this.nominalView = view.findViewById(R.id.nominal);
        this.changeView = view.findViewById(R.id.change);
        this.changePreView = view.findViewById(R.id.changepre);
        this.arrowView = view.findViewById(R.id.arrow);
        CommonUtils.reSizeView(this.arrowView, 13, 11);
        ImageView searchIcon = view.findViewById(R.id.search_icon);
        // Level2 hides the search icon to match the no-op search click.
        if (level2) {
            searchIcon.setVisibility(View.GONE);
        }
        this.searchLayout = view.findViewById(R.id.search_ly);
        this.searchLayout.setOnClickListener(headerClickListener);
        
        if (vertical) {
            codeView.setOnClickListener(headerClickListener);
            nameView.setOnClickListener(headerClickListener);
            (view.findViewById(R.id.underly_ly)).setOnClickListener(headerClickListener);
        } else {
            ImageView refreshIcon = view.findViewById(R.id.refresh);
            // Layouts without a refresh icon skip the refresh wiring.
            if (refreshIcon == null) {
                return;
            }
            
            CommonUtils.reSizeView(refreshIcon, -2, 24);
            // Streaming data updates itself, so the manual refresh icon is hidden but keeps its
            // space.
            if (isStreaming) {
                refreshIcon.setVisibility(View.INVISIBLE);
            } else {
                refreshIcon.setVisibility(View.VISIBLE);
                refreshIcon.setOnClickListener(headerClickListener);
            }
        }
    }
    
    /**
     * Tapping the open tab again only restores its normal look. Any other tap highlights the tap's
     * tab, switches the popup to that page and shows the popup below the underlying header.
     */
    private void toggleFilterPopup(int index){
        
        if (filterIndex == index && this.filterPopup.isShowing()) {
            filterViews[index].setTextColor(normalColor);
            filterViews[index].setCompoundDrawables(null, null, arrowDownNormal, null);
        } else {
            filterViews[index].setTextColor(selectedColor);
            filterViews[index].setCompoundDrawables(null, null, arrowUpSelected, null);
            filterIndex = index;
            filterPopup.changeFilterState(index);
            filterPopup.showAsDropDown(wholeUnderlyLayout);
        }
    }
    
    /**
     * Does nothing unless a streaming sort is active (sortSeqNo is not -1). Resetting the number
     * to -1 makes a second call a no-op.
     */
    private void cancelSortRequestTcp(String sortType, String sortField) {
        if (isStreaming && sortSeqNo != -1) {
            // sorting by field 70 is requested as field 80
            String type = "70".equals(sortField) ? "80" : sortField;
            RequestCommand.removeSortRequestTcp(sortType, sortSeqNo, type);
            sortSeqNo = -1;
        }
    }
    
    /**
     * Builds the popup once; a popup restored from the static fields is kept. Level2 passes the
     * min/max range and bull flag to it. The callback and dismiss listener are set again each
     * time, since a restored popup may have been wired by an earlier instance.
     */
    private void initFilterPopup() {
        if (filterPopup == null) {
            if (this.level2) {
                filterPopup = new WarrantFilterPopup(this, minValue, maxValue, isBull);
            } else {
                filterPopup = new WarrantFilterPopup(this);
            }
        }
        
        this.filterPopup.setmCall(this.filterCallback);
        // On dismiss, the window alpha goes back to 1, the popup restores its state, and all tabs
        // return to their closed look.
        this.filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams attrs = CommonUtils.currentActivity.getWindow().getAttributes();
                attrs.alpha = 1.0F;
                CommonUtils.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                CommonUtils.currentActivity.getWindow().setAttributes(attrs);
                filterPopup.restoreAllStatus();
                filterIndex = -1;
                refreshFilterColors();
            }
        });
    }
    
    /**
     * Copies the sort and filter state into a new Bundle and stores it, along with the popup, in
     * the static fields for the current mode.
     */
    private void saveBundleState() {
        // A null filterViews means onViewCreated has not run yet, so there are no tab flags to
        // read and nothing is saved.
        if (filterViews == null) {
            return;
        }
        Bundle outState = new Bundle();
        outState.putIntegerArrayList(keyFilterCodes, selectedIds);
        outState.putIntegerArrayList(keyHeaderCodes, previousSelectedIds);
        outState.putString(keySortCode, sortField);
        outState.putString(keyCurrentOrder, sortOrder);
        outState.putString(keyFilterExpr, filterExpr);
        outState.putInt(keyFilterPos, filterPos);
        outState.putString(keyUnderlyingCode, underlyingCode);
        outState.putString(keySortType, sortType);
        
        final int size = filterViews.length;
        boolean[] filterFlags = new boolean[size];
        for (int i = 0; i < size; i++) {
            // Tabs whose tag was never set are saved as not applied.
            filterFlags[i] = filterViews[i].getTag() == null ? false : (boolean) filterViews[i].getTag();
        }
        outState.putBooleanArray(keyFilterFlags, filterFlags);
        
        if (level2) {
            savedLevel2FilterPopup = filterPopup;
            savedLevel2Bundle = outState;
        } else {
            savedFilterPopup = filterPopup;
            savedBundle = outState;
        }
    }
    
    /**
     * Asks for the code list sorted by sortField. Streaming uses a subscription through
     * sendSortRequest; otherwise an HTTP request replies to mHandler, handled in _refreshUI.
     */
    private void requestSortedCodes(String sortField) {
        String type = "70".equals(sortField) ? "80" : sortField;
        if (isStreaming) {
            sendSortRequest(sortType, underlyingCode, type, sortOrder, 0, maxRequestCount, "", filterExpr, "", false);
        } else {
            RequestCommand.send4SortedCodes(mHandler, UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey)
                    , sortType, underlyingCode, type, sortOrder, 0, maxRequestCount, "", filterExpr);
        }
    }
    
    /**
     * Both states keep the normal text colour; only clickability and the arrow change.
     */
    private void setEntitleHeaderEnabled(boolean enabled) {
        if (enabled) {
            entitleHeader.setClickable(true);
            entitleHeader.setArrow(normalArrow);
            entitleHeader.setTextColor(normalTextColor);
        } else {
            entitleHeader.setClickable(false);
            entitleHeader.setArrow(null);
            entitleHeader.setTextColor(normalTextColor);
        }
    }
    
    /**
     * Writes one Boolean tag per tab view. Flags beyond the array's length count as false, and a
     * null array or unbuilt views leave the tags untouched.
     */
    private void restoreFilterFlags(boolean[] filterFlags) {
        if (filterViews != null && filterFlags != null) {
            for (int i = 0; i < filterViews.length; i++) {
                boolean isDefSort = filterFlags.length > i ? filterFlags[i] : false;
                filterViews[i].setTag(isDefSort);
            }
        }
    }
    
    /**
     * Draws the underlying header from the keys that handleUnderlyData put into resultMap. Absent
     * keys leave their views as they were.
     */
    private void showUnderlyData(HashMap<String, Object> resultMap) {
        if (!TextUtils.isEmpty(underlyingCode)) {
            String underlyingFieldCode = underlyingCode;
            boolean isNumericCode = underlyingFieldCode.matches("[0-9]+");
            if (!isNumericCode) {
                // Non-numeric codes show only the text after the first dot, so "HSIS.HSI" shows
                // "HSI". A code without a dot gives indexOf of -1, so the whole code is kept.
                underlyingFieldCode = underlyingFieldCode.substring(underlyingFieldCode.indexOf(".") + 1);
            } else {
                underlyingFieldCode = StringUtil.formatCode(underlyingFieldCode, 5);
            }
            codeView.setText(underlyingFieldCode);
            if (resultMap.containsKey("unname")) {
                nameView.setText(resultMap.get("unname").toString());
            }
            if (resultMap.containsKey("unclose")) {
                closePrice = resultMap.get("unclose").toString();
            }
            if (resultMap.containsKey("unnominal")) {
                String nominal = resultMap.get("unnominal").toString();
                // For numeric codes the nominal text is derived together with the last close price
                // from field 49.
                nominal = isNumericCode ? QuoteUtils.getNominalText(nominal, closePrice) : nominal;
                nominalView.setText(nominal);
            }
            // The change text is the signed change followed by the percentage, placed side by side
            // with no separator.
            if (resultMap.containsKey("unchgpre") && resultMap.get("unchg") != null) {
                String nominal = resultMap.get("unchg").toString();
                String percent = resultMap.get("unchgpre").toString();
                changeView.setText(nominal + percent);
                // The returned array holds the colour, the arrow drawable and the arrow
                // visibility, in that order, all derived from the sign of the change.
                Object[] results = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, nominal);
                nominalView.setTextColor((int) results[0]);
                changeView.setTextColor((int) results[0]);
                arrowView.setImageDrawable((Drawable) results[1]);
                arrowView.setVisibility((int) results[2]);
            }
        }
    }
    
    /**
     * Fills the warrant/CBBC columns of one row from raw field values keyed by field code. A field
     * that is present but null becomes "", and absent fields leave the row value unchanged.
     */
    private void fillWarrantRow(QuoteData returnQuoteData, Map<String, Object> tempQuoteMap) {

        if (tempQuoteMap.containsKey("36")) {
            returnQuoteData.setChgPercent(StringUtil.formatChgPer(tempQuoteMap.get("36"), 2, true, false));
        }
        
        if (tempQuoteMap.containsKey("16")) {
            returnQuoteData.setSec_type(tempQuoteMap.get("16") == null ? "" : tempQuoteMap.get("16").toString());
        }

        if (tempQuoteMap.containsKey("80")) {
            // A non-empty day count gets the localised day word appended after a space.
            String availableTrDays = tempQuoteMap.get("80") == null ? "" : tempQuoteMap.get("80").toString();
            if (!TextUtils.isEmpty(availableTrDays)) {
                availableTrDays += " " + CommonUtils.getString(R.string.com_talrotia_day);
            }
            returnQuoteData.setAvailable_tr_days(availableTrDays);
        }

        if (tempQuoteMap.containsKey("70")) {
            String lastTradeDate = tempQuoteMap.get("70") == null ? "" : tempQuoteMap.get("70").toString();
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("dd/MM/yy");
            Date date = null;
            try {
                // Turns "dd/MM/yy" into "yyyy-MM-dd", so "05/03/24" becomes "2024-03-05". If
                // parsing fails, the raw text is stored unchanged.
                date = sdf.parse(lastTradeDate);
                sdf.applyPattern("yyyy-MM-dd");
                lastTradeDate = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            returnQuoteData.setLast_trade_date(lastTradeDate);
        }
        
        if (tempQuoteMap.containsKey("20")) {
            returnQuoteData.setEx_price(tempQuoteMap.get("20") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("20").toString(), 3));
        }
        
        if (tempQuoteMap.containsKey("75")) {
            // Field 75 must hold a Long here; the value is cast before formatting.
            returnQuoteData.setO_qty(tempQuoteMap.get("75") == null ? "" : StringUtil.formatToKBM((Long) tempQuoteMap.get("75"), 2));
        }
        
        if (tempQuoteMap.containsKey("76")) {
            returnQuoteData.setO_qty_pre(tempQuoteMap.get("76") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("76"), 2) + "%");
        }
        
        if (tempQuoteMap.containsKey("79")) {
            returnQuoteData.setPremium(tempQuoteMap.get("79") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("79"), 2, true) + "%");
        }
        
        if (tempQuoteMap.containsKey("200")) {
            returnQuoteData.setMoneyness(tempQuoteMap.get("200") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("200"), 2, true) + "%");
        }
        
        if (tempQuoteMap.containsKey("64")) {
            returnQuoteData.setIV(tempQuoteMap.get("64") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("64"), 2) + "%");
        }
        
        if (tempQuoteMap.containsKey("68")) {
            returnQuoteData.setGearing_r(tempQuoteMap.get("68") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("68"), 3));
        }
        
        if (tempQuoteMap.containsKey("28")) {
            returnQuoteData.setCall_price(tempQuoteMap.get("28") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("28"), 3));
        }
        
        if (tempQuoteMap.containsKey("203")) {
            returnQuoteData.setTo_call_pre(tempQuoteMap.get("203") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("203"), 3));
        }
        
        if (tempQuoteMap.containsKey("202")) {
            returnQuoteData.setTo_call(tempQuoteMap.get("202") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("202"), 2, true) + "%");
        }
        
        if (tempQuoteMap.containsKey("67")) {
            returnQuoteData.setGearing_r_per(tempQuoteMap.get("67") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("67"), 3));
        }
        
        if (tempQuoteMap.containsKey("22")) {
            returnQuoteData.setE_r(tempQuoteMap.get("22") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("22"), 0));
        }
        
        if (tempQuoteMap.containsKey("66")) {
            returnQuoteData.setDelta(tempQuoteMap.get("66") == null ? "" : StringUtil.formatRoundNumber(tempQuoteMap.get("66"), 3, true));
        }
        
        if (tempQuoteMap.containsKey("504")) {
            returnQuoteData.setItr_otr(tempQuoteMap.get("504") != null ? tempQuoteMap.get("504").toString() : "");
        }
        
        if (tempQuoteMap.containsKey("503")) {
            // a zero value is shown as plain "0"
            double tostrike = -1;
            // Only a Double exactly equal to zero takes the "0" branch; any other type always goes
            // through formatChgPer.
            if (((tempQuoteMap.get("503")) instanceof Double)) {
                tostrike = (double) ((tempQuoteMap.get("503")));
            }
            returnQuoteData.setTo_strike(tostrike == 0.0 ? "0" : StringUtil.formatChgPer(tempQuoteMap.get("503"), 2, false, false));
        }
        
        if (tempQuoteMap.containsKey("495")) {
            // Unlike the fields above, 495, 494 and 498 are passed to the formatter without a null
            // check.
            returnQuoteData.setUp_distrike(StringUtil.formatRoundNumber(tempQuoteMap.get("495"), 3));
        }
        
        if (tempQuoteMap.containsKey("494")) {
            returnQuoteData.setLower_distrike(StringUtil.formatRoundNumber(tempQuoteMap.get("494"), 3));
        }
        
        if (tempQuoteMap.containsKey("498")) {
            returnQuoteData.setP_return(StringUtil.formatChgPer(tempQuoteMap.get("498"), 2, false, false));
        }
    
    }
    
    /**
     * Re-applies the restored sort and filter state to the views: header arrows, titles, the
     * visible header group, tab flags and tab colours. The third header (field 36) is the default
     * sort column.
     */
    private void reset() {
        int defaultHeaderId = titleViewIds[2];
        // Boxed so that remove below removes this id by value rather than by list position.
        Integer defIdx = defaultHeaderId;
        selectedIds = fieldIdsMap.get(sortField);
        // This runs only when sorting by field 36, so fieldIdsMap.get is dereferenced only in that
        // case. It makes sure header 3 is among the selected ids and no longer among the previous
        // ones.
        if (sortField.equals(sortFieldCodes[2]) && !selectedIds.contains(defIdx)) {
            selectedIds.add(defIdx);
            if (previousSelectedIds != null && previousSelectedIds.contains(defIdx)) {
                previousSelectedIds.remove(defIdx);
            }
        }
        
        sortFields.put(defaultHeaderId, sortFieldCodes[2]);
        changeArrow(selectedIds, previousSelectedIds);

        changeIconAndTitle();
        updateHeaderVisibility(filterPos);
        restoreFilterFlags(filterFlags);
        refreshFilterColors();
    }
    
    /**
     * Handles the sorted code list that arrives as a comma-separated string. An empty list shows
     * the no-data view and ends loading and any pull-to-refresh.
     */
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 8575494:
                String codes = (String) msg.obj;
                super.codes.clear();
                super.codes.addAll(QuoteUtils.convertStringToList(codes, ","));

                adapter.setList(super.codes);

                if (super.codes.size() == 0) {
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                    if (isRefreshing) {
                        completeRefresh();
                    }
                    return;
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }

                // Non-empty lists are indexed for sorting, and only the codes chosen by
                // getTempListWithCache for the list view are requested by the quote thread.
                structureDataForSort(super.codes);
                currentCodes = QuoteUtils.getTempListWithCache(listView, super.codes);
                QuoteRequestThread quoteRequestThread = new QuoteRequestThread();
                quoteRequestThread.start();
                break;
        }
    }
    
    /**
     * Cancels the current subscriptions and requests the underlying and the list again with the
     * current settings.
     */
    public void forceRefresh() {
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

    /**
     * Adds the underlying's quote to the shared result map when the struct's code matches
     * underlyingCode. The struct code must not be null.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> resultMap) {
        super.handleQuoteStruct(quoteStruct, resultMap);
        String structCode = quoteStruct.getCode();
        if (structCode.equals(underlyingCode)) {
            handleUnderlyData(quoteStruct.getFieldValueMap(), resultMap);
            isNeedRefresh = true;
            // Marks the map as carrying an underlying update; the value is null, so readers must
            // use containsKey.
            resultMap.put("underly", null);
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> resultMap) {
        // A batch that contains the underlying update redraws the header; the list adapter is
        // notified in every call, as the same batch may carry row updates.
        if (resultMap.containsKey("underly")) {
            // containsKey is needed because the "underly" marker is stored with a null value.
            showUnderlyData(resultMap);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Converts raw underlying fields into display strings under the "un" keys that showUnderlyData
     * reads.
     */
    public void handleUnderlyData(Map<String, Object> fieldValueMap, Map<String, Object> resultMap) {
        // Numeric (stock) underlyings show 3 decimals and other underlyings 2; percentages always
        // use 2.
        int decimal = StringUtil.isNumeric(underlyingCode) ? 3 : 2;
        if (fieldValueMap.containsKey("2") || fieldValueMap.containsKey("3") || fieldValueMap.containsKey("4")) {
            // Fields 2, 3 and 4 are the name fields, the same codes from which onViewCreated picks
            // sc by language. An empty name is not put into the map, so the header keeps its
            // previous name.
            underlyName = CommonUtils.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4"));
            if (!TextUtils.isEmpty(underlyName)) {
                resultMap.put("unname", underlyName);
            }
        }
        if (fieldValueMap.containsKey("34")) {
            resultMap.put("unnominal", fieldValueMap.get("34") == null ? "" : StringUtil.formatRoundNumber(fieldValueMap.get("34"), decimal));
        }
        if (fieldValueMap.containsKey("49")) {
            // Stored in the field rather than the map, so a later update without 49 still formats
            // the nominal against the last known close.
            closePrice = fieldValueMap.get("49") == null ? "" : StringUtil.formatRoundNumber(fieldValueMap.get("49"), decimal);
        }
        if (fieldValueMap.containsKey("40")) {
            resultMap.put("unchg", StringUtil.formateChg(fieldValueMap.get("40"), decimal, true));
        }
        if (fieldValueMap.containsKey("36")) {
            resultMap.put("unchgpre", StringUtil.formatChgPer(fieldValueMap.get("36"), 2, true));
        }
    }


    /**
     * Receives the code chosen on the search screen. A missing intent gives an empty code, which
     * changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String code;
        if (data != null) {
            code = data.getStringExtra("code");
        } else {
            code = "";
        }
        if (!StringUtil.isEmpty(MarketDataCache.getUnderlyingCode(code))) {
            code = MarketDataCache.getUnderlyingCode(code);
        }
        // Only the list and the underlying are reset here; no new request is sent in this method.
        if (!TextUtils.isEmpty(code)) {
            clearList();
            StockViewHelper.currentChartCode = code;
            underlyingCode = code;
        }
    }
    
    /**
     * Reads the launch arguments. A min/max pair switches to a type-5 request filtered on field 28
     * and the bull/bear type, at filter position 2.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        underlyingCode = StockViewHelper.currentChartCode;
        Bundle bundle = getArguments();
        if (bundle != null) {
            minValue = bundle.getString("min");
            maxValue = bundle.getString("max");
            level2 = bundle.getBoolean("level2");
            isBull = bundle.getBoolean("isBull");
            if (!TextUtils.isEmpty(minValue) && !TextUtils.isEmpty(maxValue)) {
                // With min "20000", max "21000", separator "," and isBull true, this gives
                // "28>=20000,28<=21000,16=BULL".
                filterExpr = "28" + ">=" + minValue + separator + "28" + "<=" + maxValue + separator + "16" + "=" + (isBull ? "BULL" : "BEAR");
                sortType = "5";
                filterPos = 2;
                // Marks only the fourth tab as applied.
                if (filterFlags == null) {
                    filterFlags = new boolean[]{false, false, false, true};
                }
            }
        }
        initRight(ConfigurationUtils.isHkQuoteTypeSs());


    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_warrant_cbbc_layout, container, false);
        return createView(rootView);
    }
    
    /**
     * Returns the window to full alpha with FLAG_DIM_BEHIND set, as the popup dismiss listener
     * does, so no popup dimming outlives the view.
     */
    public void onDestroyView() {
        super.onDestroyView();
        WindowManager.LayoutParams params = CommonUtils.currentActivity.getWindow().getAttributes();
        params.alpha = 1.0F;
        CommonUtils.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        CommonUtils.currentActivity.getWindow().setAttributes(params);
    }
    
    /**
     * Saves state before the popup is dismissed.
     */
    public void onPause() {
        super.onPause();
        saveBundleState();
        if (!vertical && searchPopup != null && searchPopup.isShowing()) {
            searchPopup.hideSoftKeyboard();
        }
        // The dismiss is posted to run on a later pass of the message loop.
        mHandler.post(new Runnable() {
            public void run() {
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
            }
        });
    }
    
    public void onResume() {
        super.onResume();
    }
    
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // 1 is AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, so the adapter's observer
        // is notified when the user starts dragging.
        if (scrollState == 1 && adapter != null) {
            ((WarrantCbbcAdapter) adapter).getObserver().notifyOnScrollChanged();
        }
    }
    
    /**
     * Called after a header tap changes the sort.
     */
    protected void onTitleSortClick() {
        if (CommonUtils.getmRetry() != null) {
            CommonUtils.getmRetry().retryFinish();
        }
        this.setLoadingVisibility(true);
        // The old subscription is cancelled under previousSortField, since sortField already holds
        // the newly chosen field.
        this.cancelSortRequestTcp(sortType, previousSortField);
        this.requestSortedCodes(sortField);
    }
    
    /**
     * Builds the tab views, the column and header tables, the list and adapter, and the
     * orientation toggle. Column tables use one index per header: entry i of sortFieldCodes,
     * titleViewIds and defaultSortNames belong together.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getRequestedOrientation returns an ActivityInfo screen orientation; its portrait value
        // and Configuration.ORIENTATION_PORTRAIT are both 1.
        this.orientation = Configuration.ORIENTATION_PORTRAIT;
        if (getActivity() != null) {
            this.orientation = getActivity().getRequestedOrientation();
        }
        
        // Reads the tab colours and arrows from the theme. If the first colour is missing, the
        // default -1 is opaque white.
        TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_title_txt,
                R.attr.com_talrotia_warrant_filter_header_selected_txt_color,
                R.attr.com_talrotia_warrant_filter_header_unselected_up_arrow,
                R.attr.com_talrotia_warrant_filter_header_unselected_down_arrow});
        normalColor = ta.getColor(0, -1);
        selectedColor = ta.getColor(1, CommonUtils.getColor(R.color.orangeYellow));
        arrowUpNormal = ta.getDrawable(2);
        arrowDownNormal = ta.getDrawable(3);
        ta.recycle();
        
        // setCompoundDrawables draws nothing without bounds, so every arrow is given its minimum
        // size here.
        arrowUpSelected = CommonUtils.getDrawable(R.drawable.com_talrotia_icon_submenu_arrow_up_selected);
        arrowUpSelected.setBounds(0, 0, arrowUpSelected.getMinimumWidth(), arrowUpSelected.getMinimumHeight());
        
        arrowDownSelected = CommonUtils.getDrawable(R.drawable.com_talrotia_icon_submenu_arrow_selected);
        arrowDownSelected.setBounds(0, 0, arrowDownSelected.getMinimumWidth(), arrowDownSelected.getMinimumHeight());
        
        arrowUpNormal.setBounds(0, 0, arrowUpNormal.getMinimumWidth(), arrowUpNormal.getMinimumHeight());
        
        arrowDownNormal.setBounds(0, 0, arrowDownNormal.getMinimumWidth(), arrowDownNormal.getMinimumHeight());

        bindHeaderViews(view);
        
        wholeUnderlyLayout = view.findViewById(R.id.whole_underly_ly);
        noDataView = view.findViewById(R.id.nodata);
        
        TextView type = view.findViewById(R.id.type);
        TextView issuer = view.findViewById(R.id.issuer);
        TextView lastTrDay = view.findViewById(R.id.last_tr_day);
        TextView more = view.findViewById(R.id.more);
        
        if (level2) {
            type.setVisibility(View.GONE);
            view.findViewById(R.id.a).setVisibility(View.GONE);
        }
        
        filterViews = new TextView[]{type, issuer, lastTrDay, more};

        // In level2 the type tab stays in the array but hidden, so indexes 0 to 3 keep their
        // meaning.
        for (View tv : filterViews) {
            AuxiliaryUtil.setTextSize(tv, 14f);
            tv.setOnClickListener(columnClickListener);
        }
        
        // The name field follows the language setting: 2, 3 or 4.
        final String sc = SettingLibHelper.checkLan(0) ? "2" : (SettingLibHelper.checkLan(1) ? "3" : "4");
        // Each list is the set of sortable fields for one filter position, checked by
        // hasActiveFilter. The first six fields are shared by all three lists.
        String[] filterHeaderTypeSort = {sc, "34", "36", "40", "38", "37", "20", "64", "200", "66", "68", "79", "75",
                "76", "22", "80", "70"};
        String[] filterHeaderIssuerSort = {sc, "34", "36", "40", "38", "37", "20", "28", "203", "202", "67", "79",
                "75", "76", "22", "80", "70"};
        String[] filterHeaderTrDaySort = {sc, "34", "36", "40", "38", "37", "495", "494", "504", "503", "498", "75",
                "76", "22", "80", "70"};
        
        this.typeCodes = Arrays.asList(filterHeaderTypeSort);
        this.issuerCodes = Arrays.asList(filterHeaderIssuerSort);
        this.trDayCodes = Arrays.asList(filterHeaderTrDaySort);
        // Full column order: entry i is the field sorted by header i+1.
        sortFieldCodes = new String[]{sc, "34", "36", "40", "38", "37", "20", "64", "200", "66", "68", "28", "203",
                "202", "67", "79", "495", "494", "504", "503", "498", "75", "76", "22", "80", "70"};
        
        //init for sort header
        titleViewIds = new int[]{R.id.header1, R.id.header2, R.id.header3, R.id.header4, R.id.header5
                , R.id.header6, R.id.header7, R.id.header8, R.id.header9, R.id.header10, R.id.header11
                , R.id.header12, R.id.header13, R.id.header14, R.id.header15, R.id.header16
                , R.id.header17, R.id.header18, R.id.header19, R.id.header20, R.id.header21
                , R.id.header22, R.id.header23, R.id.header24, R.id.header25, R.id.header26};
        
        // header24 is index 23, whose field is 22, the column disabled at filter position 2.
        entitleHeader = view.findViewById(R.id.header24);
        
        String[] defaultSortNames = new String[]{AuxiliaryUtil.getString(R.string.com_talrotia_list_codename), AuxiliaryUtil.getString(R.string.com_talrotia_list_nominal), AuxiliaryUtil.getString(R.string.com_talrotia_list_changePer)
                , AuxiliaryUtil.getString(R.string.com_talrotia_list_change), AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume), AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover)
                , AuxiliaryUtil.getString(R.string.com_talrotia_fid_periv), AuxiliaryUtil.getString(R.string.com_talrotia_fid_exercseprice), AuxiliaryUtil.getString(R.string.com_talrotia_fid_money), AuxiliaryUtil.getString(R.string.com_talrotia_fid_delta)
                , AuxiliaryUtil.getString(R.string.com_talrotia_fid_egear), AuxiliaryUtil.getString(R.string.com_talrotia_fid_callprice), AuxiliaryUtil.getString(R.string.com_talrotia_fid_tocallprice), AuxiliaryUtil.getString(R.string.com_talrotia_fid_tocallprice2)
                , AuxiliaryUtil.getString(R.string.com_talrotia_fid_gear), AuxiliaryUtil.getString(R.string.com_talrotia_fid_prem), AuxiliaryUtil.getString(R.string.com_talrotia_fid_upstrike), AuxiliaryUtil.getString(R.string.com_talrotia_fid_lostrike)
                , AuxiliaryUtil.getString(R.string.com_talrotia_fid_inoutstrike), AuxiliaryUtil.getString(R.string.com_talrotia_fid_tostrike), AuxiliaryUtil.getString(R.string.com_talrotia_fid_potentialreturn)
                , AuxiliaryUtil.getString(R.string.com_talrotia_fid_outqty), AuxiliaryUtil.getString(R.string.com_talrotia_fid_outqty2), AuxiliaryUtil.getString(R.string.com_talrotia_fid_entitle), AuxiliaryUtil.getString(R.string.com_talrotia_fid_tr_days1)
                , AuxiliaryUtil.getString(R.string.com_talrotia_fid_last_tr1)};

        // Header groups switched by updateHeaderVisibility. They are header 7 and 16 (fields 20
        // and 79), 8 to 11 (64, 200, 66, 68), 12 to 15 (28, 203, 202, 67) and 17 to 21 (495, 494,
        // 504, 503, 498).
        commonHeaders = new TitleArrowTextView[]{view.findViewById(R.id.header7), view.findViewById(R.id.header16)};
        typeHeaders = new TitleArrowTextView[]{view.findViewById(R.id.header8), view.findViewById(R.id.header9)
                , view.findViewById(R.id.header10), view.findViewById(R.id.header11)};
        issuerHeaders = new TitleArrowTextView[]{view.findViewById(R.id.header12), view.findViewById(R.id.header13)
                , view.findViewById(R.id.header14), view.findViewById(R.id.header15)};
        lastTradeHeaders = new TitleArrowTextView[]{view.findViewById(R.id.header17), view.findViewById(R.id.header18), view.findViewById(R.id.header19)
                , view.findViewById(R.id.header20), view.findViewById(R.id.header21)};
        
        // Starts at 1, so the first header's text is left as the layout defines it.
        for (int i = 1; i < defaultSortNames.length; i++) {
            TitleArrowTextView tv = view.findViewById(titleViewIds[i]);
            tv.setText(defaultSortNames[i]);
        }
        ImageView verticalIcon = view.findViewById(R.id.vertical_icon);
        horizontalIcon = view.findViewById(R.id.horizontal_icon);
        
        CommonUtils.reSizeView(verticalIcon, 20, 30);
        CommonUtils.reSizeView(horizontalIcon, 0, 45);
        initPullToRefresh(view);

        // Sets the sort header to a height of 30.
        int placeHolder = 30;
        listView = view.findViewById(R.id.list);
        adapter = new WarrantCbbcAdapter(view.getContext(), resultMap);
        listView.setAdapter(adapter);
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);
        View sortHeader = view.findViewById(R.id.header);
        findTitleAndSetClick(sortHeader, "38");
        CommonUtils.reSizeView(sortHeader, 0, placeHolder);

        HeaderScrollAdapter scrollAdapter = (HeaderScrollAdapter) adapter;
        
        // set place holder
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, a 20-wide placeholder and matching adapter padding are used, and the
            // vertical icon opens landscape through the parent fragment.
            placeHolder = 20;
            CommonUtils.reSizeView(sortHeader.findViewById(R.id.placeholder), placeHolder, 0);
            scrollAdapter.setPaddingRight(placeHolder);
            verticalIcon.setVisibility(View.VISIBLE);

            verticalIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    StockViewHelper.toLandscape = true;
                    if (getParentFragment() instanceof WarrantBaseFragment) {
                        ((WarrantBaseFragment) getParentFragment()).startLandAct();
                    } else if (getParentFragment() instanceof Level2Fragment) {
                        ((Level2Fragment) getParentFragment()).startLandAct();
                    }
                }
            });
        } else {
            // In landscape, the horizontal icon finishes the activity and sets the flags that mark
            // the return from landscape.
            horizontalIcon.setVisibility(View.VISIBLE);

            horizontalIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    StockViewHelper.fromLandscape = true;
                    StockViewHelper.isLandscape = false;
                }
            });
        }
        
        // Passes 2 to the scroll adapter in portrait and 5 in landscape.
        int scCount = orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 5;
        scrollAdapter.setScCount(scCount);
        scrollAdapter.setHeader(sortHeader);
        remarkView = view.findViewById(R.id.remark_view);
        // The remark shows the SS state when streaming and RT otherwise; only RT gets refresh
        // times from handleTime.
        remarkView.setState(isStreaming ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
    }
    
    
    /**
     * Restores the state saved for the current mode, if there is any. The underlying always comes
     * from StockViewHelper.currentChartCode.
     */
    protected void readBundleData() {
        super.readBundleData();
        
        Bundle stateBundle = level2 ? savedLevel2Bundle : savedBundle;
        
        // The underlying is always taken from the shared chart code, not from keyUnderlyingCode in
        // the bundle.
        underlyingCode = StockViewHelper.currentChartCode;
        if (stateBundle != null) {
            selectedIds = stateBundle.getIntegerArrayList(keyFilterCodes);
            previousSelectedIds = stateBundle.getIntegerArrayList(keyHeaderCodes);
            sortField = stateBundle.getString(keySortCode);
            sortOrder = stateBundle.getString(keyCurrentOrder);
            filterExpr = stateBundle.getString(keyFilterExpr);
            filterFlags = stateBundle.getBooleanArray(keyFilterFlags);
            filterPos = stateBundle.getInt(keyFilterPos);
            sortType = stateBundle.getString(keySortType);
            if (level2) {
                filterPopup = savedLevel2FilterPopup;
            } else {
                filterPopup = savedFilterPopup;
            }
        }
        
        // reset and initFilterPopup are deferred to a later pass of the handler's message loop,
        // after this method returns.
        mHandler.post(new Runnable() {
            public void run() {
                reset();
                initFilterPopup();
            }
        });
    }
    
    public void removeCurQuoteRequestTcp(List<String> code) {
        if (isStreaming) {
            QuoteRequests.removeWarrantQuote(code);
        }
    }
    
    /**
     * Cancels the streaming sort and underlying subscriptions, then the row quotes for
     * previousCodes, which is emptied afterwards.
     */
    public void removeRequest() {
        if(isStreaming){
            cancelSortRequestTcp(sortType, previousSortField);
            QuoteRequests.removeWarrantUnderly(underlyingCode);
        }
        removeCurQuoteRequestTcp(previousCodes);
        previousCodes.clear();
    }

    
    /**
     * Streaming subscribes to the rows. Otherwise sort type "4" fetches warrant quotes and any
     * other sort type fetches CBBC quotes, both answered through quoteCallback.
     */
    public void sendCurQuoteRequestTcp(List<String> code) {
        if (isStreaming) {
            QuoteRequests.requestWarrantQuote(code);
        } else if("4".equals(sortType)) {
            DataRequests.requestWarrantListQuote(quoteCallback, QuoteUtils.convertToString(code));
        }else {
            DataRequests.requestCBBCListQuote(quoteCallback, QuoteUtils.convertToString(code));
        }
    }
    
    /**
     * Requests both the underlying quote and the sorted list. When streaming with changed set to
     * true, nothing is sent; the non-streaming path ignores the flag.
     */
    public void sendRequest(boolean changed) {
        String type = "70".equals(sortField) ? "80" : sortField;

        if (isStreaming) {
            if (!changed) {
                QuoteRequests.requestWarrantUnderly(underlyingCode);
                sendSortRequest(sortType, underlyingCode, type, sortOrder, 0, maxRequestCount, "", filterExpr, "", false);
            }
        } else {
            DataRequests.requestQuoteUnderly(quoteCallback, underlyingCode);
            RequestCommand.send4SortedCodes(mHandler, UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey), sortType, underlyingCode, type, sortOrder, 0, maxRequestCount, "", filterExpr);
        }
    }
    
    /**
     * The common HK quote fields are set first, then the warrant and CBBC columns.
     */
    public void setReturnData(String code, QuoteData returnQuoteData, Map<String, Object> tempQuoteMap) {
        QuoteDataMapper.setReturnCodeDataForHK(code, returnQuoteData, tempQuoteMap);
        fillWarrantRow(returnQuoteData, tempQuoteMap);
    }
    
    /**
     * Receives HTTP quote replies and refresh times. An error response is ignored.
     */
    RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        public void errorResponse() {
        }
        
        public void handleQuoteData(QuoteQueue quoteQueue) {
            // Each batch gets a fresh map. handleQuoteStruct fills it for both rows and the
            // underlying, and it is handed to the main thread only when isNeedRefresh is set.
            if (quoteQueue.size() > 0) {
                final HashMap<String, Object> resultMap = new HashMap<>();
                List<QuoteStruct> quoteQueueList = quoteQueue.getQueue();
                for (QuoteStruct quoteStruct : quoteQueueList) {
                    handleQuoteStruct(quoteStruct, resultMap);
                }
                
                if (isNeedRefresh) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            handleCallback(resultMap);
                        }
                    });
                }
            }
        }
        
        // Only the non-streaming remark shows refresh times, formatted for the HK market.
        public void handleTime(String[] timeArr) {
            if (remarkView != null && !isStreaming) {
                remarkView.setTime(TalroTiaRemarkViewBase.State.RT, QuoteUtils.getAllRefreshTime(timeArr, market));
            }
        }
    };
    
    /**
     * Becoming hidden saves state, in the same way as onPause does.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            saveBundleState();
        }
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Shows the no-data view instead of the list when the code list is empty.
     */
    protected void updateAdapterCodes(List<String> codes) {
        super.updateAdapterCodes(codes);
        if (codes.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
