/*
 * Hosts an AccWebView for the account-opening page. onCreateView builds the web view once and
 * connects a photo picker to the page's file input. onViewCreated then posts a token string plus
 * the device id to the replaced-domain URL, or only loads the URL when the encoded body is empty.
 * Back presses move through the web history and, at the first entry, return to the start page;
 * onDestroy releases the web view.
 */
package com.dorravio.android.talrotia.screen.open_acc;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.util.DeviceInfo2;
import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BsWebExtensionsKt;

import logging.Logger;

import java.util.List;

import app.chart.imagepicker.PhotoPickerDialog;

import quote.QuoteItem;

@Deprecated
public class DeprecatedOpenAccountFragment extends RefreshContentLibFragment {
    private static final String url = BSWebAPI.accountOpenUrl;
    private AccWebView webView;

    @Override
    public void sendRequest(boolean isLoadCacheOnly) {

    }

    public static DeprecatedOpenAccountFragment newInstance() {
        Bundle args = new Bundle();
        DeprecatedOpenAccountFragment fragment = new DeprecatedOpenAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void _refresh(List<QuoteItem> quoteList) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }



    /**
     * Example: at history index 2, Back goes back one page; at index 0 on a page not ending in
     * /reg/NewAccount it reloads the start URL and consumes the event; at index 0 on that page, or
     * with an empty history, the parent handles Back.
     */
    @Override
    public boolean onBackPressed() {

        if (webView != null) {
            WebBackForwardList webList = webView.copyBackForwardList();
            if (webList != null && webList.getSize() > 0) {
                int index = webList.getCurrentIndex();
                if (index == 0) {
                    if (webView.getUrl() != null && !webView.getUrl().endsWith("/reg/NewAccount")) {
                        webView.loadUrl(DomainReplaceUtil.getReplacedUrl(url));
                        return true;
                    }
                } else if (index > 0) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Returns null when the fragment has no activity and no web view was built earlier.
        FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            // The web view outlives view re-creation and is only built when missing, so its page
            // state is kept until onDestroy.
            if (webView == null) {
                webView = new AccWebView(mActivity);
                webView.setAccWebViewActionListener(onDone -> {
                    PhotoPickerDialog picker = new PhotoPickerDialog();
                    // The picker's selection goes straight to the page's file callback.
                    picker.setImageSelectListener(onDone::invoke);
                    picker.show(getChildFragmentManager());
                });
            }
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Clearing the field after destroy makes the next onCreateView build a new web view.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // The device id falls back to "" when there is no activity or no secure id, so the body
        // always carries a UID field.
        String udid = activity != null ? DeviceInfo2.getDeviceSecureUUID(activity) : "";
        if (udid == null) {
            udid = "";
        }

        String tempUrl = url;
        if (webView != null) {
            tempUrl = DomainReplaceUtil.getReplacedUrl(tempUrl);
            String postParams = BSWebAPI.getOpenAccountTokenParamsToBSServer()+"&App=et"+ "&UID=" + udid;
            byte[] postData = BsWebExtensionsKt.encodeToByteArray(postParams, false);

            // A non-empty encoded body is sent with POST; otherwise the page is loaded with a
            // plain GET.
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


}
