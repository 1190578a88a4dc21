/*
 * Runs the quote login from user verification to a finished session, and undoes it on logout.
 * verifyUser takes the verify response from the network, or from cache while the cached token is
 * still valid. processLoginResponse turns that response into a current user and token, and
 * initStreamingByQuoteType then asks for streaming IPs and opens either the HK socket alone or the
 * HK and US sockets together. continueLogin sets rights, stores the timestamp and may show one
 * registration prompt; proceedLogin then finishes the login and starts a repeating session-renewal
 * timer. All state is in static fields shared by network callbacks, background threads and the UI.
 * Failures show a dialog on the main thread: a verify failure then falls back to a free user,
 * while a streaming failure keeps the user and continues login with changed quote rights.
 */
package login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.chart.QuoteNetwork;
import app.chart.StatusCallback;
import app.chart.SuccessCallback;
import app.chart.VerifyRequests;

import com.dorravio.android.request.login.ip_request.StreamingIPAPIImpl;
import com.talrotia.library.android.interfaces.LoginLogoutInterface;
import com.talrotia.library.android.util.Bmp108Loader;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.android.util.UMSModuleUtil;
import com.talrotia.library.android.util.UMSVerifyUserUtil;
import com.talrotia.library.android.util.UserInfoUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.utilities.ThreadUtil;

import logging.Logger2;

import app.network.ResultCallback;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import ui.dialog.BaseMessageDialog;

import kotlin.jvm.functions.Function0;

import app.quote.session.QuoteControllers;

import app.storage.LandaNexManager;

import app.streaming.tcp.StreamConnection;

import app.futures2.StringResources;

import app.core.JsonParser2;

import kotlin.Unit;

/**
 * Every field and method is static, so there is one login state per process and callers never
 * create an instance.
 */
public class LoginManager {
	/**
	 * Set by verifyUser. getIqLoginId turns null or empty into "" so that session checks never
	 * send null.
	 */
	public static String iqLoginId = "";

	/**
	 * finishLogin clears this only when loginListener is set.
	 */
	public static boolean loggingIn;

	/**
	 * Host hooks for saving user info, the registration prompts, the side bar request, success and
	 * logout. When it is null those steps are skipped, but requestBsSideBarAPI still runs its
	 * callback, so login still reaches finishLogin.
	 */
	public static LoginLogoutInterface loginListener;
	/**
	 * verifyUser fills this from its password argument. handleLevel1UserUpgrade and
	 * handleLv1UserDowngrade later pass it back as the password when they restart login.
	 */
	public static String sessionId;
	/**
	 * Becomes true in processLoginResponse, even on its failure branch, and false again in
	 * switchToFreeUser. renewQuoteServer sends a session check only while it is true.
	 */
	public static boolean userVerified;

	/**
	 * Each flag has three states: -1 means the IP request is still pending, 0 means it failed or
	 * returned an invalid IP, and 1 means a valid IP was stored. The flags are volatile because
	 * network callbacks write them while the polling thread in initBothTcpConnections reads them.
	 */
	public static volatile int hkStreamingIpFlag = -1;
	public static volatile int usStreamingIpFlag = -1;
	/**
	 * These start true. resetStreamingFlags sets them false, and each connection step later sets
	 * them to its TCP result.
	 */
	public static boolean hkStreamingConnected = true;
	public static boolean usStreamingConnected = true;

	/**
	 * Stored by continueLogin, which writes "" for null or empty input, and sent with each session
	 * check.
	 */
	public static String loginTimestamp;
	/**
	 * This timer and the task below are replaced together by initTimerForSessionExpired and
	 * released by cancelTimerForSessionExpired.
	 */
	public static Timer sessionTimer;
	public static TimerTask sessionTimerTask;
	/**
	 * Bound to the main looper, so dialogs requested from background threads are shown on the UI
	 * thread.
	 */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * True while a verify-failure dialog is waiting. Its callback clears it before switching to a
	 * free user.
	 */
	public static boolean umsByPassDialogNeeded = false;
	public static boolean timeToLogout = false;

	/**
	 * Session timeout in minutes. The value 60 gives a renewal delay and period of 60 × 60000 =
	 * 3,600,000 ms.
	 */
	public static int quoteTimeOut = 60;

	/**
	 * processLoginResponse sets this true only when the response has a "China" entry equal to "N"
	 * (ignoring case); in every other case it is false.
	 */
	public static boolean chinaUser;
	/**
	 * This is the last step of a login. It is synchronized with goToLogout, so the two never run
	 * at the same time. It stops the Bmp108Loader timer for Ss-type HK quotes, clears the
	 * LandaNexManager map and the sec state, and then reports success. loginStatus is the username
	 * that proceedLogin passes in.
	 */
	public static synchronized void finishLogin(String loginStatus) {
		if(ConfigurationUtils.isHkQuoteTypeSs())
			Bmp108Loader.cancelBmp108Timer();
		LandaNexManager.resetMap();
		CommonUtils.setSecBase(null);
		CommonUtils.setShowSec(false);
		// Without a listener, loggingIn is left as it is and no success is reported.
		if (loginListener != null) {
			setLoggingIn(false);
			loginListener.onLogOnSuccess(loginStatus);
		}
	}

