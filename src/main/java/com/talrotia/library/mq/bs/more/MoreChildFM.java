/*
 * Hosts a web page chosen by an integer type code inside a configured WebView, and lets that page
 * call back into the app to share content or open documents. The type is stored in the fragment
 * arguments by newInstance and read by getType, and getUrlData maps it to a URL and decides
 * whether a token is needed. After the view is created, onViewCreated sets up the WebView,
 * registers this fragment as the JavaScript interface and a UrlWebViewClient, and then calls
 * _refreshUI to load the page. The open* helpers start external activities for intercepted links,
 * falling back to a toast when no app can handle them.
 */
package com.talrotia.library.mq.bs.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.BSWebAPI;

import kotlin.jvm.functions.Function0;

import app.url.DomainUrl;

import logging.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import kotlin.Unit;

import more.UrlRequest;

import photopicker.PhotoPickerDialog;

/**
 * The WebView and the inflated root view are public fields, so UrlWebViewClient and the lifecycle
 * callbacks work on the same instances.
 */
public class MoreChildFM extends RefreshContentFragment implements AndroidShareJavascriptInterface {
    public MyWebView webView;
    public View rootView;

    /**
     * Returns "gb" when the simplified Chinese setting is active and "big5" otherwise; some URLs
     * in getUrlData end with this value.
     */
    public static String getLang() {
        return SettingLibHelper.checkLan(SettingLibHelper.SC) ? "gb" : "big5";
    }

    /**
     * The type code goes in the arguments Bundle, so it is kept when the fragment is recreated,
     * and getType can read it back later.
     */
    public static MoreChildFM newInstance(int type) {
        MoreChildFM fm = new MoreChildFM();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fm.setArguments(args);
        return fm;
    }

    /**
     * Left empty because the content comes from the WebView that _refreshUI loads, not from a
     * separate request.
     */
    @Override
    public void sendRequest(boolean isRefresh) {}

    @Override
    public void performRequest(boolean isRefresh) {}

    /**
     * Shows the loading indicator, which UrlWebViewClient.onPageFinished hides again. The load is
     * posted to rootView so it runs on the UI thread after the current pass, and rootView is
     * checked again inside the runnable. When a token is needed, the encoded token parameters are
     * sent as a POST body. If encoding gives null or no bytes, a plain GET is used instead.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (rootView != null) {
            setLoadingVisibility(true);
            rootView.post(() -> {
                if (rootView != null) {
                    UrlRequest urlData = getUrlData(getType());
                    String url = urlData.getUrl();
                    if (urlData.isNeedToken()) {
                        byte[] bytes = UrlRequest.encodedParams(BSWebAPI.getPostTokenParamsToBSServer());
                        if (bytes == null || bytes.length == 0) {
                            Logger2.i("loadUrl %s", urlData.getUrl());
                            webView.loadUrl(url);
                        } else {
                            Logger2.i("postUrl %s", url);
                            webView.postUrl(url, bytes);
                        }
                    } else {
                        Logger2.i("loadUrl %s", urlData.getUrl());
                        webView.loadUrl(url);
                    }
                }
            });
        }
    }

    /**
     * Returns 0 when no arguments were set; 0 falls to the default branch of getUrlData.
     */
    public int getType() {
        Bundle args = getArguments();
        return args == null ? 0 : args.getInt("type");
    }

