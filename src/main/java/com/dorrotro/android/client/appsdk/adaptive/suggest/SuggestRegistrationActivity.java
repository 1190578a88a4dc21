/*
 * Hosts the suggest-registration fragment. On creation it reads its input through
 * ActivityInOutParams, has AdaptiveUI build the fragment, places it, and enables the fragment's
 * controller. Success or failure fills a SuggestRegistrationResult, hands it back with
 * setResultAsync and finishes. Back answers SUGGEST_NO through the controller. A progress observer
 * is enabled on each resume and disabled once the activity is finishing, and activityProxy
 * receives the create, save and destroy events.
 */
package com.dorrotro.android.client.appsdk.adaptive.suggest;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveResult;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveUI;
import com.dorrotro.android.client.appsdk.adaptive.R;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.IProgressObserver;
import com.dorrotro.android.client.utils.ProgressObserverFactory;

import java.util.HashMap;

import registration.RegistrationFragmentBase;

public class SuggestRegistrationActivity extends AppCompatActivity {

  public ActivityProxy activityProxy = null;
  public IProgressObserver progressObserver;
  public RegistrationFragmentBase suggestFragment;

  /**
   * Incoming data read by initFragment; params may carry an "autoReg" entry.
   */
  public static class SuggestRegistrationInput {
    public final AdaptiveUI adaptiveUi;
    public final SessionData sessionData;
    public final HashMap<String, String> params;

    public SuggestRegistrationInput(
        AdaptiveUI adaptiveUi, SessionData sessionData, HashMap<String, String> params) {
      this.adaptiveUi = adaptiveUi;
      this.sessionData = sessionData;
      this.params = params;
    }
  }

  /**
   * Outgoing result; the success handler sets result, and the failure handler sets exception.
   */
  public static class SuggestRegistrationResult {
    public AppSDKException exception;
    public AdaptiveResult result;
  }

  public final void initFragment() {
    final SuggestRegistrationResult suggestRegistrationResult = new SuggestRegistrationResult();
    SuggestRegistrationInput input = (SuggestRegistrationInput)
            ActivityInOutParams.getIncomingData(this);
    // True only when the entry is present and equals "true" ignoring case, so "TRUE" gives true
    // and "yes" or a missing key gives false.
    String autoRegParam = input.params.get("autoReg");
    boolean autoReg = autoRegParam != null && Boolean.parseBoolean(autoRegParam);
    suggestFragment =
            input.adaptiveUi.getSuggestRegFragment(input.sessionData, input.params, autoReg);

    // replace removes any fragment already in the container before adding this one.
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.fl_suggest_reg_fragment, suggestFragment);
    fragmentTransaction.commit();

    // Both callbacks share one result object; whichever runs fills it, returns it and finishes the
    // activity.
    suggestFragment
            .getController()
            .enable()
            .then(
                    (text) -> onRegistrationSucceeded(suggestRegistrationResult, text))
            .error(
                    (text) -> onRegistrationFailed(suggestRegistrationResult, text));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_suggest_reg);

    // initFragment runs only when this returns true; otherwise suggestFragment stays null and back
    // simply finishes.
    if (ActivityInOutParams.onActivityCreateAsync(this)) {
      initFragment();
    }

    progressObserver = ProgressObserverFactory.getInstance().createProgressObserver(this);
    activityProxy = ActivityProxy.onActivityCreate(this, savedInstanceState);

    OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();

    onBackPressedDispatcher.addCallback(
        this,
        new OnBackPressedCallback(true) {
          @Override
          public void handleOnBackPressed() {
            // Back answers SUGGEST_NO through the controller instead of closing the activity
            // directly. If initFragment has not run, back simply finishes the activity.
            RegistrationFragmentBase suggestFragmentLocal =
                getSuggestFragment(SuggestRegistrationActivity.this);
            if (suggestFragmentLocal == null) {
              finish();
              return;
            }

            suggestFragmentLocal
                .controller
                .processAnswer(
                    SuggestRegistrationActivity.this,
                    SuggestRegistrationController.SuggestRegisterStatus.SUGGEST_NO,
                    suggestFragmentLocal.viewModel);
          }
        });

    // A tap outside the window does not finish the activity.
    setFinishOnTouchOutside(false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (activityProxy != null) {
      activityProxy.onActivityDestroy(this);
    }

    // The observer is disabled only on a real finish, not when the activity is destroyed for
    // recreation.
    if (isFinishing()) {
      progressObserver.disable();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Re-enabled on each resume, with this activity passed in.
    progressObserver.enable(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (activityProxy != null) {
      activityProxy.onActivitySaveSate(outState);
    }
  }

  /**
   * Used by the back callback; returns null until initFragment has run.
   */
  public static RegistrationFragmentBase getSuggestFragment(SuggestRegistrationActivity activity) {
    return activity.suggestFragment;
  }

  public final Object onRegistrationSucceeded(
          final SuggestRegistrationResult suggestRegistrationResult, Object successResult) {
    // The success value must be an AdaptiveResult for this cast to hold.
    suggestRegistrationResult.result = (AdaptiveResult) successResult;
    ActivityInOutParams.setResultAsync(this, suggestRegistrationResult);
    finish();
    return suggestRegistrationResult;
  }

  public final Object onRegistrationFailed(
      final SuggestRegistrationResult suggestRegistrationResult, Object failResult) {
    // An AppSDKException is kept as is; any other failure value is cast to Throwable and wrapped
    // with ResultType.FAILURE.
    if (failResult instanceof AppSDKException) {
      suggestRegistrationResult.exception = (AppSDKException) failResult;
    } else {
      Throwable t = (Throwable) failResult;
      suggestRegistrationResult.exception = new AppSDKException(ResultType.FAILURE, t);
    }
    // The result is set before finish, as in the success path.
    ActivityInOutParams.setResultAsync(this, suggestRegistrationResult);
    finish();
    return suggestRegistrationResult;
  }
}
