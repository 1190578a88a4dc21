/*
 * Runs the quick part of an authentication flow, in which FIDO and/or password-based external
 * authentication is tried before or in place of the adaptive server flow. The quick mode is worked
 * out from the auto start setting, the session parameters, cached quick data and which method UIs
 * are supported. Each mode becomes an ordered list of one-method groups in the controller's
 * verifiedMethods. The loop runs as refresh, then onRefreshCompleted, then authenticateMethod,
 * then runExternalAuth or runQuickAuth, then advanceMethods, and back to refresh, until no group
 * is left and the adaptive flow takes over. Failures go through handleFailure, which may retry,
 * reorder, hand off or restart. All state is shared through the controller, and because
 * determineQuickType writes into its maps, each call can change what the next call sees.
 */
package com.dorrotro.android.client.appsdk.adaptive.authenticate;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDK2.RPData;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveCore;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveErrorInfoHelper;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveJob;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod.QuickType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveStatus;
import com.dorrotro.android.client.appsdk.adaptive.ExternalAuthHelper;
import com.dorrotro.android.client.appsdk.adaptive.IMethodUI;
import com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory;
import com.dorrotro.android.client.appsdk.adaptive.MethodUIFactory.Operation;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController.AuthRefresher;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController.AuthStep;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener.ListenerOperationType;
import com.dorrotro.android.client.appsdk_plus.UserDataCache;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import app.adaptive.signin.AuthEventListener;
import util.MethodListBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Knows how to handle states related to Quick Auth
 *
 */
public final class QuickAuthState implements AuthStep, AuthRefresher
{
	/**
	 * Holds all shared flow state. This class keeps no state of its own, so any step built on the
	 * same controller sees and changes the same verifiedMethods, session parameters and adaptive
	 * job.
	 */
	private final AuthenticationController controller;

	public QuickAuthState(AuthenticationController controller, Context context)
	{
		this.controller = controller;
		// The adaptive job is created before the mode is worked out. runExternalAuth, runQuickAuth
		// and onRefreshCompleted call it without a null check.
		this.controller.adaptiveJob = new AdaptiveCore(context, controller.config).startAuthenticate(controller.sessionData, controller.flowId);
		QuickType type = determineQuickType(context);
		// With no quick mode, verifiedMethods is left as it was, and refresh then hands over to
		// AuthenticationFlowStep.
		if (QuickType.QUICK_NONE.equals(type))
		{
			return;
		}

		// For example, QUICK_FIDO_OR_EXTERNAL gives two groups, FIDO first and then External.
		controller.verifiedMethods = buildMethodGroups(type);
	}

