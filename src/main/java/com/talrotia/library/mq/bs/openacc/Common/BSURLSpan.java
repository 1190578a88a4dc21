/*
 * Handles taps on links in text, choosing by URL. In-app landing links open a numbered page, links
 * for a few external schemes go to another app through a view intent, and every other link opens
 * an in-app detail page. For WeChat links it first checks that the package is installed, then
 * copies a prepared message to the clipboard, shows a toast and opens the link two seconds later.
 * Page titles and the detail URL are passed through static fields, which are written before the
 * page is started.
 */
package com.talrotia.library.mq.bs.openacc.Common;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Toast;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.component.TalroTiaCustomToast;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import appcommon.DebugLogger;

class BSURLSpan
        extends URLSpan {
    /**
     * Order matters here. onClick takes the first scheme that appears anywhere in the URL, because
     * it tests with contains rather than a prefix check.
     */
    private static List<String> schemes = Arrays.asList(new String[]{"whatsapp://", "mailto:", "weixin://", "bsgroup://"});

    public BSURLSpan(String paramString) {
        super(paramString);
    }

    private void startCommonPage(Context paramContext, int paramInt) {
        StockViewHelper.commonActTitle = getPageTitle(paramContext, paramInt);
        StockViewHelper.startCommonAct(paramInt);
    }

    /**
     * Maps page ids 10011, 10012 and 10066 to their title strings. Any other id gets an empty
     * title.
     */
    private String getPageTitle(Context context, int typeId) {
        String title = "";
        if (typeId == 10011){
            title = context.getString(R.string.com_talrotia_about_us);
            return title;
        } else if (typeId == 10012){
            title = context.getString(R.string.com_talrotia_branch_phone_address);
            return title;
        } else if (typeId == 10066){
            title = context.getString(R.string.com_talrotia_deposit_way);
            return title;
        }
        return title;
    }

    /**
     * Lower-cases each installed package name with the English locale and compares it exactly, so
     * the name passed in must be lower case to match. Returns false if the list is null or no
     * entry matches.
     */
    private boolean isPackageInstalled(Context paramContext, String paramString) {
        List<PackageInfo> localList = paramContext.getPackageManager().getInstalledPackages(0);
        if (localList != null) {
            for (int i = 0; ; i++) {
                if (i >= localList.size()) {
                    break;
                }
                if (localList.get(i).packageName.toLowerCase(Locale.ENGLISH).equals(paramString)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openUri(Uri paramUri, Context paramContext) {
        Intent localIntent = new Intent("android.intent.action.VIEW", paramUri);
        // Tags the intent with this app's package name as the browser application id. A browser
        // that honours this extra can then reuse one window for repeated links from the app.
        localIntent.putExtra("com.android.browser.application_id", paramContext.getPackageName());
        paramContext.startActivity(localIntent);
    }

    private void openUriDelayed(Uri paramUri, Context paramContext) {
        openUri(paramUri, paramContext);
    }

    public void onClick(View paramView) {
        String url = getURL();
        Iterator localIterator = schemes.iterator();
        while (localIterator.hasNext()) {
            String scheme = (String) localIterator.next();
            if (url.contains("bsgroup://landing/")) {
                try {
                    startCommonPage(paramView.getContext(), Integer.parseInt(url.replace("bsgroup://landing/", "")));
                    return;
                } catch (Exception localException1) {
                    return;
                }
            }
            if (!url.contains(scheme)) {
                continue;
            }
            try {
                Uri localUri = Uri.parse(getURL());
                Context localContext = paramView.getContext();
                if ("weixin://".equals(scheme)) {
                    if (isPackageInstalled(localContext, CommonUtils.getString(R.string.weixin_package_name))) {
                        // Copy the prepared message so the user can paste it in WeChat
                        ClipboardManager clipboard = (ClipboardManager) localContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", CommonUtils.getString(R.string.weixin_copy_msg));
                        if(clipboard != null){
                                clipboard.setPrimaryClip(clip);
                        }
                        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.weixin_copy_msg_toast).setDuration(Toast.LENGTH_LONG).show();
                        // The Handler is bound to the thread handling the click. The delayed open
                        // therefore runs there after 2000 ms, which leaves the user time to read
                        // the toast.
                        new Handler().postDelayed(() -> openUriDelayed(localUri, localContext), 2000);
                    } else {
                        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.weixin_install_msg).setDuration(Toast.LENGTH_LONG).show();
                    }
                } else {
                    openUri(localUri, localContext);
                }
                return;
            } catch (ActivityNotFoundException localActivityNotFoundException) {
                DebugLogger.e("URLSpan", "Actvity was not found for intent, " + url);
                return;
            }
        }
        // Any other link is shown in the in-app detail page
        StockViewHelper.commonActTitle = paramView.getContext().getString(R.string.com_talrotia_detail);
        WebDetailHolder.url = getURL();
        StockViewHelper.startCommonAct(-1);
    }
}
