/*
 * Turns FCM notification broadcasts into UI on whatever activity AuxiliaryUtil reports as current,
 * and ignores any intent whose message extra is blank. If the user id in the intent has a display
 * name, it asks a yes/no question and passes that id to FaLoginCallback on yes. Otherwise the
 * category and link type strings are mapped through the two nested enums. Depending on them, it
 * either opens a message page after a delay, asks for login, or shows a popup with an optional
 * inquiry link. It reads and writes static flags on Welcome and CommonActHelper, and any exception
 * is logged and swallowed.
 */
package com.talrotia.android.iq;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonActHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.bs.BSWebDetailActivity;
import com.telletro.biometric.r2fas.uap.DaonUtil;
import com.telletro.biometric.r2fas.uap.util.CommonUtil;

public class MainActivityBroadcastReceiver extends BroadcastReceiver {

    /**
     * Implemented by the owner of the receiver, which gets the user id carried in the broadcast
     * once the user confirms the first dialog.
     */
    public interface FaLoginCallback {
        void faLogin(String fa_userid);
    }

    /**
     * May be null; the positive button then only closes the dialog.
     */
    private FaLoginCallback loginCallback;

    public MainActivityBroadcastReceiver(FaLoginCallback callback) {
        this.loginCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so one receiver can be registered for a wider filter
        // without side effects.
        if ("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION".equals(intent.getAction())) {

            final String pMessage = intent.getStringExtra("OUT_FCM_NOTIFICATION_MESSAGE");
            final String Title = intent.getStringExtra("OUT_FCM_NOTIFICATION_TITLE");
            final String userId = intent.getStringExtra("OUT_FCM_USERID");

            // Both lookups return None for null, empty or unknown strings, so the comparisons
            // below never see null.
            final BSPushCategory pushCategory = BSPushCategory.getBSCategory(intent.getStringExtra("OUT_FCM_CATEGORY"));
            final BSPushLinkType linkType = BSPushLinkType.getBSLinkType(intent.getStringExtra("OUT_FCM_LINK_TYPE"));
            final String link = intent.getStringExtra("OUT_FCM_LINK");
            // Defaults to false when the extra is absent, which lets the promotion shortcut below
            // apply.
            final boolean isGetFromBackground = intent.getBooleanExtra("isGetFromBackground", false);


            // A blank message means no dialog or navigation at all, even if category and link are
            // present.
            if (!CommonUtil.isBlank(pMessage)) {
                Log.d("auth_log", "Received from broadcast: " + pMessage);
                try {
                    // Both the id and its display name must be non-empty to take the confirmation
                    // path; an unknown user falls through to the push handling below.
                    String faName = DaonUtil.getUsersDisplayName(AuxiliaryUtil.getCurActivity(), userId);
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(faName)) {
                        // Not cancelable, so back or an outside tap cannot dismiss it; the "no"
                        // button has a null listener and just closes it.
                        AlertDialog mDialog = new AlertDialog.Builder(AuxiliaryUtil.getCurActivity())
                                .setTitle(R.string.login_error_title)
                                .setMessage(AuxiliaryUtil.getString(R.string.fa_inapp_web, faName))
                                .setCancelable(false)
                                .setPositiveButton(AuxiliaryUtil.getString(com.qualevik.fidosdklib.R.string.yes), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (loginCallback != null)
                                            loginCallback.faLogin(userId);
                                    }
                                })
                                .setNegativeButton(AuxiliaryUtil.getString(com.qualevik.fidosdklib.R.string.no), null)
                                .create();
                        mDialog.show();
                    } else {
                        // Shortcut case: a PROMOTION push while no popup is pending and not
                        // delivered from background skips the dialog. For example, category
                        // "promotion" (matched case-insensitively) with both flags false goes
                        // here; the same push with isGetFromBackground true shows the popup
                        // instead.
                        if ((pushCategory == BSPushCategory.PROMOTION && (!Welcome.pendingPushPopup && !isGetFromBackground))) {
                            LogUtil.d("Gen_BS_PUSH", "No need display popup ");
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    // Checked again because the current activity may have changed
                                    // or gone during the 500 ms delay.
                                    if (AuxiliaryUtil.getCurActivity() != null) {
                                        if (MainHelper.isLoginOn()) {
                                            CommonActHelper.commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_title_promotion_message);
                                            // 9994: promotion message page
                                            CommonActHelper.startCommonAct(9994);
                                        } else {
                                            // The flag is set before the login prompt so the
                                            // promotion page is recorded as pending while the user
                                            // is not logged in.
                                            CommonActHelper.pendingPromotionMessage = true;
                                            MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                                        }
                                    }
                                }
                            }, 500);
                        } else {
                            LogUtil.d("Gen_BS_PUSH", "Display popup ");
                            AlertDialog.Builder builder = new AlertDialog.Builder(AuxiliaryUtil.getCurActivity());
                            builder.setTitle(Title)
                                    .setMessage(pMessage)
                                    .setPositiveButton(AuxiliaryUtil.getString(R.string.got_it), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only PROMOTION and ACCOUNT navigate; for None the
                                            // button just closes the dialog in both login states.
                                            if (MainHelper.isLoginOn()) {
                                                if (pushCategory == BSPushCategory.PROMOTION) {
                                                    CommonActHelper.commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_title_promotion_message);
                                                    CommonActHelper.startCommonAct(9994);
                                                } else if (pushCategory == BSPushCategory.ACCOUNT) {
                                                    CommonActHelper.commonActTitle = AuxiliaryUtil.getString(R.string.com_talrotia_account_message);
                                                    // 9993: account message page
                                                    CommonActHelper.startCommonAct(9993);
                                                }
                                            } else {
                                                if (pushCategory == BSPushCategory.PROMOTION) {
                                                    CommonActHelper.pendingPromotionMessage = true;
                                                    MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                                                } else if (pushCategory == BSPushCategory.ACCOUNT) {
                                                    CommonActHelper.pendingAccountMessage = true;
                                                    MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                                                }
                                            }
                                        }
                                    });
                            // The inquiry button is added only when there is a link and a current
                            // activity to launch from.
                            if (!TextUtils.isEmpty(link)) {
                                if (AuxiliaryUtil.getCurActivity() != null) {
                                    builder.setNegativeButton(
                                            AuxiliaryUtil.getString(R.string.inquiry),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // INTERNAL opens the link in BSWebDetailActivity
                                                    // with request code 8900; EXTERNAL and None hand it
                                                    // to ACTION_VIEW. For example, link type "external"
                                                    // with a web URL opens it outside the app.
                                                    if (linkType == BSPushLinkType.INTERNAL && AuxiliaryUtil.getCurActivity() != null) {
                                                        Intent mIntent;
                                                        mIntent = new Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity.class);
                                                        mIntent.putExtra("url", link);
                                                        AuxiliaryUtil.getCurActivity().startActivityForResult(mIntent, 8900);
                                                    } else
                                                        AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                                }
                                            });
                                }
                            }
                            builder.create().show();
                            // Cleared only after the popup is shown; if building or showing
                            // throws, the flag keeps its value.
                            Welcome.pendingPushPopup = false;
                        }
                    }
                } catch (Exception e) {
                    // Catches any failure while looking up the name or building and showing a
                    // dialog, so the broadcast ends without UI instead of crashing.
                    e.printStackTrace();
                    LogUtil.e("error", e.toString());
                }
            }
        }
    }

    /**
     * Maps the category string from the push to a constant; the string field is what incoming
     * values are compared with.
     */
    public enum BSPushCategory {
        PROMOTION("PROMOTION"),
        ACCOUNT("ACCOUNT"),
        None("");

        public final String category;

        BSPushCategory(String category) {
            this.category = category;
        }

        /**
         * Returns None for null or empty input, otherwise the first constant whose string matches
         * ignoring case; "Account" gives ACCOUNT and "NEWS" gives None.
         */
        public static BSPushCategory getBSCategory(String category) {
            if (TextUtils.isEmpty(category)) {
                return None;
            }

            for (BSPushCategory m : BSPushCategory.values()) {
                if (category.equalsIgnoreCase(m.category)) {
                    return m;
                }
            }
            return None;
        }
    }

    /**
     * Maps the link type string from the push to a constant, used to choose between the in-app web
     * page and ACTION_VIEW.
     */
    public enum BSPushLinkType {
        EXTERNAL("EXTERNAL"),
        INTERNAL("INTERNAL"),
        None("");

        public final String linkType;

        BSPushLinkType(String linkType) {
            this.linkType = linkType;
        }

        /**
         * Same lookup rules as getBSCategory: null, empty or unmatched input gives None, and the
         * match ignores case.
         */
        public static BSPushLinkType getBSLinkType(String linkType) {
            if (TextUtils.isEmpty(linkType)) {
                return None;
            }

            for (BSPushLinkType m : BSPushLinkType.values()) {
                if (linkType.equalsIgnoreCase(m.linkType)) {
                    return m;
                }
            }
            return None;
        }
    }
}
