/*
 * A WebView for account pages that enables JavaScript, keeps file access off, lets the page ask
 * the host screen for an image upload and routes each link the page opens through one handler. The
 * chrome client passes file-chooser requests to an ImageRequestListener set by the owning fragment
 * and returns the chosen Uri to the page. The web view client cancels the built-in navigation for
 * every URL. It then dials, sends mail, handles deep links, opens app-store or download pages,
 * browser tabs or other apps, and only for ordinary web pages calls loadUrl itself.
 */
package com.dorravio.android.talrotia.screen.open_acc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.request.DomainReplaceUtil;
import app.chart.PushRegistry;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.bs.BSWebAPI;
import com.talrotia.library.mq.bs.BSWebAPILanding;
import com.talrotia.library.mq.bs.BSWebDetailActivity;

import logging.Logger;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import app.push.IntentManager;

import java.util.List;

public class AccWebView extends WebView {
    /**
     * Implemented by the hosting screen, which should call onDone with the picked Uri, or with
     * null when nothing was chosen, so the page's file input gets its answer.
     */
    public interface ImageRequestListener {
        void onRequestImage(Function1<Uri, Unit> onDone);
    }

    /**
     * Set by the owning fragment; while it is null, onShowFileChooser takes no action on the
     * request.
     */
    private ImageRequestListener actionListener = null;


    public AccWebView(Context context) {
        this(context,null);
    }

    public void setAccWebViewActionListener(ImageRequestListener actionListener) {
        this.actionListener = actionListener;
    }

    public AccWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
        /**
         * 让webview可对焦
         */
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        //Web Page
        final WebSettings settings = this.getSettings();
        // Script may run and may open windows on its own, while file URLs stay blocked.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);

        settings.setAllowFileAccess(false);

        // Media may start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);

