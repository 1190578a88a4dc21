/*
 * Lets the user reorder, delete and add watchlist futures contracts, using two modes that share
 * one codes list. On construction, the underlying codes, their titles and each underlying's
 * contract months are read from FutureUtils and MarketDataCache, and the saved watchlist is copied
 * into codes. The "pre" mode shows codes in a drag-sort list, and its drops and removals write
 * back into codes. The "add" mode lists months grouped by underlying under pinned headers, and
 * tapping add prepends the underlying code plus a month character to codes. The edited list is
 * saved through FutureUtils.editFutureWatchList on pause and when back leaves add mode.
 */
package app.futures.watchlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.mobeta.android.dslv.DragSortListView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.future.FutureUtils;
import app.futures.cache.MarketDataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edit watchlist
 */

public class FutureWatchlistEditFragment extends RefreshContentFragment {

    /**
     * These are the two containers toggled by switchMode, and only one of them is visible at a
     * time. BackToFuture reads addPreView's visibility to tell which mode is active.
     */
    View addPreView, addCurView;
    CodeListAdapter codeAdapter;
    PinnedHeaderListView futureListView;
    FutureSectionAdapter sectionAdapter;

    /**
     * These are display titles indexed by the same position as sectionKeys. getBaseName and the
     * section headers read titles[i] as the name of sectionKeys.get(i).
     */
    private String[] titles;
    private final List<String> sectionKeys = new ArrayList<>();
    /**
     * Maps each underlying code to its contract-month list. A month's position in that list, plus
     * one, is the value encoded by the last character of a watchlist code.
     */
    private final HashMap<String, List<String>> monthMap = new HashMap<>();

    public FutureWatchlistEditFragment() {
        // Runs in the constructor, before any view exists, so the adapters created later find
        // sectionKeys, titles, monthMap and codes already filled.
        loadFutureCodes();
    }

    /**
     * Loads initial future watchlist codes and populates month map.
     */
    private void loadFutureCodes() {
        titles = FutureUtils.initFutureCodesAndNames(sectionKeys);

        // Initialize month map
        monthMap.clear();
        // Every section key gets an entry, an empty list when the cache has no months for it. This
        // lets getCountForSection call size() on any section without a null check.
        for (String underlyCode : sectionKeys) {
            List<String> monthList = new ArrayList<>();

            // The cache map is re-read on each pass. If it is null, every list stays empty.
            Map<String, List<String>> futuresMap = MarketDataCache.getFutureMap();
            if (futuresMap != null && futuresMap.containsKey(underlyCode)) {
                List<String> contractMonthList = futuresMap.get(underlyCode);
                if (contractMonthList != null) monthList.addAll(contractMonthList);
            }
            monthMap.put(underlyCode, monthList);
        }

        // codes is cleared and refilled from the saved watchlist rather than appended to. Edits
        // change codes until editFutureWatchList writes it back.
        codes.clear();
        codes.addAll(FutureUtils.futureWatchlist);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_talrotia_future_watchlist_edit, container, false);

