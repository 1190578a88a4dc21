/*
 * An abstract base for top-level fragments that hold a child content fragment (childFM), an index
 * bar fragment, the refresh and search icons, and current and previous menu indices. uiHandler
 * runs on the main looper and routes messages by what. A positive value goes to _refreshUI. Any
 * other value makes it cast obj to List<QuoteItem> and pass that to _refresh, so senders must
 * supply such a list. onHiddenChanged registers the fragment with CommonUtils when it is shown and
 * passes the new visibility on to both child fragments.
 */
package com.talrotia.library.external;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.talrotia.library.android.util.CommonUtils;

import java.util.List;

import quote.QuoteItem;

public abstract class BaseLibFragment extends Fragment {
    public View contentView;
    @Keep
    public int currentChildIndex = 0;
    @Keep
    public int lastChildIndex = -1;
    @Keep
    public RefreshContentLibFragment childFM;
    @Keep
    public ImageView refresh, search;
    @Keep
    public RefreshContentLibFragment indexBar;
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: what=0 or what=-3 goes to _refresh, so obj must hold the quote list for
            // those values.
            if (msg.what > 0) {
                _refreshUI(msg);
            } else {
                _refresh((List<QuoteItem>) msg.obj);
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the fragment makes it the selected base fragment; hiding it does not clear
        // the registration.
        if (!hidden) {
            CommonUtils.setBaseSelectedFragment(this);
        }
        // The visibility hint is the inverse of hidden, and each child that is null is skipped.
        if (indexBar != null) indexBar.setUserVisibleHint(!hidden);
        if (childFM != null) childFM.setUserVisibleHint(!hidden);
    }

    @Keep
    public abstract void _refresh(List<QuoteItem> dataPackage);

    @Keep
    public abstract void _refreshUI(Message msg);

    public void setBtnEnabled(boolean isEnabled) {
    }

    @Keep
    public void forceRefresh() {

    }

    @Keep
    public void refresh() {

    }

    @Keep
    public void changeMenu(int index) {
        // Saves the old index before setChildIndex overwrites it, so an override of setChildIndex
        // can compare the two.
        lastChildIndex = currentChildIndex;
        setChildIndex(index);
    }

    public void setChildIndex(int position) {
        currentChildIndex = position;
    }

    @Keep
    public boolean onBackPressed() {
        return false;
    }

    @Keep
    public void dismissAllLoading() {

    }

    @Keep
    public void refreshBaseAndScrollTop() {

    }

    @Keep
    public void showPopupBar(boolean isHasData) {

    }

    public void refreshBmpDataForCurPage() {

    }

}
