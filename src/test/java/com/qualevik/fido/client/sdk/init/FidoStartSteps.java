package com.qualevik.fido.client.sdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.discovery.AuthenticatorStore;
import com.qualevik.fido.client.sdk.manager.AsmClient;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.manager.AsmRegistry;
import com.qualevik.fido.client.sdk.manager.AuthenticatorEntry;
import com.qualevik.fido.client.sdk.manager.AuthenticatorRegistrar;
import com.qualevik.fido.client.sdk.manager.EmbeddedAuthenticatorManager;
import com.qualevik.fido.client.sdk.router.AsmRouter;
import com.qualevik.fido.client.sdk.services.ServiceLocator;
import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.util.AuthenticatorManager;
import com.telletro.biometric.r2fas.uap.FidoOperation;
import com.telletro.biometric.r2fas.uap.FidoOperationCallback;
import com.telletro.biometric.r2fas.uap.FidoOperationException;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The FIDO SDK's start (FidoOperation.init, as BaseFidoActivity and the quick login run it) stops
 * at the vendor licence check, which stays in force: UafInitialiser's LicenseValidator refuses and
 * the start ends with code 12. Job tests of the FIDO steps begin behind it: [behindLicenceCheck]
 * runs that start up to the refusal, then does what UafInitialiser does after the check, in its
 * order and through the same calls: it keeps the validator, and hands the start's task a good
 * result (handleResult: the authenticator SDK started, then discovery, the authenticator modules
 * registered and the SDK database), whose end (onUafInitialiseComplete) calls back the one that
 * started the SDK. Screens opened after it find the SDK started. [undo] leaves it unstarted again.
 */
public final class FidoStartSteps {

    private FidoStartSteps() {
    }

    public static void behindLicenceCheck() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<Object> outcome = new AtomicReference<>();
        FidoOperationCallback<Void> started = new FidoOperationCallback<Void>() {
            @Override
            public void operationDone(Void v) {
                outcome.set("done");
            }

            @Override
            public void operationException(FidoOperationException e) {
                outcome.set(e);
            }
        };
        FidoOperation.init(app, started);
        idleUntil(() -> outcome.get() != null);
        // the licence check refused: AUTHENTICATOR_ACCESS_DENIED
        assertEquals(Error.AUTHENTICATOR_ACCESS_DENIED.getCode(), ((FidoOperationException) outcome.getAndSet(null)).getErrorCode());
        afterLicenceCheck(() -> outcome.get() != null);
        assertEquals("done", outcome.get());
    }

    /**
     * What the start does after the licence check refused a FidoOperation.init begun elsewhere (a
     * screen's, as BaseFidoActivity.onCreate runs it): once the refusal has reached its callback,
     * the start's end calls back that same callback (the one UafInitialiser keeps), until
     * [calledBack] holds.
     */
    public static void afterLicenceCheck(Callable<Boolean> calledBack) throws Exception {
        UafInitialiser initialiser = initialiser();
        Field task = UafInitialiser.class.getDeclaredField("initialiseTask");
        task.setAccessible(true);
        idleUntil(() -> task.get(initialiser) == null);
        // behind the check: the validator kept, and the task's result handed on as a good one
        String licence = ServiceLocator.getService().getExtensionValue("com.qualevik.sdk.license", null);
        SdkContext.getInstance().setLicenseValidator(new LicenseValidator(SdkContext.getInstance().getContext(), licence));
        UafInitialiser.InitialiseTask start = initialiser.new InitialiseTask(SdkContext.getInstance().getParameters(),
                SdkContext.getInstance().getCaptureFragmentFactory());
        task.set(initialiser, start); // the start's own task, as initialise keeps it
        start.handleResult(Error.NO_ERROR);
        idleUntil(calledBack);
        assertTrue(FidoOperation.class.getName(), initialiser.isInitialised());

        // the registrar's second gate (LicenseManager.isLicensed) left every authenticator out of
        // discovery: behind it, what it does for a licensed one (entry, manager, router), then the
        // start's next step, which puts the managers' authenticators in the store
        new AuthenticatorRegistrar() {
            {
                for (AsmDescriptor descriptor : AsmRegistry.getInstance().getDescriptors()) {
                    if (descriptor instanceof EmbeddedAuthenticatorManager) {
                        for (Authenticator.Factor factor : Authenticator.Factor.values()) {
                            Authenticator sdkAuthenticator = AuthenticatorManager.getInstance().getAuthenticator(factor);
                            if (sdkAuthenticator != null) {
                                AuthenticatorEntry entry = new AuthenticatorEntry(descriptor,
                                        new AsmClient(createAuthenticator(sdkAuthenticator, factor), sdkAuthenticator));
                                ((EmbeddedAuthenticatorManager) descriptor).addAuthenticator(entry);
                                AsmRouter.getInstance().register(entry);
                            }
                        }
                    }
                }
            }
        };
        SdkContext.getInstance().getAsmManager().registerAsms();
    }

    /** Leaves the SDK unstarted, as a new process finds it. */
    public static void undo() {
        SdkContext.getInstance().setInitialised(false);
        SdkContext.getInstance().setLicenseValidator(null);
        AsmRegistry.getInstance().clear();
        AsmRouter.getInstance().clear();
        try {
            Field entries = AuthenticatorStore.class.getDeclaredField("entries");
            entries.setAccessible(true);
            entries.set(AuthenticatorStore.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The initialiser of the SDK FidoOperation holds. */
    private static UafInitialiser initialiser() throws Exception {
        Field sdk = FidoOperation.class.getDeclaredField("_fidoSdk");
        sdk.setAccessible(true);
        Object fidoSdk = sdk.get(null);
        Field initialiser = fidoSdk.getClass().getDeclaredField("initialiser");
        initialiser.setAccessible(true);
        return (UafInitialiser) initialiser.get(fidoSdk);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("the FIDO SDK's start did not end", done.call());
    }
}
