/*
 * Fragment screen for editing the list of stock codes that receive notifications, stored on a
 * server. sendRequest loads the list, normalises the codes and fills the shared codes list. The
 * inner adapter shows that list in a drag-sortable view. New codes come from a keypad popup and go
 * through addNewNotify. Removing a row goes through deleteOldNotify. Every successful server
 * change edits codes or the name cache and then calls adapter.update(), which rebuilds the rows
 * and the "(n/50)" counter. Stock names are fetched one code at a time and cached in resultMap,
 * keyed by code.
 */
package app.watchlist2;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.notification.NotificationUtils;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.dorravio.android.talrotia.setting.level_two.MsgJsonParser;
import com.dorravio.android.request.ResponseCallback;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import portfolio.PortfolioRequests;

import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the server list, the adapter rows and the keypad popup in step; the list view is locked
 * while the popup is open and unlocked again by ShowEditMode.
 */
public class WatchlistEditFragment extends RefreshContentFragment {

    /**
     * Flat list of codes used in mode 1. sendRequest stores each code as its integer value in
     * string form, so the duplicate check in the add listener can parse every entry with
     * Integer.parseInt.
     */
    private final ArrayList<String> codes = new ArrayList<>();
    /**
     * SH-section codes used in mode 2; pastList refills this after each drop.
     */
    private final ArrayList<String> shCodes = new ArrayList<>();
    private final ArrayList<String> szCodes = new ArrayList<>();
    /**
     * Passed to codeInputPopup.setCodeEdit in onViewCreated, so it must be set before the view is
     * created to have effect.
     */
    public int editMode;
    private WatchlistAdapter adapter;
    private DragListView dragListView;
    /**
     * Keypad popup for typing a new code; while it is showing, the drag list stays locked.
     */
    private PortfolioKeypadPopup codeInputPopup;
    private TransTextView addStockText;
    /**
     * Code of the row whose removal is in flight; remove() sets it and deleteOldNotify's success
     * path removes exactly this value from codes.
     */
    private String pendingCode;
    /**
     * Reused buffer that remove() clears and fills with a single code before each delete request.
     */
    private final ArrayList<String> deleteList = new ArrayList<>();
    private int mode = 1; // 1: flat code list, 2: grouped into SH / SZ sections
    /**
     * Parser for the code-list response in sendRequest; the add and delete callbacks create their
     * own parser instead.
     */
    private final MsgJsonParser levelTwoHelper = new MsgJsonParser();

    TradeMsgDialog loadingDialog = new TradeMsgDialog(2);

    /**
     * Adapter whose mData holds code strings, plus the "SH." / "SZ." header rows in grouped mode;
     * it is also the drop listener, so reorders land back in the fragment's lists through
     * pastList.
     */
    private class WatchlistAdapter extends DragListAdapter implements DragSortListView.DropListener {
        /** Set by update(): the list was rebuilt since the page opened. */
        boolean isChanged;

        private final Context context;
        /**
         * Row index of a section header, or -1 when there is none. getItemViewType, drop, pastList
         * and the drag controller all read these to tell header rows from code rows.
         */
        private int shHeaderPos = -1;
        private int szHeaderPos = -1;

        private final int viewTypeTitle = 0;
        private final int viewTypeItem = 1;
        private Boolean pinned = false;

        /**
         * disabledrag is stored on the base adapter; initDragList passes true.
         */
        public WatchlistAdapter(Context context, boolean disabledrag) {
            this.context = context;
            this.disabledrag = disabledrag;
        }