        this.setWebChromeClient(new WebChromeClient(){
            @Override
            public Bitmap getDefaultVideoPoster() {
                Bitmap bitmap = super.getDefaultVideoPoster();
                // Falls back to a system alert icon when the platform supplies no poster bitmap.
                if(bitmap == null){
                    return BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_dialog_alert);
                }
                return bitmap;
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             final ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true takes over the request; the callback turns a single Uri into a
                // one-element array and null into an empty array, and if delivery throws it passes
                // null, which cancels the chooser.
                if(actionListener != null){
                    actionListener.onRequestImage(uri -> {
                        try {
                            filePathCallback.onReceiveValue(uri != null ? new Uri[]{uri} : new Uri[]{});
                        }catch (Exception e){
                            filePathCallback.onReceiveValue(null);
                            Logger.w(e,"onShowFileChooser requestImage failed");
                        }
                        return Unit.INSTANCE;
                    });
                }
                return true;
            }
        });
        this.setWebViewClient(new WebViewClient(){
            private void handleUrl(String url){
                if (!TextUtils.isEmpty(url)){
                    // The external value is read up front but only checked after the scheme rules,
                    // so a tel: or mailto: link with that parameter is still dialled or mailed.
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                    String external = null;
                    if (sanitizer.getValue("external")!=null){
                        external = sanitizer.getValue("external");
                    }

                    if (url.toLowerCase().startsWith("tel:")){
                        // Nothing happens when no IntentManager is registered.
                        IntentManager mgr = PushRegistry.getIntentManager();
                        if (mgr != null){
                            mgr.dialPhone(Uri.parse(url));
                        }

                    }else if(url.toLowerCase().startsWith("mailto:")){
                        IntentManager mgr = PushRegistry.getIntentManager();
                        if (mgr != null){
                            mgr.mailTo(Uri.parse(url));
                        }
                    }else if (!TextUtils.isEmpty(url)&&url.startsWith("baobao://")){
                        try {
                            if (url.contains("landing")){
                                BSWebAPILanding.deepLinkLandingHandle(getContext(),sanitizer);
                            }
                        } catch (Exception e) {
                            Logger.w(e, "handleURL failed");
                        }
                    }else if (!TextUtils.isEmpty(url)&&url.startsWith("http://platform.example/logo/app.php")){
                        Activity mActivity = AuxiliaryUtil.getCurActivity();
                        if (null == mActivity)return;
                        // Opens the link directly when that package is installed; otherwise it
                        // tries the store page through market:, and uses the web download page
                        // when the store app is missing or starting the market intent throws.
                        if (BSWebAPI.isInstalledApp(mActivity,"com.bsgroup.android.sharppoint.bssptraderprohd")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mActivity.startActivity(intent);
                        } else {
                            if (BSWebAPI.isInstalledApp(mActivity,"com.android.vending")) {
                                try {
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bsgroup.android.sharppoint.bssptraderprohd")));
                                } catch (Exception e) {
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DomainReplaceUtil.getReplacedUrl("https://web.brokerage.example/webapp/qr/futures_apk"))));
                                }
                            } else {
                                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DomainReplaceUtil.getReplacedUrl("https://web.brokerage.example/webapp/qr/futures_apk"))));
                            }
                        }
                    }else if(external != null){
                        Activity mActivity = AuxiliaryUtil.getCurActivity();
                        if (null == mActivity) return;
                        // external=false, in any case, opens the in-app detail screen with request
                        // code 8900; any other value, empty included, opens a custom tab.
                        if("false".equalsIgnoreCase(external)){
                            Intent mIntent = new Intent(mActivity, BSWebDetailActivity.class);
                            mIntent.putExtra("url", url);
                            mActivity.startActivityForResult(mIntent, 8900);
                        }else{
                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                            customTabsIntent.launchUrl(mActivity, Uri.parse(url));
                        }

                    }else if(url.contains("pdf")){
                        FragmentActivity mActivity = AuxiliaryUtil.getCurActivity();
                        if (null == mActivity) return;
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl(mActivity, Uri.parse(url));
                    } else if (!url.toLowerCase().startsWith("http")) {
                        Activity mActivity = AuxiliaryUtil.getCurActivity();
                        if (null == mActivity) return;
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        PackageManager pm = mActivity.getPackageManager();
                        List<ResolveInfo> resolveInfo =
                                pm.queryIntentActivities(mIntent, 0);
                        if (resolveInfo.size() > 0) {
                            mActivity.startActivity(mIntent);
                        } else {
                            Toast.makeText(mActivity, AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                        }
                    }else {

                        // Both the link and the three download or store prefixes pass through
                        // domain replacement before the prefix test, so these links go to the
                        // system while every other http(s) page stays in this view.
                        if (DomainReplaceUtil.getReplacedUrl(url).toLowerCase().startsWith(DomainReplaceUtil.getReplacedUrl("https://web.brokerage.example/webapp/qr/securities_apk"))|| DomainReplaceUtil.getReplacedUrl(url).toLowerCase().startsWith(DomainReplaceUtil.getReplacedUrl("https://cn.brokerage.example/webapp/qr/appfiles"))||DomainReplaceUtil.getReplacedUrl(url).toLowerCase().startsWith(DomainReplaceUtil.getReplacedUrl("https://play.google.com/store/apps/details"))) {
                            Activity mActivity = AuxiliaryUtil.getCurActivity();
                            if (null == mActivity) return;
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else {
                            // Ordinary pages have to be loaded here, because both overrides below
                            // return true and so block WebView's own navigation.
                            loadUrl(url);
                        }
                    }
                }

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                // On API 24 and up, the platform's default for the request overload calls this
                // String overload, which happens through the super call below; the version check
                // stops the same URL from being handled twice.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                    handleUrl(url);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);
                // Only this overload handles URLs from API 24 on; it also returns true so the page
                // never navigates by itself.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    handleUrl(request.getUrl().toString());
                }
                return true;
            }

        });
    }
}
