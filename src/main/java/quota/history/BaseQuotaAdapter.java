/*
 * Holds the state shared by the monthly quota list adapters: the row maps, the context used to
 * inflate rows, and a list background colour read from the theme. Subclasses supply getView, and
 * setData replaces the rows and refreshes the list.
 */
package quota.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.BaseAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract public class BaseQuotaAdapter extends BaseAdapter {
    protected final Context context;
    protected List<HashMap<String, String>> items = new ArrayList<>();
    protected int backgroundColor = Color.GRAY;

    protected BaseQuotaAdapter(Context context) {
        this.context = context;
        // The colour is read through CommonUtils.currentActivity rather than the passed context,
        // so an activity must be current when an adapter is built; Color.GRAY is the fallback.
        TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_bg});
        backgroundColor = ta.getColor(0, Color.GRAY);
        ta.recycle();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setData(List<HashMap<String, String>> list) {
        // Replaces every row with the given list's entries and then redraws; a null list makes
        // addAll throw.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
}