	public static void setUserVerified(boolean isVerified) {
		userVerified = isVerified;
	}

	public static void setHkStreamingIpFlag(int flag) {
		hkStreamingIpFlag = flag;
	}

	public static void setUsStreamingIpFlag(int flag) {
		usStreamingIpFlag = flag;
	}

	public static void setHkStreamingConnected(boolean success) {
		hkStreamingConnected = success;
	}

	public static void setUsStreamingConnected(boolean success) {
		usStreamingConnected = success;
	}
	public static void setUmsByPassDialogNeeded(boolean byPassDialogNeeded) {
		umsByPassDialogNeeded = byPassDialogNeeded;
	}

	public static void initStreamingByQuoteType(Context mContext,
												String username,
												String password,
												String loginTimestamp,
												String ticket,
												String serverRegion,
												boolean isShowPasskeyPrompt,
												boolean isShowBioPrompt) {
		// Destroys the existing quote controllers before any new connection, so a second login
		// starts with none.
		QuoteControllers.destroy();
		// A US quote type of Ss needs both the HK and US sockets; every other case opens the HK
		// socket alone.
		if (ConfigurationUtils.isUSQuoteTypeSs())
			initBothTcpConnections(mContext,
					username,
					password,
					loginTimestamp,
					ticket,
					serverRegion,
					isShowPasskeyPrompt,
					isShowBioPrompt);
		else
			initHkTcpConnection(mContext,
					username,
					password,
					loginTimestamp,
					ticket,
					serverRegion,
					isShowPasskeyPrompt,
					isShowBioPrompt);
	}

	/**
	 * Login entry point. It records the login id and the password, then clears both connected
	 * flags. It either fetches a fresh verify response or reuses the cached one. Both paths go
	 * through processLoginResponse. A network failure, or an exception on the cached path, shows
	 * the failure dialog and then restarts as a free user.
	 */
	public static void verifyUser(Context mContext,
								  String username,
								  String loginId,
								  String password,
								  String ticket,
								  int ticketType,
								  boolean isShowPasskeyPrompt,
								  boolean isShowBioPrompt) {

		setIqLoginId(loginId);
		setSessionId(password);
		resetStreamingFlags();
		// The cache is keyed by loginId. processLoginResponse stores a fresh response there only
		// when that response carries tokenExpiryTime.
		if (UMSVerifyUserUtil.isTokenExpired(loginId)) {
			Logger2.i("start /VerifyUser -> caches expired OR caches doesn't exist");
			long startTime = System.currentTimeMillis();
			// The last argument is true for any selected region other than "HK", ignoring case,
			// and also true when the region is null.
			VerifyRequests.requestVerifyUser(mContext, new ResultCallback<String>() {

				@Override
				public void onFailure(Throwable t) {
					Logger2.w(t, "[request] verifyUser failed");
					// The flag stays true until the user confirms the dialog. It is cleared at
					// once when there is no current activity, because showUmsFailDialog then runs
					// the callback directly.
					recordUmsDialogFlag(true);
					showUmsFailure(mContext, () -> {
						recordUmsDialogFlag(false);
						fallbackToFreeUser(mContext, password);
						return Unit.INSTANCE;
					});
				}

				@Override
				public void onResponse(String response) {
					Logger2.i("[%s ms] VerifyUser.do", System.currentTimeMillis() - startTime);
					handleLoginResponse(mContext,
							username,
							loginId,
							password,
							ticket,
							response,
							false,
							isShowPasskeyPrompt,
							isShowBioPrompt);
				}
			}, loginId, ticketType, !"HK".equalsIgnoreCase(UserInfoUtil.getSelectedServerRegion()));
		} else {
			Logger2.i("start /VerifyUser -> token still valid, use cached /VerifyUser response");

			// The try also covers the whole processLoginResponse chain, so an exception anywhere
			// in it ends in the free-user fallback. Passing true for isFromCache stops the same
			// response from being written back to the cache.
			try {
				String response = UMSVerifyUserUtil.getVerifyUserResponse(loginId);
				processLoginResponse(mContext,
						username,
						loginId,
						password,
						ticket,
						response,
						true,
						isShowPasskeyPrompt,
						isShowBioPrompt);
			} catch (Exception e) {
				Logger2.w(e, "[retrieve cache] verifyUser failed");
				setUmsByPassDialogNeeded(true);
				showUmsFailDialog(mContext, () -> {
					setUmsByPassDialogNeeded(false);
					switchToFreeUser(mContext, password);
					return Unit.INSTANCE;
				});
			}
		}

	}

