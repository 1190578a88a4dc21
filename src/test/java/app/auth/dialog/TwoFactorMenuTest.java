package app.auth.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppFacade;
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;
import org.robolectric.RuntimeEnvironment;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.fa.DeviceBindingTest;
import com.qualevik.fido.client.sdk.init.FidoStartSteps;

import login2.LoginOrLogoutInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import login2.LoginSteps;
import stubserver.StubServer;

/**
 * The 2FA menu of the login pop: its device-action button opens the 2FA dialog (web login,
 * bind a second device, web-trade approval, QR web login). Binding a second device shows the
 * passcode the broker issues for the bound user (PasscodeDialogManager); on a device that has no
 * bound user yet, it ends on the "no bound account" error. Web login for a bound user asks the
 * broker for its server list and the 2FA server for the login, which takes its second login flow
 * while a login on the broker's web site waits, and approves that login. The bound user comes from
 * binding this device behind the vendor SDK's licence check (FidoStartSteps; the check stays in
 * force). The pop is opened on a plain activity (behind the package check that stops the app's
 * start), as the bottom bar's Login item opens it on MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceBindingTest.ShadowRetrofitPlatform.class, instrumentedPackages = "retrofit2")
public class TwoFactorMenuTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
        // the start loads the connection routes before the package check; an earlier test without the stand-in
        // would leave the built-in domain maps in this process
        LoginSteps.INSTANCE.initRoutes();
    }

    @After
    public void tearDown() {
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

    /** The view showing [text] in [root]. */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks [view], or its nearest clickable parent. */
    public static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** The view showing [text] in the latest dialog, if it is on screen. */
    public static View shown(String text) {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == null || !latest.isShowing() ? null : find(latest.getWindow().getDecorView(), text);
    }

    @Test
    public void bindingASecondDeviceWithNoBoundUserShowsTheNoAccountError() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginOrLogoutInterface.show(activity);
        assertTrue(idleUntil(() -> LoginOrLogoutInterface.Login.isLoginDialogShowing()));

        LoginOrLogoutInterface.Login.INSTANCE.getLoginDialog().findViewById(R.id.btn_2fa_device_action).performClick();
        String bind = activity.getString(R.string.auth_bind_second_device);
        assertTrue(idleUntil(() -> shown(bind) != null));
        assertNotNull(shown(activity.getString(R.string.auth_web_login)));
        click(shown(bind));

        String noAccount = activity.getString(R.string.fa_web_login_no_acc);
        assertTrue(idleUntil(() -> shown(noAccount) != null));
    }

    @Test
    public void bindingASecondDeviceShowsThePasscodeTheServerIssuedForTheBoundUser() throws Exception {
        FidoStartSteps.behindLicenceCheck();
        try {
            DeviceBindingTest.bindThisDevice("demo01", "demo1234");
            DialogFragment passcode = passcodePage();
            assertTrue(server.requests().stream().anyMatch(r -> r.contains("/DeviceBindGenMasterDevicePasscode")));
            passcode.requireDialog().findViewById(R.id.button_close).performClick();
        } finally {
            FidoStartSteps.undo();
            SharedPreferencesHelper.removeAllServiceUserData(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * Opens the login pop's 2FA menu, "bind a second device", and returns the passcode page once it shows the
     * passcode the broker issued for the bound user.
     */
    private DialogFragment passcodePage() throws Exception {
        return passcodePage(Robolectric.buildActivity(FragmentActivity.class).setup().get());
    }

    private DialogFragment passcodePage(FragmentActivity activity) throws Exception {
        AppFacade.setCurActivity(activity);
        LoginOrLogoutInterface.show(activity);
        assertTrue(idleUntil(() -> LoginOrLogoutInterface.Login.isLoginDialogShowing()));
        LoginOrLogoutInterface.Login.INSTANCE.getLoginDialog().findViewById(R.id.btn_2fa_device_action).performClick();
        String bind = activity.getString(R.string.auth_bind_second_device);
        assertTrue(idleUntil(() -> shown(bind) != null));
        click(shown(bind));

        // the passcode dialog asks the broker for the bound user's passcode and shows it
        assertTrue(idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("login_passcode") != null));
        DialogFragment passcode = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login_passcode");
        TextView code = passcode.requireDialog().findViewById(R.id.tv_passcode);
        assertTrue(server.requests().toString(), idleUntil(() -> code.getText().toString().matches("\\d{6}")));
        return passcode;
    }

    /** Recreated by the system (a rotation), the passcode page comes back with a passcode for the bound user. */
    @Test
    public void thePasscodePageComesBackWhenItsScreenIsRecreated() throws Exception {
        FidoStartSteps.behindLicenceCheck();
        try {
            DeviceBindingTest.bindThisDevice("demo01", "demo1234");
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            passcodePage(host.get());
            host.recreate();
            DialogFragment passcode = (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("login_passcode");
            TextView code = passcode.requireDialog().findViewById(R.id.tv_passcode);
            assertTrue(server.requests().toString(), idleUntil(() -> code.getText().toString().matches("\\d{6}")));
            assertNotNull(find(passcode.requireDialog().findViewById(R.id.spinner_user), "DEMO01"));
            passcode.requireDialog().findViewById(R.id.button_close).performClick();
        } finally {
            FidoStartSteps.undo();
            SharedPreferencesHelper.removeAllServiceUserData(RuntimeEnvironment.getApplication());
        }
    }

    /** The rows shown in the drop-down list (a pop window's recycler_view) on screen, or null while none shows. */
    private static List<View> dropDownRows() {
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            RecyclerView list = w.isShown() ? w.findViewById(R.id.recycler_view) : null;
            if (list == null) continue;
            List<View> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).isShown() && list.getChildAt(i).getHeight() > 0) rows.add(list.getChildAt(i));
            }
            return rows;
        }
        return null;
    }

    /**
     * With two users bound, the passcode page's user chooser lists both (its list had no layout
     * manager: the pop was 0 px high), and picking the other one shows it as the chosen user.
     */
    @Test
    public void thePasscodePagesUserChooserListsBothBoundUsers() throws Exception {
        FidoStartSteps.behindLicenceCheck();
        try {
            DeviceBindingTest.bindThisDevice("demo01", "demo1234");
            // the user's account number names the same user: bound again under it, a second bound user
            DeviceBindingTest.bindThisDevice("12345678", "demo1234");
            Dialog passcode = passcodePage().requireDialog();
            View user = passcode.findViewById(R.id.spinner_user);
            assertNotNull(find(user, "DEMO01"));
            user.performClick();
            assertTrue(idleUntil(() -> dropDownRows() != null));
            List<String> names = new ArrayList<>();
            for (View row : dropDownRows()) names.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(List.of("DEMO01", "12345678"), names);
            dropDownRows().get(1).performClick();
            assertTrue(idleUntil(() -> dropDownRows() == null));
            assertNotNull(find(user, "12345678"));
            passcode.findViewById(R.id.button_close).performClick();
        } finally {
            FidoStartSteps.undo();
            SharedPreferencesHelper.removeAllServiceUserData(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void webLoginForTheBoundUserApprovesTheLoginWaitingOnTheWebSite() throws Exception {
        FidoStartSteps.behindLicenceCheck();
        // a login on the broker's web site waits for this device
        System.setProperty("stub.user.webLogins", "70001");
        try {
            DeviceBindingTest.bindThisDevice("demo01", "demo1234");
            // the 2FA menu's web login acts only on the screen FIDO logins run on
            FidoLoginActivity host = Robolectric.buildActivity(FidoLoginActivity.class).setup().get();
            LoginSteps.INSTANCE.openLoginPop(host).findViewById(R.id.btn_2fa_device_action).performClick();
            String web = host.getString(R.string.auth_web_login);
            assertTrue(idleUntil(() -> shown(web) != null));
            click(shown(web));
            // the bound users to choose from; the chosen one's web login starts under "Loading…"
            assertTrue(idleUntil(() -> shown("DEMO01") != null));
            click(shown("DEMO01"));
            assertNotNull(shown(host.getString(R.string.fa_loading)));

            // the broker's server list for the bound user, then startLogin, which answers the second
            // login flow while the web login waits; the web logins waiting for the bound user, then
            // the approval of the one listed: the screen tells the web login is done in place of "Loading…"
            String done = host.getString(R.string.fa_web_login_success);
            assertTrue(idleUntil(() -> LoginSteps.INSTANCE.shownText().contains(done)));
            for (String path : new String[] {"/GetMobileServerListbypost_Talrotia_GW.aspx", "/r2fas/public/api/v1/startLogin",
                    "/r2fas/public/api/v1/contSecondLogin -> 200", "/r2fas/public/api/v1/contSecondLogin2 -> 200"}) {
                assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains(path)));
            }
            assertFalse(server.requests().stream().anyMatch(r -> r.contains("MobileExceptionLog")));
            assertNull(shown(host.getString(R.string.fa_loading)));
        } finally {
            System.clearProperty("stub.user.webLogins");
            FidoStartSteps.undo();
            SharedPreferencesHelper.removeAllServiceUserData(RuntimeEnvironment.getApplication());
        }
    }
}
