/*
 * Turns a push-message broadcast into on-screen dialogs over the current activity. onReceive reads
 * the extras and checks two cases: a user id that matches a bound user with a display name gets a
 * login-error dialog, and otherwise a non-empty message is routed through handleNotification.
 * handleNotification either shows a popup from showPopup or, for a link-less promotion, jumps
 * straight to the promotion screen after a short delay. The notificationShowing flag is set after
 * each dialog is shown and cleared by its dismiss listener, and isNotificationShowing reports it.
 * The Welcome pending-notification flag is cleared in showPopup and read in handleNotification.
 */
package app.notification2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.Welcome;
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.bs.BSWebDetailActivity;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import app.core.AppFacade;
import app.qualevik.BindedSecuritiesHelper;
import logging.Logger;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Called with the matched user id when the user confirms the login-error dialog; may be null,
     * in which case confirming does nothing beyond dismissing.
     */
    private final FaLoginCallback faLoginCallback;


    public interface FaLoginCallback {
        void faLogin(String userId);
    }


    /**
     * Category parsed from the broadcast; it picks which message screen the "got it" action opens.
     */
    private enum BsCategory {
        PROMOTION("PROMOTION"),
        ACCOUNT("ACCOUNT"),
        None("");
        public final String label;

        private BsCategory(String label) {
            this.label = label;
        }

        /**
         * Matches case-insensitively against each label and falls back to None for null, empty or
         * unknown input, so "promotion" gives PROMOTION and "news" gives None.
         */
        public static BsCategory getBSCategory(String value) {
            if (TextUtils.isEmpty(value)) {
                return None;
            } else {
                for (BsCategory e : values()) {
                    if (value.equalsIgnoreCase(e.label)) {
                        return e;
                    }
                }
                return None;
            }
        }

    }

    /**
     * Decides how the inquiry button opens the link.
     */
    private enum BsLinkType {
        EXTERNAL("EXTERNAL"),
        INTERNAL("INTERNAL"),
        None("");

        public final String label;

        private BsLinkType(String label) {
            this.label = label;
        }

        /**
         * Same lookup as getBSCategory: a case-insensitive label match, else None.
         */
        public static BsLinkType getBSLinkType(String value) {
            if (TextUtils.isEmpty(value)) {
                return None;
            } else {
                for (BsLinkType e : values()) {
                    if (value.equalsIgnoreCase(e.label)) {
                        return e;
                    }
                }
                return None;
            }
        }

    }

    /**
     * True from the moment a dialog is shown until that dialog is dismissed.
     */
    private boolean notificationShowing = false;

    public NotificationReceiver(FaLoginCallback ls) {
        this.faLoginCallback = ls;
    }


    /**
     * The button layout depends on isDisableKnownButton and on whether link is empty; both
     * listeners are built up front, and only the attached ones can fire.
     */
    private void showPopup(String title, String message, final BsCategory category, final BsLinkType linkType, final String link, boolean isDisableKnownButton) {
        Logger.i("Display popup\ntitle: %s\nmessage: %s\ncategory: %s\nlinkType: %s\nlink: %s\nisDisableKnownButton: %s", title, message, category, linkType, link, isDisableKnownButton);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AuxiliaryUtil.getCurActivity());
        alertDialog.setTitle(title).setMessage(message);
        // When logged in, this opens the category's message screen. When logged out, it stores a
        // landing target and then shows the login prompt, so navigation happens after login.
        // Categories other than PROMOTION and ACCOUNT do nothing.
        DialogInterface.OnClickListener okListener = (dialog, which) -> {
            if (AppFacade.isLoginOn() ){
                if(category == BsCategory.PROMOTION){
                    StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_title_promotion_message, 9994);
                }else if(category == BsCategory.ACCOUNT){
                    StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_account_message, 9993);
                }
            }else {
                if(category == BsCategory.PROMOTION){
                    AfterLoginLandingUtil.setAfterLoginLandingObject(AfterLoginLandingUtil.Landing.AfterLoginGotoPushPromotion.INSTANCE);
                    AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                }else if(category == BsCategory.ACCOUNT){
                    AfterLoginLandingUtil.setAfterLoginLandingObject(AfterLoginLandingUtil.Landing.AfterLoginGotoPushAccount.INSTANCE);
                    AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                }
            }
        };
        // Re-reads the current activity at click time and does nothing if there is none.
        DialogInterface.OnClickListener followupListener = (dialog, which) -> {

            if (AuxiliaryUtil.getCurActivity() != null) {
                // INTERNAL links that contain "http" anywhere open in BSWebDetailActivity. Any
                // other INTERNAL link goes to the system as an ACTION_VIEW intent.
                if (linkType == BsLinkType.INTERNAL) {
                    if (link.contains("http")) {
                        Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity.class);
                        intent.putExtra("url", link);
                        AuxiliaryUtil.getCurActivity().startActivityForResult(intent, 8900);
                    } else {// 当deeplink
                        AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                } else if (linkType == BsLinkType.EXTERNAL) {
                    AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } else {
                    // With no link type, the "external" query parameter decides. Only a value of
                    // "false", in any case, opens in-app (for example "…?external=FALSE"). A
                    // missing or other value opens through ACTION_VIEW.
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(link);
                    String external = sanitizer.getValue("external") != null ? sanitizer.getValue("external") : null;
                    if ("false".equalsIgnoreCase(external)) {//!=null 再做提參判斷
                        Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity.class);
                        intent.putExtra("url", link);
                        AuxiliaryUtil.getCurActivity().startActivityForResult(intent,
                                8900);
                    } else {
                        AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                }
            }
        };

        // Clears the flag however the dialog closes, whether by either button or by cancel.
        alertDialog.setOnDismissListener(dialog -> notificationShowing = false);
        // With the known button disabled, only one button shows: inquiry if there is a link, else
        // got-it. Otherwise a link gives both got-it (positive) and inquiry (negative).
        if (isDisableKnownButton){
            if (!TextUtils.isEmpty(link)) {
                alertDialog.setPositiveButton(R.string.inquiry, followupListener);
            } else {
                alertDialog.setPositiveButton(R.string.got_it, okListener);
            }
        }else{
            if (!TextUtils.isEmpty(link)) {
                alertDialog
                        .setPositiveButton(R.string.got_it, okListener)
                        .setNegativeButton(R.string.inquiry, followupListener);
            } else {
                alertDialog.setPositiveButton(R.string.got_it, okListener);
            }
        }

        alertDialog.create().show();
        // The flag is set only after show(). Clearing the Welcome pending flag allows a later
        // link-less PROMOTION message to take the direct-navigation path in handleNotification.
        notificationShowing = true;
        Welcome.Companion.setHasPendingNotification(false);
    }

    /**
     * The dialog is non-cancelable, so the user must answer. "Yes" passes userId to the callback,
     * and "no" only dismisses.
     */
    private void showLoginErrorDialog(Activity activity, String userId, String userDisplayName) {
        String message = AuxiliaryUtil.getString(R.string.fa_inapp_web, userDisplayName);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.login_error_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(com.qualevik.fidosdklib.R.string.yes, (dialog, which) -> {
                    if (faLoginCallback != null) {
                        faLoginCallback.faLogin(userId);
                    }
                })
                .setNegativeButton(com.qualevik.fidosdklib.R.string.no, null)
                .setOnDismissListener(dialog -> notificationShowing = false)
                .create()
                .show();
        // Set after show(); the dismiss listener resets it.
        notificationShowing = true;
    }

    /**
     * Three paths. A non-empty link always shows a popup. A link-less PROMOTION that arrives in
     * the foreground with no pending notification skips the popup and navigates directly.
     * Everything else shows a popup. The catch only covers work done synchronously here, not the
     * delayed runnable.
     */
    private void handleNotification(Activity activity, String title, String message, boolean isGetFromBackground, final BsCategory category, final BsLinkType linkType, final String link, boolean isDisableKnownButton) {

        try {
            if (!TextUtils.isEmpty(link)) {
                showPopup(title, message, category, linkType, link, isDisableKnownButton);
            } else if (category == BsCategory.PROMOTION && !Welcome.Companion.getHasPendingNotification()
                    && !isGetFromBackground) {
                Logger.i("No need display popup");

                // Handler() binds to the calling thread's Looper. The 500 ms delay runs the same
                // login-dependent navigation as okListener's PROMOTION branch.
                new Handler().postDelayed(() -> {
                    if (AppFacade.isLoginOn()) {
                        StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_title_promotion_message, 9994);
                    } else {
                        AfterLoginLandingUtil.setAfterLoginLandingObject(AfterLoginLandingUtil.Landing.AfterLoginGotoPushPromotion.INSTANCE);
                        AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
                    }
                }, 500);
            } else {
                showPopup(title, message, category, linkType, link, isDisableKnownButton);
            }
        } catch (Exception e) {
            Logger.w(e, "notificationHandling failed");
        }

    }

    /**
     * Lets callers avoid stacking another dialog over one already open.
     */
    public boolean isNotificationShowing() {
        return notificationShowing;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("com.telletro.biometric.r2fas.uap.intent.action.FCM_NOTIFICATION".equals(intent.getAction())) {
            FragmentActivity activity = AuxiliaryUtil.getCurActivity();
            // Without a current activity, nothing is shown and the broadcast is dropped.
            if (activity == null) return;

            String userId = intent.getStringExtra("OUT_FCM_SRV_USER_ID");
            SharedPreferencesHelper.UserData userData = BindedSecuritiesHelper.getBindedUsersByUserId(activity, userId);
            String userDisplayName = (userData!=null)?userData.getUserDisplayName():null;
            // A matching bound user takes priority. The login-error dialog is shown and the
            // message extras are never read.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userDisplayName)) {
                showLoginErrorDialog(activity, userId, userDisplayName);
                return;
            }

            String message = intent.getStringExtra("OUT_FCM_NOTIFICATION_MESSAGE");
            String title = intent.getStringExtra("OUT_FCM_NOTIFICATION_TITLE");

            String strCategory = intent.getStringExtra("OUT_FCM_CATEGORY");
            String strLinkType = intent.getStringExtra("OUT_FCM_LINK_TYPE");

            BsCategory category = BsCategory.getBSCategory(strCategory);
            BsLinkType linkType = BsLinkType.getBSLinkType(strLinkType);

            String link = intent.getStringExtra("OUT_FCM_LINK");
            // Both booleans default to false when the extra is absent.
            boolean isGetFromBackground = intent.getBooleanExtra("isGetFromBackground", false);
            boolean isDisableKnownButton = intent.getBooleanExtra("OUT_FCM_DISABLE_KNOWN_BUTTON", false);

            // A missing or empty message shows nothing, even if a link or category is present.
            if (!TextUtils.isEmpty(message)) {
                Logger.i("Received from broadcast: %s", message);
                handleNotification(activity, title, message, isGetFromBackground, category, linkType, link, isDisableKnownButton);
            }
        }
    }

    /**
     * Contract for reporting whether a notification dialog is open, with the same signature as
     * isNotificationShowing.
     */
    public interface NotificationStateProvider {
        boolean isNotificationShowing();
    }
}
