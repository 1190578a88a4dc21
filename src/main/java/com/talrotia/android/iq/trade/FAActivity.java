/*
 * Screen that walks a user through binding this device for two-factor login: credentials first,
 * then a passcode, then a success or error result. After the credential step's background
 * trade-link check passes, the main thread calls the device-bind API and then verifyUser, which
 * hashes the password and keeps the returned token in jwt. The passcode step is checked by one of
 * two APIs chosen by isPush. On success it starts the chain of StartRegistrationTask,
 * StartRegistrationCallback, ContinueRegistrationTask and ContinueRegistrationCallback, which
 * calls back into showStep and sendDaonError. showStep swaps layouts and re-enables the buttons
 * each submit disables. The caller gets the encrypted credentials from the launching intent, with
 * code 990 after success and 991 on the other exits.
 */
package com.talrotia.android.iq.trade;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.util.DeviceInfoUtil;
import com.dorravio.android.talrotia.util.DeviceTokenHelper;
import com.talrotia.android.iq.util.login.LoginSession;
import com.talrotia.android.iq.util.login.TradeLoginUtilKT;
import com.talrotia.library.android.util.CommonActivityLauncher;
import com.talrotia.library.android.util.RootDetectionUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.LoginErrorCode;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.telletro.biometric.r2fas.uap.ActivityConstant;
import com.telletro.biometric.r2fas.uap.DaonError;
import com.telletro.biometric.r2fas.uap.FidoOperationException;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceClient;
import com.telletro.biometric.r2fas.uap.authservice.AuthServiceException;
import com.telletro.biometric.r2fas.uap.authservice.StartRegistrationDataSend;
import com.telletro.biometric.r2fas.uap.authservice.VerifyUserDataReceive;
import com.telletro.biometric.r2fas.uap.authservice.VerifyUserDataSend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import appcommon.AppLog;
import appcommon.LocaleContextWrapper;

import kotlin.Unit;

import messagedialog.MessageDialog;
import messagedialog.MessageDialogHelper;

import org.bouncycastle.util.encoders.Hex;

import tradeserver.ServerHelper;

import twofa.BindingStore;
import twofa.DaonErrorReporter;

public class FAActivity extends AppCompatActivity implements OnClickListener, ActivityConstant {

	private View rootView;
	private TextView stepTitle;
	private LinearLayout step1Layout1;
	private LinearLayout step1Layout2;
	private LinearLayout step1Layout3;
	private LinearLayout step2Layout;
	private TextView step2ErrorTitle;
	private EditText step2Edit;
	private TextView step2ErrorText;
	private TextView stepInfo;
	/**
	 * Package-private so ContinueRegistrationCallback can read the typed name.
	 */
	EditText usernameEdit;
	private EditText otpEdit;
	private EditText firstPasswordEdit;
	private Button submitButton1;
	private Button submitButton2;
	private Button submitButton3;
	private Button cancelButton;
	private ImageView resultImage;
	private ProgressDialog progressDialog;

	/**
	 * Static and shared by every instance; set through setDataMap and passed to the first showStep
	 * in onCreate, where null becomes an empty map.
	 */
	private static HashMap<String, String> dataMap;
	/**
	 * Comes from INIT_LOGN. When true, cancel, back and the result button finish with a result;
	 * when false, cancel and the result button return to the credential step.
	 */
	private boolean loggedIn = false;
	/**
	 * Starts at Step1 unless INIT_STEP overrides it. The result button reads it to pick 990 for
	 * success, otherwise 991.
	 */
	private Step step = Step.Step1;

	/**
	 * Both encrypted values are copied from the intent and returned unchanged by finishWithResult.
	 */
	private String encryptedUsername = "";
	private String encryptedPassword = "";

	/**
	 * When true, the passcode step calls the master-device API instead of the plain passcode API.
	 */
	private boolean isPush = false;

	/**
	 * Filled by verifyUser or INIT_JWT, and sent by startRegistration.
	 */
	private String jwt = "";
	/**
	 * When non-empty, this name is used instead of the typed username in every request.
	 */
	String initUsername = "";

