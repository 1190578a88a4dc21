/*
 * Hosts an AccWebView for resuming an account application, for a logged-in user. It uses the same
 * set-up as the other account screens: one web view per fragment, a photo picker for image fields
 * and a token POST when the view is created. On each resume it reloads the page once if
 * StockViewHelper.isWindowHandled was set elsewhere, then clears that flag. Back finishes the
 * hosting activity.
 */
package com.dorravio.android.talrotia.screen.open_acc;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BsWebExtensionsKt;

import logging.Logger;

import java.util.List;

import app.chart.imagepicker.PhotoPickerDialog;

import quote.QuoteItem;

public class OpenAccountResumeFragment extends RefreshContentLibFragment {
    private static final String url = BSWebAPI.accountAppendUrl;
    private AccWebView webView;

    @Override
    public void sendRequest(boolean isLoadCacheOnly) {

    }


    public static OpenAccountResumeFragment newInstance() {
        Bundle args = new Bundle();
        OpenAccountResumeFragment fragment = new OpenAccountResumeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void _refresh(List<QuoteItem> list) {

    }

    @Override
    public void _refreshUI(Message message) {

    }

    @Override
    public boolean onBackPressed() {
        // Back closes the whole activity rather than going back in the page history, and reports
        // false to the caller.
        if (getActivity() != null) {
            getActivity().finish();
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            // Created only once per fragment, so the loaded page survives view re-creation until
            // onDestroy.
            if (webView == null) {
                webView = new AccWebView(mActivity);
                webView.setAccWebViewActionListener(onDone -> {
                    PhotoPickerDialog picker = new PhotoPickerDialog();
                    picker.setImageSelectListener(onDone::invoke);
                    picker.show(getChildFragmentManager());
                });
            }
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Returns null when the fragment has no activity and no web view was built earlier.
        return webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Clearing the field after destroy lets a later onCreateView build a new web view.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String tempUrl = url;
        // Loads only for a logged-in user; otherwise the view stays empty.
        if (webView != null && CommonUtils.loginOn) {
            tempUrl = DomainReplaceUtil.getReplacedUrl(tempUrl);
            String postParams = BSWebAPI.getPostTokenParamsToBSServer() + "&App=et";
            byte[] postData = BsWebExtensionsKt.encodeToByteArray(postParams, false);

            // A non-empty encoded body is posted; an empty or null one falls back to a plain GET
            // of the same URL.
            boolean hasData = postData != null && postData.length > 0;
            if (hasData) {
                Logger.i("postUrl %s", tempUrl);
                webView.postUrl(tempUrl, postData);
            } else {
                Logger.i("loadUrl %s", tempUrl);
                webView.loadUrl(tempUrl);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared flag is cleared right after the reload, so one raise of the flag causes one
        // reload; with no web view the flag stays set, and a later resume still reloads.
        if (webView != null && StockViewHelper.isWindowHandled) {
            webView.reload();
            StockViewHelper.isWindowHandled = false;
        }
    }
}