        /**
         * Rebuilds mData as one header row followed by its codes for each non-empty section. For
         * example, SH [a, b] and SZ [c] give [SH., a, b, SZ., c], with shHeaderPos 0 and
         * szHeaderPos 3.
         */
        private void rebuildList(List<String> shList, List<String> szList) {
            mData.clear();
            if (shList != null && shList.size() > 0) {
                shHeaderPos = 0;
                mData.add("SH.");
                mData.addAll(shList);
            }
            if (szList != null && szList.size() > 0) {

                // The SZ header goes after all SH rows, so its index is the current size: 0 if
                // there is no SH section, otherwise the SH count plus one.
                szHeaderPos = mData.size();
                mData.add("SZ.");
                mData.addAll(szList);
            }
            notifyDataSetChanged();
        }

        /**
         * Fills one code row: the formatted code, the cached name (blank until requestStockName
         * fills resultMap), and either the check icon or the delete button.
         */
        private void bindItem(final int position, final ItemHolder holder, final String code) {
            // resultMap is filled by loadMissingNames and requestStockName; a missing entry just
            // leaves the name blank.
            final QuoteData data = (QuoteData) resultMap.get(code);
            holder.tv.setText(QuoteUtils.formatCodeByRealCode(code));

            if (data != null) {
                holder.nameText.setText(data.getName());
            } else {
                holder.nameText.setText("");
            }

            // deletePos and isHidden come from the base adapter; only the row at deletePos, while
            // isHidden is set, swaps its check icon for the visible delete button.
            if (position == deletePos && isHidden) {
                holder.check_del.setVisibility(View.INVISIBLE);
                holder.del.setVisibility(View.VISIBLE);
            } else {
                holder.check_del.setVisibility(View.VISIBLE);
                holder.del.setVisibility(View.INVISIBLE);
            }
            holder.check_del.setOnClickListener(new onClickListener(holder, position));
            holder.del.setOnClickListener(new onClickListener(holder, position));
            // Every row hides the alert, pin, portfolio and drag-handle views, so a row shows only
            // its code, name and delete controls.
            holder.codeNameLayout.setVisibility(View.VISIBLE);
            holder.alertIcon.setVisibility(View.INVISIBLE);
            holder.pinTopIcon.setVisibility(View.INVISIBLE);
            holder.portfolioLayout.setVisibility(View.INVISIBLE);
            holder.drag.setVisibility(View.INVISIBLE);
        }

        /**
         * Moves a dragged row, clamping the target so it never crosses into the other section or
         * above the first header. It then copies the new order back into the fragment lists.
         */
        @Override
        public void drop(int from, int to) {
            // Dragging an SH row to or past the SZ header clamps it to the last SH row. With
            // szHeaderPos 3, a drop from 1 to 4 becomes exChange(1, 2).
            if (from < szHeaderPos && to >= szHeaderPos) {
                exChange(from, szHeaderPos - 1);
            } else {
                // Dragging an SZ row to or above its header clamps it to the first SZ row. With
                // szHeaderPos 3, a drop from 5 to 1 becomes exChange(5, 4).
                if (from > szHeaderPos && to <= szHeaderPos) {
                    exChange(from, szHeaderPos + 1);
                } else {
                    // With no headers (flat mode) the target is used as is. Otherwise index 0
                    // holds a header, so any target at or above 0 is raised to 1.
                    if (shHeaderPos == -1 && szHeaderPos == -1) {
                        exChange(from, to);
                    } else {
                        exChange(from, to <= 0 ? 1 : to);
                    }
                }
            }


            // pastList runs after the move so codes, shCodes and szCodes reflect the new row
            // order.
            pastList();

            notifyDataSetChanged();
        }

