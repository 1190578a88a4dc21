/*
 * Shows the list of alerts of type 0 in a pinned-header list view, using an AlertedAdapter built
 * from the type names and time formats that the parent AlertContentFragment prepares. Data comes
 * in later through setData and setNameMap, which both pass it on to the adapter, so calls made
 * before the view exists are dropped. When the page becomes visible it hides the edit icon of the
 * current AlertPriceFragment and reports a screen name through StockViewHelper.
 */
package alert2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import alert.AlertContentFragment;
import alert.AlertPriceFragment;
import alertadapter.AlertedAdapter;

public class AlertedFragment extends AlertContentFragment {

    public AlertedAdapter adapter;
    public PinnedHeaderListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_price_alerted, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // alertType has to be set before initTypeNames and initTimeFormats run, because the
        // adapter on the next lines is built from typeNames, timeFormat and dateFormat.
        alertType = 0;
        initTypeNames();
        initTimeFormats();
        listView = (PinnedHeaderListView) view.findViewById(R.id.pinnedHeaderListView1);
        adapter = new AlertedAdapter(view.getContext(), typeNames,timeFormat,dateFormat);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns true only when the list was scrolled away from the top. It then jumps back to
        // row 0 and requests new data. When the view is gone or the list is already at the top,
        // nothing happens.
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void setData(Map<String, Object> data) {
        setLoadingVisibility(false);
        // The loading indicator is hidden even when the adapter does not exist yet.
        if (adapter == null)
            return;
        if (data != null) {
            adapter.setAlertedMap((Map) data.get("data"), (List) data.get("sections"));
        } else {
            // Null data clears the list with an empty map and no sections.
            adapter.setAlertedMap(new TreeMap<>(), null);
        }
    }

    @Override
    public void setNameMap(Map<String, String> nameMap) {
        if (adapter != null)
            adapter.setNameMap(nameMap);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (CommonUtils.currentLibFragment instanceof AlertPriceFragment) {
                AlertPriceFragment f = (AlertPriceFragment) CommonUtils.currentLibFragment;
                f.editIcon.setVisibility(View.GONE);
            }
            StockViewHelper.setGAscreen("AF_LimitAlarm_Alerted");
        }
    }
}
