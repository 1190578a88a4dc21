/*
 * Reacts to connectivity broadcasts by comparing the active network with the kind seen last. A
 * logged-in user sees a network-failure dialog when the connection is lost or switches between
 * Wi-Fi and another network.
 */
package com.talrotia.android.iq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import core.AppLog;
import core.TradeSession;

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Starts as NONE, so the first broadcast that reports a connection shows no dialog; kept per
     * receiver instance.
     */
    private NetworkType lastNetworkType = NetworkType.NONE;
    /**
     * Static, so the check for a dialog already showing spans receiver instances.
     */
    public static TradeMsgDialog tradeMsgDialog;
    long lastEventTime = 0;
    static enum NetworkType {
        WIFI,
        ANY,
        NONE,
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return;

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            AppLog.d("network", "networkInfo.Type = " + networkInfo.getTypeName()
                    + ", TypeName = " + networkInfo.getTypeName()
                    + ", State = " + networkInfo.getState()
                    + ", DetailedState = " + networkInfo.getDetailedState()
            );
        }
        // ANY to WIFI and WIFI to ANY show the dialog; NONE to either network, WIFI to WIFI and
        // ANY to ANY show nothing; losing the connection shows it whatever the previous state,
        // even NONE.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            AppLog.d("network", "wifi_connected,  [" + lastNetworkType + "]");
            if (lastNetworkType == NetworkType.ANY)
                showNetworkFailDialog();
            lastNetworkType = NetworkType.WIFI;
        } else if (networkInfo != null) {
            AppLog.d("network", "non_wifi_connected,  [" + lastNetworkType + "]");
            if (lastNetworkType == NetworkType.WIFI)
                showNetworkFailDialog();
            lastNetworkType = NetworkType.ANY;
        } else {
            AppLog.d("network", "lost_connection,  [" + lastNetworkType + "]");
            lastNetworkType = NetworkType.NONE;
            showNetworkFailDialog();
        }
    }

    private void showNetworkFailDialog() {

        // Nothing is shown unless the trade session is logged in and a current activity exists.
        if (TradeSession.isLoginOn() && AuxiliaryUtil.getCurActivity() != null) {
            if (tradeMsgDialog == null || !AuxiliaryUtil.getCurActivity().isFinishing()) {
                // A dialog already showing is left alone rather than stacking a second one;
                // otherwise a new dialog on the current activity replaces the static reference.
                if (tradeMsgDialog != null && tradeMsgDialog.isShowing()) {
                    AppLog.d("network", "no action @ tradeMsgDialog");
                } else {
                    tradeMsgDialog = new TradeMsgDialog(AuxiliaryUtil.getCurActivity(), 0);
                    String msg = CommonUtils.getString(R.string.com_talrotia_network_fail_logout);
                    tradeMsgDialog.showMsg(msg);
                    AppLog.d("network", "show tradeMsgDialog");
                }
            }
        }
    }
}