	@Override
	public void onBackPressed() {
		// Only the logged-in case sets result 991 and finishes; the default back handling runs
		// either way.
		if (loggedIn) {
			finishWithResult(991);
			finish();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int rID = v.getId();
		// Cancel either ends with 991 when logged in or resets to the credential step, which
		// clears all three inputs.
		if (rID == R.id.btn_cancel_2) {
			if (loggedIn) {
				finishWithResult(991);
				finish();
			} else {
				showStep(Step.Step1, null);
			}

		} else if (rID == R.id.btn_submit_1) {
			// Both fields are marked before the check, so an empty username and an empty password
			// are both flagged at once.
			usernameEdit.setBackgroundResource(usernameEdit.getText().length() > 0 ? R.drawable.edittext_bg : R.drawable.edittext_error_bg);
			firstPasswordEdit.setBackgroundResource(firstPasswordEdit.getText().length() > 0 ? R.drawable.edittext_bg : R.drawable.edittext_error_bg);
			if (usernameEdit.getText().length() > 0
					&& firstPasswordEdit.getText().length() > 0) {

				// The buttons stay disabled and the spinner stays up until showStep, or a passcode
				// retry, re-enables and dismisses them.
				submitButton1.setEnabled(false);
				cancelButton.setEnabled(false);
				submitButton2.setEnabled(false);
				showProgressDialog();

				// Read here, before the thread starts, so the background code never reads the
				// view.
				final String username = (usernameEdit.getText().toString().toUpperCase());
				// The trade-link check runs off the main thread. Its callbacks only post to
				// handler, which runs on the main looper and may touch views.
				new Thread() {
					@Override
					public void run() {
						ServerHelper.requestBSTelleTro(
								FAActivity.this, username, (isTelletro) -> {
									if (isTelletro) {
										// The message's what value is not read; any message starts
										// the bind in handleMessage.
										handler.sendEmptyMessage(0);
									} else {
										handler.post(() -> showStep(Step.StepError, null));
									}
									return Unit.INSTANCE;
								}, (error) -> {
									handler.post(() -> showStep(Step.StepError, null));
									return Unit.INSTANCE;
								});
					}
				}.start();

			}

		}
		else if (rID == R.id.btn_submit_2) {

			// A stale inline error from an earlier passcode retry is hidden before the new check.
			step2ErrorText.setVisibility(View.GONE);
			step2Edit.setBackgroundResource(step2Edit.getText().length() > 0 ? R.drawable.edittext_bg : R.drawable.edittext_error_bg);
			if (step2Edit.getText().length() > 0) {
				submitButton1.setEnabled(false);
				cancelButton.setEnabled(false);
				submitButton2.setEnabled(false);
				showProgressDialog();

				// The plain check sends username, OTP and passcode. The master-device check sends
				// username and passcode, a language string chosen by checkLan(1), and the trade
				// API version.
				if (!isPush) {
					DeviceBindAPI.clientDeviceBindValPasscode(
							(response) -> {
								handlePasscodeResponse(response);
								return Unit.INSTANCE;
							}, (error) -> showStep(Step.StepError, null),
							!TextUtils.isEmpty(initUsername) ? initUsername : usernameEdit.getText().toString().toUpperCase(),
							otpEdit.getText().toString(),
							step2Edit.getText().toString());
				} else {
					TradeAPIKT.Companion.clientDeviceBindValMasterDevicePasscode(
							(response) -> {
								handleMasterPasscodeResponse(response);
								return Unit.INSTANCE;
							}, (error) -> showStep(Step.StepError, null),
							!TextUtils.isEmpty(initUsername) ? initUsername : usernameEdit.getText().toString().toUpperCase(),
							step2Edit.getText().toString(),
							SettingLibHelper.checkLan(1) ? "gb" : "big5",
							LoginSession.getTradeAPIVersion());
				}
			}

		}
		else if (rID == R.id.btn_submit_3) {
			// The result button ends the screen with 990 only when the current step is
			// StepSuccess; from the error step it gives 991.
			if (loggedIn) {

				finishWithResult(step == Step.StepSuccess ? 990 : 991);
				finish();
			} else {
				showStep(Step.Step1, null);
			}

		}

	}

	// Binds the device once the trade link check has passed
	private final Handler handler = new Handler(Looper.getMainLooper()) {


		// Runs on the main looper. If a stored binding already has this display name, it shows the
		// already-bound error without calling the server. Otherwise it calls the device-bind API
		// and passes the reply map on to verifyUser when that reply is valid.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Uses the same name rule as every other request, so the duplicate check and the bind
			// both see the intent name when one was given.
			final String username = (!TextUtils.isEmpty(initUsername) ? initUsername : usernameEdit.getText().toString().toUpperCase());

			if (!TextUtils.isEmpty(username)
					&& BindingStore.isBindedUserExistByDisplayName(FAActivity.this, username)) {
				Map map = new HashMap();
				map.put(getMessageKey(), getString(R.string.fa_error_already));
				FAActivity.this.showStep(Step.StepError, map);
			} else {

				// Only used to log how long the bind call took.
				final long startTime = System.currentTimeMillis();

				TradeAPIKT.Companion.clientDeviceBind(
						(response) -> {
							AppLog.d("BS_CN_Login", System.currentTimeMillis() - startTime + " ms,  2FA clientDeviceBind");
							if (!TextUtils.isEmpty(response)) {
								submitButton1.setEnabled(true);
								cancelButton.setEnabled(true);
								submitButton2.setEnabled(true);
								AppLog.d("msg", "toString = " + response);
								Map jsonData = JsonUtil.getJSONData(response);
								// The reply needs a non-empty returnCode and isValid equal to y in
								// any case. For example, {returnCode: 0, isValid: Y} goes to
								// verifyUser, while isValid n goes to the error step showing the
								// reply's own message.
								if (!TextUtils.isEmpty((CharSequence) jsonData.get("returnCode"))
										&& !TextUtils.isEmpty((CharSequence) jsonData.get("isValid"))
										&& "y".equalsIgnoreCase((String) jsonData.get("isValid"))) {
									verifyUser(jsonData);

								} else {
									FAActivity.this.showStep(Step.StepError, jsonData);
								}
							} else {
								FAActivity.this.showStep(Step.StepError, null);
							}
							return Unit.INSTANCE;
						},
						(error) -> FAActivity.this.showStep(Step.StepError, null)
						, username
						, firstPasswordEdit.getText().toString()
						, otpEdit.getText().toString()
						, String.valueOf(System.currentTimeMillis())
						, ServerHelper.getIPAddress()
						, DeviceInfoUtil.getAppVersion()
						, RootDetectionUtil.isDeviceRooted()
						, DeviceTokenHelper.getFirebaseTokenOrUUID(FAActivity.this)
						, DeviceInfoUtil.getDeviceSecureUUID(FAActivity.this)
						, LoginSession.getTradeAPIVersion()
				);
			}

		}
	};

