/*
 * Shows price alerts in a list on the alert screen. CommonUtils.mainFragment is cast to
 * AlertListActivityFragment throughout, so it must be one. Data and broker names arrive through
 * the base class's setData and setNameMap callbacks and are passed to a PriceAlertAdapter. Tapping
 * a row switches the host into edit mode and opens the edit popup for that position.
 */
package app.evrorex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import alert.AlertBaseFragment;
import alert.AlertListActivityFragment;
import alertdata.AlertData;
import app.monitor.PriceAlertAdapter;

public class EvroRexFragment extends AlertBaseFragment {

    private MyListViewItemNoMove listView;
    public PriceAlertAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_talrotia_price_monitor, container, false);
        return createView(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listType, typeNames and the time formats are set before the adapter is built, because
        // its constructor takes typeNames, timeFormat and dateFormat.
        listType = 1;
        initTypeNames();
        initTimeFormats();
        listView = view.findViewById(R.id.listView1);
        adapter = new PriceAlertAdapter(view.getContext(), typeNames, timeFormat, dateFormat);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ((AlertListActivityFragment) CommonUtils.mainFragment).changeEditMode();
                ((AlertListActivityFragment) CommonUtils.mainFragment).searchFragment.showEditPop(position);
            }
        });
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // The list scrolls to the top and a new request is made only when the list is not already
        // at the top. The return value tells the caller whether that happened.
        if (listView != null && !listView.isTop()) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void setData(Map<String, Object> data) {
        setLoadingVisibility(false);
        // Data arriving before onViewCreated has built the adapter are dropped, but the loading
        // indicator is still hidden.
        if (adapter == null) return;
        if (data != null) {
            // The "data" entry is cast unchecked to a list of AlertData. A null map clears the
            // list instead.
            adapter.setList((List<AlertData>) data.get("data"));
        } else {
            adapter.setList(new ArrayList<AlertData>());

        }
    }

    @Override
    protected void setNameMap(Map<String, String> data) {
        // A name map that arrives before the adapter exists is ignored.
        if (adapter != null)
            adapter.setNameMap(data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the screen name is logged and the host's edit icon
        // is shown. Becoming hidden leaves the icon unchanged.
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("AF_LimitAlarm_Monitoring");
            ((AlertListActivityFragment) CommonUtils.mainFragment).editIcon.setVisibility(View.VISIBLE);
        }
    }
}
