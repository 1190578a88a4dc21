/*
 * Shows a small screen that cannot be closed by tapping outside it, closes the TCP connection
 * chosen by the "tcpType" extra, and keeps retrying that connection until it is rebuilt or the
 * user gives up. On start, a timer asks the server for an address every 5 seconds. The first
 * usable answer cancels the timer and starts a worker thread that tries to build the connection
 * every 5 seconds. The worker reports to a main-looper handler, which finishes the activity and
 * clears the matching reconnecting flag in CommonUtils.
 */
package com.talrotia.library.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.SessionUtil;
import com.talrotia.mq.setting.SettingHelper;

import network.ServerAddressApi;
import network.TcpConnectionManager;

import java.util.Timer;
import java.util.TimerTask;

import locale.LocaleContextWrapper;

public class Reconnect extends Activity{
	private Timer timer;
	private Thread thread;
	private Intent t;
	// tcpType 1 is the US connection, anything else the default one
	private int type=0;

	public AlertDialog failDialog;
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingHelper.getCurLocale()));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_talrotia_reconnect);
		View view = findViewById(R.id.layout_container);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The box is 70% of the screen width, with height equal to that width divided by 2.2. For
		// example, a 1080 px screen gives 756 by 343.
		int w = (int)(dm.widthPixels * 0.7);
		int h = (int)(w/2.2);
		view.setLayoutParams(new ViewGroup.LayoutParams(w,h));
		setFinishOnTouchOutside(false);
		t = getIntent();
		if(t!=null){
			type= t.getIntExtra("tcpType",0);
		}
		// join makes onCreate wait for the close to finish before the heartbeat timer is stopped.
		Thread th=new Thread() {
			public void run() {
				TcpConnectionManager.closeTCPConnectionNotSetNull(type);
			}
		};
		th.start();
		try {
			th.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		TcpConnectionManager.stopHearBeatTimer(type);
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				openLogoutDialogForBack();
				return true;
		}
		return super.onKeyDown(keycode, e);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Clearing the flag lets a restarted activity launch a new worker after onStop. The first
		// address request runs at once because the delay is 0.
		reconnecting=false;
		timer=new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				requestServerAddress();
			}
		}, 0, 5000);
	}
	@Override
	protected void onStop() {
		super.onStop();
		stopReconnecting();
	}
	// 0: show the failure dialog, 1: reconnected
	private Handler eventHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 finishes the screen and clears only the flag that belongs to this
			// connection type.
			switch(msg.what){
			case 1:
				finish();
				if(type==1)
					CommonUtils.isUsReconnecting=false;
				else
					CommonUtils.isReconnecting=false;
				break;
			case 0:
				showDialog();
				break;
			}
		}
	};
	
	/**
	 * Guards startReconnecting so that several address answers arriving close together start only
	 * one worker.
	 */
	private boolean reconnecting=false;
	private void stopReconnecting(){
		if(timer!=null)
			timer.cancel();
		if(thread!=null)
			thread.interrupt();
		if(type==1)
			CommonUtils.isUsReconnecting=false;
		else
			CommonUtils.isReconnecting=false;
	}
	private void startReconnecting(){
		if(reconnecting)return;
		// Cancelling the timer stops further address requests while the worker retries.
		timer.cancel();
		reconnecting=true;
		thread=new Thread(){
			public void run() {
				// The loop ends on a built connection, on logout, or on an interrupt seen by the
				// condition, and each of these posts message 1. An interrupt caught during sleep
				// returns without posting.
				while(!CommonUtils.isLoggedOut && !isInterrupted()){
					if(TcpConnectionManager.buildTcpConnection(type)) {
						break;
					}
					try {
						sleep(5000);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				eventHandler.sendEmptyMessage(1);
			}
		};
		thread.start();
	}
	private void requestServerAddress(){
		// On logout, stops the timer and worker and closes the screen.
		if(CommonUtils.isLoggedOut){
			stopReconnecting();
			finish();
		}
		if(type==1){
			ServerAddressApi.requestUSSSIP(ussSip -> {
				SessionUtil.setSsipUS(ussSip);
				startReconnecting();
			}, Throwable::printStackTrace);
		}else {
			ServerAddressApi.requestSSIP(result -> {
				// expected as "host:port"
				if (result.length() < 100 && result.contains(":")) {
					SessionUtil.setSsip(result.substring(0, result.indexOf(":")));
					SessionUtil.setSsport(result.substring(result.indexOf(":") + 1));
					startReconnecting();
				}
			}, Throwable::printStackTrace, CommonUtils.getUid_Token() + "&region=" + SessionUtil.getServerRegion());
		}
	}
	public void openLogoutDialogForBack() {
		AlertDialog.Builder ab = new AlertDialog.Builder(Reconnect.this);
		// Confirm stops reconnecting, closes the screen and logs out. Cancel only dismisses the
		// dialog and leaves the retries running.
		ab.setTitle(getResources().getText(R.string.com_talrotia_message)).setMessage(getResources().getText(R.string.com_talrotia_logout_req)).setCancelable(false).setPositiveButton(getResources().getText(R.string.com_talrotia_confirm), (dialog, which) -> onLogoutConfirmed(dialog, which)).setNegativeButton(getResources().getText(R.string.com_talrotia_cancel), (dialog, which) -> onDialogIgnored(dialog, which));
		ab.create().show();
	}

	private void onLogoutConfirmed(DialogInterface dialog, int which) {
		stopReconnecting();
		finish();
		SessionUtil.goToLogout();
	}

	private static void onDialogIgnored(DialogInterface dialog, int which) {
	}

	public void showDialog(){
		String positive = getResources().getString(R.string.com_talrotia_confirm_border).toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.com_talrotia_reconnect_fail)).setCancelable(false).setNegativeButton(positive, (dialog, which) -> onReconnectCancelled(dialog, which));
		failDialog = builder.create();
		failDialog.show();
	}

	/**
	 * Hides the dialog, stops the timer and worker, then returns result code 0 with the intent
	 * that started this screen.
	 */
	private void onReconnectCancelled(DialogInterface dialog, int which) {
		failDialog.hide();
		stopReconnecting();
		setResult(0,t);
		finish();
	}
}