	/**
	 * Always dismisses the spinner, records the step and works on a copy of the map, using an
	 * empty map for null. It then re-enables the buttons, hides the inline error and lays out the
	 * step-two screen, a result screen, or the credential screen. When the map has no usable text
	 * for step two or a result, a message is derived from the map's error fields with RTN_UNKNOWN
	 * as the fallback, and it is also shown in a one-button dialog.
	 */
	void showStep(Step step, Map<String, String> map) {

		dismissProgressDialog();

		this.step = step;

		if (map == null) {
			map = new HashMap<String, String>();
		} else {
			map = new HashMap<String, String>(map);
		}

		// 都要做
		submitButton1.setEnabled(true);
		cancelButton.setEnabled(true);
		submitButton2.setEnabled(true);
		step2ErrorText.setVisibility(View.GONE);
		step2ErrorTitle.setVisibility(View.GONE);


		if (step == Step.Step2) {

			// The fa_step template has its [content] placeholder replaced by the step-two label;
			// the other screens use the same template.
			stepTitle.setText(getString(R.string.fa_step).replace("[content]", getString(R.string.fa_step2)));

			step2Edit.setText("");
			step1Layout1.setVisibility(View.GONE);
			step1Layout3.setVisibility(View.GONE);
			submitButton1.setVisibility(View.GONE);
			stepInfo.setVisibility(View.VISIBLE);
			step2Edit.setVisibility(View.VISIBLE);
			step2Layout.setVisibility(View.VISIBLE);
			submitButton3.setVisibility(View.GONE);
			resultImage.setVisibility(View.GONE);

			// Step two shows the reply's message in the current language, which is how
			// verifyUser's device-bind reply text appears here.
			String msg = (String) map.get(getMessageKey());
			if (TextUtils.isEmpty(msg)) {
				msg = TradeLoginUtilKT.getErrorMessageByTimeDetection(this,
						TradeAPIKT.getDisplayErrorMsgFirstFromHashMap(this, new HashMap(map)
								, getString(R.string.RTN_UNKNOWN)
								, LoginErrorCode.ClientDeviceBind.getCode()));
				String finalMsg = msg;
				MessageDialogHelper.showSingleButtonMessageDialog(this, builder ->
						configureErrorDialog(finalMsg, builder));
			}
			stepInfo.setText(msg);

		} else { // error or success
			if ((step == Step.StepSuccess) || (step == Step.StepError)) {
				resultImage.setVisibility(View.VISIBLE);
				if (step == Step.StepSuccess) {
					resultImage.setImageResource(R.drawable.bind_success);
					stepTitle.setText(getString(R.string.fa_step)
							.replace("[content]", getString(R.string.fa_step_complete)));
				} else {
					resultImage.setImageResource(R.drawable.bind_fail);
					stepTitle.setText(getString(R.string.fa_step)
							.replace("[content]", getString(R.string.fa_step_error)));
				}
				step1Layout1.setVisibility(View.GONE);
				step1Layout3.setVisibility(View.GONE);
				submitButton1.setVisibility(View.GONE);
				step2Edit.setVisibility(View.GONE);
				step2Layout.setVisibility(View.GONE);
				stepInfo.setVisibility(View.VISIBLE);
				submitButton3.setVisibility(View.VISIBLE);
				// Result text is tried in order: messageWithLanguage set by the passcode handlers,
				// then the language key, then a derived message with a dialog.
				String msg = (String) map.get("messageWithLanguage");
				if (TextUtils.isEmpty(msg)) {
					msg = (String) map.get(getMessageKey());
				}
				if (TextUtils.isEmpty(msg)) {
					msg = TradeLoginUtilKT.getErrorMessageByTimeDetection(this,
							TradeAPIKT.getDisplayErrorMsgFirstFromHashMap(this, new HashMap(map)
									, getString(R.string.RTN_UNKNOWN)
									, LoginErrorCode.ClientDeviceBind.getCode()));
					String finalMsg = msg;
					MessageDialogHelper.showSingleButtonMessageDialog(this, builder ->
							configureResultDialog(finalMsg, builder));
				}
				stepInfo.setText(msg);
			} else {
				stepTitle.setText(getString(R.string.fa_step)
						.replace("[content]", getString(R.string.fa_step1)));

				// Any step other than step two, success or error clears all three credential
				// inputs.
				usernameEdit.setText("");
				otpEdit.setText("");
				firstPasswordEdit.setText("");
				step1Layout1.setVisibility(View.VISIBLE);
				step1Layout3.setVisibility(View.VISIBLE);
				submitButton1.setVisibility(View.VISIBLE);
				stepInfo.setVisibility(View.GONE);
				step2Edit.setVisibility(View.GONE);
				step2Layout.setVisibility(View.GONE);
				submitButton3.setVisibility(View.GONE);
				resultImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hashes the typed password and sends it with the username to verify-user on a background
	 * thread. A non-empty token is stored in jwt and moves the screen to step two with the
	 * device-bind reply map. An empty token gives the error step with an empty map, so a derived
	 * message and dialog appear. An exception or null result goes to sendDaonError.
	 */
	@SuppressLint("StaticFieldLeak")
	private void verifyUser(final Map<String, String> data) {

		// SHA-512 digest of the typed password as lower-case hex: 64 bytes become 128 characters.
		// If the digest fails, the value stays empty.
		String passwordHash = "";
		try {
			passwordHash = Hex.toHexString(MessageDigest.getInstance("SHA-512").digest(firstPasswordEdit.getText().toString().getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ignored) {
		}

		final VerifyUserDataSend sendData = new VerifyUserDataSend();
		sendData.setSrvKey("YOUR_SERVICE_KEY");
		// The same name rule as the bind request, so both calls send the same user.
		sendData.setUsr(!TextUtils.isEmpty(initUsername) ? initUsername : usernameEdit.getText().toString().toUpperCase());
		sendData.setPwd(passwordHash);

		final long startTime = System.currentTimeMillis();

		new AsyncTask<Void, Void, VerifyUserDataReceive>() {

			private Exception error;

			@Override
			protected VerifyUserDataReceive doInBackground(Void... params) {
				try {
					return AuthServiceClient.verifyUser(ServerHelper.getServer2FA(), sendData);

				} catch (AuthServiceException | IOException e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(VerifyUserDataReceive result) {

				AppLog.d("BS_CN_Login", System.currentTimeMillis() - startTime + " ms,  2FA verifyUser");
				Map map = new HashMap();

				// onPostExecute runs on the main thread, so jwt and the views are set there, not
				// in doInBackground.
				if (error == null && result != null) {
					if (!TextUtils.isEmpty(result.getJwt())) {
						AppLog.d("VerifyUser", "getJwt received");
						jwt = result.getJwt();
						FAActivity.this.showStep(Step.Step2, data);
					} else {
						FAActivity.this.showStep(Step.StepError, map);
					}
				} else {
					sendDaonError("AuthServiceClient.verifyUser()", error);
				}
			}
		}.execute();

	}

	/**
	 * Builds the start-registration request from the token verifyUser stored. The passcode reply
	 * map is handed to StartRegistrationTask so the success step can show its message at the end
	 * of the chain.
	 */
	@SuppressLint("StaticFieldLeak")
	private void startRegistration(Map<String, String> data) {

		StartRegistrationDataSend sendData = new StartRegistrationDataSend();
		sendData.setJwt(jwt);
		sendData.setOtp("123456");

		final long startTime = System.currentTimeMillis();

		new StartRegistrationTask(FAActivity.this, sendData, startTime, data).execute();
	}

	/**
	 * Always returns a map with one entry under the current language key. It holds the generic
	 * fa_error_dano text, plus a newline and the exception's own message when a
	 * FidoOperationException or AuthServiceException carries a non-empty one. For example, a null
	 * error gives the generic text alone.
	 */
	private Map<String, String> buildErrorMap(Exception error) {
		Map<String, String> map = new HashMap<String, String>();
		if (error != null) {
			if (error instanceof FidoOperationException) {
				FidoOperationException ex = (FidoOperationException) error;
				if (!TextUtils.isEmpty(ex.getErrorMessage())) {
					map.put(getMessageKey(), getString(R.string.fa_error_dano) + "\n" + ex.getErrorMessage());
					return map;
				}
			}
			if (error instanceof AuthServiceException) {
				AuthServiceException ex = (AuthServiceException) error;
				if (!TextUtils.isEmpty(ex.getErrorMessage())) {
					map.put(getMessageKey(), getString(R.string.fa_error_dano) + "\n" + ex.getErrorMessage());
					return map;
				}
			}
		}
		map.put(getMessageKey(), getString(R.string.fa_error_dano));
		return map;
	}

	/**
	 * globalLan 1 maps to messageSC and 2 to messageENG; any other value falls back to messageTC.
	 */
	private String getMessageKey() {
		if (SettingLibHelper.globalLan == 1) {
			return "messageSC";
		} else if (SettingLibHelper.globalLan == 2) {
			return "messageENG";
		} else {
			return "messageTC";
		}
	}

	/**
	 * Sets the text and one confirm button with no listener, so tapping it only closes the dialog.
	 * Unit is returned because the builder lambda is Kotlin-typed.
	 */
	private static Unit configureErrorDialog(String msg, MessageDialog.Builder builder) {
		builder.setMessage(msg)
				.setButton(R.string.com_talrotia_confirm, null);
		return Unit.INSTANCE;
	}

	/**
	 * Same setup as configureErrorDialog, used for the result screens.
	 */
	private static Unit configureResultDialog(String msg, MessageDialog.Builder builder) {
		builder.setMessage(msg)
				.setButton(R.string.com_talrotia_confirm, null);
		return Unit.INSTANCE;
	}

	/**
	 * A valid passcode copies the current-language message into messageWithLanguage, so the
	 * success screen shows it, and starts registration. Retrial y with a message keeps the user on
	 * step two with an inline error. Anything else, including an empty response, ends on the error
	 * step.
	 */
	private void handlePasscodeResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			submitButton1.setEnabled(true);
			cancelButton.setEnabled(true);
			submitButton2.setEnabled(true);
			Map jsonData = JsonUtil.getJSONData(response);
			if (!TextUtils.isEmpty((CharSequence) jsonData.get("returnCode"))
					&& !TextUtils.isEmpty((CharSequence) jsonData.get("isPasscodeValid"))
					&& "y".equalsIgnoreCase((String) jsonData.get("isPasscodeValid"))) {

				jsonData.put("messageWithLanguage", (String) jsonData.get(getMessageKey()));

				startRegistration(jsonData);
			} else if (!TextUtils.isEmpty((CharSequence) jsonData.get("retrial"))
					&& "y".equalsIgnoreCase((String) jsonData.get("retrial"))
					&& !TextUtils.isEmpty((CharSequence) jsonData.get(getMessageKey()))) {
				// showStep is not called on this path, so the spinner has to be dismissed here.
				dismissProgressDialog();
				step2ErrorText.setText((CharSequence) jsonData.get(getMessageKey()));
				step2ErrorText.setVisibility(View.VISIBLE);
			} else {
				FAActivity.this.showStep(Step.StepError, jsonData);
			}
		} else {
			FAActivity.this.showStep(Step.StepError, null);
		}
	}

	/**
	 * messageWithLanguage is set from displayMessage before the check, so the success and error
	 * screens both prefer it. A retry needs statusCode to split on the pipe character into exactly
	 * two parts whose second part is an upper-case Y. For example, A|Y shows the inline error,
	 * while A|y or A|Y|B goes to the error step.
	 */
	private void handleMasterPasscodeResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			submitButton1.setEnabled(true);
			cancelButton.setEnabled(true);
			submitButton2.setEnabled(true);
			Map jsonData = JsonUtil.getJSONData(response);
			jsonData.put("messageWithLanguage", (String) jsonData.get("displayMessage"));
			if (!TextUtils.isEmpty((CharSequence) jsonData.get("returnCode"))
					&& !TextUtils.isEmpty((CharSequence) jsonData.get("isPasscodeValid"))
					&& "y".equalsIgnoreCase((String) jsonData.get("isPasscodeValid"))) {
				startRegistration(jsonData);
			} else if (!TextUtils.isEmpty((String) jsonData.get("statusCode"))
					&& "Y".equals(Arrays.asList(((String) jsonData.get("statusCode")).split("\\|")).size() == 2 ? Arrays.asList(((String) jsonData.get("statusCode")).split("\\|")).get(1) : "")) {
				dismissProgressDialog();
				step2ErrorText.setText((CharSequence) jsonData.get("displayMessage"));
				step2ErrorText.setVisibility(View.VISIBLE);
			} else {
				FAActivity.this.showStep(Step.StepError, jsonData);
			}
		} else {
			FAActivity.this.showStep(Step.StepError, null);
		}
	}

	/**
	 * Only sets the result; every caller then calls finish itself.
	 */
	private void finishWithResult(int resultCode) {
		Intent intent = new Intent();

		intent.putExtra("encryptedUsername", encryptedUsername);
		intent.putExtra("encryptedPassword", encryptedPassword);

		setResult(resultCode, intent);
	}

	public enum Step {
		Step1,
		Step2,
		StepSuccess,
		StepError;

		/**
		 * Case-insensitive, so step2 gives Step2; any unmatched string, including null, gives
		 * StepError.
		 */
		static Step fromString(String stepString) {
			for (Step step : Step.values()) {
				if (step.name().equalsIgnoreCase(stepString)) {
					return step;
				}
			}
			return StepError; // Default to StepError if no match is found
		}
	}

	/**
	 * Builds a new spinner dialog on each call and shows it; dismissProgressDialog closes the one
	 * stored last.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(FAActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Package-private so the registration task and callback classes can report through the
	 * activity. fileName labels the failing call. Both callbacks end on the error step: the
	 * reporter's pop-up text is used when non-empty, otherwise buildErrorMap turns the original
	 * exception into a message.
	 */
	void sendDaonError(String fileName, Exception error) {
		DaonErrorReporter.sendDaonError(AuxiliaryUtil.getGlobalContext(), new DaonErrorReporter.DaonErrorCallback() {
			@Override
			public void onError(Exception e) {
				showStep(Step.StepError, buildErrorMap(error));
			}

			@Override
			public void onResponse(DaonError daonError, boolean isSuccess) {
				if (daonError != null && !TextUtils.isEmpty(daonError.getPopUpMsg())) {
					Map<String, String> map = new HashMap<String, String>();
					map.put(getMessageKey(), daonError.getPopUpMsg());
					showStep(Step.StepError, map);
				} else {
					showStep(Step.StepError, buildErrorMap(error));
				}
			}
		}, "", fileName, error);
	}

	/**
	 * Clearing the reference makes a second call do nothing.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Wraps the base context with the saved locale so getString and layouts use the app's chosen
	 * language.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		Locale curLocale = SettingHelper.getCurLocale();

		super.attachBaseContext(LocaleContextWrapper.wrap(newBase, curLocale));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only above API 28 and only when the theme follows the system. Night yes maps to bgColor
		// 2 and night no to 0, and the screen is recreated only when the color actually changes,
		// so a recreate does not trigger another one. An undefined night mode changes nothing.
		if (Build.VERSION.SDK_INT > 28 && SettingHelper.isThemeConfigurationFollowSystem()) {
			int mode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) & Configuration.UI_MODE_NIGHT_MASK;
			switch (mode) {
				case Configuration.UI_MODE_NIGHT_YES:
					if (SettingHelper.bgColor != 2) {
						SettingHelper.changeBgColor(2);
						recreate();
					}
					break;
				case Configuration.UI_MODE_NIGHT_NO:
					if (SettingHelper.bgColor != 0) {
						SettingHelper.changeBgColor(0);
						recreate();
					}

					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CommonActivityLauncher.setTheme(this, false);
		setContentView(R.layout.fa_frag);

		rootView = findViewById(R.id.root_view);

		Intent passIn = getIntent();
		// Intent extras must be read before the views are set up, because the last line of
		// onCreate shows the step they choose. Missing encrypted values and isPush are reset to
		// their defaults.
		if ((null != passIn) && (null != passIn.getExtras())) {
			Bundle bundle = passIn.getExtras();
			if (bundle.containsKey("INIT_NAME")) {
				initUsername = bundle.getString("INIT_NAME");
			}
			if (bundle.containsKey("INIT_JWT")) {
				jwt = bundle.getString("INIT_JWT");
			}
			if (bundle.containsKey("INIT_STEP")) {
				step = Step.fromString(bundle.getString("INIT_STEP"));
			}
			if (bundle.containsKey("INIT_LOGN")) {
				loggedIn = bundle.getBoolean("INIT_LOGN");
			}
			if (bundle.containsKey("INIT_ENCRYPTED_USERNAME")) {
				encryptedUsername = bundle.getString("INIT_ENCRYPTED_USERNAME");
			} else {
				encryptedUsername = "";
			}
			if (bundle.containsKey("INIT_ENCRYPTED_PASSWORD")) {
				encryptedPassword = bundle.getString("INIT_ENCRYPTED_PASSWORD");
			} else {
				encryptedPassword = "";
			}
			if (bundle.containsKey("INIT_IS_PUSH")) {
				isPush = bundle.getBoolean("INIT_IS_PUSH", false);
			} else {
				isPush = false;
			}
		}

		if (getWindow() != null)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		stepTitle = (TextView) rootView.findViewById(R.id.step_title);
		stepTitle.setVisibility(View.GONE);
		step1Layout1 = (LinearLayout) rootView.findViewById(R.id.step_1_ll_1);
		step1Layout2 = (LinearLayout) rootView.findViewById(R.id.step_1_ll_2);
		// This block is hidden here and no step shows it again.
		step1Layout2.setVisibility(View.GONE);
		step1Layout3 = (LinearLayout) rootView.findViewById(R.id.step_1_ll_3);
		step2Layout = (LinearLayout) rootView.findViewById(R.id.step_2_ll_1);
		step2ErrorTitle = (TextView) rootView.findViewById(R.id.tv_step_2_error);
		step2ErrorText = (TextView) rootView.findViewById(R.id.et_step_2_error);
		stepInfo = (TextView) rootView.findViewById(R.id.tv_step_info);
		usernameEdit = (EditText) rootView.findViewById(R.id.et_username);
		usernameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// setText fires afterTextChanged again. The inequality check stops that loop once
				// the text is already upper case, and the cursor is moved to the end after each
				// rewrite.
				if (s.length() > 0 && usernameEdit != null && !TextUtils.isEmpty(usernameEdit.getText()) && !usernameEdit.getText().toString().equals(s.toString().toUpperCase())) {
					usernameEdit.setText(s.toString().toUpperCase());
					usernameEdit.setSelection(usernameEdit.getText().length());
				}
			}
		});
		otpEdit = (EditText) rootView.findViewById(R.id.et_otp);
		firstPasswordEdit = (EditText) rootView.findViewById(R.id.et_first_pw);
		step2Edit = (EditText) rootView.findViewById(R.id.et_step_2);
		usernameEdit.setBackgroundResource(R.drawable.edittext_bg);
		otpEdit.setBackgroundResource(R.drawable.edittext_bg);
		firstPasswordEdit.setBackgroundResource(R.drawable.edittext_bg);
		step2Edit.setBackgroundResource(R.drawable.edittext_bg);
		submitButton1 = (Button) rootView.findViewById(R.id.btn_submit_1);
		submitButton2 = (Button) rootView.findViewById(R.id.btn_submit_2);
		submitButton3 = (Button) rootView.findViewById(R.id.btn_submit_3);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel_2);
		resultImage = (ImageView) rootView.findViewById(R.id.result_im);

		submitButton1.setOnClickListener(this);
		submitButton2.setOnClickListener(this);
		submitButton3.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Shows the step from INIT_STEP, or Step1, with the static map from setDataMap.
		showStep(step, dataMap);
	}

	/**
	 * Must be called before the activity is created for the map to reach the first screen.
	 */
	public static void setDataMap(HashMap<String, String> map) {
		dataMap = map;
	}

	@Override
	public void onDestroy() {
		// Keeps the keyboard hidden as the screen goes away.
		if (getWindow() != null)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onDestroy();
	}
}