	/**
	 * Only SIGN_IN and AUTO_FIDO can give a mode other than QUICK_NONE. The SIGN_IN path also
	 * writes quickAuthData or quickAuthEnable into sessionParams and optionsMap. It is called
	 * again on every refresh, advance and failure, so the mode can change during the flow.
	 */
	public final QuickType determineQuickType(Context context)
	{
		QuickType type = QuickType.QUICK_NONE;
		switch (controller.autoStart)
		{
			case SIGN_IN:
				if (controller.sessionParams.get("signInQuickMode") != null)
				{
					// valueOf throws IllegalArgumentException for a string that names no QuickType
					// constant.
					type = QuickType.valueOf(controller.sessionParams.get("signInQuickMode"));
					if (type == QuickType.QUICK_NONE)
					{
						break;
					}
					if (type != QuickType.QUICK_EXTERNAL_ONLY)
					{
						// Without FIDO UI support, QUICK_FIDO_ONLY returns QUICK_NONE at once, and
						// any other mode drops to external only.
						if (!MethodUIFactory.getInstance().isSupported("FIDO Auth"))
						{
							if (type == QuickType.QUICK_FIDO_ONLY)
							{
								return QuickType.QUICK_NONE;
							}
							type = QuickType.QUICK_EXTERNAL_ONLY;
						}
						if (type != QuickType.QUICK_EXTERNAL_ONLY)
						{
							String quickData = null;
							// Lookup order: an explicit key name first; otherwise "dataFido2" when
							// the protocol is BOTH or FIDO2; then, if still null and the protocol
							// is BOTH or UAF, the null key. For example, with BOTH, no key name
							// and no FIDO2 entry, the null-key entry is used.
							if (controller.sessionParams.containsKey("quickAuthDataKeyName"))
							{
								quickData = UserDataCache.getInstance(context).getQuickAuthData(controller.sessionParams.get("userName"), controller.sessionParams.get("quickAuthDataKeyName"));
							}
							else if (ProtocolType.BOTH.equals(controller.config.protocolType) || ProtocolType.FIDO2.equals(controller.config.protocolType))
							{
								quickData = UserDataCache.getInstance(context).getQuickAuthData(controller.sessionParams.get("userName"), "dataFido2");
							}
							
							if (quickData == null && (ProtocolType.BOTH.equals(controller.config.protocolType) || ProtocolType.UAF.equals(controller.config.protocolType)))
							{
								quickData = UserDataCache.getInstance(context).getQuickAuthData(controller.sessionParams.get("userName"), null);
							}
							// runQuickAuth later passes sessionParams to initRpDataWithExtras and
							// then checks rpData.quickData, so this entry decides whether a FIDO
							// quick run can take place.
							if (quickData != null)
							{
								controller.sessionParams.put("quickAuthData", quickData);
								controller.sessionParams.remove("quickAuthEnable");
							}
							else
							{
								// With no cached data, quickAuthEnable is set in both maps.
								// QUICK_FIDO_ONLY then gives QUICK_NONE, and any other mode
								// becomes external only.
								controller.sessionParams.put("quickAuthEnable", "true");
								controller.optionsMap.put("quickAuthEnable", "true");
								controller.sessionParams.remove("quickAuthData");

								if (type == QuickType.QUICK_FIDO_ONLY)
								{
									return QuickType.QUICK_NONE;
								}
								Logger.i("d", "The current mode is " + type + " since quickData is null, mode is set to QUICK_EXTERNAL_ONLY");
								type = QuickType.QUICK_EXTERNAL_ONLY;
							}
						}
					}
					// This is reached for every SIGN_IN mode except QUICK_NONE, including a mode
					// set to external only above. Without external UI support, external only
					// becomes QUICK_NONE and the mixed modes become QUICK_FIDO_ONLY.
					if (type != QuickType.QUICK_FIDO_ONLY && !MethodUIFactory.getInstance().isSupported("External Auth"))
					{
						if (type == QuickType.QUICK_EXTERNAL_ONLY)
						{
							return QuickType.QUICK_NONE;
						}
						return QuickType.QUICK_FIDO_ONLY;
					}
				}
				break;
			// AUTO_FIDO does no cache lookup; it needs FIDO support and quickAuthData already
			// present in sessionParams.
			case AUTO_FIDO:
				if (MethodUIFactory.getInstance().isSupported("FIDO Auth") 
						&& controller.sessionParams.get("quickAuthData") != null)
				{
					type = QuickType.QUICK_FIDO_ONLY;
				}
				break;
			default:
				break;
		}
		return type;
	}
	
	@Override
	public final void refresh(final ActivityProxy caller, final AuthEventListener listener, final ICompletionCallback<AuthRefresher> callback)
	{
		// The mode is recomputed on every refresh, so a change made by handleFailure or by the
		// cache lookup takes effect here.
		final QuickType type = determineQuickType(caller.getApplicationContext());
		// First use the quick types, and then process remaining methods adaptively.
		if (QuickType.QUICK_NONE.equals(type))
		{
			(new AuthenticationFlowStep(controller)).refresh(caller, listener, callback);
			return;
		}
		
		// An empty group list means the quick groups are used up, so the server is asked for the
		// adaptive status; otherwise the remaining groups are checked against the current mode.
		if (controller.verifiedMethods.isEmpty()) {
			refreshAdaptive(caller, listener, callback);
		} else {
			onRefreshCompleted(caller, listener, callback);
		}
	}

	@Override
	public final void refreshMethodList(final ActivityProxy caller, final AuthEventListener listener, final ICompletionCallback<AuthStep> callback)
	{
		// The cast to AuthStep throws ClassCastException if the refresher handed back does not
		// also implement AuthStep.
		ICompletionCallback<AuthRefresher> completionCallback = new ICompletionCallback<AuthRefresher>()
		{
			@Override
			public void onComplete(AuthRefresher param, Throwable tr)
			{
				callback.onComplete((AuthStep) param, tr);
			}
		};
		
		refresh(caller, listener, completionCallback);
	}

