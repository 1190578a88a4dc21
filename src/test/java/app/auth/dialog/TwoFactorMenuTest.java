package app.auth.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorravio.android.talrotia.R;

import login2.LoginOrLogoutInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Job 4, the 2FA menu of the login pop: its device-action button opens the 2FA dialog (web login,
 * bind a second device, web-trade approval, QR web login). On a device that has no bound user yet,
 * asking for a passcode to bind a second device ends on the "no bound account" error. The pop is
 * opened on a plain activity (behind the package check that stops the app's start), as the bottom
 * bar's Login item opens it on MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorMenuTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Path.of("stubs/server/data"));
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

    /** The view showing [text] in [root], or its nearest clickable parent. */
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

    private static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View shown(String text) {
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
}
