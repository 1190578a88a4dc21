/*
 * Lets the user edit one list of stock codes: the recent-search history (listMode 1), a watch list
 * (listMode 2) or a portfolio group (listMode 3), chosen by the static fields marketType, listMode
 * and portfolioGroup, which must be set before the view is created. onCreateView runs initViews,
 * which sets the header columns, builds the add/edit popup with its listeners and then calls
 * setupDragList to load codes from WatchlistManager and request any missing names into resultMap.
 * WatchListAdapter shows those codes as a drag-sortable list, with SH and SZ section headers in
 * the grouped A-share history, and writes drags, pins and deletions back into the lists this
 * fragment owns. Portfolio edits are applied locally first and rolled back from a snapshot when
 * the server callback reports -1, and onPause saves the order when the adapter is marked changed.
 */
package app.watchlist4;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.WatchListEditPopup;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import alert.AlertManager;

import app.futures.cache.MarketDataCache;
import app.price.keypad.PriceEditListener;
import app.price.keypad.PriceEditPopup;
import app.quote.DataRequests;
import app.watchlist3.WatchlistManager;

import app.quote2.QuoteData;

public class WatchListEditFragment extends RefreshContentFragment {
    /**
     * Static, so one value is shared by every instance. Code compares it with 0 and 3, and any
     * other value takes the A-share branches.
     */
    public static int marketType;
    /**
     * 1 is the history (no dragging, no add bar), 2 the watch list and 3 the portfolio; every mode
     * check in this class reads this field.
     */
    public static int listMode;
    /**
     * Group index passed to every WatchlistManager portfolio call; the save toasts label groups
     * below 6, equal to 6 and above 6 differently.
     */
    public static int portfolioGroup;
    private View rootView;
    private DragListView dragList;
    private WatchListAdapter adapter;
    private TransTextView addStockText;
    private LinearLayout bottomLayout;
    private WatchListEditPopup editPopup;
    /**
     * The single flat list shown when groupMode is 1; the adapter renders it through setList, and
     * the drop handler rebuilds it from the adapter rows.
     */
    private ArrayList<String> codes = new ArrayList<>();
    /**
     * SH and SZ lists are filled only when groupMode is 2; in that case codes stays empty.
     */
    private ArrayList<String> shCodes = new ArrayList<>();
    private ArrayList<String> szCodes = new ArrayList<>();
    /**
     * Snapshot of codes taken just before an optimistic portfolio add or delete, and copied back
     * into codes when the server reports failure.
     */
    private ArrayList<String> backupCodes = new ArrayList<>();
    /**
     * Code of the row most recently removed by the adapter; the portfolio delete copies it to a
     * local before its async callback runs.
     */
    private String selectedCode;
    public boolean isViewActive = false;
    /**
     * 1 means one flat list in codes, 2 means SH and SZ sections; set in setupDragList and read by
     * the adapter when it rebuilds rows.
     */
    private int groupMode = 1;
    /**
     * The prefixes are put into the adapter rows as header markers, and bindHeader compares
     * against the same literal strings, so the two must be changed together.
     */
    private final String shPrefix = "SH.";
    private final String szPrefix = "SZ.";
    /**
     * Codes added or updated through the portfolio popup in this session; saveNewCodesToPrefs
     * persists the ones still in the list.
     */
    private List<String> newCodes = new ArrayList<>();

    /**
     * Gives each row an order number counted from the bottom, so the top row gets the largest:
     * with three codes, positions 0, 1 and 2 get "2", "1" and "0". The shared code list is
     * replaced before the server call, so the screen and the cache show the new order at once.
     */
    private void savePortfolioOrder() {
        // Copied because the same shared list object is cleared and refilled below; without a copy
        // there would be nothing to restore.
        ArrayList<String> previous = new ArrayList<>(WatchlistManager.getPorCodes(portfolioGroup));
        int total = codes.size();
        for (int pos = 0; pos < total; ++pos) {
            // Codes with no entry in the portfolio map are skipped and get no order number.
            QuoteData entry = (QuoteData) WatchlistManager.getPorMap(portfolioGroup).get(codes.get(pos));
            if (entry != null) {
                entry.setCorderNO((total - 1 - pos) + "");
            }
        }
        WatchlistManager.getPorCodes(portfolioGroup).clear();
        WatchlistManager.getPorCodes(portfolioGroup).addAll(codes);
        // Only a result of -1 triggers the rollback; any other result keeps the new order.
        WatchlistManager.updatePortfolioOrder(portfolioGroup, codes, new PortfolioCallback() {
            @Override
            public void showMessage(int code) {
                // On -1 from the server, the earlier order is restored here and in the shared
                // list, and each row is renumbered in reverse as above.
                if (code == -1) {
                    codes.clear();
                    codes.addAll(previous);
                    for (int idx = 0; idx < codes.size(); ++idx) {
                        QuoteData update = (QuoteData) WatchlistManager.getPorMap(portfolioGroup).get(codes.get(idx));
                        if (update != null) {
                            update.setCorderNO("" + (codes.size() - 1 - idx));
                        }
                    }
                    WatchlistManager.getPorCodes(portfolioGroup).clear();
                    WatchlistManager.getPorCodes(portfolioGroup).addAll(previous);
                    adapter.update();
                }
            }
        });
    }

