/*
 * Produces a one-time-password result for an authenticator, either directly or after reading a QR
 * code with the back camera. For registration, or when the "otpTransactionUI" extension is false,
 * start goes straight to completeAuthentication with no code, and onCreateView shows a silent
 * layout or no view at all. Otherwise onCreateView builds a QR-only barcode detector feeding a
 * CameraSource drawn on a SurfaceView. The camera starts once both the surface exists and camera
 * permission is granted, whichever of the two happens last. The first non-empty QR value goes to
 * OtpAuthenticationHelper, its extensions are merged into the info extensions, and a flash toggle
 * drives the torch through the Camera held inside the CameraSource.
 */
package com.qualevik.sdk.authenticator.capture;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qualevik.sdk.authenticator.R;
import com.qualevik.sdk.authenticator.otp.OtpAuthenticationHelper;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.lang.reflect.Field;

public class OOTPFragment extends CaptureFragment {

    protected BarcodeDetector barcode;
    protected CameraSource cameraSource;
    protected SurfaceView cameraView;
    /**
     * Set once the CAMERA permission is known to be granted, either in start or in the permission
     * callback; together with surfaceReady it gates startCameraSource.
     */
    protected boolean cameraPermissionGranted;
    protected boolean flashEnabled;
    protected ImageButton flashButton;
    /**
     * surfaceReady follows the SurfaceView lifecycle. cameraStarted prevents a second start when
     * both the surface callback and the permission path reach startCameraSource.
     */
    private boolean surfaceReady;
    private boolean cameraStarted;
    private Delay finishDelay = Delay.DEFAULT;

    /**
     * Stays null until the user answers the runtime request, which lets start tell "never asked"
     * apart from a recorded denial.
     */
    private ExplicitPermission cameraPermission = null;

