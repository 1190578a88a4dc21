/*
 * Shows a list of stock codes with their names and lets the user pick a code or add it to a
 * watchlist. setCodes fixes the row order, and setData merges quote data by code and posts a
 * redraw to the main thread. getView reads both and marks codes already in any of the three
 * WatchlistManager lists. A row tap sends the code to handleChangeCode, and the add icon runs
 * addToWatchlist, which reports through toastMessage. While LoginUtil.isGameServer() is true,
 * codes that are not digits-only after dropping dots, or are six characters long, are dimmed and
 * ignored by both taps.
 */
package app.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.watchlist3.WatchlistManager;
import app.quote2.QuoteData;

public class KeypadCodeAdapter extends BaseAdapter {
    /**
     * Row state stored in the view tag; code is the raw code of the row last bound, read by
     * clickListener.
     */
    private static class KeypadViewHolder {
        String code;
        View rootView;
        ImageView codeTagIcon;
        TextView codeText;
        TextView nameText;
        ImageView addIcon;
        TextView addedText;
    }

    public interface KeypadCallback {
        void handleChangeCode(String code);
        void toastMessage(String msg, Drawable drawable);
    }

    /**
     * Shared by all instances so setData can be called off the main thread and still refresh the
     * list on it.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final KeypadCallback callback;
    private final ArrayList<String> codes = new ArrayList<>();
    /**
     * Quote data keyed by code; a code with no entry shows its row without a name.
     */
    private final HashMap<String, QuoteData> stockMap = new HashMap<>();
    private final View.OnClickListener clickListener;
    private final View.OnTouchListener touchListener;
    /**
     * Set by addToWatchlist just before building its toast text; listSuffix is always empty in
     * this class.
     */
    private String listTitle;
    private String listSuffix;

    @SuppressLint("ClickableViewAccessibility")
    public KeypadCodeAdapter(final Context context, final int highlightColor, final KeypadCallback callback) {
        this.context = context;
        this.callback = callback;

        // One listener serves all rows and reads the current code from the tag, so recycled views
        // report the code they now show.
        clickListener = v -> {
            StockViewHelper.setGAevent("Quote", "Search_Option_RecentSearchShortcut");
            final KeypadViewHolder holder = (KeypadViewHolder) v.getTag();
            if (holder != null && !TextUtils.isEmpty(holder.code)) {
                // Game-server filter: dots are removed first, so "00700" (digits, length 5)
                // passes, while "SH.600000" (becomes "SH600000", not digits) and "600000" (length
                // 6) are ignored.
                if (LoginUtil.isGameServer() && (!TextUtils.isDigitsOnly(holder.code.replace(".", "")) || holder.code.length() == 6)) {
                    return;
                }
                callback.handleChangeCode(holder.code);
            }
        };

        // Paints highlightColor while the finger is down or moving and clears it on any other
        // action such as up or cancel; returning false lets the click listener still receive the
        // tap.
        touchListener = (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                CommonUtils.setBackgroundDrawable(v, new ColorDrawable(highlightColor));
            } else {
                CommonUtils.setBackgroundDrawable(v, new ColorDrawable());
            }
            return false;
        };
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isInAnyWatchlist(final String code) {
        // The code is compared exactly as given, without the prefix that
        // WatchlistAdapter.isInWatchlist adds for results 1 and 2.
        return WatchlistManager.getZenraTroCode().contains(code) ||
                WatchlistManager.getAWatchListCode().contains(code) ||
                WatchlistManager.getZalsaToCode().contains(code);
    }