	@Override
	public final void processMethod(final ActivityProxy caller, final AuthEventListener listener, 
			final List<AdaptiveMethod> methods, final ICompletionCallback<AuthStep> callback)
	{
		// Same adapter as in refreshMethodList, wrapped around authenticateMethod.
		ICompletionCallback<AuthRefresher> completionCallback = new ICompletionCallback<AuthRefresher>()
		{
			@Override
			public void onComplete(AuthRefresher param, Throwable tr)
			{
				callback.onComplete((AuthStep) param, tr);
			}
		};
		
		authenticateMethod(caller, listener, methods, completionCallback);
	}

	@Override
	public final void onError(final ActivityProxy caller, final AuthEventListener listener, 
			final List<AdaptiveMethod> methods, RuntimeException e, final ICompletionCallback<AuthStep> callback)
	{
		// Same adapter again, turning a step-level error into handleFailure.
		ICompletionCallback<AuthRefresher> completionCallback = new ICompletionCallback<AuthRefresher>()
		{
			@Override
			public void onComplete(AuthRefresher param, Throwable tr)
			{
				callback.onComplete((AuthStep) param, tr);
			}
		};
		
		handleFailure(caller, listener, methods, e, completionCallback);
	}
	
	@Override
	public final void onRefreshCompleted(final ActivityProxy caller, final AuthEventListener listener, 
			final ICompletionCallback<AuthRefresher> callback)
	{
		// Keeps the groups in verifiedMethods whose first method's type name is still allowed by
		// the current mode. The order of verifiedMethods is kept, but the newly built groups
		// replace the old ones, so data attached to the old methods is dropped. For example,
		// [External, FIDO] under external only becomes [External].
		Context context = caller.getApplicationContext();
		if (!controller.verifiedMethods.isEmpty())
		{
			final QuickType type = determineQuickType(context);
			List<List<AdaptiveMethod>> newMethods = buildMethodGroups(type);

			List<List<AdaptiveMethod>> remaining = new ArrayList<List<AdaptiveMethod>>();
			for (List<AdaptiveMethod> methods : controller.verifiedMethods)
			{
				for (List<AdaptiveMethod> newMethod : newMethods)
				{
					// Only the first method of each group is compared. A type that appears twice
					// in verifiedMethods adds the matching new group twice.
					if (methods.get(0).isSameTypeName(newMethod.get(0)))
					{
						remaining.add(newMethod);
					}
				}
			}
			if (!remaining.isEmpty())
			{
				controller.verifiedMethods = remaining;
				// A FIDO group at the front runs at once with no UI. Otherwise the groups are
				// published to the listener and the step completes, so the application drives
				// external auth.
				if ("FIDO Auth".equals(controller.verifiedMethods.get(0).get(0).type))
				{
					authenticateMethod(caller, listener, controller.verifiedMethods.get(0), callback);
				}
				else
				{
					listener.setMethods(controller.verifiedMethods, Operation.Auth, ResultType.SUCCESS, null);
					callback.onComplete(this, null);
				}
				return;
			}
		}

		// No remaining methods, try again adaptively.
		controller.adaptiveJob.getQuickMethods().clear();
		(new AuthenticationFlowStep(controller)).refresh(caller, listener, callback);
	}
	/**
	 * Performs the actual authentication
	 * 
	 * @param caller The calling activity proxy
	 * @param listener The listener for authentication events
	 * @param methods The list of methods to authenticate. If more than one, this list is an OR.
	 * @param callback The callback to execute when the operation is complete
	 */
	public final void authenticateMethod(final ActivityProxy caller, final AuthEventListener listener, 
			final List<AdaptiveMethod> methods, final ICompletionCallback<AuthRefresher> callback)
	{
		// A null first method is treated as a user cancel.
		if (methods.get(0) == null)
		{
			handleFailure(caller, listener, methods, new AppSDKException(ResultType.CANCELED), callback);
			return;
		}
		// Both known types use the same callback: an AppSDKException is passed on as is, any other
		// throwable is wrapped in a RuntimeException, and success moves on through advanceMethods.
		switch (methods.get(0).type)
		{
			case "External Auth" :
				try
				{
					runExternalAuth(caller, methods, controller.sessionParams, new ICompletionCallback<Void>()
					{
						@Override
						public void onComplete(Void param, Throwable tr)
						{
							if (tr != null)
							{
								if (tr instanceof AppSDKException)
								{
									handleFailure(caller, listener, methods, (AppSDKException)tr, callback);
								}
								else 
								{
									handleFailure(caller, listener, methods, new RuntimeException(tr), callback);
								}
							}
							else
							{
								advanceMethods(caller, listener, methods, callback);
							}
						}
					});
				}
				catch (AppSDKException e)
				{
					// Catches an AppSDKException thrown while the external auth run is being set
					// up, before any callback.
					handleFailure(caller, listener, methods, e, callback);
				}
				break;

			case "FIDO Auth" :
				runQuickAuth(caller, methods, controller.sessionParams, new ICompletionCallback<Void>()
				{
					@Override
					public void onComplete(Void param, Throwable tr)
					{
						if (tr != null)
						{
							if (tr instanceof AppSDKException)
							{
								handleFailure(caller, listener, methods, (AppSDKException)tr, callback);
							}
							else 
							{
								handleFailure(caller, listener, methods, new RuntimeException(tr), callback);
							}
						}
						else
						{
							advanceMethods(caller, listener, methods, callback);
						}
					}
				});
				break;
				
			default:
				// A type without its own runner counts as done and simply advances.
				advanceMethods(caller, listener, methods, callback);
				break;
		}
	}

