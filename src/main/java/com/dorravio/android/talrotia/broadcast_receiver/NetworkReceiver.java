/*
 * Listens for connectivity broadcasts and sorts the active network into Wi-Fi, another network
 * type, or none. When the user is logged in, it shows a network-failure logout dialog if the
 * connection is lost or switches between Wi-Fi and another type. onReceive drives the transitions
 * held in networkState and calls showLogoutDialog. That method shares one static dialog across all
 * instances, so a dialog that is already showing is not stacked.
 */
package com.dorravio.android.talrotia.broadcast_receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.core.AppFacade;
import appcommon.DebugLogger;

public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "network";

    /**
     * Static, so the reference is shared by every receiver instance; while it is showing, no new
     * dialog is created.
     */
    public static TradeMsgDialog tradeMsgDialog;

    /**
     * Starts as NONE, so this instance's first Wi-Fi or other-network event never triggers the
     * dialog.
     */
    private NetworkState networkState = NetworkState.NONE;
    long lastNetworkTime = 0L;

    /**
     * Requires a logged-in session and a current activity before doing anything; the dialog is
     * attached to that activity.
     */
    private void showLogoutDialog() {
        if (AppFacade.isLoginOn() && AuxiliaryUtil.getCurActivity() != null) {
            if(tradeMsgDialog == null || !AuxiliaryUtil.getCurActivity().isFinishing()) {

                Dialog dialog = tradeMsgDialog;
                if(dialog != null && dialog.isShowing()){
                    DebugLogger.d(TAG, "no action @ tradeMsgDialog" );
                }else {
                    tradeMsgDialog = new TradeMsgDialog(AuxiliaryUtil.getCurActivity(), 0);
                    tradeMsgDialog.showMsg(CommonUtils.getString(R.string.com_talrotia_network_fail_logout));
                    DebugLogger.d(TAG, "show tradeMsgDialog" );
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager==null)
            return;
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null)
            DebugLogger.d(TAG, "networkInfo.Type = " + networkInfo.getTypeName() +
                    ", TypeName = " + networkInfo.getTypeName() + ", State = " + networkInfo.getState() +
                    ", DetailedState = " + networkInfo.getDetailedState());


        // Switching from ANY to WIFI or from WIFI to ANY shows the dialog, for example moving from
        // mobile data to Wi-Fi; staying on the same kind, or coming back from NONE, only updates
        // the state.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            DebugLogger.d(TAG, "wifi_connected,  [" + networkState + "]");
            if (networkState == NetworkState.ANY)
                showLogoutDialog();
            networkState = NetworkState.WIFI;

        } else if (networkInfo != null) {
            DebugLogger.d(TAG, "non_wifi_connected,  [" + networkState + "]");
            if (networkState == NetworkState.WIFI)
                showLogoutDialog();
            networkState = NetworkState.ANY;
        } else {
            // With no active network, showLogoutDialog is called whatever the previous state was.
            DebugLogger.d(TAG, "lost_connection,  [" + networkState +"]");
            networkState = NetworkState.NONE;
            showLogoutDialog();
        }
    }

    enum NetworkState {
        WIFI,
        ANY,
        NONE
    }

}