        return view;
    }

    /**
     * This screen sends no request; it works from the data loaded in the constructor.
     */
    @Override
    public void sendRequest(boolean fromOnResume) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps the edits even when the screen is left without going through
        // BackToFuture.
        FutureUtils.editFutureWatchList(codes);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();

        addPreView = view.findViewById(R.id.add_pre);
        addCurView = view.findViewById(R.id.add_cur);

        ImageView addIcon = view.findViewById(R.id.add_icon);
        CommonUtils.reSizeView(addIcon, 15, 15);

        // The same CodeListAdapter both supplies rows and receives drop callbacks.
        // switchMode(true) then loads codes into it and shows pre mode.
        DragSortListView dragListView = (DragListView) view.findViewById(R.id.drag_list);
        codeAdapter = new CodeListAdapter(context);
        dragListView.setDropListener(codeAdapter);
        dragListView.setAdapter(codeAdapter);
        switchMode(true);

        TransTextView addFuture = view.findViewById(R.id.add_future);
        futureListView = view.findViewById(R.id.future_list);
        // The section adapter is only created here. It is attached to futureListView each time add
        // mode is entered.
        sectionAdapter = new FutureSectionAdapter(context);


        // Both the text and the icon open add mode.
        addFuture.setOnClickListener(v -> switchMode(false));
        addIcon.setOnClickListener(v -> switchMode(false));
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Switches between "pre" (editable list) and "add" (month selection) modes.
     *
     * @param isPreMode true for editable list, false for month selection
     */
    private void switchMode(boolean isPreMode) {
        // Pre mode reloads the drag list from codes, so contracts added in add mode appear on
        // return.
        if (isPreMode) {
            addPreView.setVisibility(View.VISIBLE);
            addCurView.setVisibility(View.GONE);
            codeAdapter.setList(codes);
        } else {
            addPreView.setVisibility(View.GONE);
            addCurView.setVisibility(View.VISIBLE);
            // Re-setting the adapter rebinds the month rows, so their added markers reflect the
            // current codes.
            futureListView.setAdapter(sectionAdapter);
        }
    }

    /**
     * The drag-sort adapter shows mData, which is filled by setList(codes). Drop copies the new
     * mData order back into codes, and remove edits codes and then reloads mData from it.
     */
    public class CodeListAdapter extends DragListAdapter implements DragSortListView.DropListener {

        private final Context context;

        CodeListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DragListAdapter.Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_edit_listitem, parent, false);
                // Row height is 40 units times the screen scale and the resize factor; for
                // example, 40 * 2.0 * 1.0 gives 80 pixels.
                convertView.getLayoutParams().height = (int) (40 * CommonUtils.screenScale * CommonUtils.getResize());
                holder = new DragListAdapter.Holder();
                holder.check_del = (ImageView) convertView.findViewById(R.id.check_del);
                CommonUtils.reSizeView(holder.check_del, 27, 27);
                int defpandding = (int) (CommonUtils.getResize() * 5 * CommonUtils.screenScale);
                holder.check_del.setPadding(defpandding, defpandding, defpandding, defpandding);
                holder.tv = (TransTextView) convertView.findViewById(R.id.drag_list_item_text);
                holder.drag = (ImageView) convertView.findViewById(R.id.drag_handle);
                CommonUtils.reSizeView(holder.drag, 0, 20);
                holder.del = (TransTextView) convertView.findViewById(R.id.click_remove);
                convertView.setTag(holder);
            } else holder = (DragListAdapter.Holder) convertView.getTag();
            // mData holds watchlist code strings, so each row shows the underlying's name plus its
            // month label.
            holder.tv.setText(getCodeDisplayName((String) mData.get(position)));

            // Listeners are rebuilt on every bind because a recycled row may now stand for a
            // different position.
            holder.check_del.setOnClickListener(new DragListAdapter.onClickListener(
                    holder, position
            ));
            holder.del.setOnClickListener(new DragListAdapter.onClickListener(
                    holder, position
            ));
            // deletePos and isHidden mark the single row in delete-confirmation state. On that row
            // the remove button takes the place of the check and drag icons.
            if (position == deletePos && isHidden) {
                holder.check_del.setVisibility(View.INVISIBLE);
                holder.del.setVisibility(View.VISIBLE);
                holder.drag.setVisibility(View.INVISIBLE);
            } else {
                holder.check_del.setVisibility(View.VISIBLE);
                holder.del.setVisibility(View.INVISIBLE);
                holder.drag.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public void drop(int from, int to) {
            // exChange reorders mData, and pastList then copies that order into codes so the next
            // save keeps it.
            super.exChange(from, to);

            // update the underlying data list
            pastList();
            notifyDataSetChanged();

        }

        @Override
        public void remove(int which) {
            // which is applied to codes directly, so this depends on codes and mData being in the
            // same order. Resetting deletePos and isHidden leaves no row in confirmation state
            // after the reload.
            codes.remove(which);
            deletePos = -1;
            isHidden = false;
            setList(codes);

        }

        public void pastList() {

            codes.clear();
            codes.addAll(mData);

        }


    }

    /**
     * Builds one section per sectionKeys entry and one row per contract month stored in monthMap
     * for that key.
     */
    public class FutureSectionAdapter extends PinnedHeaderAdapter {
        private final Context context;

        FutureSectionAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getSectionCount() {
            return sectionKeys.size();
        }

        @Override
        public int getCountForSection(int section) {
            // Relies on every section key having a monthMap entry, which loadFutureCodes ensures.
            String underlyCode = sectionKeys.get(section);
            List<String> mthList = monthMap.get(underlyCode);
            return mthList.size();
        }

        @Override
        public Object getItem(int section, int position) {
            String underlyCode = sectionKeys.get(section);
            return monthMap.get(underlyCode).get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_edit_item_listitem, parent, false);
                convertView.getLayoutParams().height = (int) (45 * CommonUtils.screenScale * CommonUtils.getResize());
                holder = new ItemHolder();
                holder.setMonthText(convertView.findViewById(R.id.month));
                holder.setAddedText(convertView.findViewById(R.id.added_tv));
                holder.setAddIcon(convertView.findViewById(R.id.add));
                CommonUtils.reSizeView(holder.getAddIcon(), 25, 25);
                convertView.setTag(holder);
            } else holder = (ItemHolder) convertView.getTag();
            final String underlyCode = sectionKeys.get(section);
            // Row position 0 maps to getIntToChar(1). This matches getMonthCode, which subtracts
            // one after getCharToInt, so a row and its saved code point to the same month.
            final char mthChar = FutureUtils.getIntToChar(position + 1);
            final ItemHolder clickHolder = holder;
            holder.getMonthText().setText(getMonthDisplayName(getItem(section, position).toString()));
            // A contract already in codes shows the added label and hides the icon, so it cannot
            // be added a second time from this row.
            if (codes.contains(underlyCode + mthChar)) {
                holder.getAddedText().setVisibility(View.VISIBLE);
                holder.getAddIcon().setVisibility(View.GONE);
            } else {
                holder.getAddedText().setVisibility(View.GONE);
                holder.getAddIcon().setVisibility(View.VISIBLE);
                holder.getAddIcon().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps are ignored once codes holds 8 entries.
                        if (codes.size() == 8)
                            return;
                        clickHolder.getAddedText().setVisibility(View.VISIBLE);
                        clickHolder.getAddIcon().setVisibility(View.GONE);
                        // New contracts go to the front of codes. The drag list shows them only
                        // after switchMode(true) reloads it.
                        codes.add(0, underlyCode + mthChar);
                    }
                });

            }


            return convertView;
        }


        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            TitleHolder mTitleHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_future_edit_title_listitem, parent, false);
                convertView.getLayoutParams().height = (int) (35 * CommonUtils.screenScale * CommonUtils.getResize());
                mTitleHolder = new TitleHolder();
                mTitleHolder.setTitleText(convertView.findViewById(R.id.title));
                convertView.setTag(mTitleHolder);
            } else mTitleHolder = (TitleHolder) convertView.getTag();
            // titles and sectionKeys share indices, so the section number selects its title
            // directly.
            mTitleHolder.getTitleText().setText(titles[section]);

            return convertView;
        }

        private class ItemHolder {
            TransTextView monthText;
            TransTextView addedText;
            ImageView addIcon;

            TransTextView getAddedText() {
                return addedText;
            }

            void setAddedText(TransTextView v) {
                this.addedText = v;
            }

            TransTextView getMonthText() {
                return monthText;
            }

            void setMonthText(TransTextView v) {
                this.monthText = v;
            }

            public ImageView getAddIcon() {
                return addIcon;
            }

            public void setAddIcon(ImageView addIcon) {
                this.addIcon = addIcon;
            }
        }

        private class TitleHolder {
            TransTextView titleText;

            TransTextView getTitleText() {
                return titleText;
            }

            void setTitleText(TransTextView v) {
                this.titleText = v;
            }
        }
    }

    /**
     * In pre mode, back finishes the activity behind CommonUtils.mainFragment. In add mode it
     * returns to pre mode and saves codes.
     */
    public void BackToFuture() {

        if (addPreView.getVisibility() == View.VISIBLE) {
            CommonUtils.mainFragment.getActivity().finish();
            return;
        }
        switchMode(true);
        FutureUtils.editFutureWatchList(codes);
    }

    /**
     * Retrieves a formatted display name for a given underlying code and contract month character.
     *
     * @param code Future code
     * @return display name
     */
    private String getCodeDisplayName(String code) {
        // The last character is read as the month, and the three characters before it as the
        // underlying code. For a 5-character code, the underlying is substring(1, 4) and the month
        // is the character at index 4.
        int codeLen = code.length();
        String underlyCode = code.substring(codeLen - 4, codeLen - 1);
        String nameCodePart = getBaseName(underlyCode);

        char mthChar = code.charAt(codeLen - 1);
        // getMonthCode returns an empty string when the month index falls outside the underlying's
        // list; only the name is then shown.
        String mthCode = getMonthCode(underlyCode, mthChar);

        /*With a month code show "code name (mth)", otherwise only the code name.*/
        if (!"".equals(mthCode)) return nameCodePart + " (" + formatMonthLabel(mthCode) + ")";

        return nameCodePart;
    }

    /**
     * Retrieves the base name for a given underlying code.
     *
     * @param underlyCode underlying futures code.
     */
    private String getBaseName(String underlyCode) {
        // Finds the title by the underlying's position in sectionKeys; an unknown code gives an
        // empty name.
        int fIdx = sectionKeys.indexOf(underlyCode);
        if (fIdx != -1) return titles[fIdx];
        else return "";
    }

    /**
     * Retrieves the month code for a given underlying code and contract month character.
     *
     * @param underlyCode underlying futures code.
     * @param mthChar     contract month character.
     */
    private String getMonthCode(String underlyCode, char mthChar) {
        // getCharToInt is one-based, so subtracting one gives the list index. For example, a
        // character that maps to 3 reads the third entry.
        int mthIdx = FutureUtils.getCharToInt(mthChar) - 1;
        List<String> mthList = monthMap.get(underlyCode);
        if (mthList != null && (mthList.size() > mthIdx)) {
            return mthList.get(mthIdx);
        }
        return "";
    }

    private String formatMonthLabel(String monthCode) {
        return getMonthDisplayName(monthCode);
    }

    private String getMonthDisplayName(String monthCode) {
        // Characters 0 to 3 are the year and 4 to 5 the month, so a code shorter than six
        // characters throws here.
        String year = monthCode.substring(0, 4);
        String month = monthCode.substring(4, 6);
        // 2: English
        if (SettingLibHelper.checkLan(2)) {
            // English shows the year and a month name. Other languages show the numeric month,
            // with localized year and month suffixes.
            return year + " " + FutureUtils.MonthEng(StringUtil.parseToInt(month));
        }
        return year + CommonUtils.getString(R.string.com_talrotia_future_year) + " " + month + CommonUtils.getString(R.string.com_talrotia_future_mth);
    }

    /**
     * Back is always consumed here, so the base handler never runs.
     */
    @Override
    public boolean onBackPressed() {
        BackToFuture();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