	/**
	 * Each group holds a single method, with FIDO ahead of External. Every mode except
	 * QUICK_FIDO_ONLY gets an External group, so QUICK_NONE, QUICK_EXTERNAL_ONLY and
	 * QUICK_EXTERNAL_AND_FIDO each give only [External].
	 */
	public static ArrayList<List<AdaptiveMethod>> buildMethodGroups(QuickType type)
	{
		ArrayList<List<AdaptiveMethod>> newMethods = new ArrayList<List<AdaptiveMethod>>();
		if (type == QuickType.QUICK_FIDO_ONLY || type == QuickType.QUICK_FIDO_OR_EXTERNAL)
		{
			List<AdaptiveMethod> fido = new ArrayList<AdaptiveMethod>();
			fido.add(new AdaptiveMethod("FIDO Auth", "FIDO Auth"));
			newMethods.add(fido);
		}
		if (type != QuickType.QUICK_FIDO_ONLY)
		{
			List<AdaptiveMethod> externalAuth = new ArrayList<AdaptiveMethod>();
			externalAuth.add(new AdaptiveMethod("External Auth", "Password-based External Auth"));
			newMethods.add(externalAuth);
		}
		return newMethods;
	}

	/**
	 * Runs external authentication
	 * 
	 * @param caller The activity proxy in the foreground (Calling Activity)
	 * @param methods The client side methods (Includes only external auth)
	 * @param sessionParams The session parameters
	 * @param callback The callback to execute on completion of external auth
	 */
	public final void runExternalAuth(final ActivityProxy caller, final List<AdaptiveMethod> methods,
			HashMap<String, String> sessionParams,
			final ICompletionCallback<Void> callback)
	{
		// The controller's method UI is reused across runs. A new one is stored through
		// setMethodUI, and the value it returns is the one used.
		IMethodUI externalAuthUI = controller.getMethodUI();
		if (null == externalAuthUI)
		{
			externalAuthUI = MethodUIFactory.getInstance().createMethodUI(caller, "External Auth", sessionParams, controller.sessionData);
			externalAuthUI = controller.setMethodUI(externalAuthUI);
		}

		// An error is forwarded, OP_CANCEL becomes CANCELED, and any other state counts as
		// success, recording the method as completed on the adaptive job.
		externalAuthUI.getInitDataAsync(methods, methods.get(0), IMethodUI.OperationType.AUTHENTICATION, (s, e) ->
		{
			if (e != null)
			{
				callback.onComplete(null, e);
			}
			else if (s.equals(IMethodUI.OperationState.OP_CANCEL))
			{
				callback.onComplete(null, new AppSDKException(ResultType.CANCELED));
			}
			else
			{
				controller.adaptiveJob.addCompletedMethod(methods.get(0));
				callback.onComplete(null, null);
			}
		});
	}

