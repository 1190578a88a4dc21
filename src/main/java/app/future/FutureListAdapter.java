/*
 * Abstract BaseAdapter shared by the future list adapters. It holds two lists of names used as
 * keys into futureDataMap, together with the selected row, a night-session map, chart views and a
 * click listener; subclasses build the rows. ItemClickListener passes a tap to the listener only
 * when the tapped row is not the selected one.
 */
package app.future;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for future list adapter
 */
public abstract class FutureListAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, FutureDataStruct data, FutureDataStruct changeMonthData);
    }

    protected OnItemClickListener listener;
    protected LayoutInflater inflater;
    protected LinearLayout container1, container2, container3, container4;
    /**
     * Keyed by the names in nameList and secondNameList; rows look their data up here through
     * getFutureDataStruct.
     */
    protected Map<String, FutureDataStruct> futureDataMap = new HashMap<>();
    protected List<String> nameList = new ArrayList<>();
    protected List<String> secondNameList = new ArrayList<>();
    protected View chartView1;
    protected View chartView2;


    /**
     * Returns null when the list is null, the position is past the end, or the name has no entry
     * in the map.
     */
    protected FutureDataStruct getFutureDataStruct(List<String> list, int position){
        if(list == null || list.size() <= position || futureDataMap == null){
            return null;
        }
        return futureDataMap.get(list.get(position));
    }

    protected SparseIntArray nightMap = new SparseIntArray();
    /**
     * -1 means no row is selected; see setSelectedPosition.
     */
    protected int selectedPosition = 0;
    protected boolean needChangeBg = false;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setChartViews(View chartView1, View chartView2){
        this.chartView1 = chartView1;
        this.chartView2 = chartView2;
    }

    /**
     * Copies the contents of both lists so that later changes to the caller's lists do not reach
     * the adapter, and then redraws. Neither argument may be null.
     */
    public void setList(List<String> list, List<String> list2) {
        nameList.clear();
        secondNameList.clear();
        nameList.addAll(list);
        secondNameList.addAll(list2);
        notifyDataSetChanged();
    }

    public void setNeedChangeBg(boolean needChangeBg) {
        this.needChangeBg = needChangeBg;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Selecting -1 also turns off the orientation listener; no other value turns it back on.
        if (selectedPosition == -1) {
            CommonUtils.disableOrientationEventListener();
        }
    }

    public void setShowNightMap(SparseIntArray map) {
        // Stores the caller's map itself rather than a copy.
        this.nightMap = map;
    }

    /**
     * Captures the position and data when the row is bound. A tap on the selected row, or a tap
     * with no listener set, does nothing.
     */
    public class ItemClickListener implements View.OnClickListener{

        private FutureDataStruct data;
        private FutureDataStruct secondData;
        private int position;

        public ItemClickListener(int position, FutureDataStruct data, FutureDataStruct secondData){
            this.position = position;
            this.data = data;
            this.secondData = secondData;
        }

        @Override
        public void onClick(View v) {
            if (selectedPosition != position) {
                if (listener != null) {
                    listener.onItemClick(position, data, secondData);
                }
            }
        }
    }
}
