/*
 * Binds a list of BriveToItem rows to row views that each have a fixed header column and a
 * horizontally scrolling column area. The scroll offset is shared with other rows through the
 * observer inherited from ScrollHeaderHelper. getView reuses rows through ViewHolder tags, sizes
 * the columns with setItemWidth on every bind and fills six text fields. setList replaces the list
 * on the main looper and then refreshes, using the superclass fields headerWidth, paddingRight,
 * itemWidth and observer for layout.
 */
package ui.ipo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.midanix.BriveToItem;
import app.watchlist3.ScrollHeaderHelper;

/**
 * Adapter of the Pre-Listing page
 *
 */
public class BrivetoAdapter extends ScrollHeaderHelper {

    /**
     * Replaced as a whole by setList rather than edited in place; getCount, getItem and getView
     * read it directly, so any position passed in must be below its size.
     */
    public List<BriveToItem> items;
    public final Context context;

    public BrivetoAdapter(Context context, Map<String,Object> field, ArrayList<BriveToItem> itemsList){
        super(field);
        this.context = context;
        this.items = itemsList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id points to a different item after setList swaps
        // the list.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.com_talrotia_calendar_ipo_briveto_item, viewGroup, false);
            viewHolder = new ViewHolder();
            // The header column is sized only when a row is inflated; recycled rows keep the width
            // they were given then.
            CommonUtils.reSizeView(convertView.findViewById(R.id.stock_ll), headerWidth, 0);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
            viewHolder.firstPostingDateView = (TextView)convertView.findViewById(R.id.firstpostingdate);
            viewHolder.boardView = (TextView)convertView.findViewById(R.id.board);
            viewHolder.latestPostingDateView =(TextView)convertView.findViewById(R.id.latestpostingdate);
            viewHolder.listStatusView = (TextView)convertView.findViewById(R.id.liststatus);
            viewHolder.industryView = (TextView)convertView.findViewById(R.id.industry);
            viewHolder.scrollView = (MyHScrollView)convertView.findViewById(R.id.scroll_field);
            viewHolder.scrollView.setScrollViewObserver(observer);
            // One-shot listener: on the new row's first layout pass it scrolls to the observer's
            // current X, so a freshly inflated row lines up with rows already scrolled. The
            // layoutFinish flag and the listener's removal keep it from running again.
            viewHolder.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if(!viewHolder.isLayoutFinish()) {
                        viewHolder.setLayoutFinish(true);
                        viewHolder.scrollView.scrollTo(observer.getScrollX(), 0);
                        viewHolder.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Padding is only set when positive, so a recycled row keeps whatever right padding it
        // already had.
        if(paddingRight > 0){
            viewHolder.scrollView.getChildAt(0).setPadding(0, 0, paddingRight,0);
        }
        // Runs on every bind, not just on inflate, so a width change reaches recycled rows too.
        setItemWidth(viewHolder.scrollView);
        BriveToItem item = items.get(i);
        // When checkLan(2) is true the getNameeng value is shown, otherwise getNamechi.
        // Concatenating with "" turns a null value into the text "null" instead of throwing.
        viewHolder.nameView.setText("" + (SettingLibHelper.checkLan(2) ? item.getNameeng() : item.getNamechi()) + "");
        viewHolder.firstPostingDateView.setText("" + item.getFirstpostingdate());
        viewHolder.boardView.setText("" + item.getBoard());
        viewHolder.latestPostingDateView.setText("" + item.getLatestpostingdate());
        viewHolder.listStatusView.setText("" + item.getListstatus());
        viewHolder.industryView.setText("" + item.getNature());

        return convertView;
    }

    @Override
    public void setItemWidth(MyHScrollView scrollView) {
        // Child 0 of the scroll view must be a ViewGroup holding the columns. Example: with
        // itemWidth 0 and paddingRight 40, every column becomes 320 wide and the placeholder
        // becomes 40 wide.
        ViewGroup group = (ViewGroup) scrollView.getChildAt(0);
        for(int k=0;k<group.getChildCount();k++){
            View v = group.getChildAt(k);
            if(R.id.placeholder == v.getId()){
                v.getLayoutParams().width = paddingRight;
            }else{
                if(itemWidth>0){
                    v.getLayoutParams().width = itemWidth;
                }else{
                    v.getLayoutParams().width = 320;
                }
            }
        }
    }

    /**
     * Set List
     * */
    public void setList(ArrayList<BriveToItem> item){
        // The list is copied, so later changes to the caller's list don't reach the adapter. The
        // swap and refresh are posted to the main looper, so this method may be called off the UI thread.
        final ArrayList<BriveToItem> copy = new ArrayList<BriveToItem>(item);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                items = copy;
                notifyDataSetChanged();
            }
        });
    }
    /**
     * A UI Holder Instance
     * */
    public static class ViewHolder{
        public MyHScrollView scrollView;
        public TextView firstPostingDateView;
        public TextView boardView;
        public TextView latestPostingDateView;
        public TextView listStatusView;
        public TextView industryView;
        public TextView nameView;
        /**
         * Set once by the layout listener, so the initial scroll sync happens once per inflated
         * row.
         */
        public boolean layoutFinish;
        /**
         * Get isLayoutFinish
         * @return the isLayoutFinish
         */
        public boolean isLayoutFinish() {
            return layoutFinish;
        }
        /**set layoutFinish
         * @param layoutFinish the layoutFinish to set
         */
        public void setLayoutFinish(boolean layoutFinish) {
            this.layoutFinish = layoutFinish;
        }
    }
    /**
     * Static and bound to the main looper, so the list swap in setList runs on the UI thread for
     * every instance.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
