package com.dorravio.android.talrotia.passkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.auth.dialog.TwoFactorMenuTest;
import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.impl.passkey_impl.BsWebAuthQrCodeScanActivity;
import com.dorrotro.android.client.utils.WorkerActivity;
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import login2.LoginSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * QR web login: the login pop's 2FA menu opens the QR screen for a device with a bound
 * user; the screen takes the scanned text (handed in where the camera's decoder would) and gives it
 * to the vendor OOB receiver. A QR text in the FIDO:/ format is refused as an invalid QR code: the
 * screen's result dialog tells the user so, and its confirm button starts a new scan; a link with
 * nothing after its nnl-oobdata= marker is refused the same way. The pop is
 * opened behind the package check that stops the app's start (TwoFactorMenuTest).
 * PasskeyTest has an accepted QR text, approved with a passkey.
 */
@RunWith(RobolectricTestRunner.class)
public class QrWebLoginTest {

    @Test
    public void aFidoSchemeQrScannedOnTheQrScreenIsShownAsInvalidThenScanningResumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the camera is a device: Robolectric's camera stands in for it
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // the device was bound for 2FA (FAActivity's last step stores the bound user so)
        SharedPreferencesHelper.addServiceUserData(app, "2D99E55D-1852-4B97-8710-45EBBA88322F", "SU00000001", "DEMO01");
        try {
            // the 2FA menu acts only on the screen FIDO logins run on
            FidoLoginActivity host = Robolectric.buildActivity(FidoLoginActivity.class).setup().get();
            LoginSteps.INSTANCE.openLoginPop(host).findViewById(R.id.btn_2fa_device_action).performClick();
            String qrItem = app.getString(R.string.auth_web_login_qr_auth);
            assertTrue(LoginSteps.INSTANCE.idleUntil(5, () -> TwoFactorMenuTest.shown(qrItem) != null));
            TwoFactorMenuTest.click(TwoFactorMenuTest.shown(qrItem));
            Intent opened = shadowOf(host).getNextStartedActivity();
            assertEquals(BsWebAuthQrCodeScanActivity.class.getName(), opened.getComponent().getClassName());
            BsWebAuthQrCodeScanActivity screen = Robolectric.buildActivity(BsWebAuthQrCodeScanActivity.class, opened).setup().get();

            // the decoder's callback, as the scanner registered it
            DecoratedBarcodeView scanner = (DecoratedBarcodeView) screen.getSupportFragmentManager()
                    .findFragmentById(R.id.qr_scanner_container).requireView();
            Field callbackField = BarcodeView.class.getDeclaredField("callback");
            callbackField.setAccessible(true);
            BarcodeCallback callback = (BarcodeCallback) callbackField.get(scanner.getBarcodeView());
            callback.barcodeResult(new BarcodeResult(new Result("FIDO:/1234567890", null, null, BarcodeFormat.QR_CODE), null));
            // the SDK's worker activity, started for the operation, is brought up as the system would
            Intent[] started = new Intent[1];
            assertTrue(LoginSteps.INSTANCE.idleUntil(5, () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null));
            assertEquals(WorkerActivity.class.getName(), started[0].getComponent().getClassName());
            Robolectric.buildActivity(WorkerActivity.class, started[0]).setup();

            String invalid = app.getString(R.string.passkey_qr_invalid);
            assertTrue(DorsaDexOobLoginMonitor.INSTANCE.getSnapshot() + LoginSteps.INSTANCE.shownText(), LoginSteps.INSTANCE.idleUntil(5, () -> TwoFactorMenuTest.shown(invalid) != null));
            assertEquals("FIDO:/1234567890", DorsaDexOobLoginMonitor.INSTANCE.getSnapshot().getRawMessage());

            // confirm: the dialog closes and a new scan begins
            TwoFactorMenuTest.click(TwoFactorMenuTest.shown(app.getString(R.string.confirm)));
            LoginSteps.INSTANCE.idleUntil(1, () -> false);
            assertNull(TwoFactorMenuTest.shown(invalid));
            assertEquals(DorsaDexOobLoginSnapshot.Phase.IDLE, DorsaDexOobLoginMonitor.INSTANCE.getSnapshot().getPhase());
            TextView status = screen.findViewById(R.id.tv_qr_status);
            assertTrue(status.getText().toString(), status.getText().toString().equals(app.getString(R.string.passkey_qr_preparing))
                    || status.getText().toString().equals(app.getString(R.string.passkey_qr_scanning)));

            // a link that ends right after its nnl-oobdata= marker is refused as invalid too
            scanner = (DecoratedBarcodeView) screen.getSupportFragmentManager()
                    .findFragmentById(R.id.qr_scanner_container).requireView();
            callback = (BarcodeCallback) callbackField.get(scanner.getBarcodeView());
            callback.barcodeResult(new BarcodeResult(new Result("https://passkey.example/qr?nnl-oobdata=", null, null, BarcodeFormat.QR_CODE), null));
            assertTrue(LoginSteps.INSTANCE.idleUntil(5, () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null));
            Robolectric.buildActivity(WorkerActivity.class, started[0]).setup();
            assertTrue(DorsaDexOobLoginMonitor.INSTANCE.getSnapshot() + LoginSteps.INSTANCE.shownText(), LoginSteps.INSTANCE.idleUntil(5, () -> TwoFactorMenuTest.shown(invalid) != null));
        } finally {
            SharedPreferencesHelper.removeAllServiceUserData(app);
        }
    }
}
