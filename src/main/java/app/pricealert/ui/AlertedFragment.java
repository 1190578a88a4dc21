/*
 * Fragment that lists alerted price alerts in a pinned-header list. onViewCreated sets listType to
 * 0 and prepares type names and time and date formats from the base class, then builds the adapter
 * from them. setData and setNameMap push results into that adapter and do nothing while it is
 * still null.
 */
package app.pricealert.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import alert.AlertBaseFragment;
import alert.AlertListActivityFragment;
import app.pricealert.PriceAlertAdapter;

public class AlertedFragment extends AlertBaseFragment {
    private PriceAlertAdapter adapter;
    private PinnedHeaderListView listView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_price_alerted, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These calls must come before the adapter is built, since it reads typeNames, timeFormat
        // and dateFormat.
        listType = 0;
        initTypeNames();
        initTimeFormats();
        listView = view.findViewById(R.id.pinnedHeaderListView1);
        adapter = new PriceAlertAdapter(view.getContext(), typeNames, timeFormat, dateFormat);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Only when the list is scrolled away from the top does it jump to row 0, re-request with
        // performRequest(false) and return true; at the top it returns false so the caller can
        // handle the tap.
        if(listView!=null && listView .getScroll()!=0) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }
    
    @Override
    protected void setData(Map<String, Object> map) {
    		// The loading indicator is hidden before the null-adapter check, so it clears even if
    		// data arrives before the view exists. A null map empties the list with an empty
    		// TreeMap and no sections.
    		setLoadingVisibility(false);
        if(adapter == null){
            return;
        }
        if(map!=null){
            adapter.setAlertedMap((Map) map.get("data"),(List) map.get("sections"));
        }else{
            adapter.setAlertedMap(new TreeMap<>(),null);
        }
    }

    @Override
    protected void setNameMap(Map<String,String> nameMap){
        if(adapter!=null){
            adapter.setNameMap(nameMap);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When shown, it hides the shared edit icon if the main fragment is the alert list host,
        // then reports the screen name.
        if(isVisibleToUser){
            if(CommonUtils.mainFragment instanceof AlertListActivityFragment){
                AlertListActivityFragment.editIcon.setVisibility(View.GONE);
            }
            StockViewHelper.setGAscreen("AF_LimitAlarm_Alerted");
        }
    }
}