    /**
     * Both branches pass the edited codes and marketType to WatchlistManager.editWatchList.
     */
    private void saveWatchListOrder() {
        if (marketType == 0) {
            WatchlistManager.editWatchList(codes, marketType);
        } else {
            WatchlistManager.editWatchList(codes, marketType);
        }
    }

    /**
     * Order matters: views are looked up first, the popup is built next, and setupDragList runs
     * last. The adapter is created only there, so any listener below that calls adapter.update
     * must not fire before initViews finishes.
     */
    private void initViews(Context ctx) {
        View headerRow = rootView.findViewById(R.id.draglist_header);
        TransTextView headerAll = rootView.findViewById(R.id.header_all_stock);
        TransTextView headerAlert = rootView.findViewById(R.id.header_alert);
        TransTextView headerPinTop = rootView.findViewById(R.id.header_pin_top);
        TransTextView headerAvg = rootView.findViewById(R.id.header_avg_price);
        TransTextView headerDrag = rootView.findViewById(R.id.header_drag);
        // The history mode has no column headers.
        if (listMode == 1) {
            headerRow.setVisibility(View.GONE);
        }
        bottomLayout = rootView.findViewById(R.id.bottom_ll);
        ImageView addIcon = rootView.findViewById(R.id.add_icon);
        addStockText = rootView.findViewById(R.id.add_stock);
        dragList = rootView.findViewById(R.id.draglist);
        // Sizes the add bar to full width and 40 in reSizeView's units, and the add icon to 15 by
        // 15.
        CommonUtils.reSizeView(bottomLayout, LinearLayout.LayoutParams.MATCH_PARENT, 40);
        CommonUtils.reSizeView(addIcon, 15, 15);
        // The popup is told whether this is portfolio mode and whether marketType is 3, the market
        // whose names come from requestUSStockName.
        editPopup = new WatchListEditPopup(this, listMode == 3, marketType == 3, new WatchListEditPopup.CloseListener() {
            @Override
            public void close() {
                // Closing always dismisses the popup and unlocks dragging before any name
                // handling.
                ShowEditMode();
                if (listMode == 3) {
                    // In portfolio mode with marketType 3 and no typed name, the name is fetched.
                    // Otherwise a typed name is stored in resultMap, creating the entry if needed,
                    // so the row shows it at once.
                    if (marketType == 3 && TextUtils.isEmpty(editPopup.stockName)) {
                        requestStockName(editPopup.code);
                    } else if (!TextUtils.isEmpty(editPopup.stockName)) {
                        QuoteData data = (QuoteData) resultMap.get(editPopup.code);
                        if (data == null) {
                            data = new QuoteData(editPopup.code);
                            resultMap.put(editPopup.code, data);
                        }
                        String typedName = editPopup.stockName;
                        data.setName(typedName);
                        adapter.update();
                    }
                }
            }
        });
        // Tapping the add bar locks dragging and opens the popup with an editable code field for a
        // new entry; a second tap while it is showing does nothing.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editPopup.isShowing()) {
                    dragList.setLock(true);
                    editPopup.setEnableEditText(editPopup.codeEdit, true);
                    editPopup.show(getView());
                }
            }
        });
        headerAll.setVisibility(View.VISIBLE);
        if (listMode == 3) {
            headerAlert.setVisibility(marketType == 3 ? View.INVISIBLE : View.VISIBLE);
            headerPinTop.setVisibility(View.VISIBLE);
            headerAvg.setVisibility(View.VISIBLE);
            headerDrag.setVisibility(View.VISIBLE);
            // Tapping a portfolio row opens the popup filled with that holding and a locked code
            // field. Rows missing from the portfolio map do nothing, and the name is filled only
            // when resultMap already has a quote.
            dragList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String code = (String) adapter.getItem(position);
                    QuoteData port = (QuoteData) WatchlistManager.getPorMap(portfolioGroup).get(code);
                    QuoteData quote = (QuoteData) resultMap.get(code);
                    if (port != null) {
                        dragList.setLock(true);
                        editPopup.setEnableEditText(editPopup.codeEdit, false);
                        editPopup.setPorSelected(portfolioGroup, false);
                        if (quote != null) {
                            editPopup.setCodeName(port.getCode(), quote.getName());
                            editPopup.setNameOrError(false, quote.getName());
                        }
                        editPopup.codeEdit.setText(QuoteUtils.formatCodeByRealCode(port.getCode()));
                        editPopup.setPortfolioData(port.getShrHld(), port.getPriceAvg(), port.getHandingfee(), port.getDate());
                        if (!editPopup.isShowing()) {
                            editPopup.show(getView());
                        }
                    }
                }
            });
            editPopup.setPorSelected(portfolioGroup, false);
            // Only the portfolio save listener is installed here; the watch list add listener is
            // null.
            editPopup.setOnAddListener(null, new WatchlistManager.PortfolioSaveListener() {
                @Override
                public void addPortfolio(String code, int group) {
                    // The toast label depends on the group: below 6 it formats one string with the
                    // group number, 6 uses a fixed label, and above 6 formats another string with
                    // group - 6, so group 8 shows 2.
                    String zg = group < 6 ? CommonUtils.getString(R.string.com_talrotia_suc2, CommonUtils.getString(R.string.com_talrotia_por_hk, group)) : (group == 6 ? CommonUtils.getString(R.string.com_talrotia_suc2, CommonUtils.getString(R.string.com_talrotia_ashare_portfolio)) : CommonUtils.getString(R.string.com_talrotia_suc2, CommonUtils.getString(R.string.com_talrotia_por_us, group - 6)));
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(zg)
                            .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                    // The code is remembered as new and the filtered set is written to preferences
                    // straight away.
                    newCodes.add(code);
                    saveNewCodesToPrefs();
                }

                @Override
                public void updatePortfolio(String code, int group) {
                    String zg = group < 6 ? CommonUtils.getString(R.string.com_talrotia_suc2, CommonUtils.getString(R.string.com_talrotia_por_hk, group)) : (group == 6 ? CommonUtils.getString(R.string.com_talrotia_suc2, CommonUtils.getString(R.string.com_talrotia_ashare_portfolio)) : CommonUtils.getString(R.string.com_talrotia_suc2, CommonUtils.getString(R.string.com_talrotia_por_us, group - 6)));
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(zg)
                            .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                    newCodes.add(code);
                    saveNewCodesToPrefs();
                }

                @Override
                public void failedSave(String code) {
                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(Integer.valueOf(R.string.com_talrotia_save_failed))
                            .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();
                    // Restores the snapshot taken in preAddPortfolio, which drops the
                    // optimistically added code.
                    codes.clear();
                    codes.addAll(backupCodes);
                    adapter.update();
                }

                @Override
                public void preAddPortfolio(String code, int group) {
                    // Posted to the handler so the list changes on its thread; the snapshot is
                    // taken before the insert, giving failedSave the list as it was before the
                    // add.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            backupCodes.clear();
                            backupCodes.addAll(codes);
                            WatchlistManager.addToList(codes, code);
                            adapter.update();
                        }
                    });
                }

                @Override
                public void preUpdatePortfolio(String code, int group) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An update only refreshes the rows; the code list itself is not
                            // changed.
                            adapter.update();
                        }
                    });
                }
            });
        } else {
            // History hides every extra column; the watch list shows only the pin and drag
            // columns.
            if (listMode == 1) {
                headerAlert.setVisibility(View.INVISIBLE);
                headerPinTop.setVisibility(View.INVISIBLE);
                headerAvg.setVisibility(View.INVISIBLE);
                headerDrag.setVisibility(View.INVISIBLE);
            } else {
                headerAlert.setVisibility(View.INVISIBLE);
                headerPinTop.setVisibility(View.VISIBLE);
                headerAvg.setVisibility(View.INVISIBLE);
                headerDrag.setVisibility(View.VISIBLE);
            }
            // The code is checked first by the popup and then by WatchlistManager.checkCode; the
            // first non-null message is shown as an error and nothing is added.
            editPopup.setOnAddListener(new WatchListEditPopup.AddListener() {
                @Override
                public void add2WatchList() {
                    String msg = editPopup.checkValidCode(listMode);
                    if (msg == null) {
                        msg = WatchlistManager.checkCode(editPopup.code, marketType);
                    }
                    if (msg == null) {
                        // On success the input and the name/error line are cleared before the code
                        // is added.
                        editPopup.codeEdit.setText("");
                        editPopup.setNameOrError(false, "");
                        String type;
                        // All three branches add the code the same way and differ only in the
                        // label used for the toast.
                        if (marketType == 0) {
                            WatchlistManager.addToList(codes, editPopup.code);
                            type = CommonUtils.getString(R.string.com_talrotia_hk_watchlist);
                        } else if (marketType == 3) {
                            WatchlistManager.addToList(codes, editPopup.code);
                            type = CommonUtils.getString(R.string.com_talrotia_us_watchlist);
                        } else {
                            WatchlistManager.addToList(codes, editPopup.code);
                            type = CommonUtils.getString(R.string.com_talrotia_menu_watchlist_a);
                        }
                        // After the local list changes, the code is registered with
                        // WatchlistManager, and its name is requested so the row fills in when the
                        // reply arrives.
                        WatchlistManager.addWatchList(editPopup.code);
                        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(CommonUtils.getString(R.string.com_talrotia_suc2, type))
                                .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                        requestStockName(editPopup.code);
                        adapter.update();
                    } else {
                        editPopup.setNameOrError(true, msg);
                    }
                }
            }, null);
        }
        // ShowEditMode needs both editPopup and dragList assigned, which is why it runs after
        // them.
        editPopup.setCodeEdit(true, dragList, listMode);
        ShowEditMode();
        setupDragList(ctx);
        // When the list unlocks, the popup is dismissed so its state follows the list.
        dragList.setUnlockListener(new DragListView.UnlockListener() {
            @Override
            public void unlock() {
                ShowEditMode();
            }
        });
    }

    /**
     * Fetches a name asynchronously and stores it in resultMap. Each reply entry is "code|name"
     * and only the first entry is used; for marketType 3 the reply goes through
     * RequestCommand.retrieveName first, which may leave it empty. For example "ABC|Alpha" stores
     * Alpha under ABC.
     */
    private void requestStockName(final String code) {
        Response.Listener<List<String>> cb = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> resp) {
                // An empty reply changes nothing.
                if (resp.size() > 0) {
                    if (marketType == 3) {
                        resp = RequestCommand.retrieveName(resp);
                    }
                    if (resp.size() == 0) {
                        return;
                    }
                    // each entry is "code|name"
                    String[] parts = resp.get(0).split("\\|");
                    // The split must give exactly two parts; a name that contains '|' gives more
                    // parts and is ignored.
                    if (parts.length == 2) {
                        // The entry is keyed by the code in the reply, not by the code that was
                        // requested.
                        QuoteData data = (QuoteData) resultMap.get(parts[0]);
                        if (data == null) {
                            data = new QuoteData(parts[0]);
                            resultMap.put(parts[0], data);
                        }
                        data.setName(parts[1]);
                        adapter.update();
                    }
                }
            }
        };

        if (marketType == 3) {
            DataRequests.requestUSStockName(cb, code);
        } else {
            DataRequests.requestStockName(cb, code);
        }
    }

    /**
     * Makes sure every code has a resultMap entry, then sends one name request for each code whose
     * name is still empty. The parameter hides the field of the same name, so callers choose which
     * list is scanned.
     */
    private void requestMissingNames(ArrayList<String> codes) {
        for (String c : codes) {
            QuoteData data = (QuoteData) resultMap.get(c);
            if (data == null) {
                data = new QuoteData(c);
                resultMap.put(c, data);
            }
            if (TextUtils.isEmpty(data.getName())) {
                requestStockName(c);
            }
        }
    }

    /**
     * The controller is both the float view manager and the touch listener, so drags start and
     * move through it. Only codes is cleared here; shCodes and szCodes are not.
     */
    private void setupDragList(Context ctx) {
        dragList.setDragEnabled(listMode != 1);
        adapter = new WatchListAdapter(ctx, listMode == 1);
        dragList.setDropListener(adapter);
        dragList.setAdapter(adapter);
        WatchListDragController controller = new WatchListDragController(dragList, adapter);
        dragList.setFloatViewManager(controller);
        dragList.setOnTouchListener(controller);
        codes.clear();
        if (listMode == 3) {
            // Portfolio codes load asynchronously, and codes is filled only when the callback
            // reports 0. The early return skips the shared name request and update below, because
            // that callback does its own.
            WatchlistManager.getSyncPortfolio(portfolioGroup, new PortfolioCallback() {
                @Override
                public void showMessage(int code) {
                    if (code == 0) {
                        codes.addAll(WatchlistManager.getPorCodes(portfolioGroup));
                        requestMissingNames(codes);
                        groupMode = 1;
                        adapter.update();
                    }
                }
            });
            return;
        } else if (listMode == 1) {
            // History has no add bar.
            bottomLayout.setVisibility(View.GONE);
            if (marketType == 0) {
                groupMode = 1;
                codes.addAll(WatchlistManager.getHKCodeHistory());
            } else if (marketType == 3) {
                groupMode = 1;
                codes.addAll(WatchlistManager.getUSCodeHistory());
            } else {
                // The A-share history is the only grouped case: its codes go into the SH and SZ
                // lists instead of codes.
                groupMode = 2;
                shCodes.addAll(WatchlistManager.getSHCodeHistory());
                szCodes.addAll(WatchlistManager.getSZCodeHistory());
            }
        } else if (listMode == 2) {
            if (marketType == 0) {
                groupMode = 1;
                codes.addAll(WatchlistManager.getZenraTroCode());
            } else if (marketType == 3) {
                groupMode = 1;
                codes.addAll(WatchlistManager.getZalsaToCode());
            } else {
                groupMode = 1;
                codes.addAll(WatchlistManager.getAWatchListCode());
            }
        }
        // Names are requested only for the lists that were filled in this mode.
        if (groupMode == 1) {
            requestMissingNames(codes);
        } else {
            requestMissingNames(shCodes);
            requestMissingNames(szCodes);
        }
        adapter.update();
    }

    /**
     * Removes duplicates, keeps only codes still present in codes and stores them as one string
     * under "newPortfolioCode". For example newCodes [A, B, A] with codes [A] stores [A]. Nothing
     * is written when newCodes is empty.
     */
    private void saveNewCodesToPrefs() {
        if (newCodes == null || newCodes.size() <= 0) return;
        newCodes = QuoteUtils.removeDuplicate(newCodes);
        List<String> filtered = new ArrayList<>();
        for (String c : newCodes) {
            if (codes.contains(c)) filtered.add(c);
        }
        CommonUtils.getPref().edit().putString("newPortfolioCode", StringUtil.convertToString(filtered)).apply();
    }

    /**
     * Dismisses the popup if it is showing and unlocks dragging; the close, unlock, back and
     * destroy paths all use it.
     */
    public void ShowEditMode() {
        if (editPopup.isShowing()) {
            editPopup.dismiss();
        }
        dragList.setLock(false);
    }

    @Override
    public void sendRequest(boolean sync) {
    }

    /**
     * No request is sent; it only tells the retry helper, if one is set, that retrying is
     * finished.
     */
    @Override
    public void performRequest(boolean sync) {
        if (CommonUtils.getmRetry() != null) {
            CommonUtils.getmRetry().retryFinish();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Consumes the back press only while the popup is showing, closing it instead of leaving the
     * screen.
     */
    @Override
    public boolean onBackPressed() {
        if (editPopup != null && editPopup.isShowing()) {
            ShowEditMode();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, because every view lookup there goes through
        // it.
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_edit, parent, false);
        initViews(inflater.getContext());
        isViewActive = true;
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed so it does not outlive the view it was shown over.
        ShowEditMode();
        isViewActive = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves only in portfolio and watch list modes; history deletions are written as soon as
        // they happen in remove.
        if (adapter.isChanged) {
            if (listMode == 3) {
                savePortfolioOrder();
            } else if (listMode == 2) {
                saveWatchListOrder();
            }
        }
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            // Restores a hidden keyboard with resize on leaving; onResume switches to
            // adjust-nothing while this screen is shown.
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * Rows live in mData and are either codes or, in grouped mode, the SH/SZ prefix markers that
     * act as headers. The adapter is also the drop listener, so drags are applied here.
     */
    private class WatchListAdapter extends DragListAdapter implements DragSortListView.DropListener {
        /** The order was changed (drag, pin or refresh), so onPause saves it. */
        boolean isChanged;
        /**
         * These values must match getItemViewType and stay below getViewTypeCount, which returns
         * 2.
         */
        private final int TYPE_HEADER = 0;
        private final int TYPE_ITEM = 1;
        private final Context context;
        /**
         * -1 means the section has no header; both stay -1 in flat mode, so every row is an item.
         */
        private int shHeaderPos = -1;
        private int szHeaderPos = -1;

        WatchListAdapter(Context ctx, boolean disableDrag) {
            context = ctx;
            disabledrag = disableDrag;
        }

        /**
         * Example: SH [a, b] and SZ [c] give rows [SH., a, b, SZ., c] with shHeaderPos 0 and
         * szHeaderPos 3. When both sections are shown, SH is always first, which pastList relies
         * on.
         */
        private void rebuildSections(List<String> shList, List<String> szList) {
            mData.clear();
            if (shList != null && shList.size() > 0) {
                shHeaderPos = 0;
                mData.add(shPrefix);
                mData.addAll(shList);
            }
            if (szList != null && szList.size() > 0) {
                szHeaderPos = mData.size();
                mData.add(szPrefix);
                mData.addAll(szList);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Headers and items are inflated and recycled separately by view type, and each type
            // gets its own holder class.
            int type = getItemViewType(position);
            ItemHolder rowHolder = null;
            SectionHolder headerHolder = null;
            if (convertView == null) {
                if (type == TYPE_HEADER) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_drag_listtitle, parent, false);
                    // Header height is 30 and item height 50, scaled by screenScale and getResize.
                    convertView.getLayoutParams().height = (int) (30 * CommonUtils.screenScale * CommonUtils.getResize());
                    headerHolder = new SectionHolder();
                    headerHolder.title = convertView.findViewById(R.id.draglist_title);
                    convertView.setTag(headerHolder);
                } else if (type == TYPE_ITEM) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_drag_listitem, parent, false);
                    convertView.getLayoutParams().height = (int) (50 * CommonUtils.screenScale * CommonUtils.getResize());
                    rowHolder = new ItemHolder();
                    rowHolder.check_del = convertView.findViewById(R.id.check_del);
                    rowHolder.codeNameLayout = convertView.findViewById(R.id.codename_ll);
                    rowHolder.portfolioLayout = convertView.findViewById(R.id.portfolio_ll);
                    rowHolder.nameText = convertView.findViewById(R.id.drag_list_item_text);
                    rowHolder.tv = convertView.findViewById(R.id.drag_list_item_text1);
                    rowHolder.avgPrice = convertView.findViewById(R.id.avg);
                    rowHolder.shares = convertView.findViewById(R.id.shares);
                    rowHolder.drag = convertView.findViewById(R.id.drag_handle);
                    rowHolder.del = convertView.findViewById(R.id.click_remove);
                    rowHolder.pinTop = convertView.findViewById(R.id.pin_top);
                    rowHolder.alertIcon = convertView.findViewById(R.id.alert);
                    // Outside marketType 3 the name auto-sizes from 1 to 16 dip in steps of 1 so
                    // long names fit.
                    if (marketType != 3) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(rowHolder.nameText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(rowHolder.nameText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
                    }
                    CommonUtils.reSizeView(rowHolder.check_del, 0, 20);
                    CommonUtils.reSizeView(rowHolder.drag, 0, 20);
                    CommonUtils.reSizeView(rowHolder.alertIcon, 0, 20);
                    CommonUtils.reSizeView(rowHolder.pinTop, 0, 20);
                    // Outside portfolio mode rows get a transparent background.
                    if (listMode != 3)
                        convertView.setBackgroundColor(CommonUtils.getColor(R.color.com_talrotia_transparent));
                    convertView.setTag(rowHolder);
                }
            } else {
                if (type == TYPE_HEADER) headerHolder = (SectionHolder) convertView.getTag();
                else if (type == TYPE_ITEM) rowHolder = (ItemHolder) convertView.getTag();
            }
            // In header rows the value is a prefix marker; in item rows it is a code.
            final String value = (String) mData.get(position);

            switch (type) {
                case TYPE_HEADER:
                    bindHeader(headerHolder, value);
                    break;
                case TYPE_ITEM:
                    bindItem(position, rowHolder, value);
                    break;
            }

            return convertView;
        }

        private void bindHeader(SectionHolder headerHolder, String header) {
            // Outside history the title adds the section size out of 20, so five SH codes show the
            // SH label followed by "(5/20)".
            if ("SH.".equals(header)) {
                String text = CommonUtils.getString(R.string.com_talrotia_sh);
                if (listMode != 1)
                    text += "(" + shCodes.size() + "/20)";
                headerHolder.title.setText(text);
            } else if ("SZ.".equals(header)) {
                String text = CommonUtils.getString(R.string.com_talrotia_sz);
                if (listMode != 1)
                    text += "(" + szCodes.size() + "/20)";
                headerHolder.title.setText(text);
            }
        }

        /**
         * The code is shown through getUSIBCode for marketType 3 and formatCodeByRealCode
         * otherwise; the name stays blank until requestStockName fills resultMap.
         */
        private void bindItem(final int position, ItemHolder rowHolder, final String code) {
            QuoteData data = (QuoteData) resultMap.get(code);
            String display = (marketType == 3 ? MarketDataCache.getUSIBCode(code) : QuoteUtils.formatCodeByRealCode(code));
            rowHolder.tv.setText(display);
            if (data != null) {
                rowHolder.nameText.setText(data.getName());
            } else {
                rowHolder.nameText.setText("");
            }
            // deletePos and isHidden come from DragListAdapter; only the row awaiting confirmation
            // swaps its checkbox for the delete button.
            if (position == deletePos && isHidden) {
                rowHolder.check_del.setVisibility(View.INVISIBLE);
                rowHolder.del.setVisibility(View.VISIBLE);
            } else {
                rowHolder.check_del.setVisibility(View.VISIBLE);
                rowHolder.del.setVisibility(View.INVISIBLE);
            }
            // New listeners are made on each bind so they carry the row's current position.
            rowHolder.check_del.setOnClickListener(new onClickListener(rowHolder, position));
            rowHolder.del.setOnClickListener(new onClickListener(rowHolder, position));
            rowHolder.codeNameLayout.setVisibility(View.VISIBLE);
            // History rows show only code and name, with no alert, pin, holdings or drag handle.
            if (listMode == 1) {
                rowHolder.alertIcon.setVisibility(View.INVISIBLE);
                rowHolder.pinTop.setVisibility(View.INVISIBLE);
                rowHolder.portfolioLayout.setVisibility(View.INVISIBLE);
                rowHolder.drag.setVisibility(View.INVISIBLE);
            } else {
                rowHolder.drag.setVisibility(View.VISIBLE);
                if (listMode == 3) {
                    rowHolder.alertIcon.setVisibility(marketType == 3 ? View.INVISIBLE : View.VISIBLE);
                    try {
                        QuoteData port = (QuoteData) WatchlistManager.getPorMap(portfolioGroup).get(code);
                        // Holdings show only when the portfolio entry has a share count, with the
                        // average price rounded to 3 places.
                        if (port == null || TextUtils.isEmpty(port.getShrHld())) {
                            rowHolder.portfolioLayout.setVisibility(View.INVISIBLE);
                        } else {
                            rowHolder.avgPrice.setText(StringUtil.formatRoundNumber(port.getPriceAvg(), 3));
                            rowHolder.shares.setText(port.getShrHld());
                            rowHolder.portfolioLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    rowHolder.alertIcon.setVisibility(View.INVISIBLE);
                    rowHolder.portfolioLayout.setVisibility(View.INVISIBLE);
                }
                // The price popup gets a listener that does nothing. When AlertManager reports a
                // monitor count of -1, alerts are loaded through getAlertForQuotePage first;
                // otherwise the popup opens at once.
                rowHolder.alertIcon.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PriceEditPopup priceEditPopup = new PriceEditPopup(new PriceEditListener() {
                            @Override
                            public void editSuccess() {
                            }

                            @Override
                            public void delPasAtPosition(int position) {
                            }

                            @Override
                            public void setData(Map<String, Object> o, List<String> l) {
                            }

                            @Override
                            public void showLoading(boolean bool) {
                            }
                        });
                        if (AlertManager.getCurMonitorCount() == -1)
                            AlertManager.getAlertForQuotePage(priceEditPopup, rootView, code);
                        else
                            priceEditPopup.show(v, 0, code);
                    }
                });
                // Pinning moves the code to the top of its own list: [a, b, c] with c pinned
                // becomes [c, a, b]. In grouped mode the code stays in its section and the
                // sections are rebuilt.
                rowHolder.pinTop.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupMode == 1) {
                            codes.remove(code);
                            codes.add(0, code);
                            setList(codes);
                        } else {
                            if (shCodes.contains(code)) {
                                shCodes.remove(code);
                                shCodes.add(0, code);
                            } else if (szCodes.contains(code)) {
                                szCodes.remove(code);
                                szCodes.add(0, code);
                            }
                            rebuildSections(shCodes, szCodes);
                        }
                        isChanged = true;
                    }
                });
            }
        }

        /**
         * In flat mode the add bar shows the count out of 50, so 12 codes show "(12/50)". With
         * groupMode 2 only the section rows are rebuilt.
         */
        public void update() {
            isChanged = true;
            if (groupMode == 1) {
                setList(codes);
                addStockText.setText(CommonUtils.getString(R.string.com_talrotia_new_code) + "(" + codes.size() + "/50)");
            } else if (groupMode == 2) {
                rebuildSections(shCodes, szCodes);
            }
        }

        @Override
        public void remove(int position) {
            // -1 means no row is selected, and the call changes nothing.
            if (position != -1) {
                selectedCode = (String) mData.get(position);
                if (newCodes.contains(selectedCode)) {
                    newCodes.remove(selectedCode);
                    saveNewCodesToPrefs();
                }
                // History and watch list changes are saved at once: a history code is deleted from
                // recent searches, and a watch list is saved as a whole list.
                if (listMode != 3) {
                    if (groupMode == 1) {
                        codes.remove(selectedCode);
                        if (listMode == 1) {
                            WatchlistManager.delRecentSearchByCode(selectedCode, marketType);
                        } else {
                            WatchlistManager.editWatchList(codes, marketType);
                        }
                        adapter.update();
                    } else {
                        // Rows after the SZ header belong to SZ and all others to SH, and they are
                        // saved with market 2 and 1. With rows [SH., a, b, SZ., c], position 4
                        // removes c from szCodes.
                        if (szHeaderPos != -1 && position > szHeaderPos) {
                            szCodes.remove(selectedCode);
                            if (listMode == 1)
                                WatchlistManager.delRecentSearchByCode(selectedCode, 2);
                            else
                                WatchlistManager.editWatchList(szCodes, 2);
                        } else {
                            shCodes.remove(selectedCode);
                            if (listMode == 1)
                                WatchlistManager.delRecentSearchByCode(selectedCode, 1);
                            else
                                WatchlistManager.editWatchList(shCodes, 1);
                        }
                        adapter.update();
                    }
                    // Clearing the delete state stops any row from still showing the delete
                    // button.
                    deletePos = -1;
                    isHidden = false;
                } else {
                    isHidden = false;
                    // The portfolio delete runs optimistically: take a snapshot, remove the code
                    // from codes and both shared structures, refresh, then ask the server.
                    if (selectedCode != null) {
                        backupCodes.clear();
                        backupCodes.addAll(codes);
                        codes.remove(selectedCode);
                        QuoteData old = (QuoteData) WatchlistManager.getPorMap(portfolioGroup).get(selectedCode);
                        WatchlistManager.getPorMap(portfolioGroup).remove(selectedCode);
                        WatchlistManager.getPorCodes(portfolioGroup).remove(selectedCode);
                        adapter.update();
                        // Copied to a final local so the callback restores the code that was
                        // actually removed.
                        final String removedCode = selectedCode;
                        WatchlistManager.delPortfolio(portfolioGroup, selectedCode, new PortfolioCallback() {
                            @Override
                            public void showMessage(int code) {
                                if (code == -1) {
                                    new TalroTiaCustomToast(CommonUtils.currentActivity).setText(Integer.valueOf(R.string.com_talrotia_save_failed))
                                            .setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();
                                    codes.clear();
                                    codes.addAll(backupCodes);
                                    // On failure the old entry is put back into the map, and the
                                    // code is reinserted into the shared list at the adapter row
                                    // index.
                                    WatchlistManager.getPorMap(portfolioGroup).put(removedCode, old);
                                    WatchlistManager.getPorCodes(portfolioGroup).add(position, removedCode);
                                    adapter.update();
                                }
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void drop(int from, int to) {
            // keep items from being dropped across or onto a section header
            if (from < szHeaderPos && to >= szHeaderPos) {
                exChange(from, szHeaderPos - 1);
            } else if (from > szHeaderPos && to <= szHeaderPos) {
                exChange(from, szHeaderPos + 1);
            } else if (shHeaderPos == -1 && szHeaderPos == -1) {
                exChange(from, to);
            } else {
                // Otherwise a target of 0 becomes 1, so nothing lands above the first header.
                if (to <= 0) {
                    to = 1;
                }
                exChange(from, to);
            }
            // The lists are read back from the new rows before redrawing, so codes, shCodes and
            // szCodes match the screen.
            pastList();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == shHeaderPos || position == szHeaderPos) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Reads the rows back into the three lists after clearing them. With both headers, rows
         * between 0 and szHeaderPos go to SH and rows after it to SZ; with one header, every row
         * after index 0 goes to that section; with none, every row goes to codes.
         */
        void pastList() {
            codes.clear();
            shCodes.clear();
            szCodes.clear();
            for (int i = 0; i < mData.size(); i++) {
                String code = (String) mData.get(i);
                if (shHeaderPos != -1 && szHeaderPos != -1) {
                    if (i > 0 && i < szHeaderPos) {
                        shCodes.add(code);
                    } else if (i > szHeaderPos) {
                        szCodes.add(code);
                    }
                } else if (shHeaderPos == -1 && szHeaderPos != -1) {
                    if (i > 0) szCodes.add(code);
                } else if (shHeaderPos != -1 && szHeaderPos == -1) {
                    if (i > 0) shCodes.add(code);
                } else {
                    codes.add(code);
                }
            }
        }

        class SectionHolder {
            TransTextView title;
        }

        class ItemHolder extends Holder {
            LinearLayout codeNameLayout;
            LinearLayout portfolioLayout;
            TextView nameText;
            TransTextView avgPrice;
            TransTextView shares;
            ImageView alertIcon;
            ImageView pinTop;
        }
    }

    private class WatchListDragController extends DragSortController {
        private WatchListAdapter adapter;
        DragSortListView listView;

        WatchListDragController(DragSortListView list, WatchListAdapter adapter) {
            // Drags start from the view with the drag handle id in each row.
            super(list, R.id.drag_handle, 0, 0);
            this.adapter = adapter;
            listView = list;
        }

        @Override
        public void onDragFloatView(View floatView, Point position, Point touchPoint) {
            // with section headers shown, the float view may not move above the first row
            if (adapter.shHeaderPos != -1 || adapter.szHeaderPos != -1) {
                if (listView.getFirstVisiblePosition() == 0) {
                    final int divHeight = listView.getChildAt(0).getBottom() + listView.getDividerHeight();
                    if (position.y < divHeight) {
                        position.y = divHeight;
                    }
                }
            }
        }
    }
}