	public final void runQuickAuth(final ActivityProxy caller, final List<AdaptiveMethod> methods, 
			final HashMap<String, String> sessionParams, final ICompletionCallback<Void> callback)
	{
		// If the adaptive job already lists a FIDO quick method, success is reported without
		// running FIDO again.
		List<AdaptiveMethod> quickMethods = controller.adaptiveJob.getQuickMethods();
		if (quickMethods != null)
		{
			for (AdaptiveMethod test : quickMethods)
			{
				if ("FIDO Auth".equals(test.type))
				{
					callback.onComplete(null, null);
					return;
				}
			}
		}

		// Local authentication only, with no policy check. The quick data comes from sessionParams
		// through initRpDataWithExtras.
		RPData rpData = new RPData().setCallerActivityProxy(caller).setCheckPolicy(false).setRemote(false);
		AppSDKPlus.initRpDataWithExtras(rpData, sessionParams);

		AppSDK2 baDisc = new AppSDK2(caller.getApplicationContext(), controller.config.protocolType);
		// Run quickAuth
		if (rpData.quickData != null)
		{
			// On success, the result message becomes the method description and the method is
			// recorded as completed. Any other status becomes an AppSDKException that carries that
			// status and subsystem.
			baDisc.processAsync(rpData, null, (result, exception) ->
			{
				if (exception != null)
				{
					callback.onComplete(null, exception);
				}
				else if (result.status == ResultType.SUCCESS)
				{
					methods.get(0).description = result.message;
					controller.adaptiveJob.addCompletedMethod(methods.get(0));
					callback.onComplete(null, null);
				}
				else
				{
					callback.onComplete(null, new AppSDKException(result.status, "Quick Auth failed for " + rpData.quickData.aaid).setSubSystem(result.subSystem));
				}
			});
		}
		else
		{
			// Without quick data FIDO cannot run, which is reported as CANCELED so handleFailure
			// takes the non-terminal paths.
			callback.onComplete(null, new AppSDKException(ResultType.CANCELED, "The method is not configured for quick operation"));
		}
	}
	
	/**
	 * Reached from refresh only when verifiedMethods is empty. The result is handled in
	 * onAdaptiveStatus.
	 */
	public final void refreshAdaptive(final ActivityProxy caller, final AuthEventListener listener, final ICompletionCallback<AuthRefresher> callback)
	{
		// No remaining methods, try again adaptively.
		controller.fetchMethods(caller, new ICompletionCallback<AdaptiveStatus>()
		{
			@Override
			public void onComplete(AdaptiveStatus result, Throwable tr)
			{
				QuickAuthState.this.onAdaptiveStatus(caller, listener, callback, result, tr);
			}
		});
	}
	
	public final void onAdaptiveStatus(final ActivityProxy caller, final AuthEventListener listener, final ICompletionCallback<AuthRefresher> callback,
			AdaptiveStatus status, Throwable e)
	{
		// An external auth failure from the server creates an External group that carries its
		// additionalErrorInfo, plus a FIDO group in QUICK_FIDO_OR_EXTERNAL. Because the list was
		// empty on entry, the External group is the first one run.
		if (e != null)
		{
			if (e instanceof AppSDKException && ExternalAuthHelper.isExternalAuthFailure((AppSDKException) e))
			{
				AppSDKException appsdkEx = (AppSDKException) e;
				AdaptiveMethod externalAuth = new AdaptiveMethod("External Auth", "Password-based External Auth");
				externalAuth.data = new JsonObject();
				externalAuth.data.add("additionalErrorInfo", appsdkEx.getAdditionalData().get("additionalErrorInfo"));
				controller.verifiedMethods.add(MethodListBuilder.of(externalAuth));
				QuickType type = determineQuickType(caller.getApplicationContext());
				if (QuickType.QUICK_FIDO_OR_EXTERNAL.equals(type))
				{
					controller.verifiedMethods.add(MethodListBuilder.of(new AdaptiveMethod("FIDO Auth", "FIDO Auth")));
				}
				authenticateMethod(caller, listener, controller.verifiedMethods.get(0), callback);
			}
			else
			{
				// With null methods, handleFailure falls back to the controller's pendingMethods.
				handleFailure(caller, listener, null, e instanceof RuntimeException ? (RuntimeException)e : new RuntimeException(e), callback);
			}
			return;
		}

		switch (status)
		{
			// A null group list reports the final result; otherwise this step is returned so its
			// owner can go on.
			case SUCCESS:
				// Adaptive Flow has completed authentication successfully
				if (controller.verifiedMethods == null)
				{
					(new CompletionState(controller)).reportResult(caller, listener, null, callback);
				}
				else
				{
					callback.onComplete(this, null);
				}

				break;
			case INCOMPLETE:
				// With an empty group list, onRefreshCompleted clears the job's quick methods and
				// hands over to AuthenticationFlowStep.
				onRefreshCompleted(caller, listener, callback);
				break;

			default :
				// Any other status is turned into an exception and goes through handleFailure with
				// no methods named.
				AppSDKException cause = AdaptiveErrorInfoHelper.getAppSDKException(status, caller.getApplicationContext());
				handleFailure(caller, listener, null, cause, callback);
				break;
		}
	}

