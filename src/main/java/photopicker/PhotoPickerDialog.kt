/*
 * A concrete picker dialog that inflates a layout with gallery, camera and cancel buttons. Each
 * button is wired to the matching PhotoPickerDialogBase action, which reports a URI and dismisses.
 * The window is 80% of the screen width with a transparent background. Back press and outside
 * touches cannot dismiss it, so a button or the base's error dialogs must end it.
 */
package photopicker

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.dorravio.android.talrotia.R

class PhotoPickerDialog : PhotoPickerDialogBase(), View.OnClickListener {
    private val isShowing: Boolean get() = dialog?.isShowing == true

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_gallery -> startGallery()
            R.id.btn_camera -> startCamera()
            R.id.btn_cancel -> onCancel()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.com_talrotia_photo_handling_alert_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.apply {
            val layoutParams = ViewGroup.LayoutParams.WRAP_CONTENT
            val displayMetrics = view.context.resources.displayMetrics
            // For a screen 1080 pixels wide this gives 864.
            val width = (displayMetrics.widthPixels * 0.8F).toInt()
            setLayout(width, layoutParams)
            setBackgroundDrawable(ColorDrawable(0))
        }
        isCancelable = false
        view.findViewById<View>(R.id.btn_gallery).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_camera).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
    }

    // Returns Unit when showing failed, null otherwise
    fun show(fragmentManager: FragmentManager): Unit? {
        return runCatching {
            // A second call while the dialog is visible does nothing. Exceptions from showing are
            // printed instead of thrown.
            if (!isShowing) {
                super.show(fragmentManager, PhotoPickerDialog::class.java.simpleName)
            }
        }.exceptionOrNull()?.printStackTrace()
    }
}