        /**
         * Header rows and code rows use separate layouts; getViewTypeCount reports both types so
         * recycled views are only reused for rows of the same type.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == shHeaderPos || position == szHeaderPos) {
                return viewTypeTitle;
            }
            return viewTypeItem;
        }

        /**
         * Inflates or recycles a row by type; only code rows are bound, and header rows are
         * returned without any data being set.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            int type = getItemViewType(position);
            ItemHolder holder = null;
            if (v == null) {
                if (type == viewTypeTitle) {
                    v = LayoutInflater.from(context).inflate(R.layout.com_talrotia_drag_listtitle, parent, false);
                    // Header height is 30 units scaled by density and resize factor; code rows use
                    // 50 units with the CommonUtils scale.
                    v.getLayoutParams().height = (int) (30 * AuxiliaryUtil.getDensity() * AuxiliaryUtil.getResize());

                    TitleHolder viewHolder = new TitleHolder();
                    viewHolder.title = v.findViewById(R.id.draglist_title);
                    v.setTag(viewHolder);
                } else if (type == viewTypeItem) {
                    v = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_drag_listitem, parent, false);
                    v.getLayoutParams().height = (int) (50 * CommonUtils.screenScale * CommonUtils.getResize());

                    holder = new ItemHolder();
                    holder.check_del = v.findViewById(R.id.check_del);
                    holder.codeNameLayout = v.findViewById(R.id.codename_ll);

                    holder.portfolioLayout = v.findViewById(R.id.portfolio_ll);
                    holder.nameText = v.findViewById(R.id.drag_list_item_text);
                    holder.tv = v.findViewById(R.id.drag_list_item_text1);

                    holder.averageText = v.findViewById(R.id.avg);
                    holder.sharesText = v.findViewById(R.id.shares);
                    holder.drag = v.findViewById(R.id.drag_handle);

                    holder.del = v.findViewById(R.id.click_remove);
                    holder.pinTopIcon = v.findViewById(R.id.pin_top);
                    holder.alertIcon = v.findViewById(R.id.alert);
                    // The name shrinks uniformly between 1 and 16 dip to fit its box rather than
                    // wrapping.
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.nameText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.nameText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
                    CommonUtils.reSizeView(holder.check_del, 0, 20);
                    CommonUtils.reSizeView(holder.drag, 0, 20);
                    CommonUtils.reSizeView(holder.alertIcon, 0, 20);
                    CommonUtils.reSizeView(holder.pinTopIcon, 0, 20);

                    v.setBackgroundColor(CommonUtils.getColor(R.color.com_talrotia_transparent));
                    v.setTag(holder);
                }
            } else {
                // A recycled header view keeps holder null; that is fine because bindItem runs
                // only for code rows.
                if (type == viewTypeItem) {
                    holder = (ItemHolder) v.getTag();
                }

            }
            String code = (String) mData.get(position);
            switch (type) {
                case viewTypeTitle:
                    break;
                case viewTypeItem:
                    bindItem(position, holder, code);
                    break;
                default:
                    break;
            }
            return v;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Copies mData back into the fragment's lists, skipping header rows. With no headers,
         * every row goes to codes. With one header, every row after index 0 goes to that section.
         * With both headers, rows 1 to szHeaderPos-1 are SH and later rows are SZ.
         */
        public void pastList() {
            WatchlistEditFragment.this.codes.clear();
            WatchlistEditFragment.this.shCodes.clear();
            WatchlistEditFragment.this.szCodes.clear();
            for (int i = 0; i < mData.size(); i++) {
                String code = (String) mData.get(i);
                // At least one header is missing here, so only a single section, or the flat list,
                // can be present.
                if (shHeaderPos == -1 || szHeaderPos == -1) {
                    if (shHeaderPos == -1 && szHeaderPos != -1) {
                        if (i > 0) {
                            WatchlistEditFragment.this.szCodes.add(code);
                        }
                    } else {
                        if (shHeaderPos != -1 && szHeaderPos == -1) {
                            if (i > 0) {
                                WatchlistEditFragment.this.shCodes.add(code);
                            }
                        } else {
                            WatchlistEditFragment.this.codes.add(code);
                        }
                    }
                } else if (i > 0 && i < szHeaderPos) {
                    // Index 0 is the SH header and szHeaderPos is the SZ header, so both are
                    // skipped.
                    WatchlistEditFragment.this.shCodes.add(code);
                } else if (i > szHeaderPos) {
                    WatchlistEditFragment.this.szCodes.add(code);
                }

            }
        }


