/*
 * Binds a list of NewsItem objects to ListView rows, reusing row views through a ViewHolder kept
 * in each row's tag. The type given at construction decides how each row looks: type 9993 shows
 * only the item's content, and every other type shows the body with the title beneath it. setData
 * replaces the whole list and posts notifyDataSetChanged to the main looper.
 */
package app.notification3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.news7.NewsItem;

public class NotificationAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Backing list owned by the adapter; setData copies the caller's entries into it instead of
     * keeping the caller's list.
     */
    private final ArrayList<NewsItem> items = new ArrayList<>();
    private final int type;
    /**
     * Static, so all adapters share one Handler, and it is bound to the main looper so that
     * notifyDataSetChanged runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NotificationAdapter(Context context , int type) {
        this.context = context;
        this.type = type;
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
        // The position doubles as the id, so ids change whenever setData reorders or replaces
        // rows.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its three TextViews are cached once. A recycled row is
        // cleared instead, so a null item leaves it blank rather than showing an earlier item's
        // text.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_notification_accpro_item, parent, false);
            holder.setHeader(convertView.findViewById(R.id.header));
            holder.setTitle(convertView.findViewById(com.qualevik.fidosdklib.R.id.title));
            holder.setTime(convertView.findViewById(com.qualevik.fidosdklib.R.id.time));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.getHeader().setText("");
            holder.getTitle().setText("");
            holder.getTime().setText("");
        }
        if(!items.isEmpty()){
            NewsItem newsItem = items.get(position);
            if(newsItem!=null){
                if (type==9993) {
                    holder.getHeader().setText(newsItem.getContent());
                    holder.getTitle().setVisibility(View.GONE);
                } else {
                    holder.getHeader().setText(newsItem.getBody());
                    // Visibility is reset explicitly because a recycled row may still carry GONE.
                    holder.getTitle().setVisibility(View.VISIBLE);
                    holder.getTitle().setText(newsItem.getTitle());
                }
                // Trims the timestamp for display by dropping everything from the first '.' and
                // turning 'T' into a space, so 12T08:30:00.250 becomes 12 08:30:00. Empty or null
                // values reach setText unchanged.
                String dateTime = newsItem.getCreate_time();
                if (!StringUtil.isEmpty(dateTime)){
                    if (dateTime.contains(".")){
                        dateTime = newsItem.getCreate_time().substring(0, dateTime.indexOf(".")).replace("T", " ");
                    }else {
                        dateTime = newsItem.getCreate_time().replace("T", " ");
                    }
                }
                holder.getTime().setText(dateTime);
            }
        }
        return convertView;
    }


    /**
     * Replaces the contents rather than appending, so callers that want to keep the existing rows
     * must pass them back in.
     */
    public void setData(List<NewsItem> list) {
        items.clear();
        items.addAll(list);
        mainHandler.post(this::notifyDataSetChanged);
    }


    /**
     * Holds the row's TextViews found at inflation, so getView avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        private TextView headerView;
        private TextView titleView;
        private TextView timeView;

        public TextView getHeader() {
            return headerView;
        }

        public TextView getTitle() {
            return titleView;
        }

        public TextView getTime() {
            return timeView;
        }

        public void setHeader(TextView headerView) {
            this.headerView = headerView;
        }

        public void setTitle(TextView titleView) {
            this.titleView = titleView;
        }

        public void setTime(TextView timeView) {
            this.timeView = timeView;
        }
    }

}
