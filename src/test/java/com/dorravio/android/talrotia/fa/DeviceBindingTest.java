package com.dorravio.android.talrotia.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.qualevik.fido.client.sdk.init.FidoStartSteps;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Jobs 1, 3 and 7 of the 2FA area: binding this device (FAActivity), the quick login a push opens
 * (QuickLoginAuthenticationActivity) and the 2FA error report (DaonErrorReporter). The package-name
 * check stops the app's start on the blank page, so the tests begin behind it and open the screens
 * as the trade login (TradeLoginBindingUtil) and the push intent do. The vendor FIDO SDK gets no
 * licence and its licence check stays in force: the binding begins behind it (FidoStartSteps).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceBindingTest.ShadowRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class DeviceBindingTest {

    /**
     * On a device Retrofit hands its answers to the main thread (its Android platform); on this
     * JVM it picks its plain platform and would answer on OkHttp's threads, where the screens'
     * callbacks may not touch their views. This gives it the device's main-thread executor.
     */
    @Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
    public static class ShadowRetrofitPlatform {
        @Implementation
        protected Executor defaultCallbackExecutor() {
            Handler main = new Handler(Looper.getMainLooper());
            return main::post;
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
    }

    @After
    public void tearDown() {
        FidoStartSteps.undo();
        SharedPreferencesHelper.removeAllServiceUserData(RuntimeEnvironment.getApplication());
        server.stop();
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    private boolean received(String path) {
        return server.requests().stream().anyMatch(r -> r.contains(path));
    }

    private static void type(FAActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the binding (FAActivity) and sends its first step for a stand-in user: the bind and the 2FA server's verifyUser, to the passcode step. */
    private static FAActivity bindUpToThePasscode(String user, String password) throws Exception {
        FAActivity activity = Robolectric.buildActivity(FAActivity.class, new Intent()).setup().get();
        type(activity, R.id.et_username, user);
        type(activity, R.id.et_first_pw, password);
        type(activity, R.id.et_otp, "123456");
        activity.findViewById(R.id.btn_submit_1).performClick();
        assertTrue(((TextView) activity.findViewById(R.id.tv_step_info)).getText().toString(),
                idleUntil(() -> activity.findViewById(R.id.step_2_ll_1).getVisibility() == View.VISIBLE));
        return activity;
    }

    /** Enters on the binding's passcode step the passcode the stand-in sent by SMS for the bind, and submits it. */
    public static void enterSmsPasscode(FAActivity activity) throws Exception {
        type(activity, R.id.et_step_2, StubServer.start(Path.of("stubs/server/data")).passcode());
        activity.findViewById(R.id.btn_submit_2).performClick();
    }

    /**
     * Binds this device for a stand-in user as the trade login opens the binding (FAActivity),
     * behind the licence check (the caller has run FidoStartSteps.behindLicenceCheck): the bind, the 2FA server's verifyUser, the passcode, then the
     * FIDO registration (startReg, the SDK's silent authenticator, contReg), to the bound user
     * stored. Returns the screen on its last step.
     */
    public static FAActivity bindThisDevice(String user, String password) throws Exception {
        int bound = SharedPreferencesHelper.countServiceUserData(RuntimeEnvironment.getApplication());
        FAActivity activity = bindUpToThePasscode(user, password);
        enterSmsPasscode(activity);
        assertTrue(((TextView) activity.findViewById(R.id.tv_step_info)).getText().toString(),
                idleUntil(() -> SharedPreferencesHelper.countServiceUserData(activity) > bound));
        return activity;
    }

    @Test
    public void bindingRunsBehindTheLicenceCheckToTheBoundUserStored() throws Exception {
        FidoStartSteps.behindLicenceCheck();
        FAActivity activity = bindThisDevice("demo01", "demo1234");

        // the bind, verifyUser, the passcode, then the FIDO registration with the SDK's
        // silent authenticator, which the stand-in checks against the challenge it issued
        for (String path : new String[] {"/DeviceBind", "/r2fas/public/api/v1/verifyUser", "/DeviceBindValPasscode",
                "/r2fas/public/api/v1/startReg", "/r2fas/public/api/v1/contReg"}) {
            assertTrue(path, received(path));
        }
        assertFalse(received("DaonErrorReport") || received("MobileExceptionLog"));
        // the bound user is kept under the name typed, upper-cased, and the user id the 2FA service gave
        SharedPreferencesHelper.UserData bound = SharedPreferencesHelper.getServiceUserData(activity)[0];
        assertEquals("DEMO01", bound.getUserDisplayName());
        assertTrue(bound.getUserId(), bound.getUserId().startsWith("SU"));
        // the success step shows the passcode answer's message, in the app's language
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_im).getVisibility());
        String shown = ((TextView) activity.findViewById(R.id.tv_step_info)).getText().toString();
        assertTrue(shown, java.util.List.of("驗證碼正確。", "验证码正确。", "The passcode is correct.").contains(shown));
    }

    @Test
    public void aWrongPasscodeIsRefusedForAnotherTryAndTheSentOneBinds() throws Exception {
        FidoStartSteps.behindLicenceCheck();
        FAActivity activity = bindUpToThePasscode("demo01", "demo1234");
        String sent = server.passcode();
        type(activity, R.id.et_step_2, sent.equals("000001") ? "000002" : "000001");
        activity.findViewById(R.id.btn_submit_2).performClick();
        // the gateway's retrial: the step stays for another try, with its message
        TextView error = activity.findViewById(R.id.et_step_2_error);
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertTrue(error.getText().toString(), java.util.List.of("驗證碼不正確，請重新輸入。", "验证码不正确，请重新输入。",
                "The passcode is not correct. Please enter it again.").contains(error.getText().toString()));
        assertEquals(0, SharedPreferencesHelper.countServiceUserData(activity));

        enterSmsPasscode(activity);
        assertTrue(idleUntil(() -> SharedPreferencesHelper.countServiceUserData(activity) > 0));
    }

    @Test
    public void anotherUsersNameIsRefusedByTheTwoFactorServerAndReported() throws Exception {
        FAActivity activity = Robolectric.buildActivity(FAActivity.class, new Intent()).setup().get();
        // a password left empty sends nothing
        type(activity, R.id.et_username, "nobody9");
        activity.findViewById(R.id.btn_submit_1).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(received("/DeviceBind"));

        type(activity, R.id.et_first_pw, "secret");
        activity.findViewById(R.id.btn_submit_1).performClick();
        assertTrue(server.requests().toString(),
                idleUntil(() -> activity.findViewById(R.id.result_im).getVisibility() == View.VISIBLE));
        assertTrue(received("/r2fas/public/api/v1/verifyUser"));
        assertFalse(received("/r2fas/public/api/v1/startReg"));
        assertTrue(received("DaonErrorReport") || received("MobileExceptionLog"));
        assertEquals(View.GONE, activity.findViewById(R.id.step_2_ll_1).getVisibility());
    }

    @Test
    public void aServerListThatCannotBeLoadedEndsTheBindingOnItsErrorStep() throws Exception {
        FAActivity activity = Robolectric.buildActivity(FAActivity.class, new Intent()).setup().get();
        type(activity, R.id.et_username, "demo01");
        type(activity, R.id.et_first_pw, "demo1234");
        // no connection to the broker's servers
        server.stop();
        activity.findViewById(R.id.btn_submit_1).performClick();
        // the step ends on its error screen with its buttons enabled again, instead of loading forever
        assertTrue(idleUntil(() -> activity.findViewById(R.id.result_im).getVisibility() == View.VISIBLE));
        assertTrue(activity.findViewById(R.id.btn_cancel_2).isEnabled());
    }

    @Test
    public void quickLoginFromAPushStopsAtTheSdkLicenceCheck() throws Exception {
        Intent push = new Intent("com.telletro.biometric.r2fas.uap.intent.action.QUICK_LOGIN_AUTH")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("srvUserId", "SU00000001");
        Robolectric.buildActivity(QuickLoginAuthenticationActivity.class, push).setup();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the SDK refuses to start: no confirmation is asked and nothing goes to the 2FA server
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(received("/r2fas/public/api/v1/startQuickLogin"));
    }

    @Test
    public void quickLoginFromAPushClosesWhenTheSdkRefusesToStart() throws Exception {
        Intent push = new Intent("com.telletro.biometric.r2fas.uap.intent.action.QUICK_LOGIN_AUTH")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("srvUserId", "SU00000001");
        QuickLoginAuthenticationActivity activity =
                Robolectric.buildActivity(QuickLoginAuthenticationActivity.class, push).setup().get();
        // the failed start ends the screen instead of leaving it open with nothing to do
        assertTrue(idleUntil(activity::isFinishing));
    }
}
