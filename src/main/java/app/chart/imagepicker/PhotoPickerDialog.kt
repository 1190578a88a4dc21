/*
 * Presents a non-cancelable picker dialog with gallery, camera and cancel buttons, and sends each
 * click to the matching action inherited from ImagePickerFragment. onCreateView inflates the
 * layout, and onViewCreated widens the window and makes this class the listener for all three
 * buttons. show adds the dialog only when it is not already visible.
 */
package app.chart.imagepicker

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.dorravio.android.talrotia.R

class PhotoPickerDialog : ImagePickerFragment(), View.OnClickListener
{
    // False when no dialog exists yet, so the first show call always goes ahead.
    private val isShowing: Boolean
        get() = dialog?.isShowing == true

    override fun onClick(v: View?)
    {
        // A null view or any other id falls through without any action.
        when (v?.id)
        {
            R.id.btn_gallery ->
            {
                startGallery()
            }
            R.id.btn_camera ->
            {
                startCamera()
            }
            R.id.btn_cancel ->
            {
                onCancel()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        return inflater.inflate(R.layout.com_talrotia_photo_handling_alert_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // 設置 Dialog 寬度
        dialog?.window?.apply {
            val screenWidth = view.context.resources.displayMetrics.widthPixels
            // For a screen 1080 px wide this gives a dialog 864 px wide.
            val dialogWidth = (screenWidth * 0.8f).toInt()  // 可設定 0.8f 調整寬度百分比
            setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)  // 只改寬度，高度自動
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Back presses and touches outside the dialog do not dismiss it.
        setCancelable(false)
        view.findViewById<View>(R.id.btn_gallery).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_camera).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
    }

    // Any exception thrown while showing is printed and swallowed. The result is Unit when that
    // happened and null otherwise.
    fun show(fragmentManager: FragmentManager): Unit? = runCatching {
        if (!isShowing) {
            super.show(fragmentManager, PhotoPickerDialog::class.java.simpleName)
        }
    }.exceptionOrNull()?.let {
        it.printStackTrace()
    }
}
