/*
 * A base dialog fragment that gets one image and passes its URI, or null, to imageSelectListener.
 * For the camera, startCamera asks PermissionHelper, and a grant leads to internalStartCamera.
 * That creates a cache file shared through FileProvider and launches the capture contract, whose
 * result returns through onCaptureResult. The gallery uses the system photo picker when available,
 * and GetContent otherwise. Each completed path ends in handleImageUri, which notifies the
 * listener and dismisses.
 */
package photopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.util.PermissionHelper
import com.talrotia.library.components.TradeMsgDialog
import java.io.File

abstract class PhotoPickerDialogBase : DialogFragment() {
    var imageSelectListener: ImageSelectListener? = null

    /**
     * The launchers are field initializers because the Activity Result API requires registration
     * before the fragment is started.
     */
    val cameraLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        internalStartCamera(isGranted)
    }

    val pickVisualLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        handleImageUri(uri)
    }

    val getContentLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        handleImageUri(uri)
    }

    private fun shouldShowRationale(permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)
    }

    private fun requestCameraWithRationale(onRequestPermission: () -> Unit) {
        showPermissionError(requireContext()) { onRequestPermission() }
    }

    /**
     * A denial shows the error with no retry. If creating the file or launching fails, the failure
     * is swallowed and the dialog stays open.
     */
    fun internalStartCamera(isGranted: Boolean) {
        if (!isGranted) {
            showPermissionError(requireContext(), null)
        } else {
            runCatching { captureLauncher.launch(createImageUri(requireContext())) }
        }
    }

    fun showPhotoError(context: Context) {
        runCatching {
            val builder = TradeMsgDialog(context, 0)
            builder.setConfirmListener { onCancel() }
            builder.showMsg(getString(R.string.photo_error))
        }
    }

    /**
     * A callback switches the TradeMsgDialog argument from 0 to 1 and is run on confirm. Cancel
     * reports null and dismisses.
     */
    fun showPermissionError(context: Context, onRequest: (() -> Unit)?) {
        runCatching {
            val builder = TradeMsgDialog(context, if (onRequest != null) 1 else 0)
            if (onRequest != null) {
                builder.setConfirmListener { onRequest() }
            }
            builder.setCancelListener { onCancel() }
            builder.showMsg(getString(R.string.photo_permission_error))
        }
    }

    fun onCancel() {
        handleImageUri(null)
    }

    /**
     * A capture that did not return RESULT_OK is ignored, which leaves the dialog open. Success
     * reports the pending file URI.
     */
    private fun onCaptureResult(captureResult: Pair<Boolean, Uri?>) {
        val (isToCrop, fileUri) = captureResult
        if (isToCrop) {
            handleImageUri(fileUri)
        }
    }

    /**
     * Both calls share one runCatching, so a listener that throws also skips dismiss.
     */
    fun handleImageUri(uri: Uri?) {
        runCatching {
            imageSelectListener?.onImageSelect(uri)
            dismiss()
        }
    }

    fun startCamera() {
        PermissionHelper.requestCameraPermission(
            requireContext(),
            this::shouldShowRationale,
            cameraLauncher::launch,
            { onRequestPermission, _ -> requestCameraWithRationale(onRequestPermission) },
            this::internalStartCamera,
        )
    }

    fun startGallery() {
        val context = requireContext()
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(context)) {
            // ImageAndVideo also lets videos be picked, while the GetContent fallback asks only
            // for images.
            runCatching { pickVisualLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) }.onFailure {
                showPhotoError(context)
            }
        } else {
            runCatching { getContentLauncher.launch("image/*") }.onFailure {
                showPhotoError(context)
            }
        }
    }

    val captureLauncher = registerForActivityResult(CaptureImageContract()) { captureResult ->
        onCaptureResult(captureResult)
    }

    class CaptureImageContract : ActivityResultContract<Uri, Pair<Boolean, Uri?>>() {
        /**
         * parseResult receives only the result code and intent, so the URI given to createIntent
         * is kept here.
         */
        private var pendingUri: Uri? = null

        override fun getSynchronousResult(
            context: Context,
            input: Uri
        ): ActivityResultContract.SynchronousResult<Pair<Boolean, Uri?>>? {
            // Returning null means the camera activity is always launched.
            return null
        }

        override fun createIntent(context: Context, input: Uri): Intent {
            pendingUri = input
            return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Pair<Boolean, Uri?> {
            return (resultCode == Activity.RESULT_OK) to pendingUri
        }
    }

    fun createImageUri(context: Context): Uri {
        val imagesFolder = context.cacheDir
        // createTempFile picks a unique name that starts with temp_image and ends with .jpg inside
        // the cache directory.
        val imageFile = File.createTempFile("temp_image", ".jpg", imagesFolder)
        imageFile.createNewFile()
        imageFile.deleteOnExit()
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "com.dorravio.android.talrotia.fileprovider", imageFile)
    }
}
