package com.dorravio.android.talrotia.passkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.dorsadex.PasskeyInitializer;
import com.dorrotro.android.client.utils.WorkerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

/**
 * Job 6, QR web login: the scanner screen takes the scanned text (handed in where the camera's
 * decoder would) and gives it to the vendor OOB receiver. A QR text in the FIDO:/ format is
 * refused as an invalid QR code, and the login monitor shows that outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class QrWebLoginTest {

    @Test
    public void scanningAFidoSchemeQrEndsAsInvalidQr() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the camera is a device: Robolectric's camera stands in for it
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        PasskeyInitializer.INSTANCE.initialize(app);
        DorsaDexOobLoginMonitor.INSTANCE.reset();

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        QrScannerFragment fragment = new QrScannerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // the decoder's callback, as the scanner registered it
        DecoratedBarcodeView scanner = (DecoratedBarcodeView) fragment.requireView();
        BarcodeView barcodeView = scanner.getBarcodeView();
        Field callbackField = BarcodeView.class.getDeclaredField("callback");
        callbackField.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) callbackField.get(barcodeView);

        callback.barcodeResult(new BarcodeResult(new Result("FIDO:/1234567890", null, null, BarcodeFormat.QR_CODE), null));
        // the SDK's worker activity, started for the operation, is brought up as the system would
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkerActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(WorkerActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();

        DorsaDexOobLoginSnapshot snapshot = DorsaDexOobLoginMonitor.INSTANCE.getSnapshot();
        assertEquals(snapshot.toString(), DorsaDexOobLoginSnapshot.Phase.COMPLETED, snapshot.getPhase());
        assertEquals("INVALID_QR", snapshot.getResultType());
        assertEquals("FIDO:/1234567890", snapshot.getRawMessage());
    }
}