    /**
     * isNeedToken starts as true, so only the cases that don't clear it load with a token: 10133,
     * 10140, 21002, 100621, 100811 and 101415. An unknown type keeps an empty URL and no token.
     * For example, type 1000 with simplified Chinese active gives resetPwdUrl + "gb" and a plain
     * GET.
     */
    public UrlRequest getUrlData(int type) {
        String url = "";
        boolean isNeedToken = true;

        switch (type) {
            case 997:
                url = BSWebAPI.qnaUrl;
                isNeedToken = false;
                break;
            case 1000:
                url = BSWebAPI.resetPwdUrl + getLang();
                isNeedToken = false;
                break;
            case 1010:
                url = BSWebAPI.seminarAnalystUrl;
                isNeedToken = false;
                break;
            case 1019:
                // With simplified Chinese active this appends "zh-cn&action=applyweblogin",
                // otherwise "zh-hk&action=applyweblogin".
                url = BSWebAPI.treasuryAuthUrl + (SettingLibHelper.checkLan(SettingLibHelper.SC) ? "zh-cn" : "zh-hk") + "&action=applyweblogin";
                isNeedToken = false;
                break;
            case 1021:
                url = DomainUrl.EducationUrl.InlineWarrant.INSTANCE.getReplacedDomain(SettingHelper.getFramingLanguage());
                isNeedToken = false;
                break;
            case 10011:
                url = BSWebAPI.backgroundUrl;
                isNeedToken = false;
                break;
            case 10012:
                url = BSWebAPI.contactUrl;
                isNeedToken = false;
                break;
            case 10013:
                url = BSWebAPI.promotionTruckUrl;
                isNeedToken = false;
                break;
            case 10014:
                url = BSWebAPI.careerUrl;
                isNeedToken = false;
                break;
            case 10052:
                url = BSWebAPI.stockMarginRatioUrl + getLang();
                isNeedToken = false;
                break;
            case 10066:
                url = BSWebAPI.depositUrl;
                isNeedToken = false;
                break;
            case 10111:
                url = BSWebAPI.videoUrl;
                isNeedToken = false;
                break;
            case 10133:
                url = BSWebAPI.personalInfoUrl;
                break;
            case 10140:
                url = BSWebAPI.etQuoteRegistrationUrl;
                break;
            case 10141:
                url = BSWebAPI.marginUrl;
                isNeedToken = false;
                break;
            case 10142:
                url = BSWebAPI.interestUrl;
                isNeedToken = false;
                break;
            case 10143:
                url = BSWebAPI.stockCommUrl;
                isNeedToken = false;
                break;
            case 10171:
                url = BSWebAPI.complaintUrl;
                isNeedToken = false;
                break;
            case 10172:
                url = BSWebAPI.cancelUrl;
                isNeedToken = false;
                break;
            case 21002:
                url = BSWebAPI.apiEddiUrl;
                break;
            case 100241:
                url = BSWebAPI.commissionsUrl;
                isNeedToken = false;
                break;
            case 100242:
                url = BSWebAPI.offerUrl;
                isNeedToken = false;
                break;
            case 100621:
                url = BSWebAPI.updateWithdrawalBankUrl;
                break;
            case 100811:
                url = BSWebAPI.getBsFramingUrlStockTransferSIIn();
                break;
            case 101415:
                url = BSWebAPI.rewardsUrl;
                break;
            default:
                isNeedToken = false;
                break;
        }
        // Every result goes through domain replacement, including the empty URL from the default
        // branch.
        url = DomainReplaceUtil.getReplacedUrl(url);
        Logger2.i("link url = " + url + " isNeedToken: " + isNeedToken);
        return new UrlRequest(url, isNeedToken);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in the field before createView is called, because _refreshUI
        // posts its load through rootView.
        View rootView = inflater.inflate(R.layout.com_talrotia_more_framing, container, false);
        this.rootView = rootView;
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed with the view but the field is not cleared, so any later use
        // still sees the destroyed instance.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }

        // needReloadWebView is a static flag shared across instances. Clearing it right after the
        // reload means only the first fragment that resumes reloads its page.
        if (webView != null && StockViewHelper.needReloadWebView) {
            webView.reload();
            StockViewHelper.needReloadWebView = false;
        }
    }

    /**
     * Settings, the client and the JavaScript interface are all set before _refreshUI starts the
     * first load, so that first page already runs with them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.web_view);
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setBlockNetworkImage(false);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setJavaScriptEnabled(true);
            // Never allows http content inside an https page, and the page is always loaded fresh
            // instead of from the cache.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new UrlWebViewClient(this));
            // When the page asks for a file, a photo picker dialog opens and its selection is
            // passed straight to the WebView's callback.
            webView.setMyWebViewActionListener(callback -> {
                PhotoPickerDialog dialog = new PhotoPickerDialog();
                dialog.setImageSelectListener(callback::invoke);
                dialog.show(getChildFragmentManager());
            });
            // The page reaches the @JavascriptInterface methods below, shareToWeChat and
            // shareToWhatsapp, through the global name "AndroidShareHandler".
            webView.addJavascriptInterface(this, "AndroidShareHandler");
        }
        // A blank Message is enough because _refreshUI reads only the arguments and fields, not
        // the message.
        _refreshUI(new Message());
        Activity activity = AuxiliaryUtil.getCurActivity();
        if (activity != null && activity.getWindow() != null) {
            // Sets the activity window to resize when the keyboard opens, so form fields in the
            // page stay visible while typing.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Tries ACTION_OPEN_DOCUMENT first and falls back to ACTION_VIEW. If both fail, the second
     * attempt has no fallback, so the no-app toast is shown.
     */
    public final void openDocument(String url) {
        Uri uri = Uri.parse(url);
        openUrlWithFallback(Intent.ACTION_OPEN_DOCUMENT, uri, () -> {
            openUrlWithAction(Intent.ACTION_VIEW, uri);
            return null;
        });
    }