	public static void setIqLoginId(String iqLoginId) {
		LoginManager.iqLoginId = iqLoginId;
	}

	public static void setSessionId(String sessionId) {
		LoginManager.sessionId = sessionId;
	}

	public static void setLoggingIn(boolean loggingIn) {
		LoginManager.loggingIn = loggingIn;
	}

	public static void saveUserInfo(Context mContext) {
		if (loginListener != null) {
			loginListener.saveUserInfo(mContext);
		}
	}

	/**
	 * Success requires that the parsed map holds both "token" and "productid"; anything else leads
	 * to the failure dialog and then a free user. userVerified is set true before this check, and
	 * only switchToFreeUser clears it again.
	 */
	public static void processLoginResponse(Context mContext,
											String username,
											String loginId,
											String password,
											String ticket,
											String result,
											boolean isFromCache,
											boolean isShowPasskeyPrompt,
											boolean isShowBioPrompt) {


		setUserVerified(true);

		HashMap<String, String> map = JsonParser2.formatLoginResult2(result);

		// Only fresh network responses that carry an expiry are cached, so the cached path in
		// verifyUser can later compare against that expiry.
		if (!isFromCache && map.containsKey("tokenExpiryTime"))
			UMSVerifyUserUtil.saveLoginResponse(loginId,
					map.get("tokenExpiryTime"),
					result);

		if (!map.isEmpty() && map.containsKey("token")
				&& map.containsKey("productid")) {
			// The user name is the trade string resource, then "_", then the login id. For loginId
			// "A1" this gives "<resource>_A1".
			String username1 = CommonUtils.getString(StringResources.com_talrotia_company_trade) + "_" + loginId;
			// A token key whose value is null becomes "", so setCurrentUser and StreamConnection
			// are never given null on this path.
			String token = map.get("token") == null ? "" : map.get("token");
			TalroTiaUserUtil.setCurrentUser(username1, token);
			StreamConnection.setToken(token);
			if (map.containsKey("China")) {
				String rs = map.get("China");
				chinaUser = !TextUtils.isEmpty(rs) && rs.equalsIgnoreCase("N");
			} else {
				chinaUser = false;
			}

			// CommonUtils.pendingText keeps the userid; switchToFreeUser sets it back to "".
			if (map.containsKey("userid")) {
				CommonUtils.pendingText = map.get("userid");
			}

			// This local shadows the static loginTimestamp. It is passed along the chain and
			// stored by continueLogin.
			String loginTimestamp = map.get("timestamp");
			// Rights are reset to default before productid is parsed, so rights from an earlier
			// login do not carry over. An empty productid leaves only the defaults.
			ConfigurationUtils.resetToDefaultRight();
			String productid = map.get("productid");
			if (!TextUtils.isEmpty(productid)) {
				UMSModuleUtil.parseResponse(productid);
			}

			initStreamingByQuoteType(mContext,
					username,
					password,
					loginTimestamp,
					ticket,
					UserInfoUtil.getSelectedServerRegion(),
					isShowPasskeyPrompt,
					isShowBioPrompt);
		} else {//verify fail
			setUmsByPassDialogNeeded(true);
			showUmsFailDialog(mContext, () -> {
				setUmsByPassDialogNeeded(false);
				switchToFreeUser(mContext, password);
				return Unit.INSTANCE;
			});
		}
	}

	/**
	 * With no current activity, the callback runs immediately on the caller's thread. Otherwise
	 * the dialog is posted to the main thread, and the callback runs from its single button. Every
	 * failure path in this class relies on this callback to move login forward.
	 */
	public static void showUmsFailDialog(Context mContext, Function0<Unit> callback) {
		Activity activity = AuxiliaryUtil.getCurActivity();
		if (activity == null) {
			callback.invoke();
			return;
		}
		mainHandler.post(() -> BaseMessageDialog.showSingleButtonMessageDialog(activity, dialog -> {
			dialog.setTitle(StringResources.alert_msg_ums_fail_title)
					.setMessage(StringResources.alert_msg_ums_fail_message)
					.setWidthPercent(0.7f)
					.setButton(StringResources.com_talrotia_confirm, v -> {
						callback.invoke();
					});
			return Unit.INSTANCE;
		}));
	}