    private boolean addToWatchlist(final String code) {
        List<String> codes = new ArrayList<>();
        int MaxSize = 0;
        // checkCodeValid picks the target list: -1 is rejected with a toast, and 0, 1 or 2, and 3
        // each select one list with a limit of 50. Any other result leaves codes empty and MaxSize
        // 0, so the size check below takes the full branch.
        switch (CommonUtils.checkCodeValid(code)) {
            case -1:
                callback.toastMessage(context.getString(R.string.com_talrotia_keyboard_can_not_add_code),
                        ContextCompat.getDrawable(context, R.drawable.com_talrotia_error_sign));
                return false;
            case 0: //HK
                MaxSize = 50;
                listTitle = CommonUtils.getString(R.string.com_talrotia_hk_watchlist);
                listSuffix = "";
                codes = WatchlistManager.getZenraTroCode();
                break;
            case 1: //SH
            case 2: //SZ
                MaxSize = 50;
                listTitle = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a);
                listSuffix = "";
                codes = WatchlistManager.getAWatchListCode();
                break;
            case 3: //US
                MaxSize = 50;
                listTitle = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
                listSuffix = "";
                codes = WatchlistManager.getZalsaToCode();
                break;
        }
        // Limit check: a list holding 49 codes accepts the add, while one holding 50 shows the
        // full message and adds nothing.
        if (codes.size() >= MaxSize) {
            callback.toastMessage(listTitle + listSuffix + context.getString(R.string.com_talrotia_portfolio_full),
                    ContextCompat.getDrawable(context, R.drawable.com_talrotia_error_sign));
            return false;
        }
        // The add goes through WatchlistManager with only the code; the success toast names the
        // list chosen above.
        WatchlistManager.addWatchList(code);
        callback.toastMessage(context.getString(R.string.com_talrotia_suc2, listTitle + listSuffix),
                ContextCompat.getDrawable(context, R.drawable.com_talrotia_success_sign));
        return true;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        KeypadViewHolder holder;
        if (convertView == null) {
            holder = new KeypadViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_keyboard_listview_item, parent, false);
            holder.codeTagIcon = convertView.findViewById(R.id.code_tag);
            holder.codeText = convertView.findViewById(R.id.keypad_code);
            holder.nameText = convertView.findViewById(R.id.keypad_name);
            holder.addIcon = convertView.findViewById(R.id.add_icon);
            holder.addedText = convertView.findViewById(R.id.added_tv);
            // The name column is capped at 250 scaled by CommonUtils.getResize() and
            // CommonUtils.screenScale, and wraps to at most three lines.
            holder.nameText.setMaxWidth((int) (250 * CommonUtils.getResize() * CommonUtils.screenScale));
            holder.nameText.setMaxLines(3);
            holder.rootView = convertView;
            convertView.setOnClickListener(clickListener);
            // rootView is the row itself, so the touch highlight and the row click act on the same
            // view.
            holder.rootView.setOnTouchListener(touchListener);
            convertView.setTag(holder);
        } else {
            holder = (KeypadViewHolder) convertView.getTag();
        }
        final String code = codes.get(position);
        final QuoteData quoteData = stockMap.get(code);
        holder.code = code;
        // Same test as clickListener: rows the game server would ignore are drawn at 30% opacity,
        // and the alpha is reset otherwise because the view may be recycled.
        if (LoginUtil.isGameServer() && !TextUtils.isEmpty(code) && (!TextUtils.isDigitsOnly(code.replace(".", "")) || code.length() == 6)) {
            convertView.setAlpha(0.3f);
        } else {
            convertView.setAlpha(1f);
        }
        // Only results 1 and 2 get an SH or SZ label; INVISIBLE keeps the label's space so codes
        // stay aligned.
        switch (CommonUtils.checkCodeValid(holder.code)) {
            case 1:
                holder.codeTagIcon.setVisibility(View.VISIBLE);
                holder.codeTagIcon.setImageResource(R.drawable.com_talrotia_label_sh);
                break;
            case 2:
                holder.codeTagIcon.setVisibility(View.VISIBLE);
                holder.codeTagIcon.setImageResource(R.drawable.com_talrotia_label_sz);
                break;
            default:
                holder.codeTagIcon.setVisibility(View.INVISIBLE);
                break;
        }
        holder.codeText.setText(StringUtil.formatCodeByRealCode(code));
        // Without quote data the name view is hidden and cleared, so a recycled view does not show
        // a stale name.
        if (quoteData != null) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(!StringUtil.isEmpty(quoteData.getName()) ? quoteData.getName() : "");
        } else {
            holder.nameText.setVisibility(View.GONE);
            holder.nameText.setText("");
        }
        if (isInAnyWatchlist(code)) {
            holder.addedText.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.addedText.setVisibility(View.INVISIBLE);
            holder.addIcon.setVisibility(View.VISIBLE);
        }
        // The icon listener is replaced on every bind so it captures this row's code and holder,
        // and a recycled view never adds the code it showed earlier.
        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Allows the add only when the game-server filter would not block the code, so
                // blocked codes never reach addToWatchlist; on success this row switches to the
                // added state without a full refresh.
                if (!LoginUtil.isGameServer() || TextUtils.isEmpty(code) || (TextUtils.isDigitsOnly(code.replace(".", "")) && code.length() != 6)) {
                    if (addToWatchlist(code)) {
                        holder.addedText.setVisibility(View.VISIBLE);
                        holder.addIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Replaces the row order but does not redraw; the list updates on the next
     * notifyDataSetChanged, such as the one setData posts.
     */
    public void setCodes(final List<String> codes) {
        this.codes.clear();
        this.codes.addAll(codes);
    }

    /**
     * Merges rather than replaces: entries for other codes stay and a repeated code overwrites its
     * older QuoteData. The redraw is posted, so it runs after the current main-thread work.
     */
    public void setData(final ArrayList<QuoteData> data) {
        for (QuoteData quoteData : data) {
            stockMap.put(quoteData.getCode(), quoteData);
        }
        mainHandler.post(this::notifyDataSetChanged);
    }
}