    public final void openUrlWithAction(String action, @NonNull Uri url) {
        openUrlWithFallback(action, url, null);
    }

    /**
     * Any exception from startActivity, such as no activity matching the intent, is logged and
     * goes to onFailed if given, otherwise to the toast.
     */
    public final void openUrlWithFallback(String action, @NonNull Uri url, @Nullable Function0<Unit> onFailed) {
        try {
            startActivity(new Intent(action, url));
        } catch (Exception e) {
            Logger2.w(e, "openUrl failed");
            if (onFailed == null) {
                showNoAppMessage();
            } else {
                onFailed.invoke();
            }
        }
    }

    public final void openUrlString(String action, @NonNull String url) {
        openUrlWithAction(action, Uri.parse(url));
    }

    /**
     * Quietly ignores empty text and a missing activity. Every other failure, including the thrown
     * exceptions below, ends in the shared catch, which logs it and shows the no-app toast.
     */
    @Keep
    @JavascriptInterface
    @Override
    public void shareToWeChat(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            Activity activity = AuxiliaryUtil.getCurActivity();
            if (activity == null) {
                return;
            }
            // Generate an empty image
            File cacheFile = createCacheFile(activity);
            if (cacheFile == null) {
                throw new Exception("Failed generating cache file");
            }
            // Create a placeholder image
            Bitmap bitmap = createPlaceholderBitmap(activity);
            if (bitmap == null) {
                throw new Exception("Failed generating bitmap");
            }
            // Write, flush the output stream and close it
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is compressed into memory at quality 80 first, then written to the cache
            // file in one go; try-with-resources closes the stream even if the write fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] bytes = baos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                fos.write(bytes);
                fos.flush();
            }
            Uri uri = createUriFromFile(activity, cacheFile);
            // Invoke share intent
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Grants the receiving app read access to the content URI; without it the other app
            // could not open the FileProvider file.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage("com.tencent.mm");
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, data);
            intent.putExtra("Kdescription", data);
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger2.w(e, "shareToWeChat failed");
            showToast(R.string.no_related_app_msg);
        }
    }

    /**
     * Sends the text alone as text/plain to a fixed package; if that app is not installed,
     * startActivity throws and the toast is shown.
     */
    @Keep
    @JavascriptInterface
    @Override
    public void shareToWhatsapp(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            Activity activity = AuxiliaryUtil.getCurActivity();
            if (activity == null) {
                return;
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, data);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            activity.startActivity(sendIntent);
        } catch (Exception e) {
            Logger2.w(e, "shareToWhatsapp failed");
            showToast(R.string.no_related_app_msg);
        }
    }

    /**
     * Decodes the bundled share image, and returns null if decoding throws.
     */
    @Nullable
    public final Bitmap createPlaceholderBitmap(@NonNull Context context) {
        try {
            Resources resources = context.getResources();
            int resId = R.drawable.image_share_wechat;
            return BitmapFactory.decodeResource(resources, resId);
        } catch (Exception e) {
            Logger2.w(e, "shareToWeChat createPlaceholderBitmap failed");
            return null;
        }
    }

    /**
     * The file is deleted and created again on each call, so every share starts from an empty
     * file. The name is fixed, so only one temporary image is ever kept in the cache folder.
     */
    @Nullable
    public final File createCacheFile(@NonNull Context context) {
        try {
            File cacheFolder = context.getCacheDir();
            if (!cacheFolder.isDirectory() || !cacheFolder.exists()) {
                // Output folder not found, create it
                cacheFolder.mkdir();
            }
            File cacheFile = new File(cacheFolder, "tempImage.png");
            // Always delete the old file first
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            cacheFile.createNewFile();
            return cacheFile;
        } catch (Exception e) {
            Logger2.w(e, "shareToWeChat createCacheFile failed");
            return null;
        }
    }

    /**
     * The authority is "<package name>.fileprovider" and must match a FileProvider that the app
     * registers, otherwise getUriForFile throws and null is returned.
     */
    @Nullable
    public final Uri createUriFromFile(@NonNull Context context, @NonNull File cacheFile) {
        try {
            String packageName = context.getPackageName();
            String authority = String.format("%s.fileprovider", packageName);
            return FileProvider.getUriForFile(context, authority, cacheFile);
        } catch (Exception e) {
            Logger2.w(e, "shareToWeChat createUriFromFile failed");
            return null;
        }
    }

    public final void showNoAppMessage() {
        showToast(R.string.no_related_app_msg);
    }

    /**
     * Does nothing when there is no current activity to show the toast in.
     */
    public final void showToast(int resId) {
        FragmentActivity activity = AuxiliaryUtil.getCurActivity();
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
    }
}