        /**
         * Called by the list when a row's delete is confirmed. Instead of editing mData directly,
         * it sends a delete request for that one code; the row disappears only once the server
         * confirms.
         */
        @Override
        public void remove(int location) {
            // -1 means no row was chosen, so nothing is sent.
            if (location == -1) {
                return;
            }
            pendingCode = (String) mData.get(location);
            isHidden = false;
            if (pendingCode != null) {
                deleteList.clear();
                deleteList.add(pendingCode);
                // The server call is asynchronous; codes and the rows are updated later in
                // deleteOldNotify's success callback.
                deleteOldNotify(deleteList);
                deletePos = -1;
                isHidden = false;
            }
        }

        /**
         * Rebuilds the rows from the fragment's lists for the current mode; every successful load,
         * add, delete and name lookup ends here.
         */
        public void update() {
            isChanged = true;
            if (mode == 1) {
                setList(codes);
                // The counter reads as codes.size() out of 50, matching the 50-code limit checked
                // in the add listener.
                addStockText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_new_code) + "(" + codes.size() + "/50)");
            } else if (mode == 2) {
                rebuildList(shCodes, szCodes);
            }
        }

        public class TitleHolder {
            TransTextView title;
        }

        class ItemHolder extends DragListAdapter.Holder {
            LinearLayout portfolioLayout;
            TextView nameText;
            TransTextView averageText;
            TransTextView sharesText;
            LinearLayout codeNameLayout;
            ImageView alertIcon;
            ImageView pinTopIcon;
        }
    }


    /**
     * Drag controller that starts drags from the drag_handle view and keeps the floating row from
     * being dragged over the top header.
     */
    private class WatchlistDragController extends DragSortController {

        private WatchlistAdapter adapter;
        DragSortListView listView;

        public WatchlistDragController(DragSortListView dslv, WatchlistAdapter adapter) {
            super(dslv, R.id.drag_handle, 0, 0);
            this.adapter = adapter;
            this.listView = dslv;
        }

        /**
         * Only acts when a header exists and the list is scrolled to the top, because child 0 is
         * then the header row whose bottom edge is the limit.
         */
        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            if (adapter.shHeaderPos == -1 && adapter.szHeaderPos == -1) {
                return;
            }
            if (listView.getFirstVisiblePosition() != 0) {
                return;
            }
            // keep the dragged row below the first section header
            int currY = floatPoint.y;
            // The limit is the first visible child's bottom plus one divider. For example, a
            // header ending at y 90 with a 2-pixel divider gives 92, so a float at y 40 is pushed
            // down to 92.
            int headerBottom = listView.getChildAt(0).getBottom()
                    + listView.getDividerHeight();
            if (currY < headerBottom) {
                floatPoint.y = headerBottom;
            }
        }
    }

    /**
     * Requests the name for one code. The first result string is expected as "code|name", and the
     * name is cached under the code from the response, not under the argument.
     */
    private void requestStockName(final String code) {
        DataRequests.requestStockName(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> result) {
                // An empty result, an empty first string, or a split that does not give exactly
                // two parts leaves the cache unchanged and skips the rebuild.
                if (result.size() > 0) {
                    String res = result.get(0);
                    if (!TextUtils.isEmpty(res)) {
                        String[] names = res.split("\\|");
                        if (names.length == 2) {
                            QuoteData item = (QuoteData) resultMap.get(names[0]);
                            if (item == null) {
                                item = new QuoteData(names[0]);
                                resultMap.put(names[0], item);
                            }
                            item.setName(names[1]);
                            // Each successful name triggers a full rebuild, so a list with many
                            // missing names redraws once per reply.
                            adapter.update();
                        }
                    }
                }
            }
        }, code);
    }

    /**
     * Makes sure every code has a QuoteData entry, then requests names only for entries whose name
     * is still empty. That is one request per unnamed code; cached names are not fetched again.
     */
    private void loadMissingNames(ArrayList<String> codes) {
        for (String code : codes) {
            QuoteData item = (QuoteData) resultMap.get(code);
            if (item == null) {
                item = new QuoteData(code);
                resultMap.put(code, item);
            }
            if (TextUtils.isEmpty(item.getName())) {
                requestStockName(code);
            }
        }
    }

    /**
     * The adapter is both the drop listener and the data source, and the controller is both the
     * float-view manager and the touch listener, so drags go through WatchlistDragController
     * before drop() runs.
     */
    private void initDragList(Context context) {
        // Dragging starts disabled; initDragList does not enable it.
        dragListView.setDragEnabled(false);
        adapter = new WatchlistAdapter(context, true);
        dragListView.setDropListener(adapter);
        dragListView.setAdapter(adapter);
        WatchlistDragController controller = new WatchlistDragController(dragListView, adapter);
        dragListView.setFloatViewManager(controller);
        dragListView.setOnTouchListener(controller);
    }

    /**
     * Returns the screen to plain list editing: closes the keypad popup if open and unlocks the
     * list. Back press, the unlock listener, view setup and view teardown all use this.
     */
    public void ShowEditMode() {
        if (codeInputPopup.isShowing()) {
            codeInputPopup.dismiss();
        }
        dragListView.setLock(false);
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * createView wraps the inflated layout; how it does so is defined in the base fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.com_talrotia_watchlist_edit, parent, false);
        return createView(root);
    }


    /**
     * Wires the add bar, keypad popup and drag list. The popup and list must exist before
     * ShowEditMode, which reads both.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CommonUtils.reSizeView(view.findViewById(R.id.add_icon), 15, 15);
        view.findViewById(R.id.draglist_header).setVisibility(View.GONE);
        LinearLayout bottomLinearLayout = view.findViewById(R.id.bottom_ll);
        AuxiliaryUtil.reSizeView(bottomLinearLayout, ViewGroup.LayoutParams.MATCH_PARENT, 40);
        addStockText = view.findViewById(R.id.add_stock);

        dragListView = view.findViewById(R.id.draglist);


        codeInputPopup = new PortfolioKeypadPopup(false);

        // Opening the popup locks the list so rows cannot be dragged or swiped while a code is
        // typed; a successful add, ShowEditMode or back press unlocks it.
        bottomLinearLayout.setOnClickListener(v -> {
            if (!codeInputPopup.isShowing()) {
                dragListView.setLock(true);
                codeInputPopup.setEnableEditText(codeInputPopup.codeEdit, true);
                codeInputPopup.show(getView());
            }
        });
        codeInputPopup.setOnAddListener(new PortfolioKeypadPopup.OnAddListener() {

            @Override
            public void add2WatchListNotification() {
                // The 50-code cap is checked before validation, so a full list rejects even a
                // valid new code.
                if (codes.size() >= 50) {
                    codeInputPopup.setNameOrError(true, AuxiliaryUtil.getString(R.string.notification_50max));
                    return;
                } else {
                    // checkValidCode returns null for a valid code, otherwise the message to show
                    // in the popup.
                    String error = codeInputPopup.checkValidCode();
                    if (error == null) {
                        for (String item : codes) {
                            // Duplicates are compared as integers, so an input of "0700" matches a
                            // stored "700"; if the input does not parse, the -1 fallback matches
                            // no stored code.
                            if (Integer.parseInt(item) == TradeUtil.parseToInt(codeInputPopup.code, -1)) {
                                codeInputPopup.setNameOrError(true, AuxiliaryUtil.getString(R.string.notification_haved_code));
                                return;
                            }
                        }
                        // A null list selects the single-code path of addNewNotify; the popup
                        // closes right away, before the server replies.
                        addNewNotify(null, codeInputPopup.code);
                        dragListView.setLock(false);
                        codeInputPopup.dismiss();
                    } else {
                        codeInputPopup.setNameOrError(true, error);
                    }
                }
            }

        });


        codeInputPopup.setCodeEdit(true, dragListView, editMode);
        ShowEditMode();
        initDragList(view.getContext());
        dragListView.setUnlockListener(this::ShowEditMode);
    }

    /**
     * Loads the saved code list for this device id and user. A resultCode of "0" means success;
     * any other code, or a failure, only hides the loading indicator.
     */
    @Override
    public void sendRequest(boolean isAutoPush) {
        final Context currentContext = getContext();
        if (currentContext == null) {
            return;
        }

        PortfolioRequests.requestPortfolioCodeList(currentContext, new ResponseCallback<String>() {

            @Override
            public void onResponse(String response) {
                // The parsed map's "result" entry is expected to be a list of code strings.
                HashMap map = levelTwoHelper.formatSelectMsges(response);
                if (map != null && map.size() > 0) {
                    String msgcallback = map.get("resultCode").toString();
                    if (msgcallback != null && msgcallback.equals("0")) {

                        ArrayList<String> resultCodes = (ArrayList<String>) map.get("result");

                        codes.clear();
                        for (String i : resultCodes) {
                            try {
                                // Codes are stored as their integer value in string form, so
                                // "00700" becomes "700". Entries that fail to parse are logged and
                                // skipped.
                                Integer num = Integer.valueOf(i);
                                String sortCode;
                                sortCode = "" + num;
                                // Duplicates are compared after normalising, so "0700" and "700"
                                // both become a single entry, "700".
                                if (!codes.contains(sortCode)) {
                                    codes.add(sortCode);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // An empty server list does not trigger a rebuild, so the rows and counter
                        // keep whatever they showed before.
                        if ((codes == null) || codes.size() <= 0) {
                            setLoadingVisibility(false);
                        } else {
                            // Names are requested before the rebuild; rows show codes first and
                            // fill in names as each reply arrives.
                            loadMissingNames(codes);
                            mode = 1;
                            adapter.update();
                            setLoadingVisibility(false);
                        }
                    } else {
                        setLoadingVisibility(false);
                    }
                }


            }

            @Override
            public void onFailure(Throwable error) {
                setLoadingVisibility(false);
            }
        }, NotificationUtils.getGcm_pid(), TalroTiaUserUtil.getUID());
    }

    /**
     * 添加预警请求
     */
    public void addNewNotify(ArrayList<String> newCodes, String code) {
        // Sends an add request, showing a loading dialog until the reply. A non-null newCodes is
        // sent as a comma list, and an empty one sends an empty string. A null newCodes sends the
        // single code instead.
        final Context currentContext = getContext();
        if (currentContext == null) {
            return;
        }

        showLoading(AuxiliaryUtil.getString(R.string.notification_add_code));
        // Each code is sent as its parsed integer, so ["00700", "5"] becomes "700,5".
        StringBuilder list = new StringBuilder();
        if (newCodes != null) {
            if (newCodes.size() > 0) {

                int size = newCodes.size();

                for (int i = 0; i < size; i++) {
                    if (i == size - 1) {
                        list.append(StringUtil.parseToInt(newCodes.get(i)));
                    } else {
                        list.append(StringUtil.parseToInt(newCodes.get(i))).append(",");
                    }
                }
            }
        } else {
            list = new StringBuilder("" + StringUtil.parseToInt(code));
        }

        // The loading dialog is dismissed first in every reply path; a null or empty response, or
        // a non-"0" resultCode, shows the failure toast.
        PortfolioRequests.requestAddPortfolio(currentContext, new ResponseCallback<String>() {

            @Override
            public void onResponse(String response) {

                disMiss();
                if (response == null || response.equals("")) {
                    showMsg(AuxiliaryUtil.getString(R.string.notification_add_failure));
                    return;
                }
                MsgJsonParser formatter = new MsgJsonParser();
                HashMap<String, String> map = formatter.formatAddMsges(response);
                if (map != null && map.size() > 0) {
                    String msgcallback = map.get("resultCode");
                    if (msgcallback != null && msgcallback.equals("0")) {
                        // On the list path, only the names are fetched and codes is left
                        // unchanged; on the single-code path, the code is added to codes.
                        if (newCodes != null) {
                            loadMissingNames(newCodes);
                        } else {
                            requestStockName(code);
                            // The new code goes first in the list, stored as the string passed in
                            // rather than its parsed number.
                            codes.add(0, code);
                        }
                        adapter.update();
                        showMsg(AuxiliaryUtil.getString(R.string.notification_add_success));
                    } else {
                        showMsg(AuxiliaryUtil.getString(R.string.notification_add_failure));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                disMiss();
                showMsg(AuxiliaryUtil.getString(R.string.notification_add_failure));
            }
        }, NotificationUtils.getGcm_pid(), TalroTiaUserUtil.getUID(), list.toString());
    }


    /**
     * 删除预警请求
     */
    public void deleteOldNotify(ArrayList<String> newCodes) {
        // Sends a delete request for the given codes and, on success, removes pendingCode from
        // codes. This relies on remove() having set pendingCode before the call.
        final Context currentContext = getContext();
        if (currentContext == null) {
            return;
        }

        showLoading(AuxiliaryUtil.getString(R.string.notification_del_code));
        StringBuilder list = new StringBuilder();
        if (newCodes != null) {
            if (newCodes.size() > 0) {
                int size = newCodes.size();
                for (int i = 0; i < size; i++) {
                    if (i == size - 1) {
                        // Leading zeros are stripped with a regex, so "00700" is sent as "700",
                        // matching the integer form used when adding.
                        list.append(newCodes.get(i).replaceAll("^(0+)", ""));
                    } else {
                        list.append(newCodes.get(i).replaceAll("^(0+)", "")).append(",");
                    }
                }
            }
        }
        PortfolioRequests.requestDeletePortfolio(currentContext, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                disMiss();
                if (response == null || response.equals("")) {
                    showMsg(AuxiliaryUtil.getString(R.string.notification_del_failure));
                    return;
                }
                MsgJsonParser formatter = new MsgJsonParser();
                // The delete reply is parsed with the same add-message parser and uses the same
                // resultCode "0" success rule.
                HashMap<String, String> map = formatter.formatAddMsges(response);
                if (map != null && map.size() > 0) {
                    String msgcallback = map.get("resultCode");
                    if (msgcallback != null && msgcallback.equals("0")) {
                        // Only the value stored in pendingCode is removed, whatever codes newCodes
                        // held.
                        codes.remove(pendingCode);
                        adapter.update();
                        showMsg(AuxiliaryUtil.getString(R.string.notification_del_success));
                    } else {
                        showMsg(AuxiliaryUtil.getString(R.string.notification_del_failure));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                disMiss();
                showMsg(AuxiliaryUtil.getString(R.string.notification_del_failure));
            }
        }, NotificationUtils.getGcm_pid(), TalroTiaUserUtil.getUID(), list.toString());
    }

    /**
     * The loading dialog is shared by add and delete; disMiss closes it only if it is showing.
     */
    public void showLoading(String msg) {
        loadingDialog.Loading(msg);
    }

    public void disMiss() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Short toast on the host activity, used for every add and delete result.
     */
    public void showMsg(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * While the keypad popup is open, Back closes it and unlocks the list, returning true so the
     * press goes no further; otherwise it returns false and the press is not handled here.
     */
    @Override
    public boolean onBackPressed() {
        if (codeInputPopup != null && codeInputPopup.isShowing()) {
            ShowEditMode();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs ShowEditMode after the base teardown, so the popup is closed and the list unlocked when
     * the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShowEditMode();
    }
}