	public final void advanceMethods(ActivityProxy caller, AuthEventListener listener, List<AdaptiveMethod> methods,
			ICompletionCallback<AuthRefresher> callback)
	{
		// In QUICK_FIDO_OR_EXTERNAL one success is enough, so every group is dropped. For example,
		// [FIDO, External] with FIDO passing becomes [], and refresh then asks the server.
		QuickType type = determineQuickType(caller.getApplicationContext());
		switch (type)
		{
			case QUICK_FIDO_OR_EXTERNAL:
				controller.verifiedMethods.clear();
				break;
			case QUICK_EXTERNAL_AND_FIDO:
				// After external auth has completed, continue with FIDO.
				if ("External Auth".equals(methods.get(0).type))
				{
					// The FIDO run here is not taken from verifiedMethods. After it succeeds, this
					// case falls through and drops the External group.
					List<AdaptiveMethod> remainingFido = new ArrayList<AdaptiveMethod>();
					remainingFido.add(new AdaptiveMethod("FIDO Auth", "FIDO Auth"));
					authenticateMethod(caller, listener, remainingFido, callback);
					return;
				}
			// Reached by fall-through when QUICK_EXTERNAL_AND_FIDO finishes a method that is not
			// External. The group just finished is assumed to be at index 0.
			default:
				controller.verifiedMethods.remove(0);
				break;
		}
		refresh(caller, listener, callback);
	}

