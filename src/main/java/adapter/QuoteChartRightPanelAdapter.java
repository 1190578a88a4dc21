/*
 * Feeds a ListView with trade records, newest first, each row showing time, flag, type, volume and
 * price. Flag, volume and type are coloured by the record's flag, and price is coloured against
 * the previous close. setList, setPrvClose and clear post their change to a main-looper handler,
 * so the list and previous close change on the thread that draws. setList and setPrvClose then go
 * through scheduleNotify, which spaces refreshes about 500 ms apart. Row height is either a fixed
 * 16 dp or the attached ListView's height split into defaultNum rows, and the newest row animates
 * once while its record is marked latest.
 */
package adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.utilities.NumberDisplayFormatter;

import com.dorravio.android.talrotia.R;

import app.quote.TransQueueEntry;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class QuoteChartRightPanelAdapter extends BaseAdapter
{
  private final Context context;
  /**
   * Number of rows the ListView height is divided into when wrapContent is false; it is the
   * divisor, so it must be positive once a ListView is set.
   */
  private int defaultNum = 5;
  /**
   * Throttle state for scheduleNotify, read and written only inside main-thread posts.
   */
  private long lastNotifyTime = 0;
  private boolean notifyPending = false;
  /**
   * Bound to the main looper so data swaps and refreshes run on the UI thread, in the order they
   * were posted.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Only used to size rows; null makes every row the fixed rowHeight.
   */
  private ListView listView;
  /**
   * Held oldest-first; getView reverses the index so position 0 is the last element.
   */
  private List<TransQueueEntry> items = new ArrayList<>();
  /**
   * Starts at 0.0, not NaN, so until setPrvClose runs any positive price is coloured as up; NaN
   * turns price colouring off.
   */
  private double prvClose;
  private boolean wrapContent = false;
  /**
   * Theme text colour, used for unflagged trades and for prices with nothing to compare.
   */
  private final int textColor;
  private final int rowHeight;
  private final int textSize;

  /**
   * The theme attribute is read from CommonUtils.currentActivity rather than from context, so that
   * field must be set before the adapter is built.
   */
  public QuoteChartRightPanelAdapter(Context context, int textSize)
  {
    this.context = context;
    this.textSize = textSize;
    TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
    // Falls back to white when the theme does not define the attribute.
    this.textColor = typedArray.getColor(0, Color.WHITE);
    typedArray.recycle();
    // 16 dp converted to pixels, e.g. 48 px at a density of 3.
    this.rowHeight = (int) TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP, 16f, context.getResources().getDisplayMetrics());
  }

  // Throttles list refreshes to at most one every 500 ms
  private void scheduleNotify()
  {
    long now = System.currentTimeMillis();
    // Enough time has passed, so refresh now. Example: last refresh at 1000 ms and now at 1600 ms
    // posts at once and records 1600.
    if (now - lastNotifyTime >= 500) {
      lastNotifyTime = now;
      handler.post(this::notifyDataSetChanged);
    } else if (!notifyPending) {
      notifyPending = true;
      handler.postDelayed(() -> {
        notifyPending = false;
        lastNotifyTime = System.currentTimeMillis();
        notifyDataSetChanged();
      }, 500 - (now - lastNotifyTime));
    }
  }

  public void clear()
  {
    // Runs after earlier posts and does not notify, so the shown rows change at the next refresh.
    handler.post(() -> items.clear());
  }

  @Override public int getCount()
  {
    return items.size();
  }

  @Override public Object getItem(int position)
  {
    // Indexes the stored oldest-first order and returns null past the end instead of throwing.
    return (items != null && items.size() > position) ? items.get(position) : null;
  }

  @Override public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    ViewHolder holder;
    TransQueueEntry item;

    // New row: the layout is inflated, given the fixed height, and its five TextViews are cached
    // in a holder kept as the view's tag.
    if (view == null) {
      holder = new ViewHolder();
      view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_chart_lasttrans_item, parent, false);
      ViewGroup.LayoutParams params = view.getLayoutParams();
      params.height = rowHeight;
      view.setLayoutParams(params);
      holder.time = view.findViewById(R.id.time);
      holder.flag = view.findViewById(R.id.flag);
      holder.type = view.findViewById(R.id.type);
      holder.volume = view.findViewById(R.id.volume);
      holder.price = view.findViewById(R.id.price);
      // A textSize of -1 keeps the sizes from the layout.
      if (textSize != -1) {
        holder.time.setTextSize(textSize);
        holder.flag.setTextSize(textSize);
        holder.volume.setTextSize(textSize);
        holder.price.setTextSize(textSize);
        holder.type.setTextSize(textSize);
      }
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    int greenColor = CommonUtils.getColorByUpDown(false);
    int redColor = CommonUtils.getColorByUpDown(true);

    // Height is recomputed on every bind because wrapContent and the list height can change after
    // the row was created; for example, a 400 px list with defaultNum 5 gives 80 px rows.
    ViewGroup.LayoutParams params = view.getLayoutParams();
    if (wrapContent) {
      params.height = rowHeight;
    } else {
      if (listView != null) {
        params.height = listView.getHeight() / defaultNum;
      } else {
        params.height = rowHeight;
      }
    }
    view.setLayoutParams(params);

    // Newest record is shown first
    if (items != null) {
      // Reverses the order: with three records, position 0 shows index 2 and position 2 shows
      // index 0.
      item = items.get(items.size() - 1 - position);
    } else {
      item = null;
    }

    int itemColor = textColor;
    if (item != null) {
      holder.time.setText(item.getTime() != null ? item.getTime() : "");
      // An empty or null flag is shown as "-".
      if (TextUtils.isEmpty(item.getBidAskFlag())) {
        holder.flag.setText("-");
      } else {
        holder.flag.setText(item.getBidAskFlag());
      }
      if (item.getVolume() != null && !item.getVolume().equals("")) {
        holder.volume.setText(NumberDisplayFormatter.getNumberOfShareDisplay(item.getVolume().longValue()));
      } else {
        holder.volume.setText("");
      }
      if (item.getPrice() != null) {
        // Price is rounded to 3 decimals.
        holder.price.setText(StringUtil.formatRoundNumber(item.getPrice(), 3));
      } else {
        holder.price.setText("");
      }
      holder.type.setText(item.getTransType());
      // Flag "A" takes the up colour, "B" the down colour, and any other flag the theme colour.
      if ("A".equals(item.getBidAskFlag())) {
        itemColor = redColor;
      } else if ("B".equals(item.getBidAskFlag())) {
        itemColor = greenColor;
      }
      holder.flag.setTextColor(itemColor);
      holder.volume.setTextColor(itemColor);
      holder.type.setTextColor(itemColor);
    } else {
      holder.time.setText("");
      holder.flag.setText("");
      holder.volume.setText("");
      holder.price.setText("");
      holder.type.setText("");
    }

    // Price is coloured separately from the flag: the theme colour when there is no previous
    // close, no price, or an equal price. Otherwise it takes up or down by comparison, so a
    // previous close of 10.0 and a price of 10.2 give the up colour.
    if (Double.isNaN(prvClose) || item.getPrice() == null || prvClose == item.getPrice()) {
      itemColor = textColor;
    } else {
      itemColor = CommonUtils.getColorByUpDown(item.getPrice() > prvClose);
    }
    holder.price.setTextColor(itemColor);

    // Only the top row animates; the callback clears the record's latest mark so rebinding does
    // not replay it.
    if (position == 0) {
      if (item != null && item.isLasted()) {
        TransQueueEntry animatedItem = item;
        StreamingAnimationUtil.startStreamingTransFieldAnimation(view, item.getBidAskFlag(), () -> {
          animatedItem.setLasted(false);
          return Unit.INSTANCE;
        });
      }
    }

    return view;
  }

  /**
   * Takes effect at the next bind; no refresh is triggered.
   */
  public void setDefaultNum(int num)
  {
    this.defaultNum = num;
  }

  /**
   * The copy is taken when the post runs, not at call time, and it isolates the rows from later
   * edits to the caller's list.
   */
  public void setList(List<TransQueueEntry> list)
  {
    handler.post(() -> {
      items = new ArrayList<>(list);
      scheduleNotify();
    });
  }

  public void setPrvClose(double prvClose)
  {
    handler.post(() -> {
      this.prvClose = prvClose;
      scheduleNotify();
    });
  }

  /**
   * The flag is set at once on the calling thread, and the refresh is posted without throttling.
   */
  public void setWrapContent(boolean wrapContent)
  {
    this.wrapContent = wrapContent;
    handler.post(this::notifyDataSetChanged);
  }

  public void setmListView(ListView listView)
  {
    this.listView = listView;
  }

  /**
   * Caches the row's TextViews so rebinding skips the findViewById calls.
   */
  static class ViewHolder
  {
    TextView time;
    TextView flag;
    TextView volume;
    TextView price;
    TextView type;
  }

}