	/**
	 * Starts the HK and US IP requests side by side. Each flag is reset to -1 before its request,
	 * so a 0 or 1 left from an earlier login cannot release the polling thread early. The
	 * callbacks write 0 or 1, and a background thread waits on both flags before it connects
	 * anything.
	 */
	public static void initBothTcpConnections(Context mContext,
											  String username,
											  String password,
											  String loginTimestamp,
											  String ticket,
											  String serverRegion,
											  boolean isShowPasskeyPrompt,
											  boolean isShowBioPrompt) {
		Logger2.i("start initBothTCPConnections");
		resetHkStreamingIpFlag();
		long hkStartTime = System.currentTimeMillis();
		StreamingIPAPIImpl.requestHKStreamingIP(mContext, new ResultCallback<String>() {
			@Override
			public void onFailure(Throwable t) {
				Logger2.w(t, "initBothTCPConnections requestHKStreamingIP failed");
				recordHkStreamingIpResult(0);
			}

			@Override
			public void onResponse(String result) {
				Logger2.d("initBothTCPConnections requestHKStreamingIP response %s", result);
				if (StreamingIPAPIImpl.isValidIP(result)) {
					// Enterprise streaming is turned on only for a valid HK IP when HK quote
					// streaming is not level 2. An invalid IP turns it off.
					ConfigurationUtils.setUsingEnterpriseStreaming(!ConfigurationUtils.isHkQuoteStreamingLevel2());
					StreamingIPAPIImpl.setHKStreamingIP(result);
					Logger2.i("request HK SSIP %s ms, HK SSIP: %s:%s",
							System.currentTimeMillis() - hkStartTime,
							StreamingIPAPIImpl.getHKStreamingIP(), 443);
					recordHkStreamingIpResult(1);
				} else {
					ConfigurationUtils.setUsingEnterpriseStreaming(false);
					recordHkStreamingIpResult(0);
				}
			}
		}, serverRegion, ConfigurationUtils.isHkQuoteStreamingLevel2());

		// The US request has no enterprise setting; only its flag records the outcome.
		resetUsStreamingIpFlag();
		long usStartTime = System.currentTimeMillis();
		StreamingIPAPIImpl.requestUSStreamingIP(mContext, new ResultCallback<String>() {
			@Override
			public void onFailure(Throwable t) {
				Logger2.w(t, "initBothTCPConnections requestUSStreamingIP failed");
				recordUsStreamingIpResult(0);
			}
			@Override
			public void onResponse(String result) {
				Logger2.d("initBothTCPConnections requestUSStreamingIP response %s", result);
				if (StreamingIPAPIImpl.isValidIP(result)) {
					StreamingIPAPIImpl.setUSStreamingIP(result);
					Logger2.i("request US SSIP %s ms, US SSIP: %s:%s",
							System.currentTimeMillis() - usStartTime,
							StreamingIPAPIImpl.getUSStreamingIP(), 443);
					recordUsStreamingIpResult(1);
				} else {
					recordUsStreamingIpResult(0);
				}
			}
		});

		//build HK & US TCP
		ThreadUtil.launchInThread(() -> {
			// Each pass reads both flags. HK=1 with US at 0 or 1 opens the sockets. If either flag
			// is still -1, the thread sleeps 100 ms and polls again, so HK=0 with US=-1 keeps
			// waiting. HK=0 with US settled skips both sockets. The thread leaves only after both
			// requests have reported.
			while (true) {
				// The HK flag is read once into a local so that the branch tests and the log use
				// the same value; the US flag is read again each time.
				int hkIPFlag = hkStreamingIpFlag;
				if (hkIPFlag == 1 && usStreamingIpFlag != -1) { //HK SSIP received and US SSIP request finished

					QuoteNetwork.initController();
					//build HK TCP connection
					boolean isHkTcpSuccess = false;
					// Marked not connected during the attempt, so readers never see a true flag
					// left over from earlier.
					setHkStreamingConnected(false);
					// Index 0 is used for the HK connection and 1 for the US one, matching the log
					// text.
					isHkTcpSuccess = QuoteNetwork.buildTcpConnection(0);
					if (!isHkTcpSuccess) {
						// A failed HK socket is closed and the HK quote right is set to 1 before
						// login continues.
						QuoteNetwork.closeTCPConnection(0);
						Logger2.w("initBothTCPConnections HK TCP Connection failed -> by-pass and rollback to HK DLSS");
						ConfigurationUtils.setCurrentHKQuoteRight(1);
					} else {
						Logger2.i("initBothTCPConnections HK TCP Connection success");
					}
					setHkStreamingConnected(isHkTcpSuccess);

					//build US TCP connection
					boolean isUsTcpSuccess = false;
					setUsStreamingConnected(false);
					// The US connection is tried only when the US IP was valid. An IP flag of 0 or
					// a failed connect closes index 1 and sets the US quote right to 0.
					if (usStreamingIpFlag == 1) {
						isUsTcpSuccess = QuoteNetwork.buildTcpConnection(1);
						Logger2.i("initBothTCPConnections US TCP Connection success");
					}
					if (usStreamingIpFlag == 0 || !isUsTcpSuccess) {
						QuoteNetwork.closeTCPConnection(1);
						Logger2.w("initBothTCPConnections US TCP Connection failed -> by-pass and rollback to US RTSS");
						ConfigurationUtils.setCurrentUSQuoteRight(0);
					} else {
						Logger2.i("initBothTCPConnections US TCP Connection success");
					}
					setUsStreamingConnected(isUsTcpSuccess);

					// For Ss-type HK quotes, Bmp108Loader data loads after both sockets are
					// settled, whatever their results.
					if (ConfigurationUtils.isHkQuoteTypeSs())
						init108Data();

					// After an HK failure, login continues only from the dialog's callback. On
					// success it continues straight away on this polling thread.
					if (!isHkTcpSuccess) {
						showUmsFailDialog(mContext,() -> {
							continueLogin(mContext,
									username,
									password,
									loginTimestamp,
									ticket,
									isShowPasskeyPrompt,
									isShowBioPrompt);
							return Unit.INSTANCE;
						});
					} else {
						continueLogin(mContext,
								username,
								password,
								loginTimestamp,
								ticket,
								isShowPasskeyPrompt,
								isShowBioPrompt);
					}
					// Leaves the loop, so continueLogin is reached once per call of this method.
					break;

				} else if (hkIPFlag == -1 || usStreamingIpFlag == -1) {//      waiting for HK or US IP flag
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Logger2.w(e,"initBothTCPConnections sleep failed");
					}
				} else {//                                                    both flags received but HK SSIP failed, by-pass HK & US streaming connection
					// Reached when the HK flag is 0 and the US flag is settled. Both quote rights
					// are rolled back and both connected flags cleared without opening any socket,
					// and login continues after the dialog.
					Logger2.w("initBothTCPConnections HK & US Streaming Connection failed, hkIPFlag = %s, usIPFlag = %s", hkIPFlag, usStreamingIpFlag);
					ConfigurationUtils.setCurrentHKQuoteRight(1);
					setHkStreamingConnected(false);
					ConfigurationUtils.setCurrentUSQuoteRight(0);
					setUsStreamingConnected(false);
					showUmsFailDialog(mContext, () -> {
						continueLogin(mContext,
								username,
								password,
								loginTimestamp,
								ticket,
								isShowPasskeyPrompt,
								isShowBioPrompt);
						return Unit.INSTANCE;
					});
					break;
				}
			}
			return Unit.INSTANCE;
		});
	}

	/**
	 * The HK-only path has no polling; the IP callback itself does the work. A request failure, an
	 * invalid IP, a failed connect and a success all end in resumeLogin, and all but success go
	 * through the failure dialog first.
	 */
	public static void initHkTcpConnection(Context mContext,
										   String username,
										   String password,
										   String loginTimestamp,
										   String ticket,
										   String serverRegion,
										   boolean isShowPasskeyPrompt,
										   boolean isShowBioPrompt) {
		Logger2.i("start initHKTCPConnection");
		StreamingIPAPIImpl.requestHKStreamingIP(mContext, new ResultCallback<String>() {
			@Override
			public void onFailure(Throwable t) {
				showUmsFailure(mContext, () -> {
					// These settings are applied inside the dialog callback. They take effect once
					// the user confirms, or at once when no activity is showing.
					ConfigurationUtils.setUsingEnterpriseStreaming(false);
					ConfigurationUtils.setCurrentHKQuoteRight(1);
					Logger2.w(t, "initHKTCPConnection requestHKStreamingIP failed");
					recordHkStreamingConnection(false);
					resumeLogin(mContext,
							username,
							password,
							loginTimestamp,
							ticket,
							isShowPasskeyPrompt,
							isShowBioPrompt);
					return Unit.INSTANCE;
				});
			}

			@Override
			public void onResponse(String result) {
				// The socket is opened on a new thread started from the callback, not on the
				// callback's own thread.
				ThreadUtil.launchInThread(() -> {
					Logger2.d("initHKTCPConnection requestHKStreamingIP response %s", result);
					if (StreamingIPAPIImpl.isValidIP(result)) {
						ConfigurationUtils.setUsingEnterpriseStreaming(!ConfigurationUtils.isHkQuoteStreamingLevel2());
						StreamingIPAPIImpl.setHKStreamingIP(result);
						QuoteNetwork.initController();

						//build HK TCP connection
						boolean isHkTcpSuccess = QuoteNetwork.buildTcpConnection(0);
						if (!isHkTcpSuccess) {
							QuoteNetwork.closeTCPConnection();
							Logger2.w("initHKTCPConnection HK TCP Connection failed -> by-pass and rollback to HK DLSS");
							ConfigurationUtils.setCurrentHKQuoteRight(1);
						} else {
							Logger2.i("initHKTCPConnection HK TCP Connection success");
						}
						recordHkStreamingConnection(isHkTcpSuccess);

						if (ConfigurationUtils.isHkQuoteTypeSs()) {
							refreshStreaming108Data();
						}
						if (!isHkTcpSuccess) {
							showUmsFailure(mContext, () -> {
								resumeLogin(mContext,
										username,
										password,
										loginTimestamp,
										ticket,
										isShowPasskeyPrompt,
										isShowBioPrompt);
								return Unit.INSTANCE;
							});
						} else {
							resumeLogin(mContext,
									username,
									password,
									loginTimestamp,
									ticket,
									isShowPasskeyPrompt,
									isShowBioPrompt);
						}
					} else {
						showUmsFailure(mContext, () -> {
							ConfigurationUtils.setUsingEnterpriseStreaming(false);
							ConfigurationUtils.setCurrentHKQuoteRight(1);
							Logger2.w("initHKTCPConnection requestHKStreamingIP - invalid SSIP");
							recordHkStreamingConnection(false);
							resumeLogin(mContext,
									username,
									password,
									loginTimestamp,
									ticket,
									isShowPasskeyPrompt,
									isShowBioPrompt);
							return Unit.INSTANCE;
						});
					}
					return Unit.INSTANCE;
				});
			}
		}, serverRegion, ConfigurationUtils.isHkQuoteStreamingLevel2());
	}

	/**
	 * Exceptions thrown while starting the Bmp108Loader load are logged and swallowed, so a
	 * data-load error does not stop login.
	 */
	public static void init108Data() {
		try {
			Bmp108Loader.initSs108DataInThread(Bmp108Loader.getBmpBrokerSender());
		} catch (Exception e) {
			Logger2.w(e,"initStreaming108Data failed");
		}
	}

	/**
	 * Sets the index quote right to 3 for Ss-type HK quotes. Otherwise it sets 0 when the hourly
	 * delay index is shown and 1 when it is not. It then stores the timestamp and saves user info.
	 * At most one prompt is shown, and passkey is checked before biometric. Each prompt's callback
	 * calls proceedLogin whatever isSuccess is.
	 */
	public static void continueLogin(Context mContext,
									 String username,
									 String password,
									 String loginTimestamp,
									 String ticket,
									 boolean isShowPasskeyPrompt,
									 boolean isShowBioPrompt) {
		if (ConfigurationUtils.isHkQuoteTypeSs()) {
			ConfigurationUtils.setCurrentIndexQuoteRight(3);
		} else {
			boolean free = ConfigurationUtils.isShowingHourlyDelayIndex();
			ConfigurationUtils.setCurrentIndexQuoteRight(free ? 0 : 1);
		}

		// startLogin passes null here, so a restarted login stores "".
		setLoginTimestamp(TextUtils.isEmpty(loginTimestamp) ? "" : loginTimestamp);

		saveUserInfo(mContext);

		Logger2.i("continueLogin shouldPromptForPasskeyRegistration %s", isShowPasskeyPrompt);
		Logger2.i("continueLogin shouldPromptForBiometricRegistration %s", isShowBioPrompt);
		if (isShowPasskeyPrompt) {
			promptPasskeyRegistration(mContext, username, ticket, isSuccess -> {
				Logger2.i("continueLogin shouldPromptForPasskeyRegistration callback isSuccess");
				proceedLogin(mContext,
						username,
						password);
				return;
			});
			// Returning here means proceedLogin runs only from the prompt callback and is never
			// called a second time below.
			return;
		}

		if (isShowBioPrompt) {
			promptBiometricRegistration(mContext, username, ticket, isSuccess -> {
				Logger2.i("continueLogin promptBiometricRegistration callback isSuccess");
				proceedLogin(mContext,
						username,
						password);
				return;
			});
			return;
		}

		proceedLogin(mContext,
				username,
				password);
	}

	/**
	 * The side bar request comes first. Its callback finishes the login, sends message 15 and
	 * starts the renewal timer with the password.
	 */
	public static void proceedLogin(Context mContext,
									String username,
									String password) {

		Logger2.i("proceedLogin");
		requestBsSideBarAPI(mContext,
				username,
				() -> {
					finishLogin(username);
					CommonUtils.sendMessage(15);
					initTimerForSessionExpired(mContext,password);
					return Unit.INSTANCE;
				});

	}

	public static void setQuoteTimeOut(int quoteTimeOut) {
		LoginManager.quoteTimeOut = quoteTimeOut;
	}

	@SuppressLint("DiscouragedApi")
	public static void initTimerForSessionExpired(Context mContext,String password) {
		cancelTimerForSessionExpired();
		long time = getQuoteTimeOut() * 60000L;
		// true makes the timer thread a daemon, so it does not keep the process alive.
		sessionTimer = new Timer(true);
		sessionTimerTask = new TimerTask() {
			@Override
			public void run() {
				CommonUtils.tradeApi.renewSession(password);
				renewQuoteServer(mContext);
			}
		};
		sessionTimer.scheduleAtFixedRate(sessionTimerTask, time, time);
	}

	public static void renewQuoteServer(Context mContext) {
		// Free users skip the quote-session check. Verified users send the login id, the stored
		// timestamp and the timeout in minutes; the response is only logged.
		if (hadVerifyUser()) {
			VerifyRequests.requestVerifySession(mContext, new ResultCallback<String>(){
				@Override
				public void onFailure(Throwable t) {
					Logger2.w(t,"VerifySession failed");
				}

				@Override
				public void onResponse(String response) {
					Logger2.i("VerifySession response: %s", response);
				}
			}, getIqLoginId(), getLoginTimestamp(), getQuoteTimeOut());
		}
	}

	/**
	 * Re-entry used after a free-user fallback or a rights change. The username and ticket are
	 * empty, the timestamp is null and both prompts are off, so continueLogin goes straight to
	 * proceedLogin and finishLogin receives "".
	 */
	public static void startLogin(Context mContext,
								  String password) {
		continueLogin(mContext,
				"",
				password,
				null,
				"",
				false,
				false);
	}

	public static void setLoginTimestamp(String loginTimestamp) {
		LoginManager.loginTimestamp = loginTimestamp;
	}

	public static void setTimeToLogout(boolean needToLogout) {
		timeToLogout = needToLogout;
	}

	public static void promptPasskeyRegistration(Context mContext,
												 String username,
												 String epas,
												 StatusCallback callback) {
		// With no listener, the prompt is not shown and its callback is not called.
		if (loginListener != null) {
			loginListener.promptPasskeyRegistration(mContext,
					username,
					epas,
					callback);
		}
	}

	public static void promptBiometricRegistration(Context mContext,
												   String username,
												   String epas,
												   SuccessCallback callback) {
		if (loginListener != null)  {
			loginListener.promptBiometricRegistration(mContext,
					username,
					epas,
					callback);
		}
	}


	/**
	 * With no listener, the callback runs at once on the caller's thread, so login can still
	 * finish.
	 */
	public static void requestBsSideBarAPI(Context mContext, String username, Function0<Unit> callback) {
		if (loginListener != null) {
			loginListener.requestBsSideBarAPI(mContext, username, callback);
		} else callback.invoke();
	}

	//--------------------------------------recall APIs--------------------------------------
	public static void showUmsFailure(Context mContext, Function0<Unit> callback) {
		// Shares every rule of showUmsFailDialog, including the immediate callback when there is
		// no activity.
		showUmsFailDialog(mContext, callback);
	}

	public static void resumeLogin(Context mContext,
								   String username,
								   String password,
								   String loginTimestamp,
								   String ticket,
								   boolean isShowPasskeyPrompt,
								   boolean isShowBioPrompt) {
		// Forwards to continueLogin with the same arguments.
		continueLogin(mContext, username, password, loginTimestamp, ticket, isShowPasskeyPrompt, isShowBioPrompt);
	}

	/**
	 * Clears verification, the current user, the stream token, the pending text and the rights, in
	 * that order. startLogin then runs on a new thread rather than on the thread that called this
	 * method, which is often a dialog's.
	 */
	public static void switchToFreeUser(Context mContext, String password) {
		setUserVerified(false);
		TalroTiaUserUtil.resetToFreeUser();
		StreamConnection.setToken(null);
		CommonUtils.pendingText = "";
		ConfigurationUtils.resetToDefaultRight();
		ThreadUtil.launchInThread(() -> {
			startLogin(mContext, password);
			return Unit.INSTANCE;
		});
	}

	public static void fallbackToFreeUser(Context mContext, String password) {
		switchToFreeUser(mContext, password);
	}

	public static void calculateTimeToLogout(long timeStampLong, int timeOut) {
		// True only when more than timeOut minutes have passed. With timeOut 30 the limit is
		// 1,800,000 ms: a timestamp 1,900,000 ms old gives true, and one exactly 1,800,000 ms old
		// gives false.
		setTimeToLogout((System.currentTimeMillis() - timeStampLong) > timeOut * 60 * 1000L);
	}

	//--------------------------------------main APIs--------------------------------------
	public static synchronized void goToLogout(Context mContext) {
		// Synchronized with finishLogin. It closes the TCP connections, clears the connected
		// flags, resets rights and clears the map. Only when a listener exists does it mark the
		// user logged off, set the update type to -1 and start enterprise checking. That check's
		// callback loads a free token, clears the sec state, starts the 108 timer with no delay
		// and reports logout.
		QuoteNetwork.closeTCPConnection();
		resetStreamingFlags();
		ConfigurationUtils.resetToDefaultRight();
		LandaNexManager.resetMap();
		if (loginListener != null) {
			CommonUtils.setLoginOn(false);
			SettingLibHelper.setUpdateType(-1);
			loginListener.startEnterpriseChecking(mContext, arg -> {
				Bmp108Loader.initFreeToken(mContext);
				CommonUtils.setSecBase(null);
				CommonUtils.setShowSec(false);
				Bmp108Loader.start108Timer(mContext, 0L);
				// The listener is checked again because this callback runs later, and the field
				// may have changed by then.
				if (LoginManager.loginListener != null) {
					LoginManager.loginListener.onLogout(mContext);
				}
				return Unit.INSTANCE;
			});
		}
	}

	public static String getLoginTimestamp() {
		return LoginManager.loginTimestamp;
	}

	public static boolean hadVerifyUser() {
		return userVerified;
	}

	public static void handleLevel1UserUpgrade(Context mContext, Function0<Unit> callback) {
		// The callback runs first, on the caller's thread, before any reconnect. The new thread
		// reconnects only HK, rolls back the HK right on failure, loads 108 data for Ss-type
		// quotes, and then restarts login with sessionId as the password.
		callback.invoke();
		ThreadUtil.launchInThread(() -> {
				QuoteNetwork.initController();
				//build HK TCP connection
				boolean isHkTcpSuccess = QuoteNetwork.buildTcpConnection(0);
				if (!isHkTcpSuccess) {
					QuoteNetwork.closeTCPConnection();
					Logger2.w("handleLevel1UserUpgrade HK TCP Connection failed -> by-pass and rollback to HK DLSS");
					ConfigurationUtils.setCurrentHKQuoteRight(1);
				} else {
					Logger2.i("handleLevel1UserUpgrade HK TCP Connection success");
				}
				setHkStreamingConnected(isHkTcpSuccess);

				if (ConfigurationUtils.isHkQuoteTypeSs()) {
					init108Data();
				}

				startLogin(mContext, sessionId);
				return Unit.INSTANCE;
			}
		);
	}

	public static String getIqLoginId() {
		// Turns null or empty into "".
		return !TextUtils.isEmpty(iqLoginId) ? iqLoginId : "";
	}

	public static void handleLv1UserDowngrade(Context mContext, Function0<Unit> callback) {
		// Clears the connected flags and runs the callback right away. Login then restarts on a
		// new thread after the failure dialog, using sessionId as the password.
		resetStreamingFlags();
		callback.invoke();
		showUmsFailDialog(mContext, () -> {
			ThreadUtil.launchInThread(() -> {
				startLogin(mContext, sessionId);
				return Unit.INSTANCE;
			});
			return Unit.INSTANCE;
		});
	}

	public static void handleLoginResponse(Context mContext,
										   String username,
										   String loginId,
										   String password,
										   String ticket,
										   String result,
										   boolean isFromCache,
										   boolean isShowPasskeyPrompt,
										   boolean isShowBioPrompt) {
		// Passes every argument to processLoginResponse unchanged; the network path of verifyUser
		// uses this entry.
		processLoginResponse(mContext,
				username,
				loginId,
				password,
				ticket,
				result,
				isFromCache,
				isShowPasskeyPrompt,
				isShowBioPrompt);
	}

	public static boolean isHKStreamingConnectionSuccess() {
		return LoginManager.hkStreamingConnected;
	}

	public static boolean isLoggingIn() {
		return loggingIn;
	}
	public static boolean isNeedToShowUMSByPassDialog() {
		return umsByPassDialogNeeded;
	}

	public static boolean isTimeToLogout() {
		return timeToLogout;
	}

	public static boolean isUSStreamingConnectionSuccess() {
		return LoginManager.usStreamingConnected;
	}

	public static int getQuoteTimeOut() {
		return quoteTimeOut;
	}

	public static void refreshStreaming108Data() {
		init108Data();
	}

	/**
	 * Each record method writes its value straight into the shared flag that the polling loop
	 * reads.
	 */
	public static void recordHkStreamingIpResult(int result) {
		setHkStreamingIpFlag(result);
	}
	public static void recordHkStreamingConnection(boolean success) {
		setHkStreamingConnected(success);
	}

	public static void recordUmsDialogFlag(boolean neededFlag) {
		setUmsByPassDialogNeeded(neededFlag);
	}

	public static void recordUsStreamingIpResult(int result) {
		setUsStreamingIpFlag(result);
	}

	/**
	 * -1 is the pending value that the polling loop in initBothTcpConnections waits on. Each reset
	 * must happen before its IP request starts.
	 */
	public static void resetHkStreamingIpFlag() {
		setHkStreamingIpFlag(-1);
	}

	public static void resetUsStreamingIpFlag() {
		setUsStreamingIpFlag(-1);
	}

	/**
	 * Clears only the connected flags; the IP flags keep their values.
	 */
	public static void resetStreamingFlags() {
		setHkStreamingConnected(false);
		setUsStreamingConnected(false);
	}

	/**
	 * Cancels the task, then the timer, and purge drops the cancelled tasks. Both fields are set
	 * to null, so a second call does nothing.
	 */
	public static void cancelTimerForSessionExpired() {
		if (sessionTimerTask != null) {
			sessionTimerTask.cancel();
			sessionTimerTask = null;
		}
		if (sessionTimer != null) {
			sessionTimer.cancel();
			sessionTimer.purge();
			sessionTimer = null;
		}
	}
}
