/*
 * Shows the user's price alerts in a list and lets them add one or edit one through a
 * PriceEditPopup. The add icon and text open the popup in mode 0, and a tapped row opens it in
 * mode 1. The popup and the adapter share one PriceEditListener, which carries deletes, finished
 * edits, reloaded data and loading changes back into this fragment.
 */
package app.price.keypad;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import alert.AlertBaseFragment;
import alert.AlertComparator;
import alert.AlertListActivityFragment;
import alertdata.AlertData;

import app.monitor.PriceAlertAdapter;

public class PriceEditFragment extends AlertBaseFragment {
    public PriceAlertAdapter adapter;
    private PriceEditPopup popup;
    private View loadingView;
    /**
     * Callbacks shared by the popup and the adapter. Each method that touches the adapter does
     * nothing while it is null, as it is before onViewCreated.
     */
    private final PriceEditListener listener = new PriceEditListener() {
        @Override
        public void delPasAtPosition(int position) {
            if (adapter != null) {
                adapter.deleteItem(position);
                // This resolves to the listener's own showLoading, so the overlay is hidden only
                // while popup is non-null. Posting to mHandler runs the hide after deleteItem has
                // returned.
                mHandler.post(() -> showLoading(false));
            }
        }

        @Override
        public void editSuccess() {
            if (adapter != null) {
                // The list from getmList is sorted in place with AlertComparator(1) before the
                // redraw, so an edited alert shows in sorted position.
                Collections.sort(adapter.getmList(), new AlertComparator(1));
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void setData(Map<String, Object> data, List<String> codes) {
            // Codes are stored on the base fragment before the adapter check, so they are kept
            // even without an adapter. A null data map clears the list instead of leaving old
            // rows.
            PriceEditFragment.super.codes = codes;
            if (adapter == null) return;

            if (data != null) {
                adapter.setList((List<AlertData>) data.get("data"));
            } else {
                adapter.setList(new ArrayList<>());
            }
        }

        @Override
        public void showLoading(boolean show) {
            if (popup != null) {
                PriceEditFragment.this.showLoading(show);
            }
        }
    };

    @Override
    public void _refreshUI(Message msg) {

    }

    public void dismissKeyboard() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        // When the main fragment is an AlertListActivityFragment, the back press is handed to it
        // and reported as consumed; otherwise the base class decides.
        BaseLibFragment fragment = CommonUtils.mainFragment;
        if (fragment instanceof AlertListActivityFragment) {
            ((AlertListActivityFragment) fragment).onKeyBack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.com_talrotia_price_edit, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the popup from staying on screen after the fragment's view is torn down.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        listType = 1;
        initTypeNames();
        loadingView = v.findViewById(R.id.fullscreen_linearlayout);
        // Consuming every touch stops taps from passing through the loading overlay while it is
        // visible.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ImageView addIcon = v.findViewById(R.id.add_icon);
        CommonUtils.reSizeView(addIcon, 15, 15);
        TransTextView addText = v.findViewById(R.id.add_alert);
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is normally built at the end of onViewCreated; this creates one only
                // if it is null.
                if (popup == null) {
                    popup = new PriceEditPopup(listener);
                }
                if (!popup.isShowing())
                    popup.show(v, 0);
            }
        });
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup == null) {
                    popup = new PriceEditPopup(listener);
                }
                if (!popup.isShowing()) {
                    popup.show(v, 0);
                }
            }
        });


        ListView listView = v.findViewById(R.id.listView1);
        // The adapter gets the same listener as the popup.
        adapter = new PriceAlertAdapter(v.getContext(), typeNames, true, listener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEditPop(position);
            }
        });
        popup = new PriceEditPopup(listener);
        popup.setTypenames(typeNames);
    }

    @Override
    protected void setData(Map<String, Object> data) {
        // The loading indicator is hidden first, even when there is no adapter to fill.
        setLoadingVisibility(false);
        if (adapter == null) return;

        if (data != null) {
            adapter.setList((List<AlertData>) data.get("data"));
        } else {
            adapter.setList(new ArrayList<>());
        }
    }

    @Override
    protected void setNameMap(Map<String, String> dataMap) {
        if (adapter != null)
            adapter.setNameMap(dataMap);
    }

    /**
     * Works as a toggle. A row tap while the popup is open closes it, whatever its mode, instead
     * of switching rows. Otherwise the row's AlertData becomes the edit target and the popup opens
     * in mode 1, anchored to the fragment's root view. A null item opens nothing.
     */
    public void showEditPop(int pos) {
        if (popup != null) {
            if (popup.isShowing()) {
                if (popup.mode == 0) {
                    popup.dismiss();
                } else {
                    popup.dismiss();
                }
            } else {
                AlertData pas = (AlertData) adapter.getItem(pos);
                if (pas != null) {
                    popup.setEditPas(pas);
                    popup.show(getView(), 1);
                }
            }

        }
    }

    /**
     * Only GONE and VISIBLE are switched, so an INVISIBLE view is left unchanged by either call. A
     * null loadingView is ignored.
     */
    public void showLoading(boolean show) {
        if (show) {
            if (loadingView != null && loadingView.getVisibility() == View.GONE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