    /**
     * CameraSource offers no getter for its android.hardware.Camera, so its declared fields are
     * scanned by reflection and the value of the first Camera-typed field in this instance is
     * read. The loop stops at that field whether or not it holds a camera, so the result is null
     * before the camera opens or when access fails.
     */
    protected static Camera getCamera(CameraSource cameraSource) {
        Field[] declaredFields = CameraSource.class.getDeclaredFields();

        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                Camera camera = null;
                try {
                    camera = (Camera) field.get(cameraSource);
                    if (camera != null) {
                        return camera;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        return null;
    }

    /**
     * Registration ignores the code; authentication passes it along, and it is null when no
     * scanning UI was shown. A helper exception reports fault 2002 for enrolment or 2001 for
     * verification and returns without completing. With the scanning UI, completion waits for the
     * finish delay so the result can be seen; without it, completion happens at once with 0.
     */
    protected void completeAuthentication(String otp) {
        OtpAuthenticationHelper helper = new OtpAuthenticationHelper();
        try {
            Bundle extensions;
            if (isRegistration()) {
                extensions = helper.register(getContext(), getAuthenticatorID(), getExtensions());
            }
            else {
                extensions = helper.authenticate(getContext(), getAuthenticatorID(), getExtensions(), otp);
            }
            getInfoExtensions().putAll(extensions);
        } catch (Exception e) {
            if (isRegistration()) {
                reportFailure(e, R.string.ootp_enroll_failed, 2002);
            }
            else {
                reportFailure(e, R.string.ootp_verify_failed, 2001);
            }
            return;
        }
        if(getBooleanExtension("otpTransactionUI", false)){
            completeCaptureAndRegisterKeys(getFragmentFinishDelay());
        } else {
            completeCaptureAndRegisterKeys(0);
        }
    }

    protected void flashLightOff() {
        try {
            // A missing camera or rejected parameters are logged and swallowed; the icon and
            // flashEnabled below are updated either way.
            Camera camera = getCamera(cameraSource);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Exception e) {
            Log.e("DAON", e.getMessage());
            e.printStackTrace();
        }
        flashButton.setImageResource(R.drawable.flashlight_off);
        flashEnabled = false;
    }

    protected void flashLightOn() {
        try {
            // Follows the same pattern as flashLightOff, but uses FLASH_MODE_TORCH, which keeps
            // the LED lit continuously during preview.
            Camera camera = getCamera(cameraSource);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        } catch (Exception e) {
            Log.e("DAON", e.getMessage());
            e.printStackTrace();
        }
        flashButton.setImageResource(R.drawable.flashlight_on);
        flashEnabled = true;
    }

    /**
     * A hook that subclasses can override to transform the scanned value; the default passes it
     * straight to completeAuthentication.
     */
    protected void generateOOTP(String code) {
        completeAuthentication(code);
    }

    public Delay getFragmentFinishDelay() {
        return finishDelay;
    }

    /**
     * Builds the scanning UI. If the detector reports it is not operational, a toast is shown and
     * null is returned before cameraSource is created.
     */
    protected View onCreateTransactionView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.daon_ootp_qr_scan, container, false);

        // On devices without a camera flash the whole flash bar is hidden, so the toggle cannot be
        // reached.
        if(!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            LinearLayout flashBar = view.findViewById(R.id.flash_bar);
            flashBar.setVisibility(View.GONE);
        }

        cameraView = view.findViewById(R.id.camera_view);
        // Places the preview in the media overlay layer, above an ordinary SurfaceView but still
        // behind the window's own views, so the layout drawn over it stays visible.
        cameraView.setZOrderMediaOverlay(true);

        barcode = new BarcodeDetector.Builder(getContext())
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        if (!barcode.isOperational()) {
            Toast.makeText(getActivity().getApplicationContext(), "Sorry, the detector could not be set up!", Toast.LENGTH_LONG).show();
            return null;
        }

        // Requests the back camera at 24 fps with autofocus. The 1920x1024 preview size is only a
        // request, and CameraSource picks the closest size the camera supports.
        cameraSource = new CameraSource.Builder(getContext(), barcode)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(24.0f)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1920,1024)
                .build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() { // an event being triggered when the camera finishes loading
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // If permission was granted first, the camera starts here; otherwise the
                // permission path starts it later.
                surfaceReady = true;
                if (cameraPermissionGranted) {
                    startCameraSource();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Destroying the surface stops the camera and clears cameraStarted, so a new
                // surface can start it again.
                surfaceReady = false;
                cameraStarted = false;
                cameraSource.stop();
            }
        });

        barcode.setProcessor(new Detector.Processor<Barcode>() {

            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Called from CameraSource's frame-processing thread for each processed frame.
                // Frames with no detections are ignored silently.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // if qr code found!
                if (barcodes.size() > 0) {
                    // Only the first detected item is used, even if several QR codes are in view.
                    Barcode qrCode = barcodes.valueAt(0);
                    String code = qrCode.displayValue;
                    // A QR code whose display value is null or empty fails the capture with fault
                    // 2001 instead of waiting for another scan. A valid code releases the detector
                    // before the OTP is produced.
                    if (code != null && !code.isEmpty()) {
                        // a QR code has been detected so release the barcode scanner now
                        barcode.release();
                        generateOOTP(qrCode.displayValue);  // return the value
                    }
                    else {
                        captureFailed(2001, getString(R.string.qr_code_empty), getFragmentFinishDelay());
                    }
                }
            }

        });

        flashButton = view.findViewById(R.id.flash_button);
        // The click handler switches on flashEnabled; flashLightOn also sets the icon itself.
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // turn on and off the flash circle
                if(flashEnabled)
                    flashLightOff();
                else {
                    flashButton.setImageResource(R.drawable.flashlight_on);
                    flashLightOn();
                }
            }
        });

        return view;
    }

    // called when the fragment has been created
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Uses the same condition as start, so registration or an absent transaction UI skips the
        // scanner. Managed mode inflates a blank layout so the host still has a view; otherwise
        // returning null leaves the fragment without a view.
        if (isRegistration() || !getBooleanExtension("otpTransactionUI", false)) {
            if (isManaged()) {
                // Don't show any UI during the capture.
                view = inflater.inflate(R.layout.daon_silent, container, false);
            }
            else {
                // Not managed.
                // Just continue without showing any UI.
                view = null;
            }
        }
        else {
            view = onCreateTransactionView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onPause() {
        // The torch is switched off before pausing, which also resets the icon and flashEnabled
        // for when the fragment returns.
        if (flashEnabled) {
            flashLightOff();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 44 is the request code that start passes to checkPermissions; any other code is
            // handed to the superclass.
            case 44: {
                if (allPermissionsGranted(grantResults)) {
                    cameraPermission = ExplicitPermission.GRANTED;
                    cameraPermissionGranted = true;
                    startCameraSource();
                } else {
                    cameraPermission = ExplicitPermission.DENIED;
                    // Recording DENIED makes later calls to start fail at once with fault 1
                    // instead of checking the permission again.
                    captureFailed(1, getString(R.string.qr_camera_permission_denied), getFragmentFinishDelay());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reports the failure through reportCaptureFailed with the given message resource, then fails
     * the capture with the exception's message, using DELAY_MILLIS rather than the configurable
     * finish delay.
     */
    protected void reportFailure(Exception e, int msgId, int faultcode) {
        reportCaptureFailed(e, msgId);
        captureFailed(faultcode, e.getMessage(), DELAY_MILLIS);
    }

    public void setFragmentFinishDelay(Delay delay) {
        this.finishDelay = delay;
    }

    @Override
    public void start() {
        // There are three outcomes. Without the transaction UI, capture completes at once. With
        // the permission still unknown, a true result from checkPermissions starts the camera if
        // the surface is ready; otherwise the camera waits for onRequestPermissionsResult with
        // code 44. A recorded denial fails with fault 1, while a recorded grant does nothing here
        // because the surface callback starts the camera.
        if (isRegistration() || !getBooleanExtension("otpTransactionUI", false)) {
            completeAuthentication(null);
        }
        else if (cameraPermission == null){
            if (checkPermissions(Manifest.permission.CAMERA, 44)) {
                cameraPermissionGranted = true;
                startCameraSource();
            }
        }
        else if (cameraPermission != ExplicitPermission.GRANTED){
            captureFailed(1, getString(R.string.qr_camera_permission_denied), getFragmentFinishDelay());
        }
    }

    protected void startCameraSource() {
        // Does nothing until the surface exists, and starts the camera at most once per surface.
        // An IOException while starting fails the capture with fault 1.
        if (!cameraStarted && surfaceReady) {
            try {
                cameraSource.start(cameraView.getHolder());
                cameraStarted = true;
            } catch (IOException e) {
                int msgid = R.string.qr_camera_start_failure;
                Log.e("DAON", getString(msgid), e);
                captureFailed(1, getString(msgid), getFragmentFinishDelay());
            }
        }
    }

    /**
     * An empty result array, which the platform delivers when a request is interrupted, counts as
     * denied; otherwise every entry must be PERMISSION_GRANTED.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
