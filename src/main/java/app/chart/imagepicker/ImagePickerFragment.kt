/*
 * Obtains one image for a dialog, either from the camera or from the gallery, and passes its Uri,
 * or null on cancel, to imageSelectListener before dismissing itself. Subclasses start a pick by
 * calling startCamera or startGallery. Every result and cancel path ends in handleImageUri. The
 * launchers are registered as property initializers, which puts them in place before the fragment
 * starts, as the Activity Result API requires.
 */
package app.chart.imagepicker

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
import com.dorravio.android.talrotia.util.PermissionRequester
import com.talrotia.library.components.TradeMsgDialog
import java.io.File
import kotlin.Pair

abstract class ImagePickerFragment : DialogFragment() {
    /**
     * Receives the picked Uri, or null when the user cancels. If no listener is set, the dialog
     * still dismisses.
     */
    var imageSelectListener: PhotoSelectListener? = null

    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { permissionGranted ->
        internalStartCamera(permissionGranted)
    }

    private val pickVisualMediaLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        handleImageUri(uri)
    }

    private val getContentLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        handleImageUri(uri)
    }

    private val takePictureLauncher = registerForActivityResult(
        ImageCaptureContract()
    ) { (success, uri) ->
        if (success) {
            handleImageUri(uri)
        }
    }

    private fun createImageUri(context: Context): Uri {
        // The file lives in cacheDir. The authority string must match a FileProvider declared in
        // the manifest whose paths cover that directory, otherwise getUriForFile throws
        // IllegalArgumentException.
        val imageFile = File.createTempFile("temp_image", ".jpg", context.cacheDir)
        imageFile.createNewFile()
        imageFile.deleteOnExit()
        return FileProvider.getUriForFile(
            context,
            "com.dorravio.android.talrotia.fileprovider",
            imageFile
        )
    }

    private fun showPhotoError(context: Context) {
        // Swallows failures such as building a dialog on a context that is no longer usable.
        runCatching {
            TradeMsgDialog(context, TradeMsgDialog.ONLY_CONFIRM_BTN)
                .apply { setConfirmListener(::onCancel) }
                .showMsg(getString(R.string.photo_error))
        }
    }

    private fun showPermissionError(context: Context, onRequestPermission: (() -> Unit)?) {
       runCatching {
            // When a retry callback is given, the dialog shows both buttons and confirm runs the
            // request again. Cancel always ends the pick with a null result.
            TradeMsgDialog(context, if (onRequestPermission != null) TradeMsgDialog.BOTH_BTN else TradeMsgDialog.ONLY_CONFIRM_BTN)
                .apply {
                    if (onRequestPermission != null) {
                        setConfirmListener { onRequestPermission() }
                    }
                    setCancelListener(::onCancel)
                }
                .showMsg(getString(R.string.photo_permission_error))
        }
    }

    private fun handleImageUri(uri: Uri?) {
        runCatching {
            // The listener is notified before dismiss. If the listener throws, runCatching
            // swallows the error and the dialog stays open.
            imageSelectListener?.onImageSelect(uri)
            dismiss()
        }
    }

    private fun internalStartCamera(permissionGranted: Boolean) {
        if (!permissionGranted) {
            // No retry is offered here, because this path follows an actual denial.
            showPermissionError(requireContext(), null)
            return
        }
        // If creating the file or launching fails, no error is shown and the dialog stays open.
        runCatching {
            val imageUri = createImageUri(requireContext())
            takePictureLauncher.launch(imageUri)
        }
    }

    protected fun onCancel() {
        handleImageUri(null)
    }

    protected fun startCamera() {
        // The rationale check delegates to ActivityCompat. The system permission request returns
        // through cameraPermissionLauncher into internalStartCamera. The second argument of
        // onShowContextUI is ignored.
        PermissionRequester.requestCameraPermission(
            context = requireContext(),
            onCheckRequestPermissionRationale = { ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                it
            ) },
            onRequestPermission = cameraPermissionLauncher::launch,
            onShowContextUI = { onRequestPermission, _ ->
                showPermissionError(
                    context = requireContext(),
                    onRequestPermission = onRequestPermission,
                )
            },
            onPermissionResult = ::internalStartCamera
        )
    }

    protected fun startGallery() {
        val context = requireContext()
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(context)) {
            runCatching {
                pickVisualMediaLauncher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }.onFailure {
                showPhotoError(context)
            }
        } else {
            runCatching {
                getContentLauncher.launch("image/*")
            }.onFailure {
                showPhotoError(context)
            }
        }
    }

    /**
     * Remembers the output Uri passed to launch, because a capture with EXTRA_OUTPUT usually
     * returns no data in its result Intent. parseResult therefore pairs the OK check with that
     * saved Uri.
     */
    private class ImageCaptureContract: ActivityResultContract<Uri, Pair<Boolean, Uri?>>(){
        // Output uri of the pending capture, reported back in parseResult
        private var pendingUri: Uri? = null
        override fun createIntent(context: Context, input: Uri): Intent {
            pendingUri = input
            return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, input)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Pair<Boolean, Uri?> {
            return (resultCode == Activity.RESULT_OK) to pendingUri
        }

        override fun getSynchronousResult(
            context: Context,
            input: Uri,
        ): ActivityResultContract.SynchronousResult<Pair<Boolean, Uri?>>? {
            // Returning null means the capture Intent is always launched.
            return null
        }
    }
}
