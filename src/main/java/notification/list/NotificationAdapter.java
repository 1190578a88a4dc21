/*
 * Binds notification items to ListView rows, caching each row's three text views in a ViewHolder
 * stored as the row's tag. notificationType decides whether a row shows only an item's content or
 * its body under a title. setData is how new items arrive: it copies the given list, swaps it in
 * on the main looper and triggers a redraw.
 */
package notification.list;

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

import notifications.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    /**
     * Shared by every adapter instance, so setData can be called from any thread while this class
     * changes items only on the main thread.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList<NotificationItem> items = new ArrayList<>();

    public final Context context;
    public final int notificationType;


    public NotificationAdapter(Context context, int notificationType){
        this.context = context;
        this.notificationType = notificationType;
    }

    /**
     * Holds a row's views so findViewById runs once per inflated row; the fields are set and read
     * through the static methods below.
     */
    public static class ViewHolder {
        public TextView bodyView;
        public TextView titleView;
        public TextView timeView;

        public static void setTitleView(ViewHolder holder, TextView titleView) {
            holder.titleView = titleView;
        }

        public static void setTimeView(ViewHolder holder, TextView timeView) {
            holder.timeView = timeView;
        }

        public static void setBodyView(ViewHolder holder, TextView bodyView) {
            holder.bodyView = bodyView;
        }

        public static TextView getTimeView(ViewHolder holder) {
            return holder.timeView;
        }

        public static TextView getBodyView(ViewHolder holder) {
            return holder.bodyView;
        }

        public static TextView getTitleView(ViewHolder holder) {
            return holder.titleView;
        }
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
        // The position doubles as the id, so an item's id changes whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_notification_accpro_item, parent, false);
            ViewHolder.setBodyView(holder,convertView.findViewById(R.id.header));
            ViewHolder.setTitleView(holder, convertView.findViewById(com.qualevik.fidosdklib.R.id.title));
            ViewHolder.setTimeView(holder, convertView.findViewById(com.qualevik.fidosdklib.R.id.time));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row is blanked first, so a null item shows empty text rather than the
            // previous row's.
            ViewHolder.getBodyView(holder).setText("");
            ViewHolder.getTitleView(holder).setText("");
            ViewHolder.getTimeView(holder).setText("");
        }
        if (!items.isEmpty()) {
            NotificationItem item = items.get(position);
            if (item != null) {
                // account notifications (9993) show only their content, without a title
                if(notificationType==9993){
                    ViewHolder.getBodyView(holder).setText(item.getContent());
                    // Title visibility is set on both paths because a recycled row can arrive in
                    // either state.
                    ViewHolder.getTitleView(holder).setVisibility(View.GONE);
                }else{
                    ViewHolder.getBodyView(holder).setText(item.getBody());
                    ViewHolder.getTitleView(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getTitleView(holder).setText(item.getTitle());
                }
                // drop fractional seconds and the "T" date/time separator
                String create_time = item.getCreate_time();
                // An empty time skips the trimming and is shown unchanged. Only the text before
                // the first '.' is kept, and every 'T' in it becomes a space.
                if (!StringUtil.isEmpty(create_time)) {
                    if (create_time.contains(".")) {
                        create_time = item.getCreate_time().substring(0, create_time.indexOf(".")).replace("T", " ");
                    } else {
                        create_time = item.getCreate_time().replace("T", " ");
                    }
                }
                ViewHolder.getTimeView(holder).setText(create_time);

            }

        }
        return convertView;
    }

    /**
     * The result is copied at once; the list is replaced and the change notice sent on the main
     * looper. A null result makes the copy throw NullPointerException.
     */
    public void setData(List<NotificationItem> result) {
        final List<NotificationItem> copy = new ArrayList<>(result);
        mainHandler.post(() -> {
            items.clear();
            items.addAll(copy);
            notifyDataSetChanged();
        });
    }

}
