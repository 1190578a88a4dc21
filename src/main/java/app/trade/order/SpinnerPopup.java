/*
 * Shows a drop-down list of strings below an anchor view and remembers one selected index, drawing
 * that row in the theme's selected colour. The option strings come from one of three constructors:
 * a resource array of suffixes mapped to string resources, a list, or an array. The array
 * constructor can also make a tap on the anchor open the popup. Each constructor calls setupPopup
 * before filling items and initViews after it, because initViews needs the inflated content view.
 * Choosing a row stores its index, informs any OnSelectListener, redraws and dismisses; setSelect
 * changes the index from code.
 */
package app.trade.order;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;

import static com.talrotia.library.external.utils.AuxiliaryUtil.getArray;
import static com.talrotia.library.external.utils.AuxiliaryUtil.getCurActivity;
import static com.talrotia.library.external.utils.AuxiliaryUtil.getGlobalContext;
import static com.talrotia.library.external.utils.AuxiliaryUtil.getGlobalResources;
import static com.talrotia.library.external.utils.AuxiliaryUtil.getString;

public class SpinnerPopup extends PopupWindow {

    OnSelectListener listener;
    private SpinnerAdapter adapter;
    private View contentView;

    private View anchor;

    ArrayList<String> items=new ArrayList<>();
    /**
     * Starts at 0, so getSelectedItem returns the first option until something is chosen; it needs
     * items to be non-empty.
     */
    private int selectedIndex=0;

    private int selectedColor = -1;
    /**
     * These defaults are replaced by theme colours in initViews; a missing attribute gives -1.
     */
    private int unselectedColor = Color.BLACK;

    /**
     * Only read by the anchor click handler that the array constructor installs when default_click
     * is true.
     */
    private boolean blockClick = false;

    class SpinnerAdapter extends BaseAdapter{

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
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SpinnerViewHolder viewHolder;
            if(view==null){
                view = LayoutInflater.from(getCurActivity()).inflate(R.layout.com_talrotia_spinner_white_item, viewGroup, false);
                viewHolder=new SpinnerViewHolder();
                viewHolder.label = view.findViewById(R.id.text1);
                view.setTag(viewHolder);
                AuxiliaryUtil.setTextSize(viewHolder.label, 14);
            }else{
                viewHolder=(SpinnerViewHolder)view.getTag();
            }
            viewHolder.label.setText(items.get(i));
            // Only the row at selectedIndex gets the selected colour, so a redraw is needed after
            // the index changes.
            if(i==getSelectedIndex(SpinnerPopup.this)){
                viewHolder.label.setTextColor(getSelectedColor(SpinnerPopup.this));
            }else{
                viewHolder.label.setTextColor(getUnselectedColor(SpinnerPopup.this));
            }
            return view;
        }

        class SpinnerViewHolder{
            TextView label;
        }

    }
    private ListView sortList;

    public String[] options ;

    public SpinnerPopup(View anchor) {
        super(getCurActivity());
        this.anchor = anchor;
        setupPopup(anchor);
        options= getArray(R.array.OrdTypeArraySuffix);
        for(String str:options){
            // Each suffix s is turned into the string resource named "order_type_" followed by s,
            // looked up by name in the app package.
            items.add(getString(getGlobalResources().getIdentifier("order_type_"+str, "string", getGlobalContext().getPackageName())));
        }
        initViews();
    }
    public SpinnerPopup(ArrayList<String> options, View anchor) {
        super(getCurActivity());
        this.anchor = anchor;
        setupPopup(anchor);
        // The list is copied into an array so that options and items hold the same strings in the
        // same order.
        String[] opts = new String[options.size()];
        for(int i=0;i<options.size();i++){
            opts[i]=options.get(i);
        }
        this.options = opts;
        for(int i=0;i<this.options.length;i++){
            items.add(this.options[i]);
        }
        initViews();
    }
    public SpinnerPopup(String[] options, View anchor,boolean default_click) {
        super(getCurActivity());
        this.anchor = anchor;
        setupPopup(anchor);
        // When true, tapping the anchor opens the popup unless setBlockClick(true) is in force;
        // when false, the caller must call show itself.
        if(default_click) {
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!blockClick)
                        show();
                }
            });
        }
            this.options = options;
        for(int i=0;i<this.options.length;i++){
            items.add(this.options[i]);
        }
        initViews();
    }
    private void setupPopup(View anchor) {
        contentView = LayoutInflater.from(getCurActivity()).inflate(R.layout.com_talrotia_trade_popspinner, null);
        setContentView(contentView);
        // Match the anchor's width once it has been laid out
        anchor.post(new Runnable() {
            // getWidth is only meaningful after layout, so the sizing is posted to run once the
            // anchor has been measured.
            public void run() {
                int newWidth = anchor.getWidth();
                    setWidth(newWidth);
                setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);

    }
    public  String getSelectedItem(){
        return items.get(selectedIndex);
    }
    public int getSelectedItemPosition(){
        return selectedIndex;
    }
    /**
     * Runs after items is filled. It reads the theme colours and binds the list to an adapter that
     * reads the shared items list.
     */
    public void initViews() {
        TypedArray ta = getCurActivity().obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_trade_spinner_select_txt,
                R.attr.com_talrotia_trade_spinner_unselect_txt
        });
        selectedColor = ta.getColor(0, -1);
        unselectedColor = ta.getColor(1, -1);
        ta.recycle();
        sortList = (ListView)contentView.findViewById(R.id.sort_list);
        adapter = new SpinnerAdapter();
        sortList.setAdapter(adapter);

        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the listener runs, so getSelectedItemPosition already
                // returns the new choice inside the callback.
                setSelectedIndex(SpinnerPopup.this, position);
                // listener is told only when it has been set.
                if (listener != null)
                    listener.changeSelect(position, items.get(position));
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                CommonUtils.popupWindows.remove(SpinnerPopup.this);
            }
        });
    }

    public interface OnSelectListener{
        void changeSelect(int position, String value);
    }

    public void setBlockClick(boolean click){
        blockClick = click;
    }

    public void setItemSelectChangeListener(OnSelectListener listener){
        this.listener = listener;
    }

    /**
     * A negative value is ignored. Otherwise the index is stored and the list scrolls to it, but
     * the listener is called only when the index is within items. Rows are not redrawn here, so
     * the new highlight shows when the list next binds its rows.
     */
    public void setSelect(int select){
        if(select >= 0){
            selectedIndex = select;
            sortList.setSelection(select);
            if (listener != null && items.size() > select)
                listener.changeSelect(select, items.get(select));
        }
    }

    /**
     * Registers the popup in CommonUtils.popupWindows; the dismiss listener set in initViews
     * removes it again.
     */
    public void show(){
        CommonUtils.popupWindows.add(this);
        this.showAsDropDown(anchor);
    }

    static int getSelectedIndex(SpinnerPopup popup) {
        return popup.selectedIndex;
    }

    static int getSelectedColor(SpinnerPopup popup) {
        return popup.selectedColor;
    }

    static int getUnselectedColor(SpinnerPopup popup) {
        return popup.unselectedColor;
    }

    /**
     * The item click handler uses this setter to store the chosen index.
     */
    static void setSelectedIndex(SpinnerPopup popup, int index) {
        popup.selectedIndex = index;
    }
}
