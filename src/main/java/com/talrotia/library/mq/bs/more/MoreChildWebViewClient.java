/*
 * Routes each link clicked in a fragment's WebView. shouldOverrideUrlLoading tests the URL against
 * an ordered chain of scheme, path and query checks, where the first match wins. The match hands
 * the URL to the owning fragment's bridge methods, to a new activity, to a Custom Tab, or back to
 * the WebView. onPageFinished hides the fragment's loading indicator. Every return is true, so the
 * WebView never navigates by itself, and only the final branch loads a page through loadUrl.
 */
package com.talrotia.library.mq.bs.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BSWebAPILanding;
import com.talrotia.library.mq.bs.BSWebDetailActivity;

import logging.Logger;

import me.Unit;

class MoreChildWebViewClient extends WebViewClient {

    /**
     * Owner that performs every action chosen below and whose context, activity and type the
     * branches read.
     */
    final MoreChildFM fragment;

    MoreChildWebViewClient(MoreChildFM fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Also fires for pages loaded by the loadUrl fallback, so the indicator clears after
        // in-WebView navigation too.
        fragment.setLoadingVisibility(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // An empty URL is consumed with no action.
        if(TextUtils.isEmpty(url)) {
            return true;
        }
        Logger.i("shouldOverrideUrlLoading %s",url);
        // The parsed query is read here for "external" and passed on to the landing handler.
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);

        String external = null;
        // Read before the chain but tested only after the scheme and path branches, so a mailto
        // URL carrying external=... still goes to the mail intent.
        if (sanitizer.getValue("external") != null) {
            external = sanitizer.getValue("external");
        }

        if (url.startsWith("mailto:")) {
            fragment.bridgeStartUrlIntent(Intent.ACTION_SENDTO, url);
        }
        else if (url.startsWith("tel:")) {
            fragment.bridgeStartUrlIntent(Intent.ACTION_VIEW, url);
        } else if (url.startsWith("whatsapp://")) {
            fragment.bridgeStartUrlIntent(Intent.ACTION_VIEW, url);
        } else if (url.startsWith("weixin://")) {
            fragment.bridgeStartUrlIntent(Intent.ACTION_VIEW, url);
        } else if (url.contains("Broker_Portal/Broker_asp/Admin/Home/doc.asp")) {
            fragment.bridgeStartUrlIntent(Intent.ACTION_VIEW, url);
        } else if (url.startsWith("baobao://")) {
            // A baobao URL without "landing" is consumed and nothing happens.
            if (url.contains("landing")) {
                try {
                    BSWebAPILanding.deepLinkLandingHandle(fragment.getContext(), sanitizer, landingType -> {
                        try {
                            // The callback closes the hosting activity only for fragment type
                            // 100811 combined with a transfer-record landing, and leaves it open
                            // otherwise.
                            if (fragment.getType() == 100811
                                    && landingType == BSWebAPILanding.LANDING_TRANSFER_RECORD) {
                                final FragmentActivity fragmentActivity = fragment.getActivity();
                                if (null != fragmentActivity) {
                                    fragmentActivity.finish();
                                }
                            }
                        } catch (Exception e) {
                            Logger.w(e, "shouldOverrideUrlLoading landingHandle onFinished failed");
                        }
                        // The callback must return Unit.INSTANCE to satisfy its Kotlin function
                        // type.
                        return Unit.INSTANCE;
                    });
                } catch (Exception e) {
                    Logger.w(e, "shouldOverrideUrlLoading landingHandle failed");
                }
            }
        } else if (url.startsWith("http://platform.example/logo/app.php")) {
            // The package checks need a live context, so with no current activity the link is
            // dropped.
            final Context context = AuxiliaryUtil.getCurActivity();
            if (null == context) {
                return true;
            }
            // Preference order is the installed app, then its Play Store page, then the replaced
            // download URL. The download URL is also passed as the lambda for
            // bridgeStartIntentSafely.
            final boolean isStandalone = BSWebAPI.isInstalledApp(context, "com.bsgroup.android.sharppoint.bssptraderprohd");
            if (isStandalone) {
                fragment.bridgeStartUrlIntent(Intent.ACTION_VIEW, url);
            } else {
                final boolean hasGooglePlay = BSWebAPI.isInstalledApp(context, "com.android.vending");
                if (hasGooglePlay) {
                    fragment.bridgeStartIntentSafely(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.bsgroup.android.sharppoint.bssptraderprohd"), () -> {
                                fragment.bridgeStartUrlIntent(Intent.ACTION_VIEW,
                                        DomainReplaceUtil.getReplacedUrl("https://wc.broker.example/webapp/qr/futures_apk"));
                                return null;
                            });
                } else {
                    fragment.bridgeStartUrlIntent(Intent.ACTION_VIEW,
                            DomainReplaceUtil.getReplacedUrl("https://wc.broker.example/webapp/qr/futures_apk"));
                }
            }
            return true;
        } else if (external != null) {
            // Any value other than a case-insensitive "false" counts as true. For example,
            // external=FALSE opens BSWebDetailActivity, while external=1 opens a Custom Tab.
            boolean trackPdf = !external.equalsIgnoreCase("false");

            Activity activity = AuxiliaryUtil.getCurActivity();
            if (null == activity) {
                return true;
            }
            if (!trackPdf) {
                Intent intentAgree = new Intent(activity, BSWebDetailActivity.class);
                intentAgree.putExtra("url", url);
                // Request code 8900 routes the result to the current activity's onActivityResult,
                // not to the fragment.
                activity.startActivityForResult(intentAgree, 8900);
            } else {
                try {
                    final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(activity, Uri.parse(url));
                } catch (Exception ignore) {
                    // Failing to launch the Custom Tab shows the no-app message instead of
                    // crashing.
                    fragment.bridgeShowNoAppMessage();
                }
            }
        } else if (url.contains("pdf") && url.toLowerCase().endsWith(".pdf")) {
            if (url.toLowerCase().endsWith(".pdf")) {
                fragment.bridgeOpenDocument(url);
            }
        } else if (!url.toLowerCase().startsWith("http")) {
            fragment.bridgeStartUrlIntent(Intent.ACTION_VIEW, url);
        } else if (DomainReplaceUtil.getReplacedUrl(url).toLowerCase().startsWith(DomainReplaceUtil.getReplacedUrl("https://wc.broker.example/webapp/qr/securities_apk"))
                || DomainReplaceUtil.getReplacedUrl(url).toLowerCase().startsWith(DomainReplaceUtil.getReplacedUrl("https://play.google.com/store/apps/details"))) {
            fragment.bridgeStartUrlIntent(Intent.ACTION_VIEW, DomainReplaceUtil.getReplacedUrl(url));
        } else {
            if (url.toLowerCase().endsWith(".pdf")) {
                fragment.bridgeOpenDocument(url);
            } else {
                // All other http(s) pages stay inside this WebView.
                view.loadUrl(url);
            }
        }
        return true;
    }
}
