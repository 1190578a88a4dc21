/*
 * Watches navigation for MoreChildFM's WebView: it hides the fragment's loading indicator when a
 * page finishes, and takes over every link the page opens. Links are routed by scheme, a fixed
 * host or path, the "external" query parameter and a .pdf ending, and go to other apps, a detail
 * activity, a custom tab, or back into the same WebView. The branches are tested in order and the
 * first match wins.
 */
package com.talrotia.library.mq.bs.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BSWebAPILanding;
import com.talrotia.library.mq.bs.BSWebDetailActivity;

import logging.Logger2;

import kotlin.Unit;

import androidx.browser.customtabs.CustomTabsIntent;

public class UrlWebViewClient extends WebViewClient {
    /**
     * The fragment provides the loading indicator, the open* helpers, the toast and the type code
     * used by the landing callback.
     */
    private final MoreChildFM fragment;

    public UrlWebViewClient(MoreChildFM fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Ends the loading state that MoreChildFM._refreshUI started.
        fragment.setLoadingVisibility(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Logger2.i("shouldOverrideUrlLoading %s", url);
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
        String external = null;
        // external stays null when the query has no such parameter, which turns off that branch.
        if (sanitizer.getValue("external") != null) {
            external = sanitizer.getValue("external");
        }
        if (url.startsWith("mailto:")) {
            fragment.openUrlString(Intent.ACTION_SENDTO, url);
        } else if (url.startsWith("tel:") ||
                url.startsWith("whatsapp://") ||
                url.startsWith("weixin://") ||
                url.contains("Broker_Portal/Broker_asp/Admin/Home/doc.asp")) {
            fragment.openUrlString(Intent.ACTION_VIEW, url);
        } else if (url.startsWith("baobao://")) {
            // Links with this scheme that lack "landing" are consumed and nothing happens.
            if (url.contains("landing")) {
                try {
                    BSWebAPILanding.deepLinkLandingHandle(fragment.getContext(), sanitizer, (landing) -> {
                        try {
                            // After the landing handler runs, the hosting activity is closed only
                            // when the fragment was made for type 100811 and the landing is the
                            // transfer-record page.
                            if (fragment.getType() == 100811 && landing == BSWebAPILanding.LANDING_TRANSFER_RECORD) {
                                Activity activity = fragment.getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        } catch (Exception e) {
                            Logger2.w(e, "shouldOverrideUrlLoading landingHandle onFinished failed");
                        }
                        return Unit.INSTANCE;
                    });
                } catch (Exception e) {
                    Logger2.w(e, "shouldOverrideUrlLoading landingHandle failed");
                }
            }
        } else if (url.startsWith("http://trading-system.example/logo/app.php")) {
            FragmentActivity activity = AuxiliaryUtil.getCurActivity();
            if (activity == null) {
                return true;
            }
            // Opens the link in the trading app if it is installed. Otherwise it goes to that
            // app's store page, and to a download page if the store can't be opened or is not
            // installed.
            if (BSWebAPI.isInstalledApp(activity, "com.bsgroup.android.sharppoint.bssptraderprohd")) {
                fragment.openUrlString(Intent.ACTION_VIEW, url);
            } else {
                if (BSWebAPI.isInstalledApp(activity, "com.android.vending")) {
                    fragment.openUrlWithFallback(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bsgroup.android.sharppoint.bssptraderprohd"), () -> {
                        fragment.openUrlString(Intent.ACTION_VIEW, DomainReplaceUtil.getReplacedUrl("https://wc.broker.example/webapp/qr/futures_apk"));
                        return null;
                    });
                } else {
                    fragment.openUrlString(Intent.ACTION_VIEW, DomainReplaceUtil.getReplacedUrl("https://wc.broker.example/webapp/qr/futures_apk"));
                }
            }
        } else if (external != null) {
            Activity activity = AuxiliaryUtil.getCurActivity();
            if (activity == null) {
                return true;
            }
            // Only "false", in any letter case, keeps the link inside the app with request code
            // 8900; any other value opens a custom tab, and a failure there shows the no-app
            // toast.
            if (external.equalsIgnoreCase("false")) {
                Intent intent = new Intent(activity, BSWebDetailActivity.class);
                intent.putExtra("url", url);
                activity.startActivityForResult(intent, 8900);
            } else {
                try {
                    new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
                } catch (Exception e) {
                    fragment.showNoAppMessage();
                }
            }
        } else if (url.contains("pdf") && url.toLowerCase().endsWith(".pdf")) {
            if (url.toLowerCase().endsWith(".pdf")) {
                fragment.openDocument(url);
            }
        } else if (!url.toLowerCase().startsWith("http")) {
            fragment.openUrlString(Intent.ACTION_VIEW, url);
        } else if (DomainReplaceUtil.getReplacedUrl(url).toLowerCase().startsWith(DomainReplaceUtil.getReplacedUrl("https://wc.broker.example/webapp/qr/securities_apk")) ||
                DomainReplaceUtil.getReplacedUrl(url).toLowerCase().startsWith(DomainReplaceUtil.getReplacedUrl("https://play.google.com/store/apps/details"))) {
            fragment.openUrlString(Intent.ACTION_VIEW, DomainReplaceUtil.getReplacedUrl(url));

        } else {
            if (url.toLowerCase().endsWith(".pdf")) {
                fragment.openDocument(url);
            } else {
                view.loadUrl(url);
            }
        }
        return true;
    }
}