	/**
	 * Any non-SDK exception is wrapped as FAILURE and recorded on the adaptive job if there is
	 * one. Auto start finishes with the error; every other case chooses between letting the
	 * application remediate, restarting, handing off to the adaptive flow, or retrying under the
	 * current mode.
	 */
	public final void handleFailure(final ActivityProxy caller, final AuthEventListener listener, List<AdaptiveMethod> methods, RuntimeException e,
			final ICompletionCallback<AuthRefresher> callback)
	{
		AppSDKException exception;
		if (e instanceof AppSDKException)
		{
			exception = (AppSDKException)e;
		}
		else
		{
			exception = new AppSDKException(ResultType.FAILURE, "Runtime Exception", e);
		}
		AdaptiveJob adaptiveJob = controller.adaptiveJob;
		if (adaptiveJob != null)
		{
			adaptiveJob.updateException(exception);
		}
		
		if (controller.isAutoStartEnabled())
		{
			(new CompletionState(controller)).finishWithError(caller, listener, methods, exception, callback);
			return;
		}
		
		// With no methods passed, the failure is attributed to the controller's pending methods.
		List<AdaptiveMethod> failedMethods = methods == null ? controller.pendingMethods : methods;
		// For a password based external auth, let the application handle the remediation.
		if (failedMethods != null && !failedMethods.isEmpty() 
				&& ExternalAuthHelper.isPasswordBasedExternalAuthFailure(failedMethods.get(0), exception))
		{
			// This expects additionalErrorInfo with a string errorMessage. The callback completes
			// without an error, leaving recovery to the application.
			listener.onOperationCompleted(exception.getResultType(),
					exception.getAdditionalData().get("additionalErrorInfo").getAsJsonObject()
						.get("errorMessage").getAsString());
			callback.onComplete(this, null);
			return;
		}
		
		OperationResultListener.getInstance(caller.getApplicationContext()).onFailure(ListenerOperationType.AUTH, exception, controller.sessionParams);
		AuthenticationController.reportError(caller.getApplicationContext(), listener, failedMethods, exception);
		// Terminal errors, and failures with nothing to attribute them to, restart the flow from
		// the auto start setting.
		if (AuthenticationController.isTerminalError(exception) || (failedMethods == null && controller.pendingMethods == null))
		{
			restartFlow(caller, listener, callback);
			return;
		}

		ResultType resultType = exception.getResultType();
		if (controller.pendingMethods != null && ResultType.USER_NOT_RESPONSIVE.equals(resultType))
		{
			restartFlow(caller, listener, callback);
			return;
		}
		
		ResultType resType = exception.getResultType();
		// The cached quick data is discarded and quickAuthEnable is set, and
		// AuthenticationFlowStep takes over instead of trying quick auth again.
		if (resType == ResultType.NO_MATCH || resType == ResultType.KEY_DISAPPEARED_PERMANENTLY)
		{
			// Auth failure due to no match or a lost key: enable quick auth again.
			controller.sessionParams.put("quickAuthEnable", "true");
			controller.sessionParams.remove("quickAuthData");
			(new AuthenticationFlowStep(controller)).refresh(caller, listener, callback);
			return;
		}

		// Decide how to continue based on the quick mode.
		QuickType type = determineQuickType(caller.getApplicationContext());
		// At this point failedMethods is non-null, because the case with no methods and no pending
		// methods restarted above. A FIDO failure in QUICK_EXTERNAL_AND_FIDO gets a fresh adaptive
		// job. In QUICK_FIDO_OR_EXTERNAL the FIDO group moves to the end, so [FIDO, External]
		// becomes [External, FIDO].
		switch (type)
		{
			case QUICK_EXTERNAL_AND_FIDO:
				if ("FIDO Auth".equals(failedMethods.get(0).type))
				{
					controller.adaptiveJob = (new AdaptiveCore(caller.getApplicationContext(), controller.config)).startAuthenticate(controller.sessionData, controller.flowId);
				}
				break;
			case QUICK_FIDO_OR_EXTERNAL:
				if ("FIDO Auth".equals(failedMethods.get(0).type))
				{
					// Move it to the end of the list and try it again later.
					controller.verifiedMethods.add(controller.verifiedMethods.remove(0));
				}
				break;
			case QUICK_FIDO_ONLY:
				restartFlow(caller, listener, callback);
				return;
			default:
		}
			
		refresh(caller, listener, callback);
	}

	/**
	 * Starts over with a new step chosen by the controller's auto start mode.
	 */
	private void restartFlow(final ActivityProxy caller, final AuthEventListener listener,
			final ICompletionCallback<AuthRefresher> callback)
	{
		// The new step's refresh gets the original callback, so the caller is told only once the
		// restarted flow reports back. The cast to AuthRefresher throws ClassCastException for a
		// step that does not implement it.
		ICompletionCallback<AuthStep> restartCallback = new ICompletionCallback<AuthStep>()
		{
			@Override
			public void onComplete(AuthStep step, Throwable tr)
			{
				((AuthRefresher) step).refresh(caller, listener, callback);
			}
		};
		// State is reset before the new step is built, because a new QuickAuthState writes its own
		// adaptive job and verifiedMethods into the controller.
		controller.resetState();
		AuthStep step;
		switch (controller.autoStart)
		{
			case SIGN_IN:
				step = new SignInHandler(controller);
				break;
			case AUTO_FIDO:
				step = new QuickAuthState(controller, caller.getApplicationContext());
				break;
			case AUTO_NONE:
				step = new StartState(controller);
				break;
			default:
				step = new AuthenticationFlowStep(controller);
				break;
		}
		if (controller.isAutoStartEnabled())
		{
			// With auto start enabled, the new step first builds its method list with no listener,
			// and then the refresh in restartCallback runs. Otherwise the refresh runs at once.
			step.refreshMethodList(caller, null, restartCallback);
			return;
		}
		restartCallback.onComplete(step, null);
	}
}
