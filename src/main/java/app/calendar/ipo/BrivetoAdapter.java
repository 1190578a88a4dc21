/*
 * Shows IPO pre-listing rows whose columns sit in a horizontal scroller tied to the base adapter's
 * shared observer. Each new row hands its scroller to that observer and, after its first layout,
 * jumps to the observer's current offset so it lines up with the rows already on screen. Column
 * widths come from the base adapter's itemWidth and paddingRight and are reapplied on every bind.
 * setList swaps the data on the main thread.
 */
package app.calendar.ipo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import watchlist.HeaderScrollAdapter;

import app.ipo3.BriveToItem;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter displaying the IPO pre-listing rows with a header scroll view.
 */
public class BrivetoAdapter extends HeaderScrollAdapter {

    /**
     * Bound to the main looper, so list swaps posted by setList run on the UI thread where the
     * list view reads the adapter.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    /**
     * Replaced as a whole by setList, never changed in place.
     */
    private List<BriveToItem> items;

    public BrivetoAdapter(Context context, Map<String, Object> data, ArrayList<BriveToItem> initialItems) {
        super(data);
        this.context = context;
        this.items = initialItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.com_talrotia_calendar_ipo_briveto_item, parent, false);
            vh = new ViewHolder();
            // Sizes the fixed stock column from the base adapter's fixedWidth, once per inflated
            // row.
            CommonUtils.reSizeView(convertView.findViewById(R.id.stock_ll), fixedWidth, 0);

            vh.nameText = convertView.findViewById(R.id.name);
            vh.firstPostingDateText = convertView.findViewById(R.id.firstpostingdate);
            vh.boardText = convertView.findViewById(R.id.board);
            vh.latestPostingDateText = convertView.findViewById(R.id.latestpostingdate);
            vh.listStatusText = convertView.findViewById(R.id.liststatus);
            vh.industryText = convertView.findViewById(R.id.industry);

            vh.scrollField = convertView.findViewById(R.id.scroll_field);
            vh.scrollField.setScrollViewObserver(observer);
            final ViewHolder holderRef = vh;
            // One-shot alignment: on the first layout pass it scrolls this row to the observer's
            // current x offset and then unregisters itself. layoutFinish marks that the alignment
            // has already run.
            vh.scrollField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (!holderRef.isLayoutFinish()) {
                        holderRef.setLayoutFinish(true);
                        holderRef.scrollField.scrollTo(observer.getScrollX(), 0);
                        holderRef.scrollField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Only a positive paddingRight is applied, as right padding on the scroller's child row.
        if (paddingRight > 0) {
            vh.scrollField.getChildAt(0).setPadding(0, 0, paddingRight, 0);
        }
        // Called on every bind, not only at inflation, so width values in the base adapter also
        // reach recycled rows.
        setItemWidth(vh.scrollField);

        BriveToItem item = items.get(position);
        // Language setting 2 selects getNameeng and any other setting selects getNamechi; each
        // value is turned into a String with + "".
        vh.nameText.setText((SettingLibHelper.checkLan(2) ? item.getNameeng() : item.getNamechi()) + "");
        vh.firstPostingDateText.setText(item.getFirstpostingdate() + "");
        vh.boardText.setText(item.getBoard() + "");
        vh.latestPostingDateText.setText(item.getLatestpostingdate() + "");
        vh.listStatusText.setText(item.getListstatus() + "");
        vh.industryText.setText(item.getNature() + "");

        return convertView;
    }

    @Override
    protected void setItemWidth(MyHScrollView scrollView) {
        // The placeholder child takes the paddingRight width. Every other child takes itemWidth,
        // or the fixed fallback 320 when itemWidth is zero or negative; for example, itemWidth 0
        // gives each column width 320.
        ViewGroup itemGroup = (ViewGroup) scrollView.getChildAt(0);
        for (int i = 0; i < itemGroup.getChildCount(); i++) {
            View child = itemGroup.getChildAt(i);
            if (R.id.placeholder == child.getId()) {
                child.getLayoutParams().width = paddingRight;
            } else {
                if (itemWidth > 0) {
                    child.getLayoutParams().width = itemWidth;
                } else {
                    child.getLayoutParams().width = 320;
                }
            }
        }
    }

    public void setList(ArrayList<BriveToItem> list) {
        // The copy is taken on the caller's thread, so later changes to the passed list do not
        // reach the rows. The posted task swaps items and notifies together, so getCount keeps
        // reporting the old list until it runs.
        final List<BriveToItem> copy = new ArrayList<>(list);
        mainHandler.post(() -> {
            this.items = copy;
            notifyDataSetChanged();
        });
    }

    /**
     * Holds one row's views; layoutFinish is kept per row, so each row is aligned only once.
     */
    private static class ViewHolder {
        TextView nameText;
        TextView firstPostingDateText;
        TextView boardText;
        TextView latestPostingDateText;
        TextView listStatusText;
        TextView industryText;
        MyHScrollView scrollField;
        private boolean layoutFinish;

        public boolean isLayoutFinish() {
            return layoutFinish;
        }

        public void setLayoutFinish(boolean layoutFinish) {
            this.layoutFinish = layoutFinish;
        }
    }
}
